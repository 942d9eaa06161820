/*
 * Handles command broadcasts that carry an int __COMMUNICATION_KEY__ and answers on the action
 * br.com.quavedex.xmova.android.communication. Key 2110 replies with the launcher's version name
 * and code. Key 2111 marks a temporary unlock, brings HomeScreenActivity to the front, asks the
 * system to make Bluetooth discoverable and registers a one-shot receiver. That receiver reports
 * the resulting duration back under the same key and then opens the br.com.quavedex.xmova.android
 * app. A missing key reads as -1 and, like any other unknown key, does nothing.
 */
package br.com.quavedex.android.launcher.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import br.com.quavedex.android.launcher.util.AndroidHelper;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

public class CommunicationReceiver extends BroadcastReceiver {
    Logger logger = Logger.getInstance();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Command sent by the XMOVA Application
            int communicationKey = intent.getIntExtra("__COMMUNICATION_KEY__", -1);
            // Instance of the LauncherApplication
            Context applicationContext = LauncherQuavedexApplication.getInstance();
            switch (communicationKey) {
                case 2110:
                    logger.logInfoWithTag("COMMUNICATION_RECEIVER", "Sending Launcher status is installed to Xmova");
                    Intent newIntent = new Intent();
                    newIntent.setAction("br.com.quavedex.xmova.android.communication");
                    newIntent.putExtra("__COMMUNICATION_KEY__", 2110);
                    newIntent.putExtra("__LAUNCHER_VERSION_NAME_KEY__", AndroidHelper.getAppVersionName());
                    newIntent.putExtra("__LAUNCHER_VERSION_CODE_KEY__", AndroidHelper.getAppVersionCode());

                    // Sent through the Application context; the reply echoes key 2110 together
                    // with both version extras.
                    applicationContext.sendBroadcast(newIntent);
                    break;
                case 2111:
                    // The discoverable request is started from HomeScreenActivity.instance, so
                    // when no home screen exists the whole 2111 branch is skipped and nothing is
                    // replied.
                    if (HomeScreenActivity.instance != null) {
                        // Duration in seconds for discoverability; it is 120 when the sender gives
                        // none.
                        int bluetoothActivateTime = intent.getIntExtra("__BLUETOOTH_TIME_ACTIVATOR__", 120);

                        //Define that the User Unlock the Launcher acessing Xmova Bluetooth Configuration
                        HomeScreenActivity.isTemporaryUnlock = true;

                        // Preparing to view Homepage with Launcher Transparent
                        Intent launcherUnlocked = new Intent(context, HomeScreenActivity.class);
                        // NEW_TASK is needed because context here is a receiver context, not an
                        // Activity. CLEAR_TOP removes activities above an existing
                        // HomeScreenActivity in its task.
                        launcherUnlocked.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Bring the launcher to front so the user can see the Bluetooth request.

                        context.startActivity(launcherUnlocked);

                        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, bluetoothActivateTime);

                        // On API 21 and below the same flags are added to the discoverable
                        // request. On newer versions it is a plain activity start from the home
                        // screen.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        HomeScreenActivity.instance.startActivity(discoverableIntent);

                        BroadcastReceiver receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {

                                // Without a duration extra, 120 seconds while discoverable, otherwise -1
                                int defaultTime = 120;
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                int currentBluetoothRunningTime = adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ? defaultTime : -1;

                                // Example: with no extra and scan mode SCAN_MODE_CONNECTABLE,
                                // timeCounter is -1, and that is what gets forwarded as
                                // __BLUETOOTH_TIME_ACTIVATOR__.
                                int timeCounter = intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, currentBluetoothRunningTime);

                                Intent intentBluetooth = new Intent();
                                intentBluetooth.setAction("br.com.quavedex.xmova.android.communication");
                                intentBluetooth.putExtra("__COMMUNICATION_KEY__", 2111);
                                intentBluetooth.putExtra("__BLUETOOTH_TIME_ACTIVATOR__", timeCounter);

                                context.sendBroadcast(intentBluetooth);

                                // After reporting, the br.com.quavedex.xmova.android app is
                                // brought back to the foreground through its launch intent.
                                context.startActivity(context.getPackageManager().getLaunchIntentForPackage("br.com.quavedex.xmova.android"));

                                //Try to unregister the Broadcast Receiver in the case of system already unregister it
                                try {
                                    // Unregistering on the first matching broadcast makes the
                                    // receiver one-shot, so a later scan-mode change does not
                                    // report again.
                                    context.unregisterReceiver(this);
                                    logger.logInfo("COMMUNICATION_RECEIVER: Broadcast Receiver Unregistered.");
                                } catch (Exception ex) {
                                    logger.logError("COMMUNICATION_RECEIVER: Error unregistering receiver: " + ex);
                                }
                            }
                        };

                        // Filters on scan-mode changes and on the discoverable request action;
                        // whichever arrives first triggers the report and the unregister.
                        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                        intentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                        context.registerReceiver(receiver, intentFilter);
                        break;
                    }
            }
        }
    }
}
