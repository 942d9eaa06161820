// Stand-in for the support library's LoaderManager: hands on to the framework LoaderManager.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

public class LoaderManager {

    /** The callbacks of a loader. */
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final android.app.LoaderManager manager;

    public LoaderManager(android.app.LoaderManager manager) {
        this.manager = manager;
    }

    /** Starts the loader with that id, or keeps the running one and hands its last result on again. */
    public <D> void initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        manager.initLoader(id, args, bridge(callbacks));
    }

    /** Drops the loader with that id and starts a fresh one. */
    public <D> void restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        manager.restartLoader(id, args, bridge(callbacks));
    }

    @SuppressWarnings("unchecked")
    private static <D> android.app.LoaderManager.LoaderCallbacks<D> bridge(final LoaderCallbacks<D> callbacks) {
        return new android.app.LoaderManager.LoaderCallbacks<D>() {
            @Override
            public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
                // Only a Loader that is also a framework Loader passes this cast; any other throws
                // ClassCastException, unlike the support library's own Loader class.
                return (android.content.Loader<D>) callbacks.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(android.content.Loader<D> loader, D data) {
                callbacks.onLoadFinished((Loader<D>) loader, data);
            }

            @Override
            public void onLoaderReset(android.content.Loader<D> loader) {
                callbacks.onLoaderReset((Loader<D>) loader);
            }
        };
    }
}
