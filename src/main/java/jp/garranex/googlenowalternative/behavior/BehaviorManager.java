/*
 * Turns the stored behavior key into a Behavior, supplies values and labels for the behavior and
 * launcher-layout lists, and migrates settings kept in the old format. checkPreferenceVersion has
 * to run before anything reads these keys: it detects old settings, converts them and stamps the
 * current version, so the conversion does not repeat once the stamp is stored.
 */
package jp.garranex.googlenowalternative.behavior;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import jp.garranex.googlenowalternative.R;

/**
 * Preferenceの読み込みと、Behaviorインスタンスの生成を管理する
 */
public class BehaviorManager {

	public static final String KEY_BEHAVIOR = "behavior";
	public static final String KEY_PREFERENCE_VERSION = "preference_version";

	public static final String BEHAVIOR_SINGLE = "single";
	public static final String BEHAVIOR_MULTI = "multi";
	public static final String BEHAVIOR_LAUNCHER = "launcher";

	public static final int CURRENT_PREFERENCE_VERSION = 1;

	public static String[] getPrefValues() {
		// Multi is left out here; these values pair by position with getPrefValueLabels.
		return new String[] {BEHAVIOR_SINGLE, BEHAVIOR_LAUNCHER};
	}

	public static String[] getPrefValueLabels(Context context) {
		String[] ans = context.getResources().getStringArray(R.array.behavior_labels);
		// Label entries 0 and 2 match single and launcher, so the resource array needs at least
		// three entries.
		return new String[] {ans[0], ans[2]};
	}

	public static String[] getLauncherPrefValues() {
		return new String[] {"grid", "circular_left", "circular_right",};
	}

	public static String[] getLauncherPrefValueLabels(Context context) {
		return context.getResources().getStringArray(R.array.pref_detail_launcher_layout_labels);
	}

	public static Behavior fromPreference(SharedPreferences pref, Activity activity) {
		Behavior ans;

		// A missing key reads as the empty string and falls to default; any value other than
		// single or launcher also gives null, which AssistActivity reports before closing.
		switch (pref.getString(KEY_BEHAVIOR, "")) {
			case BEHAVIOR_SINGLE:
				ans = SingleBehavior.read(pref, activity);
				break;
			case BEHAVIOR_LAUNCHER:
				ans = LauncherBehavior.read(pref, activity);
				break;
			default:
				ans = null;
				break;
		}
		return ans;
	}

	protected static void onUpdatePreference(SharedPreferences pref, int oldVersion) {
		// 旧SharedPrefからのコンバート
		// 必須フィールド	behavior	旧actionNameを参考に作成

		SharedPreferences.Editor e = pref.edit();
		switch (oldVersion) {
			// Only version 0 has a conversion; other versions fall through, and the caller only
			// restamps them.
			case 0:
				// 今後想定しなくてもいいフィールド
				e.remove("default");

				// If the old name is neither value, no behavior key is written here.
				String name = pref.getString("actionName", "");
				if (name.equals("SingleAction")) {
					e.putString(KEY_BEHAVIOR, BEHAVIOR_SINGLE);
					e.putString("single_app", pref.getString("intent", ""));
					e.putString("apppickerpref:single_app_bitmap", pref.getString("bitmap", ""));
					e.putString("apppickerpref:single_app_label", pref.getString("label", ""));
					// The settings intent is kept only for shortcuts; otherwise an empty string is
					// stored.
					e.putString("apppickerpref:single_app_settings", pref.getBoolean("isShortcut", false) ? pref.getString("settings_intent", "") : "");
				}
				if (name.equals("LauncherAction")) {
					e.putString(KEY_BEHAVIOR, BEHAVIOR_LAUNCHER);

					Set<String> set = pref.getStringSet("intents", null);
					HashSet<String> newUris = new HashSet<>();
					String[] uris;
					if (set == null) {
						uris = new String[0];
					} else {
						uris = new String[set.size()];
						set.toArray(uris);
					}

					for (String s : uris) {
						try {
							Intent oldIntent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
							// Each old entry keeps only its component, wrapped in a fresh
							// main-launcher intent, and the set drops repeats. Example: two old
							// URIs naming the same component give one entry.
							newUris.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(oldIntent.getComponent()).toUri(Intent.URI_INTENT_SCHEME));
						} catch (URISyntaxException ex) {
							//TODO: should be handling?
						}
					}
					e.putStringSet("launcher_apps", newUris);
					// An old circle flag of true maps to circular_right; false or missing maps to
					// grid.
					e.putString("launcher_layout", pref.getBoolean("useCircle", false) ? "circular_right" : "grid");
				}

				// 下層動作名は削除
				e.remove("actionName").remove("intent").remove("bitmap").remove("isShortcut").remove("label").remove("settings_intent").remove("intents").remove("useCircle").commit();
				break;
		}

		// 変更を保存
		e.commit();
	}

	public static void checkPreferenceVersion(SharedPreferences pref) {
		int prefVersion;
		if (pref.contains(KEY_PREFERENCE_VERSION)) {
			prefVersion = pref.getInt(KEY_PREFERENCE_VERSION, 0);
		} else {
			// Without a version key, a default key marks old-format settings; otherwise the
			// settings are taken as current.
			if (pref.contains("default")) {
				prefVersion = 0;
			} else {
				// 新規インストールの場合はバージョンはプログラムのバージョンと等しい
				prefVersion = BehaviorManager.CURRENT_PREFERENCE_VERSION;
			}
		}

		// Example: stored version 0 runs the conversion and then writes 1; settings already at 1
		// write nothing here.
		if (prefVersion != BehaviorManager.CURRENT_PREFERENCE_VERSION) {
			onUpdatePreference(pref, prefVersion);
			pref.edit().putInt(BehaviorManager.KEY_PREFERENCE_VERSION, BehaviorManager.CURRENT_PREFERENCE_VERSION).commit();
		}
	}
}
