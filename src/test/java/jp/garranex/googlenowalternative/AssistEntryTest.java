/*
 * Checks what the assist entry does depending on stored preferences: first-launch defaults, an
 * unhandled behavior value, migration of version-zero keys into the current layout, the second
 * entry AssistActivity2, and NoActionActivity. Tests seed the default SharedPreferences through
 * TestApps.prefs() where needed, start through TestApps.start, and then inspect the started
 * intents, toasts, finishing and the rewritten keys.
 */
package jp.garranex.googlenowalternative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.garranex.googlenowalternative.TestApps.nextStarted;
import static jp.garranex.googlenowalternative.TestApps.prefs;
import static jp.garranex.googlenowalternative.TestApps.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.garranex.googlenowalternative.preference.SetDefaultPreference;

@RunWith(RobolectricTestRunner.class)
public class AssistEntryTest {

	@Test
	public void firstLaunchWritesSingleAndOpensSettingsUnlessFromTheDefaultRow() {
		// Coming from the set-default row, the first launch only stores "single" and finishes
		// without starting anything.
		Activity assist = start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST)
				.putExtra(SetDefaultPreference.EXTRA_FROM_SET_DEFAULT_PREFERENCE, true));
		assertEquals("single", prefs().getString("behavior", null));
		assertNull(nextStarted());
		assertTrue(assist.isFinishing());

		// Clearing prefs makes the next start a first launch again, this time without the extra,
		// so SettingsActivity is opened.
		prefs().edit().clear().commit();
		assist = start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST));
		assertEquals("single", prefs().getString("behavior", null));
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(assist.isFinishing());
	}

	@Test
	public void behaviorWithoutAReaderSaysItIsInDevelopment() {
		// A behavior value other than "single" or "launcher" gets the in-development toast and
		// starts nothing.
		prefs().edit().putString("behavior", "multi").commit();
		Activity assist = start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST));
		assertEquals("Sorry, on developing…", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertTrue(assist.isFinishing());
	}

	@Test
	public void versionZeroSingleActionMigratesOnAssist() {
		// Stored in URI form; the same string must come back unchanged under "single_app".
		String app = new Intent(Intent.ACTION_MAIN).setClassName("com.example.mail", "com.example.mail.Main")
				.toUri(Intent.URI_INTENT_SCHEME);
		// Old flat keys, with actionName naming the behavior; no preference_version is written,
		// and the later assert reads it with default 0.
		prefs().edit().putBoolean("default", true).putString("actionName", "SingleAction").putString("intent", app)
				.putString("bitmap", "QUJD").putString("label", "mail").putBoolean("isShortcut", true)
				.putString("settings_intent", "intent:#Intent;component=com.example.mail/.Shortcut;end").commit();

		start(AssistActivity.class, new Intent(Intent.ACTION_ASSIST));

		SharedPreferences prefs = prefs();
		assertEquals("single", prefs.getString("behavior", null));
		assertEquals(app, prefs.getString("single_app", null));
		// The old per-app values move under "apppickerpref:single_app_" keys, and settings_intent
		// becomes the _settings key.
		assertEquals("QUJD", prefs.getString("apppickerpref:single_app_bitmap", null));
		assertEquals("mail", prefs.getString("apppickerpref:single_app_label", null));
		assertEquals("intent:#Intent;component=com.example.mail/.Shortcut;end",
				prefs.getString("apppickerpref:single_app_settings", null));
		assertEquals(1, prefs.getInt("preference_version", 0));
		// All seven old keys must be gone after the migration.
		for (String old : new String[] {"default", "actionName", "intent", "bitmap", "label", "isShortcut", "settings_intent"}) {
			assertFalse(old, prefs.contains(old));
		}
		// The same assist start that migrates also launches the migrated app.
		assertEquals("com.example.mail", nextStarted().getComponent().getPackageName());
	}

	@Test
	public void versionZeroLauncherActionMigratesOnSettings() {
		Set<String> intents = new HashSet<>();
		intents.add(new Intent(Intent.ACTION_VIEW).setClassName("com.example.mail", "com.example.mail.Main")
				.toUri(Intent.URI_INTENT_SCHEME));
		// Holds no component, unlike the VIEW entry above.
		intents.add("intent:#Intent;action=unfinished");
		prefs().edit().putBoolean("default", true).putString("actionName", "LauncherAction")
				.putStringSet("intents", intents).putBoolean("useCircle", true).commit();

		// Here the migration is triggered by opening settings rather than by assist.
		Robolectric.buildActivity(SettingsActivity.class).setup();

		SharedPreferences prefs = prefs();
		assertEquals("launcher", prefs.getString("behavior", null));
		// Only one URI survives: the VIEW entry rewritten as MAIN/LAUNCHER for the same component;
		// the entry without a component is dropped.
		assertEquals(Collections.singleton(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.example.mail", "com.example.mail.Main").toUri(Intent.URI_INTENT_SCHEME)),
				prefs.getStringSet("launcher_apps", null));
		// useCircle true maps to the "circular_right" layout.
		assertEquals("circular_right", prefs.getString("launcher_layout", null));
		assertEquals(1, prefs.getInt("preference_version", 0));
		assertFalse(prefs.contains("intents") || prefs.contains("useCircle") || prefs.contains("actionName"));
	}

	@Test
	public void secondAssistEntryRunsTheSameBehavior() {
		prefs().edit().putString("behavior", "single").putString("single_app", new Intent(Intent.ACTION_MAIN)
				.setClassName("com.example.mail", "com.example.mail.Main").toUri(Intent.URI_INTENT_SCHEME)).commit();
		// AssistActivity2 reads the same "behavior" and "single_app" keys and launches the same
		// app.
		Activity assist = start(AssistActivity2.class, new Intent(Intent.ACTION_ASSIST));
		assertEquals("com.example.mail", nextStarted().getComponent().getPackageName());
		assertTrue(assist.isFinishing());
	}

	@Test
	public void noActionActivityFinishesAtOnce() {
		Activity activity = start(NoActionActivity.class, new Intent(Intent.ACTION_ASSIST));
		assertTrue(activity.isFinishing());
		assertNull(nextStarted());
		// No toast is shown either, not merely no start.
		assertNull(ShadowToast.getLatestToast());
	}
}
