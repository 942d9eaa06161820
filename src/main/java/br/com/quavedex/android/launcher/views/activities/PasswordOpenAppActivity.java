/*
 * Reuses the password prompt of PasswordSettingsActivity for the package LockMonitor blocked. A
 * right password marks the monitor suppressed and opens that package, while cancel or back sends
 * the user to HomeScreenActivity.
 */
package br.com.quavedex.android.launcher.views.activities;

import android.content.Context;
import android.content.Intent;

import br.com.quavedex.android.launcher.monitor.LockMonitor;

/**
 * Asks for the password before an app that is not in the white list may be used
 */
public class PasswordOpenAppActivity extends PasswordSettingsActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PasswordOpenAppActivity.class);
        // NEW_TASK lets a context that is not an activity start the prompt. CLEAR_TOP clears any
        // activities above an existing prompt in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onRightPassword() {
        logger.logInfoWithTag("PASSWORD_OPEN_APP", "Allowed to use app: " + LockMonitor.blockedPackage);
        // Suppression is set before the launch, so the monitor does not challenge the package now
        // being opened. The base class finishes this prompt after this hook returns.
        LockMonitor.suppressed = true;
        HomeScreenActivity.launchPackage(LockMonitor.blockedPackage);
    }

    @Override
    protected void onCancel() {
        Intent home = new Intent(this, HomeScreenActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    /**
     * Back behaves like cancel, returning home instead of revealing the blocked app underneath.
     */
    @Override
    public void onBackPressed() {
        onCancel();
    }
}
