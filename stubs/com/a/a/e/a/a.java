// Stand-in for the barcode scanner's IntentIntegrator: starts the capture activity for a result
// and reads the scanned text out of that result.
package com.a.a.e.a;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

public class a {
    public static final int REQUEST_CODE = 49374;

    /** The QR-code format list. */
    public static final Collection<String> d = Collections.singletonList("QR_CODE");

    private final Activity activity;
    private final Intent intent = new Intent();

    public a(Activity activity) {
        this.activity = activity;
    }

    /** The formats to scan. */
    public a a(Collection<String> formats) {
        intent.putExtra("SCAN_FORMATS", String.join(",", formats));
        return this;
    }

    /** The capture activity. */
    public a a(Class<?> captureActivity) {
        intent.setClass(activity, captureActivity);
        return this;
    }

    /** The prompt shown while scanning. */
    public a a(String prompt) {
        intent.putExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    /** Whether the scan beeps. */
    public a a(boolean beep) {
        intent.putExtra("BEEP_ENABLED", beep);
        return this;
    }

    /** Starts the capture activity for a result. */
    public void c() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The scan result, or null when the request is not a scan. */
    public static b a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        return new b(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null);
    }
}
