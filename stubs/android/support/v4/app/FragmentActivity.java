/*
 * Stand-in for support-v4's FragmentActivity (the served support-v4 r7 lacks nested fragments).
 * The support managers hand the work to the framework's fragment and loader managers.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call; the support library returns one instance.
        return new FragmentManager(getFragmentManager());
    }

    public android.app.LoaderManager getSupportLoaderManager() {
        return getLoaderManager();
    }
}
