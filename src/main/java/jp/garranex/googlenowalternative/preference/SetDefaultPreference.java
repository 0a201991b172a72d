/*
 * Shows which activity handles the assist action by default and lets the user set or clear that
 * default from settings. updateDefault resolves the handler and records whether there is none, one
 * in this app or one in another app. It then sets title, summary and icon to match, and it runs at
 * construction and again after each click's action. onClick branches on that status. When it
 * launches a screen, a headless ActivityResultFragment waits for the result and calls
 * updateDefault on this preference, found by fragment tag and key.
 */
package jp.garranex.googlenowalternative.preference;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.AttributeSet;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.SettingsActivity;

public class SetDefaultPreference extends Preference {
    public static final String TAG = "SetDefaultPreference";

    /**
     * Tag of the settings fragment in the activity's FragmentManager; this class and its result
     * fragment both look that fragment up by this tag.
     */
    public final static String PREFERENCE_TAG = "preferences";

    public final static String KEY = "default";

    public final static int STATUS_NONE = 0;
    public final static int STATUS_ME = 1;
    public final static int STATUS_ANOTHER = 2;
    /**
     * Set by each updateDefault; onClick and shouldDisableDependents branch on it.
     */
    int mDefaultStatus;

    public static final int REQUEST_CODE = 257;
    public static final String EXTRA_FROM_SET_DEFAULT_PREFERENCE =
        "jp.garranex.googlenowalternative.extra.FROM_SET_DEFAULT_PREFERENCE";

    private ResolveInfo mResolveInfo;
    private PackageManager mPackageManager;

    public SetDefaultPreference(Context context) {
        this(context, null);
    }

    public SetDefaultPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPackageManager = context.getPackageManager();

        updateDefault();
    }

    public void updateDefault() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_ASSIST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // With no preferred handler among several candidates, resolveActivity returns the system
        // chooser activity, which the check below counts as no default.
        mResolveInfo = mPackageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(mResolveInfo != null &&
                mResolveInfo.activityInfo != null &&
                mResolveInfo.activityInfo.name != null &&
                !mResolveInfo.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
            // Matched by prefix on the class name, so any activity whose class lies under this
            // app's package name counts as this app.
            if(mResolveInfo.activityInfo.name.startsWith(getContext().getPackageName())) {
                mDefaultStatus = STATUS_ME;
            } else {
                mDefaultStatus = STATUS_ANOTHER;
            }
            setTitle(R.string.clear_defaults);
            setSummary(mResolveInfo.loadLabel(mPackageManager));
            setIcon(mResolveInfo.loadIcon(mPackageManager));
        } else {
            mDefaultStatus = STATUS_NONE;
            setTitle(R.string.select_default);
            setSummary(R.string.clear_defaults_summary_disabled);
            setIcon(null);
        }

        notifyDependencyChange(shouldDisableDependents());

        // The context must be an Activity; when no fragment carries the tag, the detail refresh is
        // skipped.
        Activity activity = (Activity)getContext();
        SettingsActivity.PrefsFragment fragment =
                (SettingsActivity.PrefsFragment) activity.getFragmentManager().findFragmentByTag(PREFERENCE_TAG);
        if(fragment != null) fragment.replaceDetail();
    }

    @Override
    protected void onClick() {
        Intent intent = null;
        switch(mDefaultStatus) {
            case STATUS_NONE:
                intent = new Intent();
                intent.setAction(Intent.ACTION_ASSIST);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FROM_SET_DEFAULT_PREFERENCE, true);
                break;
            case STATUS_ME:
                // Clearing this package's preferred activities removes this app as the default, so
                // no screen is launched and the refresh happens at once.
                mPackageManager.clearPackagePreferredActivities(getContext().getPackageName());
                updateDefault();
                return;
            case STATUS_ANOTHER:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + mResolveInfo.activityInfo.packageName));
                break;
        }

        // A headless fragment receives the result and refreshes this preference
        Activity activity = (Activity)getContext();
        FragmentManager fm = activity.getFragmentManager();
        ActivityResultFragment fragment = new ActivityResultFragment();
        Bundle args = new Bundle();
        args.putString("prefTag", PREFERENCE_TAG);
        args.putString("key", getKey());
        fragment.setArguments(args);
        fm.beginTransaction()
                .add(fragment, "activityResultFragment")
                .commit();
        // Runs the add right away so the fragment is attached before startActivityForResult is
        // called on it.
        fm.executePendingTransactions();

        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public boolean shouldDisableDependents() {
        // True disables dependents. For example, with another app as default the status is
        // STATUS_ANOTHER and the second test makes the result true whatever super returns.
        // mResolveInfo is dereferenced only under STATUS_ME, which updateDefault sets only with a
        // non-null activity name.
        return super.shouldDisableDependents()
                || mDefaultStatus != STATUS_ME
                || mResolveInfo.activityInfo.name.endsWith("NoActionActivity");
    }

    public static class ActivityResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result code leads to a refresh, including a cancelled one. The preference must
            // sit under KEY in the tagged fragment, and afterwards this fragment removes itself.
            if (requestCode == REQUEST_CODE) {
                Activity activity = getActivity();
                PreferenceFragment fragment =
                        (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(PREFERENCE_TAG);
                SetDefaultPreference preference =
                        (SetDefaultPreference) fragment.getPreferenceScreen().findPreference(KEY);
                preference.updateDefault();

                getFragmentManager().beginTransaction()
                        .remove(this)
                        .commit();
            }
        }
    }
}
