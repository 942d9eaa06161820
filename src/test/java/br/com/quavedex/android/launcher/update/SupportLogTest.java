/*
 * Covers sending the support log from the applications screen: an options menu item asks for a
 * password, and with the accepted password and a network the log folder is zipped, uploaded to the
 * HTTP server and the zip removed afterward. setUp seeds the log folder with one file so the zip's
 * content can be checked. A wrong password or a missing network ends the flow before anything is
 * uploaded.
 */
package br.com.quavedex.android.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipInputStream;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.views.activities.ApplicationsScreen;

@RunWith(RobolectricTestRunner.class)
public class SupportLogTest extends ServerJobTest {
    private ApplicationsScreen screen;

    @Before
    public void setUp() throws Exception {
        // The seeded log goes into Logger's log folder, not the server folder, so the upload is
        // the only way it can reach folder.getRoot().
        Launcher.serve(Logger.getLogDirectory(), "example-launcher2026-01-01.txt", "a log line");
        screen = Robolectric.buildActivity(ApplicationsScreen.class).setup().get();
        Launcher.settle();
    }

    /**
     * Picks the options menu item, fills in the password and presses continue on the dialog that
     * item showed.
     */
    private void send(String password) {
        shadowOf(screen).clickMenuItem(R.id.menu_log_backup);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPassword)).setText(password);
        dialog.findViewById(R.id.btnContinuar).performClick();
    }

    @Test
    public void theRightPasswordUploadsTheZippedLogFolderAndDeletesTheZip() throws Exception {
        send("76655489");

        // Success is reported by a toast rather than a dialog, and is polled for until it appears.
        Launcher.until(() -> "Support log sent".equals(ShadowToast.getTextOfLatestToast()));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The uploaded name is launcherlog_, any middle part, an underscore, today's date as
        // yyyyMMdd and .zip; matching only the date keeps the check independent of the middle
        // part.
        File[] uploads = folder.getRoot().listFiles((dir, name) -> name.matches("launcherlog_.*_" + day + "\\.zip"));
        assertEquals(1, uploads.length);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(uploads[0]))) {
            // The entry is the bare file name with no folder path, and its bytes are the seeded
            // line.
            assertEquals("example-launcher2026-01-01.txt", zip.getNextEntry().getName());
            assertEquals("a log line", new String(zip.readAllBytes()));
        }
        // The zip was made in the log folder under the uploaded name; waiting for it to vanish
        // checks that it is deleted after the upload.
        Launcher.until(() -> !new File(Logger.getLogDirectory(), uploads[0].getName()).exists());
    }

    @Test
    public void aWrongPasswordOrNoNetworkSendsNothing() throws Exception {
        send("1");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen reports no connection in a dialog rather than a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send("76655489");
        assertEquals("No network connection", message(ShadowAlertDialog.getLatestAlertDialog()));
        // The server folder stays empty, so neither case uploaded anything.
        assertEquals(0, folder.getRoot().list().length);
    }
}
