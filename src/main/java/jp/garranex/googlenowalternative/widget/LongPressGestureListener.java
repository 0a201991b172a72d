/*
 * Opens the system app details screen for the app shown by a list item when that item's view is
 * long-pressed, then closes the current activity.
 */
package jp.garranex.googlenowalternative.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.garranex.googlenowalternative.applist.AppListLoader;

public class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = LongPressGestureListener.class.getSimpleName();

    private View mView;

    public LongPressGestureListener(View view) {
        mView = view;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Object tag = mView.getTag();
        // Views whose tag is not an AppListItem, untagged ones included, ignore the long press.
        if(tag instanceof AppListLoader.AppListItem) {
            AppListLoader.AppListItem item = (AppListLoader.AppListItem) tag;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + item.info.activityInfo.packageName));
            // NEW_TASK starts the settings screen in its own task, apart from the host activity
            // finished below; the view's context must be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Unpressed, the view performs no click when the finger is lifted after the long press.
            mView.setPressed(false);
            Activity activity = (Activity)mView.getContext();
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
