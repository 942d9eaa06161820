/*
 * Base for the tests whose jobs talk to the HTTP server: before each test it resets the launcher
 * state and starts a server on port 8765 over the rule's temporary folder, and it stops the server
 * after the test. Files put in folder.getRoot() become served paths. Subclass setUp methods can
 * serve files because JUnit runs this class's @Before first. Static helpers open the home screen,
 * pick bottom-sheet items and wait for a job's final dialog.
 */
package br.com.quavedex.android.launcher.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;
import server.UpdateServer;

/** The jobs that talk to the server: its stand-in serves a fresh folder on the port of launcher.properties. */
public abstract class ServerJobTest {
    /**
     * A new folder for each test, so files served or uploaded by one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        Launcher.reset();
        server = UpdateServer.start(folder.getRoot(), 8765);
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees port 8765 at once for the next test's server.
        server.stop(0);
    }

    static HomeScreenActivity startHome() throws InterruptedException {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Launcher.settle();
        return home;
    }

    /** Picks an item of the home screen's bottom-sheet menu. */
    static void menu(HomeScreenActivity home, int item) {
        // The floating button opens the sheet, and the item is then clicked on that sheet as the
        // latest dialog.
        home.findViewById(R.id.fabdonation).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** The dialog that ends a server job, once its progress dialog has gone. */
    static AlertDialog result() throws InterruptedException {
        // ProgressDialog is a subclass of AlertDialog, so without the instanceof check the wait
        // would end on the job's progress dialog instead of its result.
        Launcher.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // Reads the standard message view of an AlertDialog, so it only suits dialogs that set a
        // message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
