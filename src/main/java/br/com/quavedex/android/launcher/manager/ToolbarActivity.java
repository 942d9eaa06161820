/*
 * Base activity that installs a Toolbar as the support action bar and keeps it, along with the
 * progress bar inside it found by R.id.toolbar_progressbar, so subclasses can show or hide that
 * bar.
 */
package br.com.quavedex.android.launcher.manager;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import br.com.quavedex.android.launcher.R;

public abstract class ToolbarActivity extends AppCompatActivity {
    public Toolbar toolbar;

    public ProgressBar progressBar;

    public void setupToolbar(Toolbar toolbar, String title, boolean enableBackButton, boolean enableHomeIcon) {
        // With a null toolbar or title nothing is set, so toolbar and progressBar stay null and
        // setProgressVisibility does nothing.
        if (toolbar != null && title != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(enableBackButton);
            getSupportActionBar().setHomeButtonEnabled(enableHomeIcon);
            this.toolbar = toolbar;
            this.progressBar = toolbar.findViewById(R.id.toolbar_progressbar);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
