/*
 * Covers the "single" behavior end to end. Picking an app, a shortcut or a home app in the
 * AppPickerDialog opened from the "single_app" row stores the choice under "single_app" and its
 * "apppickerpref:single_app_" extras. AssistActivity then launches it, or shows a toast when there
 * is nothing it can start. Picker pages are switched by clicking the ViewPager's title strip, and
 * rows are located by their label.
 */
package jp.garranex.googlenowalternative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.garranex.googlenowalternative.TestApps.nextStarted;
import static jp.garranex.googlenowalternative.TestApps.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;
import jp.garranex.googlenowalternative.dialog.AppPickerDialog;
import jp.garranex.googlenowalternative.preference.SetDefaultPreference;

@RunWith(RobolectricTestRunner.class)
public class SingleAppTest {

	private static SettingsActivity openSettings() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Preference preference(SettingsActivity activity, String key) {
		return ((PreferenceFragment) activity.getFragmentManager().findFragmentByTag("preferences")).findPreference(key);
	}

	private static void click(SettingsActivity activity, String key) {
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("preferences");
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
		TestApps.idleUntilLoaded();
	}

	/** Switches the picker to the page with the given strip title and returns the page's list. */
	private static ListView page(AppPickerDialog dialog, int position) {
		ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.pager);
		((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(position).performClick();
		TestApps.idleUntilLoaded();
		AppPickerDialog.AppPickerFragment fragment = (AppPickerDialog.AppPickerFragment)
				pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		assertTrue(fragment.isVisible());
		return fragment.getListView();
	}

	private static int positionOf(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Linear search by label; the AssertionError below reports a label that is absent.
			if (((AppListItem) list.getAdapter().getItem(i)).getLabel().equals(label)) {
				return i;
			}
		}
		throw new AssertionError(label + " not listed");
	}

	@Test
	public void pickedAppIsStoredAndStartedByAssist() {
		TestApps.installLauncherApp("com.example.mail");
		SettingsActivity activity = openSettings();
		click(activity, "single_app");
		AppPickerDialog dialog = (AppPickerDialog) activity.getFragmentManager().findFragmentByTag("dialog");
		ListView apps = page(dialog, AppPickerDialog.AppPickerFragment.APP_LAUNCHER);
		int position = positionOf(apps, "mail");
		// A plain tap on an app row stores the app and closes the dialog.
		apps.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isAdded());
		assertEquals("mail", preference(activity, "single_app").getSummary());
		assertEquals("mail", prefs().getString("apppickerpref:single_app_label", null));
		// The stored icon is a non-empty string; a launcher app has no shortcut settings, so that
		// row stays disabled.
		assertFalse(prefs().getString("apppickerpref:single_app_bitmap", "").isEmpty());
		assertFalse(preference(activity, "single_shortcut_settings").isEnabled());

		Activity assist = TestApps.start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST));
		Intent started = nextStarted();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.MainActivity"), started.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
		assertTrue(assist.isFinishing());
	}

	@Test
	public void shortcutIsPickedThroughItsActivityAndSetUpAgainFromSettings() {
		// install returns the component that answers ACTION_CREATE_SHORTCUT.
		ComponentName maker = TestApps.install("com.example.contacts", Intent.ACTION_CREATE_SHORTCUT);
		SettingsActivity activity = openSettings();
		click(activity, "single_app");
		AppPickerDialog dialog = (AppPickerDialog) activity.getFragmentManager().findFragmentByTag("dialog");
		ListView shortcuts = page(dialog, AppPickerDialog.AppPickerFragment.APP_SHORTCUT);
		// Tapping a shortcut row starts its creator activity for a result instead of storing
		// anything directly.
		shortcuts.performItemClick(null, 0, 0);

		Intent request = nextStarted();
		assertEquals(maker, request.getComponent());
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
		// The result mirrors what a shortcut creator returns: the intent to run, a name, and a
		// bitmap in EXTRA_SHORTCUT_ICON.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Bob")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Call Bob", preference(activity, "single_app").getSummary());
		// The creator's component is kept under the _settings key, which enables
		// single_shortcut_settings so the shortcut can be set up again.
		assertTrue(prefs().getString("apppickerpref:single_app_settings", "").contains("com.example.contacts"));
		assertTrue(preference(activity, "single_shortcut_settings").isEnabled());

		// The shortcut settings row runs the shortcut activity again and stores its new result.
		click(activity, "single_shortcut_settings");
		request = nextStarted();
		assertEquals(maker, request.getComponent());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:456")))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Call Ann", preference(activity, "single_app").getSummary());
		// The stored URI is now the new tel:456 intent, while _settings still names the creator.
		assertTrue(prefs().getString("single_app", "").startsWith("intent:456#Intent;scheme=tel;"));
		assertTrue(prefs().getString("apppickerpref:single_app_settings", "").contains("com.example.contacts"));
	}

	@Test
	public void longPressOnAPickerRowOpensTheAppDetails() {
		TestApps.install("com.example.launcher", Intent.ACTION_MAIN, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
		SettingsActivity activity = openSettings();
		click(activity, "single_app");
		AppPickerDialog dialog = (AppPickerDialog) activity.getFragmentManager().findFragmentByTag("dialog");
		ListView home = page(dialog, AppPickerDialog.AppPickerFragment.APP_HOME);
		int position = positionOf(home, "launcher");
		// Calls the listener directly; a long press opens the details page for the row's package.
		home.getOnItemLongClickListener().onItemLongClick(home, null, position, position);

		Intent started = nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:com.example.launcher", started.getDataString());
	}

	@Test
	public void assistWithoutAStartableAppToastsAndOpensSettingsUnlessFromTheDefaultRow() {
		prefs().edit().putString("behavior", "single").commit();
		// "single" with no app stored: toast, open settings, finish.
		Activity assist = TestApps.start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST));
		assertEquals(assist.getString(R.string.single_behavior_no_app), ShadowToast.getTextOfLatestToast());
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(assist.isFinishing());

		// The same start from the default row opens no settings.
		TestApps.start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST).putExtra(SetDefaultPreference.EXTRA_FROM_SET_DEFAULT_PREFERENCE, true));
		assertNull(nextStarted());

		// No installed app provides this component, and with checkActivities on the start throws,
		// which gives the failed-start toast.
		prefs().edit().putString("single_app", new Intent().setClassName("com.example.gone", "com.example.gone.Main")
				.toUri(Intent.URI_INTENT_SCHEME)).commit();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assist = TestApps.start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST));
		assertEquals(assist.getString(R.string.single_behavior_failed_start_activity), ShadowToast.getTextOfLatestToast());
		assertTrue(assist.isFinishing());
	}
}
