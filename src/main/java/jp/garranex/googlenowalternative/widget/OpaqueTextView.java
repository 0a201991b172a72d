/*
 * A text view that, once it has a click listener, fades a chosen ancestor to half opacity while
 * touched and opens app details on a long press. Without a listener it declines touches, so they
 * go back to its parent. The faded ancestor is found on the first handled touch and cached.
 */
package jp.garranex.googlenowalternative.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import jp.garranex.googlenowalternative.R;

public class OpaqueTextView extends TextView {
    private static final String TAG = OpaqueTextView.class.getSimpleName();

    private int rootViewId;

    private View rootView;

    private GestureDetector mGestureDetector;

    private boolean mHasOnClickListener;

    public OpaqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mGestureDetector = new GestureDetector(context, new LongPressGestureListener(this));

        mHasOnClickListener = false;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OpaqueView);
        // The id is 0 when opaqueRoot is absent, which makes the direct parent the faded view.
        rootViewId = typedArray.getResourceId(R.styleable.OpaqueView_opaqueRoot, 0);
        typedArray.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // Tracks whether a listener is set, so passing null switches the touch handling off again.
        mHasOnClickListener = l != null;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if(!mHasOnClickListener) return false;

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

        // Every event reaches the detector so a long press can be timed, and returning true keeps
        // the rest of the gesture coming to this view.
        mGestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);

        return true;
    }
}
