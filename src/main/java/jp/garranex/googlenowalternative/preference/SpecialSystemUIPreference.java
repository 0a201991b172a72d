/*
 * A switch that chooses which of two assist activities in this app is enabled, then refreshes the
 * default-assist preference so its display follows the change. Its initial checked state is read
 * from the package manager's component setting.
 */
package jp.garranex.googlenowalternative.preference;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import jp.garranex.googlenowalternative.AssistActivity;
import jp.garranex.googlenowalternative.AssistActivity2;
import jp.garranex.googlenowalternative.SettingsActivity;

public class SpecialSystemUIPreference extends SwitchPreference implements Preference.OnPreferenceChangeListener {
    private static final String TAG = SpecialSystemUIPreference.class.getSimpleName();

    public SpecialSystemUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        PackageManager pm = getContext().getPackageManager();
        ComponentName assistActivity2 = new ComponentName(getContext(), AssistActivity2.class);
        // Checked only when AssistActivity2 is explicitly enabled; a component still in its
        // manifest default state reads as unchecked.
        setChecked(pm.getComponentEnabledSetting(assistActivity2) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean checked = (Boolean) newValue;

        // Exactly one of the two assist activities is enabled at a time
        int assistActivityState =
                checked ?
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        int assistActivity2State = checked ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        PackageManager pm = getContext().getPackageManager();
        ComponentName assistActivity = new ComponentName(getContext(), AssistActivity.class);
        ComponentName assistActivity2 = new ComponentName(getContext(), AssistActivity2.class);
        // DONT_KILL_APP keeps this app's process alive while its own components change state.
        pm.setComponentEnabledSetting(assistActivity, assistActivityState, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(assistActivity2, assistActivity2State, PackageManager.DONT_KILL_APP);

        // The context must be an Activity that holds the settings fragment under
        // SetDefaultPreference's tag and the default preference under its key. The resolved assist
        // handler can change with the enabled activity, so it is resolved again here.
        Activity activity = (Activity)getContext();
        FragmentManager fm = activity.getFragmentManager();
        SettingsActivity.PrefsFragment prefsFragment =
                (SettingsActivity.PrefsFragment) fm.findFragmentByTag(SetDefaultPreference.PREFERENCE_TAG);
        SetDefaultPreference defaultPreference =
                (SetDefaultPreference) prefsFragment.findPreference(SetDefaultPreference.KEY);
        defaultPreference.updateDefault();

        // Returning true lets the switch store and show the new value.
        return true;
    }
}
