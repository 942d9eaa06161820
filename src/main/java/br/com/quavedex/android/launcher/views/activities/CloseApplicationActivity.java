/*
 * Shows apps in a pull-to-refresh list filled by an AppListLoader created with a null list
 * argument. The loader starts in onCreate. Each pull replaces it through restartLoader, which
 * calls onCreateLoader for a new one. Results arrive in onLoadFinished, which hides the progress
 * view, adds the apps and stops the refresh spinner.
 */
package br.com.quavedex.android.launcher.views.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.apps.AppListAdapter;
import br.com.quavedex.android.launcher.manager.ToolbarActivity;
import br.com.quavedex.android.launcher.model.AppInfo;
import br.com.quavedex.android.launcher.tasks.AppListLoader;
import br.com.quavedex.android.launcher.util.Logger;

import java.util.ArrayList;

public class CloseApplicationActivity extends ToolbarActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppInfo>> {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected AppListAdapter adapter;
    Logger logger = Logger.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_close_activity);

        getWindow().getDecorView().setSystemUiVisibility(8);

        setupViews();

        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh shows the progress view and restarts the loader started in onCreate.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setProgressVisibility(View.VISIBLE);
                adapter.clearItems();
                // restartLoader discards the loader with id 0 and builds a new one through
                // onCreateLoader, so each pull reloads from scratch.
                getSupportLoaderManager().restartLoader(0, null, CloseApplicationActivity.this);
            }
        });

        setupToolbar(toolbar, getString(R.string.close_app), true, true);

        setProgressVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recyclerview);
        adapter = new AppListAdapter(this, 3);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public Loader<ArrayList<AppInfo>> onCreateLoader(int id, Bundle args) {
        // A new loader is built on every start or restart. No reference is kept, since this screen
        // never changes loader flags.
        return new AppListLoader(this, null);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AppInfo>> loader, final ArrayList<AppInfo> objects) {
        // Runs on the UI thread because it updates views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressVisibility(View.GONE);

                adapter.addApps(objects);

                // The spinner is stopped only when a pull started this load. The first load from
                // onCreate leaves it alone.
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppInfo>> loader) {
        // Clears the list when the loader's data is released, so the adapter stops showing items
        // from a loader that has been reset.
        adapter.clearItems();
    }
}
