// Stand-in for the support library's LoaderManager: hands on to the framework LoaderManager.
package android.support.v4.b;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.j;

public class y {

    /** The callbacks of a loader. */
    public interface a<D> {
        j<D> a(int id, Bundle args);

        void a(j<D> loader, D data);

        void a(j<D> loader);
    }

    private final LoaderManager manager;

    public y(LoaderManager manager) {
        this.manager = manager;
    }

    /** Starts the loader with that id, or keeps the running one and hands its last result on again. */
    public <D> void a(int id, Bundle args, a<D> callbacks) {
        manager.initLoader(id, args, bridge(callbacks));
    }

    /** Drops the loader with that id and starts a fresh one. */
    public <D> void b(int id, Bundle args, a<D> callbacks) {
        manager.restartLoader(id, args, bridge(callbacks));
    }

    @SuppressWarnings("unchecked")
    private static <D> LoaderManager.LoaderCallbacks<D> bridge(final a<D> callbacks) {
        return new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return (Loader<D>) callbacks.a(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a((j<D>) loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a((j<D>) loader);
            }
        };
    }
}
