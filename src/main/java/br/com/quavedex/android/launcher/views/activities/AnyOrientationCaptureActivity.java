/*
 * An empty subclass of the barcode scanner's capture activity that adds no behaviour of its own.
 */
package br.com.quavedex.android.launcher.views.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {

}
