package jp.garranex.googlenowalternative;

import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void opensWithPreferenceRows() {
		try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
			SettingsActivity.PrefsFragment fragment = (SettingsActivity.PrefsFragment)
					controller.get().getFragmentManager().findFragmentByTag("preferences");
			PreferenceScreen screen = fragment.getPreferenceScreen();
			assertNotNull(screen.findPreference("default"));
			assertNotNull(screen.findPreference("behavior"));
			assertNotNull(screen.findPreference("advanced_launch"));
			assertNotNull(screen.findPreference("share"));
		}
	}
}
