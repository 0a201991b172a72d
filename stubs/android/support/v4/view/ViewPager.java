/*
 * Stand-in for support-v4's ViewPager: a strip of the adapter's page titles above the current
 * page; a title's click switches to its page. Pages are added once the pager is attached, since
 * the fragment manager finds their container in the attached view.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike support-v4's ViewPager, this draws its own title strip and changes page only on a title's
 * click, never by swiping.
 */
public class ViewPager extends LinearLayout {

    private final LinearLayout mStrip;
    private FragmentPagerAdapter mAdapter;
    private int mCurItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        mAdapter = adapter;
        mStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setPadding(24, 24, 24, 24);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            mStrip.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (isAttachedToWindow()) {
            populate();
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        mCurItem = item;
        if (isAttachedToWindow()) {
            populate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    /**
     * Creates only the current page, whereas support-v4 also creates its neighbouring pages.
     */
    private void populate() {
        if (mAdapter != null) {
            mAdapter.setPrimaryItem(this, mCurItem, mAdapter.instantiateItem(this, mCurItem));
        }
    }
}
