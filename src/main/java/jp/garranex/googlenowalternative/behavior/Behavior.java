/*
 * Base for launch modes: the three lifecycle hooks do nothing unless overridden, and the
 * package-private constructor keeps subclasses inside this package.
 */
package jp.garranex.googlenowalternative.behavior;

import android.app.Activity;
import android.os.Bundle;

/**
 * 本アプリの動作全般を定義するAbstract Class。これを継承したすべてのクラス
 * は、Google Nowから本アプリが呼び出された際の初期起動Activityの動作に影響する。
 * この動作は、BehaviorManagerから読み込まれるPreferenceの設定による。
 */
public abstract class Behavior {

	Behavior() {}

	public void onCreate(Activity activity, Bundle savedInstanceState) {

	}

	public void onStop(Activity activity) {}

	public void onPause(Activity activity) {}
}
