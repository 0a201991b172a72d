/*
 * Shows the app list as a column that curves along a circular arc toward one side, and can loop
 * endlessly. newInstance stores the options in arguments and onCreate copies them to fields. The
 * base class then asks for a CircularListView and for either a plain or a looping adapter. The
 * adapters return items in reverse order while the list stacks from the bottom, and at draw time
 * the list shifts and tilts each child by its distance from the bottom edge. In loop mode the list
 * jumps to a middle position once both data and view height are known.
 */
package jp.garranex.googlenowalternative.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListItem;

public class CircularAppListFragment extends AbsListFragment {

    @SuppressWarnings("unused")
    private static final String TAG = CircularAppListFragment.class.getSimpleName();

    /**
     * Also used as a sign: drawChild multiplies offsets and angles by the mode, so -1 bends the
     * column left and 1 bends it right. bindView treats any other value like CENTER_RIGHT, while
     * drawChild with 0 would draw a straight column.
     */
    public static final int CENTER_LEFT = -1;
    public static final int CENTER_RIGHT = 1;

    private boolean mLoop;
    private int mCenterPositionMode;

    private boolean mShowLabel;
    private boolean mRotate;
    private boolean mLabelForLaunch;
    private boolean mShadow;

    /**
     * Only these six keys are stored. The base class keys sql_tag, clickToClose and alpha are
     * absent, so its defaults apply unless the caller adds them with putArgs.
     */
    public static CircularAppListFragment newInstance(int centerPositionMode, boolean rotate, boolean labeled,
            boolean loop,
            boolean labelForLaunch, boolean shadow) {
        Bundle args = new Bundle();
        args.putInt("centerPositionMode", centerPositionMode);
        args.putBoolean("rotate", rotate);
        args.putBoolean("showLabel", labeled);
        args.putBoolean("loop", loop);
        args.putBoolean("labelForLaunch", labelForLaunch);
        args.putBoolean("shadow", shadow);

        CircularAppListFragment fragment = new CircularAppListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Binds each row's icon and, if enabled, a label on the centre side. Clicks on either reach
     * the fragment's onClick with the app item as tag.
     */
    class CircularAdapter extends AbsAppListAdapter {

        // Only used if loop is true.
        int middle = 0;
        boolean loop = false;

        CircularAdapter(Context context) {
            super(context, R.layout.flagment_circular_list_item);
        }

        @Override
        public AppListItem getItem(int position) {
            // Reverses the order: with five items, position 0 returns item 4. The looping subclass
            // uses actualCount because its getCount is Integer.MAX_VALUE. It passes an
            // already-wrapped position p from 0 to actualCount-1, which gives item
            // actualCount-p-1.
            return (this instanceof CircularLoopAdapter) ?
                    super.getItem(((CircularLoopAdapter) this).actualCount - position - 1) :
                    super.getItem(getCount() - position - 1); // position should be reverse order for ListView
        }

        @Override
        protected void bindView(View convertView, int position, AppListItem item) {
            if (mShowLabel) {
                TextView label;
                FrameLayout closableWrapper;

                // The label sits on the centre side and the wrapper on the opposite side. This
                // code sets no app item tag on the wrapper, so onClick treats a tap on it as a
                // close request.
                switch (mCenterPositionMode) {
                case CENTER_LEFT:
                    label = (TextView) convertView.findViewById(R.id.label_left_center);
                    closableWrapper = (FrameLayout) convertView.findViewById(R.id.label_right_wrapper);
                    break;
                case CENTER_RIGHT:
                default:
                    label = (TextView) convertView.findViewById(R.id.label_right_center);
                    closableWrapper = (FrameLayout) convertView.findViewById(R.id.label_left_wrapper);
                    break;
                }

                label.setText(item.getLabel());
                closableWrapper.setOnClickListener(CircularAppListFragment.this);

                if (mLabelForLaunch) {
                    label.setOnClickListener(CircularAppListFragment.this);
                    label.setTag(item);
                }

                if (mShadow) {
                    label.setShadowLayer(2.0f, 0.0f, 2.0f, 0x33000000);
                }
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            icon.setImageDrawable(item.getIcon(getContext()));
            icon.setContentDescription(item.getLabel());

            icon.setOnClickListener(CircularAppListFragment.this);
            icon.setTag(item);

            // Forces the icon to the shared square size by editing its existing layout params.
            ViewGroup.LayoutParams lParams = icon.getLayoutParams();
            lParams.height = AppListItem.iconSize;
            lParams.width = AppListItem.iconSize;
        }

    }

    /**
     * Fakes endless scrolling by reporting Integer.MAX_VALUE rows and wrapping each position onto
     * the real items.
     */
    class CircularLoopAdapter extends CircularAdapter {

        int actualCount = 0;

        CircularLoopAdapter(Context context) {
            super(context);
            loop = true;
        }

        @Override
        public void setData(List<AppListItem> rList) {
            // Null clears the data and leaves the count at 0.
            actualCount = (rList == null) ? 0 : rList.size();

            // if there are any items, set middle position
            if (actualCount > 0) {
                // middle is the largest multiple of actualCount not above Integer.MAX_VALUE / 2,
                // so it wraps to position 0. With 4 items, 1073741823 % 4 = 3, which gives
                // 1073741820. If the list later becomes empty, middle keeps its old value.
                middle = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % actualCount;
            }

            // Replaces the old data with the new; null clears it.
            super.setData(rList);
        }

        @Override
        public int getCount() {
            // With no data the count is 0 and the empty view shows; otherwise the list appears
            // endless.
            return (actualCount == 0) ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public AppListItem getItem(int position) {
            // Wraps, then reverses through the parent class. With 4 items, position 1073741821
            // wraps to 1 and yields item 2.
            return (actualCount == 0) ? null : super.getItem(position % actualCount);
        }

    }

    class CircularListView extends ListView {

        float mHeight;
        private float dx;
        private float dTheta;
        private float mRadius;
        private float mRadius2;
        private float mWidth;
        private float y;
        private float dy;
        boolean mLoop;

        CircularListView(Context context) {
            super(context);
            setDividerHeight(0);
            setVerticalScrollBarEnabled(false);
            // Stacking from the bottom keeps a short list against the bottom edge, where
            // drawChild's offset is zero.
            setStackFromBottom(true);
            setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_circular));
        }

        private boolean drawn;
        private int saveCount;

        @Override
        protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime) {
            // The save count is taken so restoreToCount undoes the canvas rotation below; when no
            // rotation was pushed, the restore has no effect.
            saveCount = canvas.getSaveCount();
            y = child.getY();
            dy = mHeight - y - child.getHeight();
            // Horizontal offset of a circle of radius R that touches the column at the bottom
            // edge: R - sqrt(R² - dy²). With h = 1000, R = 2000 and dy = 1000, this is about 268
            // px; dy = 0 gives 0.
            dx = mCenterPositionMode * (mRadius - FloatMath.sqrt(mRadius2 - dy * dy));
            // The tilt grows linearly and reaches 30 degrees at a distance of one full view
            // height.
            dTheta = mCenterPositionMode * 30.0f * dy / mHeight;

            // Launching labels rotate the view itself, because view properties also apply to touch
            // hit-testing. Otherwise only the drawing turns, about the child's centre shifted by
            // dx.
            if (mRotate) {
                if (mShowLabel && mLabelForLaunch) {
                    child.setRotation(dTheta);
                } else {
                    canvas.save();
                    canvas.rotate(dTheta, mWidth / 2.0f + dx, y + child.getHeight() / 2.0f);
                }
            }
            // Applied as a view property, so the child's touch area moves with it.
            child.setTranslationX(dx);
            drawn = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saveCount);

            return drawn;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mHeight = h;
            mWidth = w;
            // R = 2h keeps R² - dy² positive for any child inside the list, since dy stays below
            // h.
            mRadius = h * 2.0f;
            mRadius2 = mRadius * mRadius;

            // Places the middle row whenever the size becomes known; onLoadFinished does the same
            // when data arrives after layout.
            if (mLoop) {
                setSelectionFromTop(((CircularAdapter) CircularAppListFragment.this.mAdapter).middle, h);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        mLoop = args.getBoolean("loop");
        mCenterPositionMode = args.getInt("centerPositionMode");
        mShowLabel = args.getBoolean("showLabel");
        mRotate = args.getBoolean("rotate");
        mLabelForLaunch = args.getBoolean("labelForLaunch");
        mShadow = args.getBoolean("shadow");
    }

    @Override
    @NonNull
    protected AbsListView onCreateListView(Context context) {

        CircularListView listView = new CircularListView(context);

        listView.mLoop = mLoop;

        // If not loop, we set first item of listView as specific size's View so that looks like footer.
        if (!mLoop) {
            View header = new View(context);
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActivity()
                    .getResources().getDimensionPixelSize(R.dimen.launcher_settings_listview_footer_height)));
            listView.addHeaderView(header, null, false);
        }

        return listView;
    }

    @Override
    @NonNull
    protected AbsAppListAdapter getListAdapter(Context context) {
        return mLoop ? new CircularLoopAdapter(context) : new CircularAdapter(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
        super.onLoadFinished(loader, data);

        // Acts only when the view already has a height; otherwise onSizeChanged does it after
        // layout. The cast holds because getListAdapter returns a CircularAdapter or its subclass.
        if (mLoop) {
            int h = mAbsListView.getHeight();
            if (h > 0) {
                mAbsListView.setSelectionFromTop(((CircularAdapter) mAdapter).middle, h);
            }
        }
    }

}
