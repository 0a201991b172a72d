/*
 * Reads the launcher settings from SharedPreferences and, on first creation, puts either a grid or
 * a circular app-list fragment into the activity. read copies each preference into a field.
 * onCreate turns the layout mode string into a fragment built from those fields.
 */
package jp.garranex.googlenowalternative.behavior;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import java.util.Set;

import jp.garranex.googlenowalternative.R;

public class LauncherBehavior extends Behavior {

    /**
     * These are the values expected in the launcher_layout preference, and onCreate's switch
     * matches on them.
     */
    public static final String LAYOUT_GRID = "grid", LAYOUT_CIRCULAR_LEFT = "circular_left", LAYOUT_CIRCULAR_RIGHT = "circular_right";

    private String[] mIntentUris;
    private boolean mRotation;
    private boolean mClickToClose;
    private String mLayoutMode;
    private boolean mLoop;
    private boolean mShowLabel;
    private boolean mLabelForLaunch;

    static LauncherBehavior read(SharedPreferences pref, Activity activity) {
        LauncherBehavior behavior = new LauncherBehavior();

        // A missing set gives an empty array. Otherwise the order follows the set's iteration,
        // which a Set does not define.
        Set<String> apps = pref.getStringSet("launcher_apps", null);
        if(apps == null) behavior.mIntentUris = new String[0];
        else {
            behavior.mIntentUris = new String[apps.size()];
            apps.toArray(behavior.mIntentUris);
        }
        behavior.mLayoutMode = pref.getString("launcher_layout", LAYOUT_GRID);

        behavior.mLoop = pref.getBoolean("launcher_loop", true);
        behavior.mRotation = pref.getBoolean("launcher_rotation", true);
        behavior.mShowLabel = pref.getBoolean("launcher_show_label", true);
        // The preference is stored as a negative flag, so its default of true means labels do not
        // launch apps.
        behavior.mLabelForLaunch = !pref.getBoolean("launcher_not_label_for_launch", true);
        behavior.mClickToClose = pref.getBoolean("launcher_tap_inside_to_close", true);

        return behavior;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // A fresh, empty FrameLayout becomes the content view, and the fragment is then placed
        // into android.R.id.content.
        activity.setContentView(new FrameLayout(activity));

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only the first time. The transaction goes on the back stack with enter, exit, pop-enter
        // and pop-exit animations in that order.
        if (savedInstanceState == null) {
            Fragment fragment = null;
            // The two circular modes differ only in the centre side they pass on.
            switch (mLayoutMode) {
                case LAYOUT_GRID:
                    fragment = GridAppListFragment.newInstance(mIntentUris, mShowLabel, mLabelForLaunch, mClickToClose);
                    break;
                case LAYOUT_CIRCULAR_LEFT:
                    fragment = CircularAppListFragment.newInstance(mIntentUris, CircularAppListFragment.CENTER_LEFT, mRotation, mShowLabel, mLoop, mLabelForLaunch, mClickToClose);
                    break;
                case LAYOUT_CIRCULAR_RIGHT:
                    fragment = CircularAppListFragment.newInstance(mIntentUris, CircularAppListFragment.CENTER_RIGHT, mRotation, mShowLabel, mLoop, mLabelForLaunch, mClickToClose);
                    break;
            }
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .setCustomAnimations(R.anim.options_panel_enter, android.R.anim.slide_out_right, android.R.anim.slide_in_left, R.anim.options_panel_exit)
                    .replace(android.R.id.content, fragment, "main").commit();

        }
    }
}
