/*
 * Accepts broadcasts and ignores them: onReceive has no body, so nothing is read or changed.
 */
package br.com.quavedex.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
