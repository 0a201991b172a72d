/*
 * Stand-in for support-v4's DialogFragment: the framework's dialog fragment, shown through the
 * support FragmentManager stand-in.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.mFragmentManager, tag);
    }
}
