// Stand-in for the barcode scanner's CaptureActivity. The camera is a device, so this reads the
// picture that the camera would take from <external storage>/camera/scan.png, decodes the QR code
// in it with ZXing, and finishes with RESULT_OK and the text, or RESULT_CANCELED when there is no
// picture or no code in it.
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's formats, prompt and beep extras are never read, unlike the library's
        // scanner, which applies them.
        File picture = new File(Environment.getExternalStorageDirectory(), "camera/scan.png");
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        setResult(RESULT_CANCELED);
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            } catch (Exception e) {
                // no code in the picture
            }
        }
        finish();
    }
}
