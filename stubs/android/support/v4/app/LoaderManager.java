/*
 * Stand-in for support-v4's LoaderManager callbacks. They extend the framework's callbacks, so
 * the framework's LoaderManager drives them; the default methods pass its calls on to the
 * support-typed ones.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

/**
 * Holds only the callbacks, not the support library's manager methods.
 */
public abstract class LoaderManager {

    public interface LoaderCallbacks<D> extends android.app.LoaderManager.LoaderCallbacks<D> {
        @Override
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);

        @Override
        default void onLoadFinished(android.content.Loader<D> loader, D data) {
            onLoadFinished((Loader<D>) loader, data);
        }

        @Override
        default void onLoaderReset(android.content.Loader<D> loader) {
            onLoaderReset((Loader<D>) loader);
        }
    }
}
