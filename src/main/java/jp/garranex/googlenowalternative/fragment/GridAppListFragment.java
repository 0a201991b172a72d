/*
 * Shows the app list in a grid whose column count depends on orientation and on how many apps were
 * loaded. The options are copied from arguments in onCreateListView, which the base class calls
 * from onCreateView. So they are set before any cell is bound or any load result is handled. Each
 * cell binds an icon and an optional label, and both route to the base class's onClick with the
 * app item as tag.
 */
package jp.garranex.googlenowalternative.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListItem;

public class GridAppListFragment extends AbsListFragment {

    private static final String TAG = GridAppListFragment.class.getSimpleName();

    private boolean mShowLabel;
    private boolean mLabelForLaunch;
    private boolean mShadow;

    private int mPortraitColumn;
    private int mLandscapeColumn;

    public static GridAppListFragment newInstance(boolean labeled, boolean labelForLaunch, boolean shadow,
            int portraitColumn,
            int landscapeColumn) {
        Bundle args = new Bundle();
        args.putBoolean("showLabel", labeled);
        args.putBoolean("labelForLaunch", labelForLaunch);
        args.putBoolean("shadow", shadow);
        args.putInt("portraitColumn", portraitColumn);
        args.putInt("landscapeColumn", landscapeColumn);

        GridAppListFragment fragment = new GridAppListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    protected AbsListView onCreateListView(Context context) {
        GridView gridView = new GridView(context);
        gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_grid));
        int paddingSide = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        gridView.setPadding(paddingSide, 0, paddingSide, 0);
        gridView.setVerticalScrollBarEnabled(false);

        Bundle args = getArguments();

        mShowLabel = args.getBoolean("showLabel");
        mLabelForLaunch = args.getBoolean("labelForLaunch");
        mShadow = args.getBoolean("shadow");
        mPortraitColumn = args.getInt("portraitColumn");
        mLandscapeColumn = args.getInt("landscapeColumn");

        return gridView;
    }

    @NonNull
    @Override
    protected AbsAppListAdapter getListAdapter(Context context) {
        // This is the nested AppListAdapter below, which shadows the applist class of the same
        // name inside this file.
        return new AppListAdapter(context);
    }

    class AppListAdapter extends AbsAppListAdapter {

        AppListAdapter(Context context) {
            super(context, R.layout.fragment_grid_list_item);
        }

        @Override
        protected void bindView(View convertView, int position, AppListItem item) {
            TextView label = (TextView) convertView.findViewById(R.id.label);
            // Visibility is set on every bind, so a reused cell never keeps the state of an
            // earlier item.
            label.setVisibility(mShowLabel ? View.VISIBLE : View.GONE);

            if (mShowLabel) {
                label.setText(item.getLabel());
                if (mLabelForLaunch) {
                    label.setOnClickListener(GridAppListFragment.this);
                    label.setTag(item);
                }
                if (mShadow) {
                    label.setShadowLayer(2.0f, 0.0f, 2.0f, 0x33000000);
                }
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageDrawable(item.getIcon(getContext()));
            icon.setContentDescription(item.getLabel());
            icon.setOnClickListener(GridAppListFragment.this);
            icon.setTag(item);

            ViewGroup.LayoutParams lParams = icon.getLayoutParams();
            // Only the height is forced; the width is left to the cell layout and the column
            // width.
            lParams.height = AppListItem.iconSize;
        }

    }

    @Override
    public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
        super.onLoadFinished(loader, data);

        Resources r = getResources();
        Configuration config = r.getConfiguration();
        int maxColumnSize;
        // A 0 from the arguments, or an orientation other than portrait or landscape, falls back
        // to the resource default. The count is then capped at the number of apps: 3 apps with 5
        // columns set gives 3 columns, so no empty columns are laid out.
        switch (config.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            maxColumnSize = mPortraitColumn;
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            maxColumnSize = mLandscapeColumn;
            break;
        default:
            maxColumnSize = 0; // 0 means no column count was set
        }
        if (maxColumnSize == 0) { // fall back to the default column count
            maxColumnSize = r.getInteger(R.integer.dlg_select_shortcut_max_columns);
        }
        ((GridView) mAbsListView).setNumColumns(Math.min(data.size(), maxColumnSize));
    }

}
