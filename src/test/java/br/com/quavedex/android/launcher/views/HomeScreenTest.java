package br.com.quavedex.android.launcher.views;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        Launcher.reset();
    }

    @Test
    public void listsTheWhiteListedLaunchableAppsOnly() throws Exception {
        Launcher.install("com.example.mail", "Mail", true);
        Launcher.install("com.example.game", "Game", true);
        Launcher.whiteList("com.example.mail");

        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Launcher.settle();

        ListView list = controller.get().findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getCount());
        TextView title = list.getChildAt(0).findViewById(R.id.textAppTitle);
        assertEquals("Mail", title.getText().toString());
    }
}
