/*
 * Stand-in for support-v4's Loader. The app's loaders are all AsyncTaskLoaders, so it is the
 * framework's AsyncTaskLoader, which the framework's LoaderManager runs.
 */
package android.support.v4.content;

import android.content.Context;

public abstract class Loader<D> extends android.content.AsyncTaskLoader<D> {

    public Loader(Context context) {
        super(context);
    }
}
