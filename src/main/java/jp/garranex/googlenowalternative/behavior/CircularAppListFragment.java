/*
 * Lays out app shortcuts in a ListView whose rows bend along an arc, with an option to loop
 * without end. newInstance packs the options into fragment arguments, and onCreate reads them back
 * into fields. The list view and adapters read those fields while drawing and binding.
 * CircularListView shifts and tilts each child according to its vertical position. CircularAdapter
 * fills a row with an icon and a label, and CircularLoopAdapter reports a near-endless count that
 * wraps onto the real items. When a looping list finishes loading, it jumps to a position that
 * maps to the first item.
 */
package jp.garranex.googlenowalternative.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListLoader;

public class CircularAppListFragment extends AbsListFragment {
    private static final String TAG = CircularAppListFragment.class.getSimpleName();

    /**
     * Holds CENTER_LEFT (-1) or CENTER_RIGHT (1) and is used as a sign in the arc math, so it
     * decides which way rows bow and tilt.
     */
    private int mCenterPositionMode;
    private boolean mLabelForLaunch;
    private boolean mLoop;

    private boolean mShowLabel;
    private boolean mRotate;

    public static final int CENTER_LEFT = -1;
    public static final int CENTER_RIGHT = 1;

    /**
     * The argument keys written here must match the ones onCreate reads back.
     */
    public static CircularAppListFragment newInstance(String[] intentUris, int centerPositionMode, boolean rotate,
                                                      boolean showLabel, boolean loop, boolean labelForLaunch, boolean clickToClose) {
        Bundle args = new Bundle();
        putIntentUrisToArgs(args, intentUris);
        putClickToCloseToArgs(args, clickToClose);
        args.putInt("centerPositionMode", centerPositionMode);
        args.putBoolean("rotate", rotate);
        args.putBoolean("showLabel", showLabel);
        args.putBoolean("loop", loop);
        args.putBoolean("labelForLaunch", labelForLaunch);

        CircularAppListFragment fragment = new CircularAppListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stacks from the bottom, so the bottom row sits where the arc touches the edge and rows curve
     * further away as they rise.
     */
    class CircularListView extends ListView {
        private float dx, y, dy, dTheta, mHeight, mWidth, mRadius, mRadius2;
        private int saveCount;
        private boolean drawn;

        CircularListView(Context context) {
            super(context);
            setDividerHeight(0);
            setVerticalScrollBarEnabled(false);
            setStackFromBottom(true);
            setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_circular));
        }

        @Override
        protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime) {
            saveCount = canvas.getSaveCount();

            y = child.getY();
            dy = mHeight - y;
            // Gives the horizontal offset of a point on a circle whose radius is twice the view
            // height, measured from the bottom. With a height of 1000 and a child at y 0, dy is
            // 1000 and dx is 2000 minus sqrt(3,000,000), about 268, signed by the centre mode. A
            // child at the bottom gets an offset of 0.
            dx = mCenterPositionMode * (mRadius - (float) Math.sqrt(mRadius2 - (dy * dy)));
            // The tilt grows linearly with distance from the bottom, from 0 degrees at the bottom
            // edge to 30 degrees at the top: with a height of 1000 and dy 500 it is 15, signed by
            // the centre mode.
            dTheta = mCenterPositionMode * dy * 30 / mHeight;

            if (mRotate) {
                // When labels launch apps, the child view itself is rotated, so its transform,
                // which touch dispatch also uses, matches what is drawn. Otherwise only the canvas
                // is rotated, which changes the drawing alone.
                if (!(mShowLabel && mLabelForLaunch)) {
                    // rotate canvas
                    canvas.save();
                    // The pivot is the list's horizontal centre shifted by dx, halfway down the
                    // child.
                    canvas.rotate(dTheta, dx + mWidth / 2, y + child.getHeight() / 2.0F);
                } else {
                    child.setRotation(dTheta);
                }
            }
            // Translation is a view property, so it moves the child's touch area along with its
            // drawing.
            child.setTranslationX(dx);

            drawn = super.drawChild(canvas, child, drawingTime);
            // Undoes the canvas.save above. When no save was made, the count is unchanged and
            // nothing is popped.
            canvas.restoreToCount(saveCount);

            return drawn;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // precompute values used on every drawChild call
            mHeight = h;
            mWidth = w;
            // A radius of twice the height keeps dy, which for visible rows stays near the range 0
            // to the height, below the radius, so the square root stays real.
            mRadius = 2 * mHeight;
            mRadius2 = mRadius * mRadius;
        }
    }

    class CircularAdapter extends AbsAppListAdapter {
        int middle = 0;
        boolean loop = false;

        CircularAdapter(Context context) {
            super(context, R.layout.flagment_circular_list_item);
        }

        /**
         * Fills only the label on the centre side. The wrapper on the opposite side forwards its
         * clicks to the fragment. Any mode other than CENTER_LEFT is laid out as CENTER_RIGHT.
         */
        @Override
        protected void bindView(AppListLoader.AppListItem item, View convertView) {
            convertView.findViewById(R.id.icon).setLayoutParams(new LinearLayout.LayoutParams(AppListLoader.iconSize, AppListLoader.iconSize));

            if (mShowLabel) {
                TextView label;
                FrameLayout closableWrapper;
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
                    // Storing the item as the tag lets the shared click listener tell which app's
                    // label was tapped, the same way the icon tag works.
                    label.setTag(item);
                }
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageDrawable(item.getIcon());
            icon.setContentDescription(item.getLabel());
            icon.setOnClickListener(CircularAppListFragment.this);
            icon.setTag(item);
            icon.setLayoutParams(new LinearLayout.LayoutParams(AppListLoader.iconSize, AppListLoader.iconSize));
        }
    }

    /**
     * Reports Integer.MAX_VALUE rows while the list is not empty and maps each position onto the
     * real list by remainder, so scrolling in either direction keeps cycling through the apps.
     */
    class CircularLoopAdapter extends CircularAdapter {
        int actualCount = 0;

        CircularLoopAdapter(Context context) {
            super(context);
            loop = true;
        }

        @Override
        public void setData(List<AppListLoader.AppListItem> rList) {
            // Null data counts as empty, which makes getCount return 0.
            if (rList == null) {
                actualCount = 0;
            } else {
                actualCount = rList.size();
            }

            // middle becomes the largest multiple of the item count not above half of
            // Integer.MAX_VALUE, so it maps to item 0 and leaves room to scroll both ways. With 5
            // items, 1073741823 % 5 is 3, so middle is 1073741820. With no items, middle keeps its
            // previous value.
            final int edge = Integer.MAX_VALUE / 2;
            if (actualCount > 0) {
                middle = edge - (edge % actualCount);
            }
            // actualCount is updated first, so any count query made during the base update already
            // sees the new size.
            super.setData(rList);
        }

        @Override
        public int getCount() {
            return actualCount == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public AppListLoader.AppListItem getItem(int position) {
            return super.getItem(position % actualCount);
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
    }

    @NonNull
    @Override
    protected AbsListView onCreateListView(Context context) {
        return new CircularListView(context);
    }

    @NonNull
    @Override
    protected AbsAppListAdapter getListAdapter(Context context) {
        // The adapter choice follows the loop flag that onCreate read.
        return mLoop ? new CircularLoopAdapter(context) : new CircularAdapter(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadFinished(Loader<List<AppListLoader.AppListItem>> loader, List<AppListLoader.AppListItem> data) {
        super.onLoadFinished(loader, data);

        // mLoop also selected CircularLoopAdapter in getListAdapter, so middle here is the wrapped
        // start computed in its setData.
        if (mLoop) {
            // start in the middle of the looping range so the list can scroll both ways
            ((ListView) mAbsListView).setSelectionFromTop(((CircularAdapter) mAdapter).middle, 0);
        }
    }
}
