// Stand-in for the support library's AsyncTaskLoader: the framework AsyncTaskLoader, typed as Loader.
package android.support.v4.content;

import android.content.Context;

public abstract class AsyncTaskLoader<D> extends android.content.AsyncTaskLoader<D> implements Loader<D> {
    public AsyncTaskLoader(Context context) {
        super(context);
    }
}
