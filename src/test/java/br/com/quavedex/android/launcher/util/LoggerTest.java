/*
 * Checks that Logger appends each line to a file named example-launcher plus the day as yyyy-MM-dd
 * plus .txt in its log folder, each line stamped with date, time, level and tag; lines are polled
 * for rather than read at once.
 */
package br.com.quavedex.android.launcher.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.quavedex.android.launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void aLoggedLineIsAppendedToTheDatedFileOfTheLogFolder() throws Exception {
        File log = new File(Logger.getLogDirectory(), "example-launcher" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");

        Logger.getInstance().logErrorWithTag("TEST_TAG", "first line");
        Launcher.until(() -> read(log).contains("first line"));
        Logger.getInstance().logInfo("second line");
        Launcher.until(() -> read(log).contains("second line"));
        // (?s) lets .* cross line breaks, so the error line may sit anywhere in the file as long
        // as it ends with a newline.
        assertTrue(read(log), read(log).matches("(?s).*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} ERROR - TEST_TAG: first line\n.*"));
        // logInfo() without a tag writes level NORMAL and tag LAUN.
        assertTrue(read(log).contains(" NORMAL - LAUN: second line\n"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            // A missing file reads as empty, so polling keeps waiting instead of failing before
            // the first write.
            return "";
        }
    }
}
