/*
 * Checks how AppListAdapter picks and builds row types and how it binds a special app. The
 * constructor decides the type: no extra argument gives 1, checkable true gives 2, and a fixed
 * type of 3 gives 3. An unrecognised fixed type such as 7 falls back to 1. onCreateViewHolder maps
 * 1, 2 and 3 to the simple, checked and close holders and returns null for anything else.
 */
package br.com.quavedex.android.launcher.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

    @Test
    public void aFixedRowTypeWinsAndOtherwiseCheckableDecides() {
        assertEquals(1, new AppListAdapter(RuntimeEnvironment.getApplication()).getItemViewType(0));
        assertEquals(2, new AppListAdapter(RuntimeEnvironment.getApplication(), true).getItemViewType(0));
        assertEquals(3, new AppListAdapter(RuntimeEnvironment.getApplication(), 3).getItemViewType(0));
        assertEquals(1, new AppListAdapter(RuntimeEnvironment.getApplication(), 7).getItemViewType(0));

        AppListAdapter adapter = new AppListAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertTrue(adapter.onCreateViewHolder(parent, 1) instanceof AppListAdapter.SimpleHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 2) instanceof AppListAdapter.CheckedHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 3) instanceof AppListAdapter.CloseHolder);
        // Type 4 has no holder class, so the adapter returns null instead of throwing.
        assertNull(adapter.onCreateViewHolder(parent, 4));
    }

    @Test
    public void aSpecialAppKeepsItsRowButHidesItsCheckBox() throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "br.com.quavedex.xmova.android";
        // sourceDir points at a real temporary file, as in Launcher.install.
        info.sourceDir = java.io.File.createTempFile("companion", ".apk").getPath();
        AppInfo companion = new AppInfo(RuntimeEnvironment.getApplication(), info);
        companion.setLabel("Companion");
        companion.setSpecial(true);
        AppListAdapter adapter = new AppListAdapter(RuntimeEnvironment.getApplication(), true);
        adapter.addApps(new ArrayList<>(Collections.singletonList(companion)));

        // The holder is built for whatever type the checkable adapter reports and then bound. The
        // special flag hides the check box, while the row itself still counts.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.checkBox).getVisibility());
        assertEquals(1, adapter.getItemCount());
    }
}
