/*
 * Stand-in for support-v4's Fragment: the framework's fragment, with its child fragments.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
