/*
 * Stand-in for support-v4's AsyncTaskLoader: the framework's, through the Loader stand-in.
 */
package android.support.v4.content;

import android.content.Context;

public abstract class AsyncTaskLoader<D> extends Loader<D> {

    public AsyncTaskLoader(Context context) {
        super(context);
    }
}
