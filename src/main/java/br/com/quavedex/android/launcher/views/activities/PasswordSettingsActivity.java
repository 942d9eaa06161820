/*
 * Shows a numeric password dialog. Continue compares the typed number with
 * PasswordBroadcastReceiver's stored password and, on a match, calls onRightPassword and then
 * finishes. A mismatch keeps the dialog open and shows a short toast, while Cancel calls onCancel.
 * Both hooks are protected, so subclasses such as PasswordOpenAppActivity change what a match or a
 * cancel does while keeping the same check.
 */
package br.com.quavedex.android.launcher.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.receiver.PasswordBroadcastReceiver;
import br.com.quavedex.android.launcher.util.AndroidHelper;
import br.com.quavedex.android.launcher.util.Logger;

/**
 * Asks for the password before the settings are opened
 */
public class PasswordSettingsActivity extends Activity {

    Logger logger = Logger.getInstance();

    public static void launch(Context context) {
        Intent intent = new Intent(context, PasswordSettingsActivity.class);
        // Only NEW_TASK is added, so launch works from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_password);

        final EditText passwordField = findViewById(R.id.edtPassword);

        findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });

        findViewById(R.id.btnContinuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any entry Integer.parseInt rejects, such as empty text, letters or a number
                // beyond the int range, is logged and compared as 0.
                int inserted = 0;
                try {
                    inserted = Integer.parseInt(passwordField.getText().toString());
                } catch (Exception e) {
                    logger.logErrorWithTag("PASSWORD_ACTIVITY", "Fail to parse password: " + e.getMessage());
                }

                // The stored password is fetched on every click rather than cached in this
                // activity.
                if (inserted == PasswordBroadcastReceiver.getStoredPassword()) {
                    onRightPassword();
                    // finish runs after the hook, so the hook still has this activity as a live
                    // context for starting others.
                    finish();
                } else {
                    logger.logInfoWithTag("PASSWORD_ACTIVITY", "Inserted a wrong password");
                    AndroidHelper.showShortToast(PasswordSettingsActivity.this, getResources().getString(R.string.error_password));
                }
            }
        });
    }

    /**
     * The right password was typed: open the settings
     */
    protected void onRightPassword() {
        ApplicationsScreen.launch(this);
    }

    /**
     * The user gave up
     */
    protected void onCancel() {
        finish();
    }
}
