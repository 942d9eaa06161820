// Stand-in for the barcode scanner's IntentIntegrator: starts the capture activity for a result
// and reads the scanned text out of that result.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {
    public static final int REQUEST_CODE = 49374;

    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private final Activity activity;
    private final Intent intent = new Intent();

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    /** The formats to scan. */
    public IntentIntegrator setDesiredBarcodeFormats(Collection<String> formats) {
        intent.putExtra("SCAN_FORMATS", String.join(",", formats));
        return this;
    }

    public IntentIntegrator setCaptureActivity(Class<?> captureActivity) {
        intent.setClass(activity, captureActivity);
        return this;
    }

    /** The prompt shown while scanning. */
    public IntentIntegrator setPrompt(String prompt) {
        intent.putExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    public IntentIntegrator setBeepEnabled(boolean beep) {
        intent.putExtra("BEEP_ENABLED", beep);
        return this;
    }

    /** Starts the capture activity for a result. */
    public void initiateScan() {
        // Without setCaptureActivity the intent names no activity, unlike the library, which falls
        // back to its own CaptureActivity.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The scan result, or null when the request is not a scan. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        return new IntentResult(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null);
    }
}
