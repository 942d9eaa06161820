// Stand-in for the support library's Loader: the type of the launcher's loaders, each of them a
// framework Loader (see AsyncTaskLoader), whose life cycle they use.
package android.support.v4.content;

import android.content.Loader;

public interface j<D> {

    /** The content changed: load again. */
    default void o() {
        ((Loader<?>) this).onContentChanged();
    }
}
