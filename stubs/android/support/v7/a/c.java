// Stand-in for the support library's AlertDialog: its builder is the framework's.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class c {

    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }

        /** Sets the dialog's view. */
        public a b(View view) {
            setView(view);
            return this;
        }

        /** Shows the dialog. */
        public AlertDialog c() {
            return show();
        }
    }
}
