/*
 * Exercises the "launcher" behavior: apps and layout chosen on the settings screen, then the
 * overlay AssistActivity shows in list, grid and circular layouts, with taps, long presses, back
 * and the empty state. Helpers install fake apps and store the prefs directly, start the assist
 * entry, and look up views by walking the window's view tree. Rows are found by the icon's content
 * description, which holds the app label.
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
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Installs the apps and stores them as the launcher's choice, with the given layout. */
	private static void storeLauncher(String layout, String... packageNames) {
		// A set, so duplicate package names collapse into one entry; each URI carries
		// MAIN/LAUNCHER and the component installLauncherApp returns.
		Set<String> uris = new HashSet<>();
		for (String packageName : packageNames) {
			uris.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(TestApps.installLauncherApp(packageName)).toUri(Intent.URI_INTENT_SCHEME));
		}
		prefs().edit().putString("behavior", "launcher").putStringSet("launcher_apps", uris)
				.putString("launcher_layout", layout).commit();
	}

	private static Activity startAssist() {
		Activity activity = TestApps.start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST));
		TestApps.idleUntilLoaded();
		return activity;
	}

	/**
	 * Depth-first and pre-order, so the root itself is checked; the same list is passed down and
	 * returned.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static AbsListView list(Activity activity) {
		// Takes the first AbsListView in the tree (ListView or GridView); get(0) throws
		// IndexOutOfBoundsException when there is none.
		return find(activity.getWindow().getDecorView(), AbsListView.class, new ArrayList<>()).get(0);
	}

	/** The row of the overlay that shows the app with this label. */
	private static View row(Activity activity, String label) {
		AbsListView list = list(activity);
		// Only attached children are searched, so an app scrolled out of view counts as not shown.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (label.equals(child.findViewById(R.id.icon).getContentDescription())) {
				return child;
			}
		}
		throw new AssertionError(label + " not shown");
	}

	private static void chooseInDialog(int... positions) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int position : positions) {
			// With a null view the click toggles a position in a multi-choice list or picks one in
			// a single-choice list, which can close the dialog; hence the isShowing check before
			// pressing OK.
			dialog.getListView().performItemClick(null, position, position);
		}
		if (dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Idles the main looper so anything the clicks posted runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appsAndLayoutChosenInSettingsAreListedAndLaunchedByAssist() {
		TestApps.installLauncherApp("com.example.camera");
		TestApps.installLauncherApp("com.example.mail");
		prefs().edit().putString("behavior", "launcher").commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TestApps.idleUntilLoaded();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("preferences");
		Preference apps = fragment.findPreference("launcher_apps");
		// With no apps stored the summary is the "none" string, and launcher_loop starts disabled.
		assertEquals(settings.getString(R.string.pref_detail_launcher_apps_none), apps.getSummary());
		assertTrue(apps.isEnabled());
		assertFalse(fragment.findPreference("launcher_loop").isEnabled());

		apps.performClick(fragment.getPreferenceScreen());
		// Sorted by label: Assist Launcher, camera, mail.
		chooseInDialog(1, 2);
		// The "many" string is formatted with the count of chosen apps, here 2.
		assertEquals(settings.getString(R.string.pref_detail_launcher_apps_many, 2), apps.getSummary());

		Preference layout = fragment.findPreference("launcher_layout");
		layout.performClick(fragment.getPreferenceScreen());
		// Position 1 is "Circular (left)"; a circular layout enables the loop and rotation rows.
		chooseInDialog(1);
		assertEquals("Circular (left)", layout.getSummary());
		assertTrue(fragment.findPreference("launcher_loop").isEnabled());
		assertTrue(fragment.findPreference("launcher_rotation").isEnabled());

		// Turning show_label off disables "not label for launch"; the second click turns it back
		// on so labels show in the overlay.
		fragment.findPreference("launcher_show_label").performClick(fragment.getPreferenceScreen());
		assertFalse(fragment.findPreference("launcher_not_label_for_launch").isEnabled());
		fragment.findPreference("launcher_show_label").performClick(fragment.getPreferenceScreen());

		Activity assist = startAssist();
		// Circular layouts use a ListView, whereas grid uses a GridView, as the next test shows.
		assertTrue(list(assist) instanceof ListView);
		View mail = row(assist, "mail");
		// With circular (left) the label sits in label_left_center.
		assertEquals("mail", ((TextView) mail.findViewById(R.id.label_left_center)).getText());
		row(assist, "camera");

		mail.findViewById(R.id.icon).performClick();
		Intent started = nextStarted();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.MainActivity"), started.getComponent());
		// The launch carries exactly NEW_TASK and RESET_TASK_IF_NEEDED, with no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
		assertTrue(assist.isFinishing());
	}

	@Test
	public void gridCapsItsColumnsAndItsLabelsDoNotLaunchByDefault() {
		storeLauncher("grid", "com.example.a", "com.example.b", "com.example.c", "com.example.d", "com.example.e");
		Activity assist = startAssist();
		GridView grid = (GridView) list(assist);
		// Five apps but four columns, so the column count is capped.
		assertEquals(4, grid.getNumColumns());
		assertEquals(5, grid.getAdapter().getCount());

		TextView label = (TextView) row(assist, "c").findViewById(R.id.label);
		assertEquals("c", label.getText());
		// performClick returns false when no click listener is attached, so by default the label
		// does nothing.
		assertFalse(label.performClick());
		assertNull(nextStarted());
		assertFalse(assist.isFinishing());

		assist.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(assist.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loopingCircularListWrapsAroundFromItsMiddleAndLabelsCanLaunch() {
		storeLauncher("circular_right", "com.example.a", "com.example.b", "com.example.c");
		// Overrides the default so that a label tap launches.
		prefs().edit().putBoolean("launcher_not_label_for_launch", false).commit();
		// A long press on Home leaves the device in touch mode.
		new Instrumentation().setInTouchMode(true);
		Activity assist = startAssist();
		AbsListView list = list(assist);
		// A looping list reports Integer.MAX_VALUE items and maps each position onto the real apps
		// modulo their count.
		assertEquals(Integer.MAX_VALUE, list.getAdapter().getCount());
		// Integer.MAX_VALUE / 2 is 1073741823, which leaves remainder 0 modulo 3, so middle is
		// that value and maps to app 0.
		int middle = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % 3;
		ArrayAdapter<AppListItem> adapter = (ArrayAdapter<AppListItem>) list.getAdapter();
		assertEquals(0, adapter.getPosition(adapter.getItem(middle)));
		// middle + 4 maps to 4 % 3 = 1, the second app.
		assertEquals(1, adapter.getPosition(adapter.getItem(middle + 4)));
		// The list opens scrolled to that middle, so it can wrap in both directions.
		assertTrue(list.getFirstVisiblePosition() <= middle && middle <= list.getLastVisiblePosition());

		// circular_right puts the labels in label_right_center.
		TextView label = (TextView) row(assist, "b").findViewById(R.id.label_right_center);
		label.performClick();
		assertEquals("com.example.b", nextStarted().getComponent().getPackageName());
		assertTrue(assist.isFinishing());
	}

	@Test
	public void tapBesideTheIconsClosesOnlyWhenTapInsideToCloseIsOn() {
		storeLauncher("circular_left", "com.example.a");
		// With loop off the count is the plain one item; with tap-inside-to-close off, a tap on
		// the wrapper beside the icon leaves the overlay open.
		prefs().edit().putBoolean("launcher_loop", false).putBoolean("launcher_tap_inside_to_close", false).commit();
		Activity assist = startAssist();
		assertEquals(1, list(assist).getAdapter().getCount());
		row(assist, "a").findViewById(R.id.label_right_wrapper).performClick();
		assertFalse(assist.isFinishing());

		prefs().edit().putBoolean("launcher_tap_inside_to_close", true).commit();
		assist = startAssist();
		row(assist, "a").findViewById(R.id.label_right_wrapper).performClick();
		// With the option on, the same tap finishes the overlay without launching anything.
		assertTrue(assist.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void longPressOnAnIconDimsItAndOpensTheAppDetails() {
		storeLauncher("grid", "com.example.a");
		Activity assist = startAssist();
		View row = row(assist, "a");
		View icon = row.findViewById(R.id.icon);
		long down = SystemClock.uptimeMillis();
		// The down event alone dims the row to half alpha.
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(0.5f, row.getAlpha(), 0f);
		// Advancing the clock past the long-press timeout fires the long press, which opens the
		// app's details page instead of launching it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));

		Intent started = nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:com.example.a", started.getDataString());
		assertTrue(assist.isFinishing());
		// Lifting the finger after the long press does not launch the app as well.
		icon.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
	}

	@Test
	public void noChosenAppsShowsTheNoAppsText() {
		// Behavior "launcher" with no launcher_apps key stored.
		prefs().edit().putString("behavior", "launcher").commit();
		Activity assist = startAssist();
		List<String> texts = new ArrayList<>();
		for (TextView view : find(assist.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
			// Only visible TextViews are collected, so the no-apps text must actually be shown.
			if (view.getVisibility() == View.VISIBLE) {
				texts.add(view.getText().toString());
			}
		}
		assertTrue(texts.contains(assist.getString(R.string.app_list_fragment_no_apps)));
	}
}
