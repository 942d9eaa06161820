/*
 * Stores or clears a numeric password in the private SharedPreferences file
 * PASSWORD_RECEIVER_PREFERENCE in response to a broadcast, and lets other code read it back
 * through getStoredPassword. A positive int extra, keyed by the string resource pass_value, is
 * saved; zero, a negative value or a missing key clears the file. Both writes run in AsyncTasks
 * off the main thread.
 */
package br.com.quavedex.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.util.PropertiesReader;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;

public class PasswordBroadcastReceiver extends BroadcastReceiver {

    private Logger logger = Logger.getInstance();

    // Falls back to the default password of launcher.properties when none is stored
    public static Integer getStoredPassword() {
        Integer value = null;
        try {
            SharedPreferences preference = LauncherQuavedexApplication.getContext().getSharedPreferences("PASSWORD_RECEIVER_PREFERENCE", Context.MODE_PRIVATE);
            // -1 marks an absent entry. It can't be a real stored value, because onReceive saves
            // only positive numbers.
            value = preference.getInt("PASSWORD_RECEIVER_PREFERENCE_KEY", -1);
            if (value == -1) {
                value = null;
            }
        } catch (Exception e) {
            Logger.getInstance().logErrorWithTag("PASSWORD_BROADCAST_RECEIVER", "Error getting current preferencial password: " + e.getMessage());
        }

        if (value == null) {
            // Reached both when nothing is stored and when reading preferences throws.
            // Integer.valueOf throws NumberFormatException if the property text isn't a decimal
            // integer, and that exception is not caught here.
            value = Integer.valueOf(new PropertiesReader(LauncherQuavedexApplication.getContext()).readProperty("launcher.properties", "default_password"));
        }
        return value;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                // Bundle.getInt yields 0 when the key is absent, so a broadcast without the
                // password extra takes the clear branch. Example: 4821 is saved, while 0 or -5
                // wipes the file and getStoredPassword then returns the default.
                Integer newPassword = intent.getExtras().getInt(context.getResources().getString(R.string.pass_value));

                if (newPassword > 0) {
                    new AsyncTask<Integer, Void, Void>() {
                        // Plain helper called from doInBackground, so it runs on the AsyncTask
                        // worker thread. There, commit blocks until the value is written, off the
                        // main thread.
                        protected Void savePassword(Integer... params) {
                            Integer newPassword = params.length > 0 ? params[0] : null;
                            logger.logInfoWithTag("PASSWORD_BROADCAST_RECEIVER", "Saving new password received by Xmova");
                            if (newPassword != null) {
                                SharedPreferences preference = LauncherQuavedexApplication.getContext().getSharedPreferences("PASSWORD_RECEIVER_PREFERENCE", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preference.edit();
                                editor.putInt("PASSWORD_RECEIVER_PREFERENCE_KEY", newPassword);
                                editor.commit();
                            }
                            return null;
                        }

                        @Override
                        protected Void doInBackground(Integer... params) {
                            return savePassword(params);
                        }
                    }.execute(newPassword);
                } else {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            logger.logInfoWithTag("PASSWORD_BROADCAST_RECEIVER", "Password will be clear and restaured to default");
                            try {
                                SharedPreferences preference = LauncherQuavedexApplication.getContext().getSharedPreferences("PASSWORD_RECEIVER_PREFERENCE", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preference.edit();
                                // clear removes every key in this preferences file, not only the
                                // password key.
                                editor.clear();
                                editor.commit();
                            } catch (Exception e) {
                                logger.logErrorWithTag("PASSWORD_BROADCAST_RECEIVER", "Fail to clear password data.");
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        } catch (Exception ex) {
            // Only catches failures raised before a task starts, such as the resource lookup; the
            // tasks themselves run later on another thread.
            logger.logErrorWithTag("PASSWORD_BROADCAST_RECEIVER", "Error trying to save new password: " + ex.getMessage());
        }
    }
}
