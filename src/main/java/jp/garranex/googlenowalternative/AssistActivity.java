/*
 * Runs the mode chosen in the default shared preferences each time it is launched. After migrating
 * old settings, it builds a Behavior from the stored choice and forwards onCreate, onPause and
 * onStop to it. On a first run with no choice stored, it writes the single mode as the default and
 * closes, opening the settings screen unless launched from the default-setting button.
 */
package jp.garranex.googlenowalternative;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import jp.garranex.googlenowalternative.behavior.Behavior;
import jp.garranex.googlenowalternative.behavior.BehaviorManager;
import jp.garranex.googlenowalternative.preference.SetDefaultPreference;

/**
 * 設定されたBehaviorを読み込み、その動作を実行するActivity
 * 設定が無い場合は初期値を書き込んで設定画面を開く
 */
public class AssistActivity extends FragmentActivity {

	private Behavior mBehavior;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Migration must run before the key check below, because converting old-format settings is
		// what writes their behavior key.
		BehaviorManager.checkPreferenceVersion(pref);

		if (pref.contains(BehaviorManager.KEY_BEHAVIOR)) {
			mBehavior = BehaviorManager.fromPreference(pref, this);
			// A stored value with no matching Behavior gives null, so the activity shows a notice
			// and closes, and the lifecycle forwards below then do nothing.
			if (mBehavior == null) {
				Toast.makeText(this, "Sorry, on developing…", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				mBehavior.onCreate(this, savedInstanceState);
			}
		} else {
			// 初期状態の場合設定画面へ
			SharedPreferences.Editor e = pref.edit();
			// Saved so the next launch finds a choice and runs the single mode instead of reaching
			// this branch again.
			e.putString(BehaviorManager.KEY_BEHAVIOR, BehaviorManager.BEHAVIOR_SINGLE);
			e.apply();

			if (!getIntent().getBooleanExtra(
					SetDefaultPreference.EXTRA_FROM_SET_DEFAULT_PREFERENCE, false)) {
				// デフォルト設定に行くボタンから起動された場合は次の画面を開かない
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBehavior != null) {
			mBehavior.onStop(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBehavior != null) {
			mBehavior.onPause(this);
		}
	}
}
