/*
 * Target of the repeating alarm set by OnBootReceiver. Each delivery only writes a log entry, at
 * error level, and changes no state.
 */
package br.com.quavedex.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.quavedex.android.launcher.util.Logger;

public class CurrentApplicationReceiver extends BroadcastReceiver {

    Logger logger = Logger.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.logErrorWithTag("CurrentApplicationReceiver", "Received new Intent");
    }
}
