// Stand-in for the support library's ActionBar: hands on to the framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home. */
    public void setDisplayHomeAsUpEnabled(boolean showUp) {
        actionBar.setDisplayHomeAsUpEnabled(showUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
