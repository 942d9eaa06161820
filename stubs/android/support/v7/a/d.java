// Stand-in for the support library's activity base (AppCompatActivity): a framework Activity whose
// Toolbar becomes the action bar, and whose loaders run on the framework's loader manager.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.b.y;
import android.support.v7.widget.Toolbar;

public class d extends Activity {

    private y loaderManager;

    /** Makes the toolbar this screen's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar. */
    public a f() {
        return new a(getActionBar());
    }

    /** The loader manager. */
    public y e() {
        if (loaderManager == null) {
            loaderManager = new y(getLoaderManager());
        }
        return loaderManager;
    }
}
