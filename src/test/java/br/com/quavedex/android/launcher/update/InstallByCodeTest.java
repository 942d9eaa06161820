/*
 * Drives installing an app by typed code from the home screen's bottom-sheet menu against the
 * local HTTP server: the code names a file under codes/ whose text is the download URL, and the
 * job ends in an alert dialog read through result(). setUp serves the code file and the APK it
 * points at. Each test then types a code and checks the final message, the saved file or a toast.
 */
package br.com.quavedex.android.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class InstallByCodeTest extends ServerJobTest {
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        // The URL ends in a newline, yet the file is saved as xmova/tool.apk, so the line break
        // does not reach the file name taken from the URL's last segment.
        Launcher.serve(folder.getRoot(), "codes/ABC123", "http://127.0.0.1:8765/apps/tool.apk\n");
        Launcher.serve(folder.getRoot(), "apps/tool.apk", "APK bytes");
        home = startHome();
    }

    /**
     * Opens the install dialog, types the code and presses install; reading the dialog back
     * through getLatestDialog() relies on menu() having just shown it.
     */
    private void install(String code) {
        menu(home, R.id.bs_install_simovaapps);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtCodigoAplicativo)).setText(code);
        dialog.findViewById(R.id.btnCodInstalar).performClick();
    }

    @Test
    public void downloadsTheAppOfTheCodeAndDeletesItWhenTheDialogIsCancelled() throws Exception {
        install("ABC123");

        assertEquals("Download done", message(result()));
        File apk = new File(Environment.getExternalStorageDirectory(), "xmova/tool.apk");
        assertEquals("APK bytes", new String(Files.readAllBytes(apk.toPath())));

        // Cancelling the result dialog removes the downloaded APK; the check comes after settle().
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Launcher.settle();
        assertFalse(apk.exists());
    }

    @Test
    public void anUnknownCodeShowsTheErrorAndAnEmptyOneAsksForTheCode() throws Exception {
        install("NOPE");
        assertEquals("Invalid or missing address", message(result()));

        // A code of only a space counts as no code and is reported as a toast, not a dialog.
        install(" ");
        assertEquals("Type the install code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadWithoutAFileNameIsAFailedCheck() throws Exception {
        Launcher.serve(folder.getRoot(), "codes/BARE", "http://127.0.0.1:8765/bare\n");
        // A hand-made handler sends three bytes with a fixed length of 3 and no header naming a
        // file, leaving only the path segment "bare"; the expected message shows the job rejects
        // this rather than saving it.
        server.createContext("/bare", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("APK".getBytes());
            exchange.close();
        });
        install("BARE");
        assertEquals("Could not check the code", message(result()));
    }
}
