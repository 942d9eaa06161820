/*
 * Drives installing by scanning a QR code: a QR image is written to external storage, the install
 * dialog's QR button starts AnyOrientationCaptureActivity for a result, that activity is run with
 * the same intent, and its result is handed back to the home screen. The scanned text must be
 * Base64 of JSON carrying an installCode, which then follows the same codes/ lookup and download
 * as a typed code.
 */
package br.com.quavedex.android.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.views.activities.AnyOrientationCaptureActivity;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

/**
 * Native graphics mode makes Bitmap pixels and PNG encoding real, which photograph() needs to
 * produce a decodable image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallByQrCodeTest extends ServerJobTest {
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        // Unlike the typed-code test, this URL has no trailing newline, so both forms of the code
        // file are exercised.
        Launcher.serve(folder.getRoot(), "codes/QR42", "http://127.0.0.1:8765/apps/scanned.apk");
        Launcher.serve(folder.getRoot(), "apps/scanned.apk", "scanned APK");
        home = startHome();
    }

    /**
     * Renders the text as a 200 by 200 QR matrix and copies it pixel by pixel, opaque black for
     * set modules and opaque white otherwise; matrix.get and setPixel both take x then y, so the
     * image is not transposed.
     */
    private static void photograph(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // mkdirs() creates camera/ if it is absent, since FileOutputStream does not create parent
        // folders.
        File picture = new File(Environment.getExternalStorageDirectory(), "camera/scan.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs the whole scan round trip and returns the message of the final dialog; the capture
     * activity's result code and intent are read from its shadow and forwarded with receiveResult,
     * because Robolectric does not pass results between activities by itself.
     */
    private String scan(String text) throws Exception {
        photograph(text);
        menu(home, R.id.bs_install_simovaapps);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQRCode).performClick();

        Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
        // Fails early if the QR button launched anything other than the capture activity.
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(AnyOrientationCaptureActivity.class, scanner).setup().get();
        shadowOf(home).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        return message(result());
    }

    @Test
    public void installsTheCodeOfTheScannedJsonAndKeepsTheText() throws Exception {
        // NO_WRAP keeps the Base64 on one line, so the QR code holds exactly the string later
        // compared with the saved text file.
        String text = Base64.encodeToString("{\"installCode\":\"QR42\"}".getBytes(), Base64.NO_WRAP);

        assertEquals("Download done", scan(text));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "xmova/scanned.apk").exists());
        File data = new File(Environment.getExternalStorageDirectory(), "xmova/launcher/install_app_data.txt");
        // The text file keeps the text as scanned, still Base64, not the decoded JSON.
        assertEquals(text, new String(Files.readAllBytes(data.toPath())));
    }

    @Test
    public void textThatIsNotBase64JsonWithAnInstallCodeIsAWrongCode() throws Exception {
        assertEquals("Invalid code", scan("not a code"));
        // Clearing the latest alert dialog stops result() from returning the first scan's dialog
        // at once, which would let the second assertion pass without a second scan finishing.
        ShadowAlertDialog.reset();
        // Valid Base64 JSON without installCode is rejected the same way as text that is not
        // Base64 at all.
        assertEquals("Invalid code", scan(Base64.encodeToString("{\"other\":1}".getBytes(), Base64.NO_WRAP)));
    }
}
