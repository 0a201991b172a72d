/*
 * Starts one activity under Robolectric from system properties and prints what came of it. It
 * installs fake launcher apps, optionally seeds the default shared-preferences file, and starts
 * the activity with the intent the system would send. It then prints the visible texts, any
 * showing dialog, every queued started activity, the last toast and whether the activity is
 * finishing. Apps and prefs are put in place before buildActivity, because setup() runs the
 * activity's create and resume steps, which can already read them.
 */
package jp.garranex.googlenowalternative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts one activity of the app under Robolectric, as the system would, and prints what came of
 * it. Not a test (surefire's default patterns leave it out); run it with
 * {@code mvn -q test -Dtest=AppRunner [-Dactivity=AssistActivity] [-Dapps=com.example.mail,...]
 * [-Dprefs=file.xml]}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppRunner {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Splitting an empty "apps" value gives one empty string, which is skipped; names are
		// trimmed, so "a, b" also works.
		for (String packageName : System.getProperty("apps", "").split(",")) {
			if (!packageName.isEmpty()) {
				TestApps.installLauncherApp(packageName.trim());
			}
		}
		String prefs = System.getProperty("prefs");
		if (prefs != null && !prefs.isEmpty()) {
			// PreferenceManager's default file is shared_prefs/<package>_preferences.xml; copying
			// over it before the start lets getDefaultSharedPreferences load the given values.
			File target = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
			target.getParentFile().mkdirs();
			Files.copy(new File(prefs).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		String name = System.getProperty("activity", "");
		// The name is resolved within this class's package, and an empty name picks
		// SettingsActivity; asSubclass throws ClassCastException for a class that is not an
		// activity.
		Class<? extends Activity> activityClass = Class.forName(getClass().getPackage().getName() + "."
				+ (name.isEmpty() ? "SettingsActivity" : name)).asSubclass(Activity.class);
		// SettingsActivity gets a launcher intent; every other activity gets ACTION_ASSIST with
		// CATEGORY_DEFAULT.
		Intent intent = activityClass == SettingsActivity.class
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_ASSIST).addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClass(app, activityClass);

		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		TestApps.idleUntilLoaded();

		System.out.println("== " + activityClass.getSimpleName() + " shows:");
		printTexts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog shows:");
			printTexts(dialog.getWindow().getDecorView());
		}
		System.out.println("== started activities:");
		// Each getNextStartedActivity call removes the intent it returns, so the loop prints every
		// start once, in order, and stops at null.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("  " + started.toUri(0));
		}
		System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("== finished: " + activity.isFinishing());
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
