// Stand-in for the support library's AppCompatActivity: a framework Activity whose Toolbar becomes
// the action bar, and whose loaders run on the framework's loader manager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    private LoaderManager loaderManager;

    /** Makes the toolbar this screen's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        // Never null, unlike the library's null without an action bar; the wrapper then throws
        // when used.
        return new ActionBar(getActionBar());
    }

    public LoaderManager getSupportLoaderManager() {
        if (loaderManager == null) {
            loaderManager = new LoaderManager(getLoaderManager());
        }
        return loaderManager;
    }
}
