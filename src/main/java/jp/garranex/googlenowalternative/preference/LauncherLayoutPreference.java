/*
 * A list preference that picks the launcher layout from values supplied by BehaviorManager. Its
 * summary and icon follow the chosen value. Dependents are disabled while "grid" is selected.
 */
package jp.garranex.googlenowalternative.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.behavior.BehaviorManager;

public class LauncherLayoutPreference extends ListPreference{
    private static final String TAG = LauncherLayoutPreference.class.getSimpleName();

    public LauncherLayoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        //TODO: Make this static?
        setEntries(BehaviorManager.getLauncherPrefValueLabels(context));
        setEntryValues(BehaviorManager.getLauncherPrefValues());

        // The first value from BehaviorManager becomes the default.
        setDefaultValue(getEntryValues()[0]);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if(positiveResult) {
            // The icon is set only for "grid", "circular_left" and "circular_right". Any other
            // value keeps the previous icon.
            setSummary(getEntry());
            switch (getValue()) {
                case "grid":
                    setIcon(R.drawable.ic_grid);
                    break;
                case "circular_left":
                    setIcon(R.drawable.ic_circle_left);
                    break;
                case "circular_right":
                    setIcon(R.drawable.ic_circle_right);
                    break;
                default:
                    break;
            }
            // Needed because shouldDisableDependents depends on the value, which may just have
            // changed to or from "grid".
            notifyDependencyChange(shouldDisableDependents());
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        // Without a restored value, the summary shows the first entry, which matches the default
        // set in the constructor.
        setSummary(restoreValue ? getEntry() : getEntries()[0]);
        switch(getValue()){
            case "grid":
                setIcon(R.drawable.ic_grid);
                break;
            case "circular_left":
                setIcon(R.drawable.ic_circle_left);
                break;
            case "circular_right":
                setIcon(R.drawable.ic_circle_right);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        // Dependents are disabled whenever the layout is "grid".
        return super.shouldDisableDependents() || getValue().equals("grid");
    }
}
