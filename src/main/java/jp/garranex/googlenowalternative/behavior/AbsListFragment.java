/*
 * Base fragment listing the apps that answer intents passed in its arguments as intent URIs.
 * onCreate starts a loader only if the URIs are present, onCreateLoader parses them, and
 * onLoadFinished hands the items to the adapter and hides the spinner. Subclasses supply the list
 * view and an adapter that binds each item, and taps arrive at onClick, which reads the item from
 * the view's tag. A tapped app is launched in a new task and the host activity closes; other taps
 * close it only when click-to-close is on.
 */
package jp.garranex.googlenowalternative.behavior;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListLoader;
import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;

public abstract class AbsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppListItem>>, View.OnClickListener {

	private static final String TAG = AbsListFragment.class.getSimpleName();

	protected AbsAppListAdapter mAdapter;

	protected AbsListView mAbsListView;
	private TextView mEmptyView;
	private LinearLayout mProgressView;

	/**
	 * Whether a tap on a view without an app item closes the activity; true when the arguments
	 * omit it.
	 */
	private boolean mClickToClose;

	protected abstract class AbsAppListAdapter extends ArrayAdapter<AppListItem> {

		private int mLayout;

		protected AbsAppListAdapter(Context context, int layout) {
			super(context, 0);
			mLayout = layout;

		}

		/**
		 * Replaces the whole contents; null just empties the list, as onLoaderReset uses it.
		 */
		public void setData(List<AppListItem> rList) {
			clear();
			if (rList != null) {
				addAll(rList);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflated without a parent, so layout params on the row layout's root are not
				// applied.
				convertView = inflater.inflate(mLayout, null);
			}

			bindView(getItem(position), convertView);

			return convertView;
		}

		/**
		 * Every row reports disabled, so the list's own item clicks and selection highlight do not
		 * fire; onClick below is the path this class handles.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int i) {
			return false;
		}

		protected abstract void bindView(AppListItem item, View itemView);
	}

	/**
	 * These helpers write the same keys that onCreate and onCreateLoader read, so arguments built
	 * with them match.
	 */
	public static void putIntentUrisToArgs(Bundle args, String[] intentUris) {
		args.putStringArray("intentUris", intentUris);
	}

	public static void putClickToCloseToArgs(Bundle args, boolean clickToClose) {
		args.putBoolean("clickToClose", clickToClose);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without URIs no loader starts, and the spinner stays up because only onLoadFinished
		// hides it.
		if (args.containsKey("intentUris")) {
			getLoaderManager().initLoader(0, args, this);
		}

		mClickToClose = args.getBoolean("clickToClose", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundResource(R.drawable.assist_fragment_background);

		// 読み込み時の表示用のView
		mProgressView = new LinearLayout(context);
		mProgressView.setOrientation(LinearLayout.VERTICAL);
		mProgressView.setGravity(Gravity.CENTER);

		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		mProgressView.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		root.addView(mProgressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout lframe = new FrameLayout(context);

		// Empty view
		mEmptyView = new TextView(getActivity());
		// setEmptyView below makes the list show this view while the adapter has no rows; its text
		// stays blank until loading finishes.
		mEmptyView.setId(android.R.id.empty);
		mEmptyView.setGravity(Gravity.CENTER);
		lframe.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The adapter is created together with the view; onLoadFinished and onLoaderReset work on
		// it.
		mAbsListView = onCreateListView(context);
		mAdapter = getListAdapter(context);

		mAbsListView.setAdapter(mAdapter);
		mAbsListView.setDrawSelectorOnTop(false);

		mAbsListView.setEmptyView(mEmptyView);

		lframe.addView(mAbsListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		root.addView(lframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	/**
	 * デタッチされたらActivityを終了する
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		getActivity().finish();
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();

		if (tag instanceof AppListItem) {
			try {
				AppListItem item = (AppListItem) tag;
				// setFlags replaces the flags copied from the query with these two, so the app
				// opens in its own task.
				getActivity().startActivity(item.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
			} catch (RuntimeException e) {
				Toast.makeText(getActivity(), R.string.single_behavior_failed_start_activity, Toast.LENGTH_SHORT).show();
			}
			getActivity().finish();
		} else {
			if (mClickToClose) {
				getActivity().finish();
			}
		}

	}

	@NonNull
	protected abstract AbsListView onCreateListView(Context context);

	@NonNull
	protected abstract AbsAppListAdapter getListAdapter(Context context);

	@Override
	public Loader<List<AppListItem>> onCreateLoader(int id, Bundle args) {
		String[] intentUris = args.getStringArray("intentUris");
		// Same length as the URI array; a URI that fails to parse leaves its slot null, and
		// AppListLoader skips such slots.
		Intent[] intents = new Intent[intentUris.length];
		for (int i = 0; i < intentUris.length; i++) {
			try {
				intents[i] = Intent.parseUri(intentUris[i], Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				// TODO consideration intent is null
			}
		}

		return new AppListLoader(getActivity(), intents);
	}

	@Override
	public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
		mAdapter.setData(data);

		mProgressView.setVisibility(View.GONE);
		// The message is set only after loading, so an empty list during loading shows just the
		// spinner.
		mEmptyView.setText(R.string.app_list_fragment_no_apps);
	}

	@Override
	public void onLoaderReset(Loader<List<AppListItem>> loader) {
		mAdapter.setData(null);
	}
}
