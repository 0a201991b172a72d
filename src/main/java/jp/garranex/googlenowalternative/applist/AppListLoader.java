/*
 * Loads, off the main thread, the activities that answer each of a set of intents, sorted by
 * display name within each intent, and caches the result between starts. Each entry loads its
 * label and icon lazily and builds a launch intent aimed at its own activity. The loader callbacks
 * share the cached list: a start delivers any cached list and reloads when it is missing or
 * content has changed, a stop cancels, and a reset drops the cache.
 */
package jp.garranex.googlenowalternative.applist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 与えられたIntentに応答するアプリの一覧を読み込むLoader
 */
public class AppListLoader extends AsyncTaskLoader<List<AppListLoader.AppListItem>> {

	/**
	 * Shared by every item's getIcon; each new loader overwrites it with the launcher's large icon
	 * size.
	 */
	public static int iconSize;
	private static final String TAG = AppListLoader.class.getSimpleName();
	List<AppListItem> mApps;
	PackageManager mPackageManager;
	Intent[] mIntents;

	public AppListLoader(Context context, Intent[] intents) {
		super(context);

		mPackageManager = context.getPackageManager();
		mIntents = intents;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		iconSize = am.getLauncherLargeIconSize();
	}

	@Override
	public List<AppListItem> loadInBackground() {
		List<AppListItem> entries = new ArrayList<AppListItem>();

		for (Intent i : mIntents) {
			// AbsListFragment leaves a slot null when its URI fails to parse, so such slots are
			// skipped.
			if (i == null) {
				continue;
			}

			// Query them
			List<ResolveInfo> rawInfo = mPackageManager.queryIntentActivities(i, 0);
			// Each intent's matches are sorted on their own, so the combined list is grouped by
			// intent in array order.
			if (rawInfo.size() >= 2)
				Collections.sort(rawInfo, new ResolveInfo.DisplayNameComparator(mPackageManager));

			final Context context = getContext();

			for (ResolveInfo ri : rawInfo) {
				entries.add(new AppListItem(ri, context, i));
			}
		}
		// 0.1秒ウェイト
		try {
			// An interrupt is ignored and the loaded list is still returned.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}

		return entries;
	}

	@Override
	public void deliverResult(List<AppListItem> apps) {
		// キャッシュをとっておく
		mApps = apps;

		// The result is cached even while stopped, so the next start can deliver it without
		// loading again.
		if (isStarted()) {
			super.deliverResult(apps);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mApps != null) {
			deliverResult(mApps);
		}

		if (takeContentChanged() || mApps == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (mApps != null) {
			mApps = null;
		}
	}

	public static class AppListItem {
		/**
		 * Static: the first item ever created fixes the context and package manager that all later
		 * items use, across all loaders.
		 */
		private static Context mContext;
		private static PackageManager mPm;
		public ResolveInfo info;
		public Intent query;
		private Intent mIntent;
		private String mLabel;
		private Drawable mIcon;

		public Intent getIntent() {
			if (mIntent == null) {
				// Built once and cached; it copies only the query's action, categories and flags,
				// then targets this item's activity, so data and extras of the query are not
				// carried over.
				mIntent = new Intent(query.getAction());
				Set<String> categories = query.getCategories();
				if (categories != null) {
					for (String category : categories) {
						mIntent.addCategory(category);
					}
				}

				mIntent.setFlags(query.getFlags());
				mIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			}
			return mIntent;
		}

		public String getLabel() {
			if (mLabel == null) {
				mLabel = info.loadLabel(mPm).toString();
			}

			return mLabel;
		}

		public Drawable getIcon() {
			if (mIcon == null) {
				mIcon = info.loadIcon(mPm);
				// Bounds are set once, to a square from 0 to iconSize, so callers can draw the
				// icon at launcher size directly.
				mIcon.setBounds(0, 0, iconSize, iconSize);
			}
			return mIcon;
		}

		AppListItem(ResolveInfo info, Context context, Intent query) {
			if (mContext == null) {
				mContext = context;
				mPm = context.getPackageManager();
			}

			this.info = info;
			this.query = query;
		}
	}
}
