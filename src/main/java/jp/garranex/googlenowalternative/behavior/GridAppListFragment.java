/*
 * Shows the app shortcuts in a GridView whose column count follows the number of loaded apps,
 * capped by a resource value. newInstance packs the options into arguments. onCreateListView reads
 * the label flags back into fields while building the grid, and AppListAdapter reads those fields
 * on every bind. Icons, and labels when enabled, send their clicks to the fragment with the item
 * attached as the tag.
 */
package jp.garranex.googlenowalternative.behavior;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListLoader;

public class GridAppListFragment extends AbsListFragment {
    private static final String TAG = GridAppListFragment.class.getSimpleName();

    private boolean mShowLabel;
    private boolean mLabelForLaunch;

    public static GridAppListFragment newInstance(String[] intentUris, boolean showLabel, boolean labelForLaunch, boolean clickToClose) {
        Bundle args = new Bundle();
        putIntentUrisToArgs(args, intentUris);
        putClickToCloseToArgs(args, clickToClose);
        args.putBoolean("showLabel", showLabel);
        args.putBoolean("labelForLaunch", labelForLaunch);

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

        // The flags are read while the grid is built, so they are already set by the time the
        // adapter binds rows into it.
        Bundle args = getArguments();
        mShowLabel = args.getBoolean("showLabel");
        mLabelForLaunch = args.getBoolean("labelForLaunch");

        return gridView;
    }

    @NonNull
    @Override
    protected AbsAppListAdapter getListAdapter(Context context) {
        return new AppListAdapter(context);
    }

    @Override
    public void onLoadFinished(Loader<List<AppListLoader.AppListItem>> loader, List<AppListLoader.AppListItem> data) {
        // After the base handling, the grid gets one column per app up to the resource cap. With 3
        // apps and a cap of 4 it gets 3 columns; with 10 apps it gets 4.
        super.onLoadFinished(loader, data);

        ((GridView)mAbsListView).setNumColumns(Math.min(data.size(), getActivity().getResources().getInteger(R.integer.dlg_select_shortcut_max_columns)));
    }

    class AppListAdapter extends AbsAppListAdapter {

        AppListAdapter(Context context) {
            super(context, R.layout.fragment_grid_list_item);
        }

        @Override
        protected void bindView(AppListLoader.AppListItem item, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.label);
            // GONE rather than INVISIBLE, so a hidden label takes up no layout space.
            label.setVisibility(mShowLabel ? View.VISIBLE : View.GONE);
            if (mShowLabel) {
                label.setText(item.getLabel());
                // The label gets a listener and a tag only when labels launch apps, while the icon
                // always gets both.
                if (mLabelForLaunch) {
                    label.setOnClickListener(GridAppListFragment.this);
                    label.setTag(item);
                }
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageDrawable(item.getIcon());
            icon.setContentDescription(item.getLabel());
            icon.setOnClickListener(GridAppListFragment.this);
            icon.setTag(item);
            // The icon is sized from the loader's shared icon size rather than from the item
            // layout.
            icon.setLayoutParams(new LinearLayout.LayoutParams(AppListLoader.iconSize, AppListLoader.iconSize));
        }
    }
}
