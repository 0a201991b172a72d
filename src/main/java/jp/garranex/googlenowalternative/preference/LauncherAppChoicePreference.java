/*
 * A multi-select preference whose choices are the device's launcher activities, loaded in the
 * background by AppListLoader. Each entry is an app label and each entry value is that app's
 * launch intent as a URI string. The preference stays disabled until loading finishes, and its
 * summary describes how many apps are selected: none, one, or a count.
 */
package jp.garranex.googlenowalternative.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListLoader;
import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;

public class LauncherAppChoicePreference
        extends MultiSelectListPreference
        implements LoaderManager.LoaderCallbacks<List<AppListItem>>{
    private static final String TAG = LauncherAppChoicePreference.class.getSimpleName();

    public LauncherAppChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        //disabled until loading finishes
        setEnabled(false);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();

        ((FragmentActivity) getContext()).getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<AppListItem>> onCreateLoader(int id, Bundle args) {
        // The summary and disabled state also cover reloads, not only the first load.
        setSummary(R.string.pref_detail_launcher_loading);
        setEnabled(false);
        return new AppListLoader(
                getContext(),
                new Intent[]{
                        new Intent(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER)
                }
        );
    }

    @Override
    public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
        // entries[i] and entryValues[i] describe the same app, so the two arrays must stay the
        // same length and order.
        String[] entries = new String[data.size()];
        String[] entryValues = new String[data.size()];
        for(int i = 0; i < entries.length; i++){
            entries[i] = data.get(i).getLabel();
            // Stored values are launch intent URIs, the same string form AppPickerPreference
            // writes for its value.
            entryValues[i] = data.get(i).getIntent().toUri(Intent.URI_INTENT_SCHEME);
        }

        setEntries(entries);
        setEntryValues(entryValues);

        Resources res = getContext().getResources();
        String label;
        // Counts the saved selection: 0 gives the "none" text, 1 the "one" text, and for example 3
        // gives the "many" text formatted with 3.
        switch(getValues().size()){
            case 0:
                label = res.getString(R.string.pref_detail_launcher_apps_none);
                break;
            case 1:
                label = res.getString(R.string.pref_detail_launcher_apps_one);
                break;
            default:
                label = res.getString(R.string.pref_detail_launcher_apps_many,getValues().size());
                break;

        }
        setSummary(label);
        setEnabled(true);
    }

    /**
     * Empties the choices and disables the preference until a new load delivers.
     */
    @Override
    public void onLoaderReset(Loader<List<AppListItem>> loader) {
        setEntries(new String[0]);
        setEntryValues(new String[0]);
        setEnabled(false);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only a confirmed dialog can change the selection, so only then is the count summary
        // rebuilt, the same way onLoadFinished does.
        if(positiveResult){
            Resources res = getContext().getResources();
            String label;
            switch(getValues().size()){
                case 0:
                    label = res.getString(R.string.pref_detail_launcher_apps_none);
                    break;
                case 1:
                    label = res.getString(R.string.pref_detail_launcher_apps_one);
                    break;
                default:
                    label = res.getString(R.string.pref_detail_launcher_apps_many,getValues().size());
                    break;

            }
            setSummary(label);
        }
    }
}
