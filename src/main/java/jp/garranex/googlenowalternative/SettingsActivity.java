/*
 * Shows the settings screen. The activity hosts a preference fragment that merges three preference
 * files, wires the share and advanced-launch entries, and fills the behavior list from
 * BehaviorManager. Whenever the behavior choice changes, the fragment swaps in the detail section
 * for that choice, but only while the preference keyed default does not disable its dependents.
 * The advanced entry pushes a second fragment onto the back stack, and the overridden back
 * handling pops it before leaving the activity.
 */
package jp.garranex.googlenowalternative;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import jp.garranex.googlenowalternative.behavior.BehaviorManager;
import jp.garranex.googlenowalternative.preference.AppPickerPreference;

public class SettingsActivity extends ActionBarActivity {

	public static final String TAG = "SettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Old settings are migrated here, before the fragment inflates and reads the preference
		// files, so the fragment sees converted values.
		BehaviorManager.checkPreferenceVersion(pref);

		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, and replacing it would discard that restored state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.container, new PrefsFragment(), "preferences").commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Pops the detail fragment added by the advanced-launch entry, so back returns to the main
		// list before the activity closes.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	public static class DetailPrefsFragment extends PreferenceFragment {
		/**
		 * The XML resource id travels in the arguments bundle, which survives recreation; onCreate
		 * reads it back under the same key, so the fragment must be built through this factory.
		 */
		public static DetailPrefsFragment newInstance(int xml) {
			DetailPrefsFragment ans = new DetailPrefsFragment();

			Bundle args = new Bundle();
			args.putInt("xml", xml);
			ans.setArguments(args);

			return ans;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(getArguments().getInt("xml"));
		}
	}

	public static class PrefsFragment extends PreferenceFragment {

		public static final String TAG = "PrefsFragment";

		/**
		 * Detail sections indexed by behavior, kept here because replaceDetail takes them off the
		 * screen and needs these references to add one back.
		 */
		private Preference[] mDetails;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.preferences);
			addPreferencesFromResource(R.xml.preferences_single);
			addPreferencesFromResource(R.xml.preferences_launcher);

			Preference pref = findPreference("share");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.pref_share_message));

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(Intent.createChooser(intent, getResources().getString(R.string.pref_share_message_title)));
					} catch (ActivityNotFoundException e) {
						// 共有できるアプリがない場合
						Toast.makeText(getActivity(), R.string.pref_share_message_no_apps, Toast.LENGTH_SHORT).show();
					}
					// Returning false lets the preference's own click handling run as well.
					return false;
				}
			});

			pref = findPreference("advanced_launch");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					DetailPrefsFragment f = DetailPrefsFragment.newInstance(R.xml.preference_launcher_details);
					// Added to the back stack so that SettingsActivity.onBackPressed can pop it
					// back to this screen.
					getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, f, "preferences2").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					return false;
				}
			});

			((AppPickerPreference) findPreference("single_app")).setForShortcutSetting(findPreference("single_shortcut_settings"));

			// 順番
			// 0: single
			// 1: multi (未設定)
			// 2: launcher
			//TODO: multi prefs追加時に動作するはず
			mDetails = new Preference[3];
			// Looked up while still on the screen; replaceDetail below removes them, after which
			// findPreference can no longer reach them.
			mDetails[0] = findPreference("single");
			mDetails[2] = findPreference("launcher");

			ListPreference behaviorPref = (ListPreference) findPreference("behavior");
			// Labels and values pair by position, so both lists come from BehaviorManager to stay
			// in step.
			behaviorPref.setEntries(BehaviorManager.getPrefValueLabels(getActivity()));
			behaviorPref.setEntryValues(BehaviorManager.getPrefValues());

			behaviorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					replaceDetail((String) newValue);
					// Returning true lets the list store the new value.
					return true;
				}
			});
			// Applies the stored choice once, so only the matching section shows when the screen
			// opens.
			replaceDetail(behaviorPref.getValue());
		}

		/**
		 * Refreshes the detail section from the current list value; does nothing if the behavior
		 * list is not on the screen.
		 */
		public void replaceDetail() {
			Preference behaviorPref = findPreference("behavior");
			if (behaviorPref != null) {
				replaceDetail(((ListPreference) behaviorPref).getValue());
			}
		}

		public void replaceDetail(String behavior) {
			// Every section is removed first, so at most one stays visible; a section already off
			// the screen is skipped, which makes repeated calls harmless.
			final String[] keys = new String[] {"single", "launcher",};

			PreferenceScreen screen = getPreferenceScreen();

			// remove
			for (String key : keys) {
				Preference pref = screen.findPreference(key);
				if (pref != null) {
					screen.removePreference(pref);
				}
			}

			// If the preference keyed default disables its dependents, all sections stay hidden.
			// Example: with the value launcher and default not disabling them, only mDetails[2] is
			// added.
			if (behavior != null && !findPreference("default").shouldDisableDependents()) {
				switch (behavior) {
					case BehaviorManager.BEHAVIOR_SINGLE:
						screen.addPreference(mDetails[0]);
						break;
					case BehaviorManager.BEHAVIOR_MULTI:
						screen.addPreference(mDetails[1]);
						break;
					case BehaviorManager.BEHAVIOR_LAUNCHER:
						screen.addPreference(mDetails[2]);
						break;
					default://何もしない
						break;
				}
			}
		}
	}
}
