package br.com.quavedex.android.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;
import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class InstallByCodeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        Launcher.reset();
        server = UpdateServer.start(folder.getRoot(), 8765);
        Launcher.serve(folder.getRoot(), "codes/ABC123", "http://127.0.0.1:8765/apps/tool.apk\n");
        Launcher.serve(folder.getRoot(), "apps/tool.apk", "APK bytes");
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Launcher.settle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void install(String code) {
        home.findViewById(R.id.fabdonation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_install_simovaapps).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtCodigoAplicativo)).setText(code);
        dialog.findViewById(R.id.btnCodInstalar).performClick();
    }

    private String answer() throws InterruptedException {
        Launcher.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void downloadsTheAppOfTheCodeAndDeletesItWhenTheDialogIsCancelled() throws Exception {
        install("ABC123");

        assertEquals("Download done", answer());
        File apk = new File(Environment.getExternalStorageDirectory(), "xmova/tool.apk");
        assertEquals("APK bytes", new String(java.nio.file.Files.readAllBytes(apk.toPath())));

        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Launcher.settle();
        assertFalse(apk.exists());
    }

    @Test
    public void anUnknownCodeShowsTheErrorAndAnEmptyOneAsksForTheCode() throws Exception {
        install("NOPE");
        assertEquals("Invalid or missing address", answer());

        install(" ");
        assertEquals("Type the install code", ShadowToast.getTextOfLatestToast());
    }
}
