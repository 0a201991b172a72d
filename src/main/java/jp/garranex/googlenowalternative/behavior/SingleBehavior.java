/*
 * Launches the one app chosen in settings and then closes the host activity. read parses the
 * stored intent URI into an Intent, and onCreate starts it. When no intent could be read, onCreate
 * shows a message and opens settings, unless the launch came from the set-default preference.
 */
package jp.garranex.googlenowalternative.behavior;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.net.URISyntaxException;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.SettingsActivity;
import jp.garranex.googlenowalternative.preference.SetDefaultPreference;

public class SingleBehavior extends Behavior {
    private static final String TAG = "SingleBehavior";

    private Intent mIntent;

    static SingleBehavior read(SharedPreferences pref, Activity activity) {
        SingleBehavior behavior = new SingleBehavior();
        // A missing, empty or unparsable value leaves mIntent null.
        if(pref.contains("single_app")) {
            try {
                String uri = pref.getString("single_app", "");
                if(!TextUtils.isEmpty(uri)) {
                    behavior.mIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                    // setFlags replaces any flags the parsed URI carried.
                    behavior.mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }
            } catch (URISyntaxException e) {
                // leave mIntent null; onCreate reports the missing app
            }
        }
        return behavior;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (mIntent == null) {
            Toast.makeText(activity, R.string.single_behavior_no_app, Toast.LENGTH_SHORT).show();
            // Settings are not opened when the launch came from the set-default preference.
            if (!activity.getIntent().getBooleanExtra(SetDefaultPreference.EXTRA_FROM_SET_DEFAULT_PREFERENCE, false))
                activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else {
            try {
                activity.startActivity(mIntent);
            } catch (RuntimeException e) {
                Toast.makeText(activity, R.string.single_behavior_failed_start_activity, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every path, so this behavior never leaves its own screen showing.
        activity.finish();
    }
}
