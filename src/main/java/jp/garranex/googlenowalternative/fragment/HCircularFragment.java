/*
 * Declares a fragment that accepts loader and click callbacks but acts on none of them: it builds
 * no loader and ignores load results, resets and clicks.
 */
package jp.garranex.googlenowalternative.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.List;

import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;

public class HCircularFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppListItem>>, View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = HCircularFragment.class.getSimpleName();

    /**
     * Returns null for every id, so no loader is created.
     */
    public Loader<List<AppListItem>> onCreateLoader(int id, Bundle args) {
        return null;
    }

    public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {}

    public void onLoaderReset(Loader<List<AppListItem>> loader) {}

    public void onClick(View v) {}

}
