/*
 * Closes itself as soon as it is created, showing nothing and doing no other work.
 */
package jp.garranex.googlenowalternative;

import android.app.Activity;
import android.os.Bundle;

/**
 * 何もしないActivity
 * 単純にfinishするだけ
 */
public class NoActionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
