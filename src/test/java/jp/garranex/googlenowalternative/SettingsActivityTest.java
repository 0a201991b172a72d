/*
 * Covers SettingsActivity: the rows of the "preferences" fragment; how the detail group ("single"
 * or "launcher") follows the stored behavior and whether this app is the assist default; the
 * default row's three cases; sharing; and the "preferences2" advanced page that toggles which
 * assist component is enabled. Default-assist status is faked by rewriting Robolectric's
 * package-manager resolve infos for ACTION_ASSIST. The controller is kept in a field so tearDown
 * can close whatever activity a test leaves open.
 */
package jp.garranex.googlenowalternative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.garranex.googlenowalternative.TestApps.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jp.garranex.googlenowalternative.preference.SetDefaultPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private ActivityController<SettingsActivity> mController;

	@After
	public void tearDown() {
		// Tests that never call open leave it null.
		if (mController != null) {
			mController.close();
		}
	}

	private SettingsActivity open() {
		mController = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Idles so work posted during creation settles before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		return mController.get();
	}

	private static PreferenceFragment fragment(SettingsActivity activity, String tag) {
		return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private static PreferenceScreen screen(SettingsActivity activity) {
		return fragment(activity, "preferences").getPreferenceScreen();
	}

	private static void click(PreferenceFragment fragment, String key) {
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes ACTION_ASSIST resolve to the given activity, as the system's default choice does. */
	private static void resolveAssistTo(String packageName, String className) {
		// A minimal ResolveInfo holding the package, the class, and a label taken from the class
		// name's last segment, e.g. "com.example.assistant.AssistActivity" gives "AssistActivity",
		// which the default row's summary shows.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = className;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = className.substring(className.lastIndexOf('.') + 1);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Drops earlier resolve infos from the system resolver, the example assistant and this
		// app, so the one added next is the only match among them.
		for (String earlier : new String[] {"android", "com.example.assistant", RuntimeEnvironment.getApplication().getPackageName()}) {
			shadowOf(pm).removeResolveInfosForIntent(assistIntent(), earlier);
		}
		shadowOf(pm).addResolveInfoForIntent(assistIntent(), info);
	}

	private static Intent assistIntent() {
		return new Intent(Intent.ACTION_ASSIST).addCategory(Intent.CATEGORY_DEFAULT);
	}

	@Test
	public void opensWithPreferenceRows() {
		PreferenceScreen screen = screen(open());
		assertNotNull(screen.findPreference("default"));
		assertNotNull(screen.findPreference("behavior"));
		assertNotNull(screen.findPreference("advanced_launch"));
		assertNotNull(screen.findPreference("share"));
		// This app answers ACTION_ASSIST and "single" is the default behavior.
		assertNotNull(screen.findPreference("single"));
		// Only one detail group is present at a time.
		assertNull(screen.findPreference("launcher"));
	}

	@Test
	public void detailGroupFollowsStoredBehaviorAndHidesWhileNotDefault() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("behavior", "launcher").commit();
		PreferenceScreen screen = screen(open());
		// A stored "launcher" selects the launcher group instead of single.
		assertNotNull(screen.findPreference("launcher"));
		assertNull(screen.findPreference("single"));
		// Closed before reopening so only one activity is alive; open() then replaces mController.
		mController.close();

		// The system resolver as the match means no default is set, so both detail groups are
		// removed and the behavior row is disabled.
		resolveAssistTo("android", "com.android.internal.app.ResolverActivity");
		screen = screen(open());
		assertNull(screen.findPreference("launcher"));
		assertNull(screen.findPreference("single"));
		assertFalse(screen.findPreference("behavior").isEnabled());
	}

	@Test
	public void choosingLauncherSwapsTheDetailGroup() {
		SettingsActivity activity = open();
		click(fragment(activity, "preferences"), "behavior");
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Two behaviors are offered, and index 1 is Launcher; choosing it swaps the group in place
		// and stores the value.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Launcher", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		PreferenceScreen screen = screen(activity);
		assertNotNull(screen.findPreference("launcher"));
		assertNull(screen.findPreference("single"));
		assertEquals("launcher", PreferenceManager.getDefaultSharedPreferences(activity).getString("behavior", null));
	}

	@Test
	public void defaultRowWithNoDefaultAsksForTheAssistAppAndRefreshesOnReturn() {
		resolveAssistTo("android", "com.android.internal.app.ResolverActivity");
		SettingsActivity activity = open();
		Preference row = screen(activity).findPreference("default");
		// Without a default the row shows select_default, and a click starts ACTION_ASSIST flagged
		// as coming from this row.
		assertEquals(activity.getString(R.string.select_default), row.getTitle());

		click(fragment(activity, "preferences"), "default");
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_ASSIST, started.getAction());
		assertTrue(started.getBooleanExtra(SetDefaultPreference.EXTRA_FROM_SET_DEFAULT_PREFERENCE, false));

		// The user picks this app as the default, then comes back.
		resolveAssistTo(activity.getPackageName(), AssistActivity.class.getName());
		// Delivering the result makes the activity check the default again: the title switches to
		// clear_defaults and the single group comes back.
		shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.clear_defaults), row.getTitle());
		assertNotNull(screen(activity).findPreference("single"));
	}

	@Test
	public void defaultRowWhenThisAppIsDefaultClearsItsPreferredActivities() {
		SettingsActivity activity = open();
		PackageManager pm = activity.getPackageManager();
		IntentFilter filter = new IntentFilter(Intent.ACTION_ASSIST);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName assist = new ComponentName(activity, AssistActivity.class);
		// Registers this app's AssistActivity as the preferred ACTION_ASSIST handler, so the click
		// below clears it instead of starting anything.
		pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[] {assist}, assist);

		click(fragment(activity, "preferences"), "default");

		// getPreferredActivities returns the number of matching filters, so 0 means none remain
		// for this package.
		assertEquals(0, pm.getPreferredActivities(new ArrayList<>(), new ArrayList<>(), activity.getPackageName()));
		assertNull(nextStarted());
	}

	@Test
	public void defaultRowWhenAnotherAppIsDefaultOpensItsDetails() {
		resolveAssistTo("com.example.assistant", "com.example.assistant.AssistActivity");
		SettingsActivity activity = open();
		// The summary names the other default app by its label.
		assertTrue(screen(activity).findPreference("default").getSummary().toString().contains("AssistActivity"));

		click(fragment(activity, "preferences"), "default");

		Intent started = nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:com.example.assistant", started.getDataString());
	}

	@Test
	public void shareStartsAChooserOrToastsWhenNothingCanShare() {
		SettingsActivity activity = open();
		click(fragment(activity, "preferences"), "share");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.pref_share_message), send.getStringExtra(Intent.EXTRA_TEXT));

		// With checkActivities on, startActivity throws when nothing resolves the intent, so the
		// second share falls back to a toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(fragment(activity, "preferences"), "share");
		assertEquals(activity.getString(R.string.pref_share_message_no_apps), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advancedLaunchSwitchChangesTheAssistEntryAndBackReturns() {
		SettingsActivity activity = open();
		click(fragment(activity, "preferences"), "advanced_launch");
		// The advanced page is a separate fragment tagged "preferences2".
		PreferenceFragment details = fragment(activity, "preferences2");
		assertTrue(details.isVisible());

		// Another app becomes the default meanwhile; the switch refreshes the default row.
		resolveAssistTo("com.example.assistant", "com.example.assistant.AssistActivity");
		// Turning special_system_ui on enables AssistActivity2 and disables AssistActivity; the
		// second click swaps them back.
		click(details, "special_system_ui");
		PackageManager pm = activity.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(activity, AssistActivity2.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(activity, AssistActivity.class)));
		// The default row's summary is refreshed after the switch and now names the other app.
		assertTrue(screen(activity).findPreference("default").getSummary().toString().contains("AssistActivity"));

		click(details, "special_system_ui");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(activity, AssistActivity2.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(activity, AssistActivity.class)));

		// Back from the advanced page returns to the main fragment instead of finishing the
		// activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment(activity, "preferences").isVisible());
		assertFalse(activity.isFinishing());
	}
}
