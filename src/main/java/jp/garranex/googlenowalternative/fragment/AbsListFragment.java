/*
 * Base fragment that loads app entries in the background and shows them in a list or grid supplied
 * by a subclass. onCreate reads the arguments and starts the loader with them. onCreateView builds
 * a spinner under a frame holding the empty text and the subclass's view, asking for the view
 * first and the adapter second. Subclass adapters register this fragment as click listener on
 * child views, and onClick launches the tapped app and finishes the host activity. Arguments must
 * be set before onCreate, which reads them without a null check.
 */
package jp.garranex.googlenowalternative.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListAdapter;
import jp.garranex.googlenowalternative.applist.AppListItem;
import jp.garranex.googlenowalternative.applist.AppListLoader;

public abstract class AbsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppListItem>>, View.OnClickListener {

    private static final String TAG = AbsListFragment.class.getSimpleName();

    protected AbsListView mAbsListView;

    protected AbsAppListAdapter mAdapter;

    private TextView mEmptyView;
    private LinearLayout mProgressView;

    /**
     * Whether a click on a view with no app item finishes the activity; it is true when the
     * argument is missing.
     */
    private boolean mClickToClose;

    /**
     * Reports every row as disabled, so the list itself never selects or clicks a row. Taps reach
     * onClick only through the child views that each subclass registers in bindView.
     */
    protected abstract class AbsAppListAdapter extends AppListAdapter {

        public AbsAppListAdapter(Context context, int layoutResource) {
            super(context, null, layoutResource);
        }

        @Override
        protected abstract void bindView(View convertView, int position, AppListItem item);

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

    /**
     * Writes the keys this class reads: sql_tag in onCreateLoader, clickToClose in onCreate and
     * alpha in onCreateView. alpha is applied as a drawable alpha from 0 to 255.
     */
    public static void putArgs(Bundle args, String sqlTag, boolean clickToClose, int alpha) {
        args.putString("sql_tag", sqlTag);
        args.putBoolean("clickToClose", clickToClose);
        args.putInt("alpha", alpha);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are passed to the loader so onCreateLoader can read sql_tag from them.
        getLoaderManager().initLoader(0, args, this);
        mClickToClose = args.getBoolean("clickToClose", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);

        Drawable background = getActivity().getResources().getDrawable(R.drawable.assist_fragment_background);
        // A missing alpha gives 128, about half opacity.
        background.setAlpha(getArguments().getInt("alpha", 128));
        root.setBackground(background);

        mProgressView = new LinearLayout(context);
        mProgressView.setOrientation(LinearLayout.VERTICAL);
        mProgressView.setGravity(Gravity.CENTER);

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgressView.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(mProgressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);

        mEmptyView = new TextView(getActivity());
        mEmptyView.setId(android.R.id.empty);
        mEmptyView.setGravity(Gravity.CENTER);
        lframe.addView(mEmptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The subclass hooks run in this order, view before adapter. mAdapter is set here and
        // later used by the load callbacks.
        mAbsListView = onCreateListView(context);
        mAdapter = getListAdapter(context);
        mAbsListView.setAdapter(mAdapter);

        mAbsListView.setDrawSelectorOnTop(false);
        mAbsListView.setEmptyView(mEmptyView);
        lframe.addView(mAbsListView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(lframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        if (tag instanceof AppListItem) {
            try {
                AppListItem item = (AppListItem) tag;
                Intent i = item.getIntent();
                // The OR keeps any flags the item's intent already has.
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            } catch (RuntimeException e) {
                Toast.makeText(getActivity(), R.string.single_behavior_failed_start_activity,
                        Toast.LENGTH_SHORT).show();
            }
            // The activity finishes whether or not the launch succeeded.
            getActivity().finish();
        } else {
            // Any other view, such as a wrapper registered without an app item tag, closes the
            // activity only when clickToClose is set.
            if (mClickToClose) {
                getActivity().finish();
            }
        }
    }

    @NonNull
    protected abstract AbsAppListAdapter getListAdapter(Context context);

    @NonNull
    protected abstract AbsListView onCreateListView(Context context);

    public Loader<List<AppListItem>> onCreateLoader(int id, Bundle args) {
        // A missing sql_tag falls back to default_tag.
        String sqlTag = args.getString("sql_tag", "default_tag");
        return new AppListLoader(getActivity(), sqlTag);
    }

    public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
        Log.d(TAG, String.format("onLoadFinished(%s, %s)", loader + "", data + ""));
        mAdapter.setData(data);
        mProgressView.setVisibility(View.GONE);
        // Set only after loading, so the empty view stays blank while the spinner is showing.
        mEmptyView.setText(R.string.app_list_fragment_no_apps);
    }

    public void onLoaderReset(Loader<List<AppListItem>> loader) {
        // Clears the adapter so it no longer holds the loader's list.
        mAdapter.setData(null);
    }

}
