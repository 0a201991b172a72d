/*
 * An image view that fades a chosen ancestor to half opacity while touched and opens app details
 * on a long press through LongPressGestureListener. The ancestor is found on the first touch and
 * cached. Every event then goes to the gesture detector and to the normal ImageView handling.
 */
package jp.garranex.googlenowalternative.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.garranex.googlenowalternative.R;

public class OpaqueImageView extends ImageView {
    private static final String TAG = OpaqueImageView.class.getSimpleName();

    private int rootViewId;
    private int relatedViewId1;
    private int relatedViewId2;

    private View rootView;
    private View relatedView1;
    private View relatedView2;

    private GestureDetector mGestureDetector;

    public OpaqueImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mGestureDetector = new GestureDetector(context, new LongPressGestureListener(this));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OpaqueView);
        // Id from the opaqueRoot attribute; it is 0 when the attribute is absent, in which case
        // the direct parent is faded.
        rootViewId = typedArray.getResourceId(R.styleable.OpaqueView_opaqueRoot, 0);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if(rootView == null) {
            rootView = (View) getParent();

            // Walk up to the ancestor whose alpha is changed while pressed
            while(rootViewId > 0 && rootView.getId() != rootViewId) {
                rootView = (View) rootView.getParent();
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rootView.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rootView.setAlpha(1.0f);
                break;
        }

        // The detector sees every event so it can time the long press; returning true keeps this
        // view receiving the rest of the gesture even when the base handling would not claim it.
        mGestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);

        return true;
    }
}
