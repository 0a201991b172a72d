package jp.garranex.googlenowalternative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs apps on Robolectric's package manager, as a device has them, reads what the app stored
 * and started, and waits for the app lists that the loaders read in the background.
 */
final class TestApps {

	private TestApps() {
	}

	/** An activity named MainActivity in the package, labelled by the package's last segment. */
	static ComponentName install(String packageName, String action, String... categories) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ShadowPackageManager shadow = shadowOf(pm);
		ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
		// A package installed twice keeps its activity, so the later call only relabels it and
		// adds one more filter.
		ActivityInfo info = shadow.addActivityIfNotPresent(component);
		// "com.example.mail" is labelled "mail"; a name with no dot keeps the whole name, since
		// lastIndexOf gives -1.
		info.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
		IntentFilter filter = new IntentFilter(action);
		for (String category : categories) {
			filter.addCategory(category);
		}
		shadow.addIntentFilterForActivity(component, filter);
		return component;
	}

	static ComponentName installLauncherApp(String packageName) {
		return install(packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the activity with the intent, as the system does, and returns it once resumed. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Replaces any component already on the caller's intent, which is changed in place.
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper while the loaders' background work finishes. */
	static void idleUntilLoaded() {
		// Eight rounds of 60 ms give the background work about half a second; the last idle
		// delivers what it posted during the final sleep.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				// Keeps the flag set, so the remaining sleeps throw at once and the loop ends
				// without waiting.
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
