/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves. The framework
 * activity already has an action bar, so it adds nothing to the FragmentActivity stand-in.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
