// Stand-in for the support library's Loader: the type of the launcher's loaders, each of them a
// framework Loader (see AsyncTaskLoader), whose life cycle they use.
package android.support.v4.content;

public interface Loader<D> {

    /** The content changed: load again. */
    void onContentChanged();
}
