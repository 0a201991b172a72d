/*
 * Shows and edits the ordered list of apps and shortcuts stored under the "sql_tag" string passed
 * to newInstance, as a drag-sortable list. Rows come from an AppListLoader started with the
 * fragment's arguments, and every change (add, reorder, delete, shortcut reconfigure) is sent as
 * an "insert", "update" or "delete" command to AppListAsyncTask rather than applied to the adapter
 * directly. Picker dialogs add rows, row buttons delete or reconfigure them, and drops rewrite a
 * row's _id. mCurrentItemId carries the row being reconfigured from the settings click to
 * onActivityResult.
 */
package jp.garranex.googlenowalternative.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.Util;
import jp.garranex.googlenowalternative.applist.AppListAsyncTask;
import jp.garranex.googlenowalternative.applist.AppListItem;
import jp.garranex.googlenowalternative.applist.AppListLoader;
import jp.garranex.googlenowalternative.dialog.AppMultiPickerDialog;
import jp.garranex.googlenowalternative.dialog.AppPickerDialog;

public class LauncherSettingsFragment extends ListFragment implements
    LoaderManager.LoaderCallbacks<List<AppListItem>>,
    View.OnClickListener,
    DragSortListView.DropListener,
    DragSortListView.RemoveListener,
    AppPickerDialog.OnAppSelectedListener {

    /**
     * Cuts the 24-character class name to its first 23 characters, the Android log tag length
     * limit.
     */
    private static final String TAG = LauncherSettingsFragment.class.getSimpleName().substring(0, 23);

    /**
     * Used as the target request code by both the single and the multi app picker.
     */
    private static final int REQUEST_MULTI_PICKER = 0;
    private static final int REQUEST_SETTINGS = 1;

    private AppListAdapter mAdapter;
    /**
     * Database _id of the row whose shortcut settings activity is open; saved in
     * onSaveInstanceState so the result still reaches the right row after recreation.
     */
    private long mCurrentItemId;

    /**
     * Shared by every row's delete and settings buttons; bindView puts the row position or the
     * AppListItem in the view tag that each branch reads back.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.settings: {
                    // Kept so onActivityResult knows which row the settings result belongs to; it
                    // is saved across recreation.
                    AppListItem item = (AppListItem)v.getTag();
                    mCurrentItemId = item._id;
                    startActivityForResult(item.settings, REQUEST_SETTINGS);
                    break;
                }
                case R.id.delete: {
                    ((DragSortListView)getListView()).removeItem(((Integer)v.getTag()).intValue());
                    break;
                }
            }
        }
    };

    public LauncherSettingsFragment() {
    }

    /**
     * The tag is the only argument; both the loader and every inserted row use it to select which
     * stored list this fragment edits.
     */
    public static LauncherSettingsFragment newInstance(String tag) {
        LauncherSettingsFragment ans = new LauncherSettingsFragment();
        Bundle args = new Bundle();
        args.putString("sql_tag", tag);
        ans.setArguments(args);
        return ans;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        if (savedInstanceState != null) {
            mCurrentItemId = savedInstanceState.getLong("current_item_id");
        }

        // Shown by ListFragment when the loaded list is empty.
        setEmptyText(getActivity().getResources().getString(R.string.app_list_fragment_no_apps));

        // Starts empty; rows arrive in onLoadFinished.
        mAdapter = new AppListAdapter(activity, null);
        setListAdapter(mAdapter);

        // Keeps the progress indicator up until the first load finishes.
        setListShown(false);

        // Passes the arguments bundle so onCreateLoader can read the tag.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("current_item_id", mCurrentItemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Swaps ListFragment's stock ListView for a DragSortListView at the same child index and
        // with the same android.R.id.list id, so getListView() and the empty-text handling still
        // find it.
        final View list = rootView.findViewById(android.R.id.list);
        final ViewGroup listParent = (ViewGroup)list.getParent();
        final int index = listParent.indexOfChild(list);

        final DragSortListView newList = new DragSortListView(getActivity(), null);
        newList.setId(android.R.id.list);
        newList.setDrawSelectorOnTop(false);
        newList.setDragEnabled(true);

        // Drags start on touch-down on a row's R.id.swap handle.
        DragSortController controller = new DragSortController(newList, R.id.swap, DragSortController.ON_DOWN, 0);
        controller.setRemoveEnabled(false);
        controller.setBackgroundColor(Color.TRANSPARENT);
        newList.setFloatViewManager(controller);
        newList.setOnTouchListener(controller);
        newList.setDropListener(this);
        newList.setRemoveListener(this);
        newList.setFloatAlpha(0.5f);

        // Header and footer are blank, non-selectable spacer views whose heights come from
        // dimension resources.
        View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getActivity().getResources().getDimensionPixelSize(R.dimen.launcher_settings_listview_header_height)));
        newList.addHeaderView(header, null, false);
        newList.setHeaderDividersEnabled(false);

        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getActivity().getResources().getDimensionPixelSize(R.dimen.launcher_settings_listview_footer_height)));
        newList.addFooterView(footer, null, false);
        newList.setFooterDividersEnabled(false);

        listParent.addView(newList, index);
        listParent.removeView(list);

        // Attaches the add buttons to the root next to the list; both report to this fragment's
        // onClick.
        inflater.inflate(R.layout.fragment_launcher_settings_add_button, (ViewGroup)rootView);
        rootView.findViewById(R.id.add_one).setOnClickListener(this);
        rootView.findViewById(R.id.add_some).setOnClickListener(this);

        return rootView;
    }

    @Override
    public Loader<List<AppListItem>> onCreateLoader(int id, Bundle args) {
        // Loads only the rows stored under this fragment's tag.
        return new AppListLoader(getActivity(), args.getString("sql_tag"));
    }

    @Override
    public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
        mAdapter.setData(data);

        // Animates the list in only while the fragment is resumed; otherwise it appears without
        // animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppListItem>> loader) {
        // Drops references to the old rows when the loader is reset.
        mAdapter.setData(null);
    }

    /**
     * Row adapter that uses the database _id as the item id and wires each row's delete and
     * settings buttons.
     */
    class AppListAdapter extends jp.garranex.googlenowalternative.applist.AppListAdapter {

        public AppListAdapter(Context context, List<AppListItem> rList) {
            super(context, rList, R.layout.fragment_launcher_settings_list_item);
        }

        @Override
        public long getItemId(int position) {
            // Returns the row's database _id, which drop() and remove() use to address rows.
            return ((AppListItem)getItem(position))._id;
        }

        @Override
        protected void bindView(View view, int position, AppListItem item) {
            super.bindView(view, position, item);

            View delete = view.findViewById(R.id.delete);
            delete.setOnClickListener(mListener);
            // The position lets the delete click call removeItem for this row.
            delete.setTag(Integer.valueOf(position));

            View settings = view.findViewById(R.id.settings);
            // The settings button appears only for rows that carry a settings intent.
            if(item.settings == null) {
                settings.setVisibility(View.GONE);
            } else {
                settings.setVisibility(View.VISIBLE);
                settings.setOnClickListener(mListener);
                settings.setTag(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.add_one: {
                DialogFragment dialog = new AppPickerDialog();
                Bundle args = AppPickerDialog.createArguments(false);
                dialog.setArguments(args);
                dialog.setTargetFragment(this, REQUEST_MULTI_PICKER);
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            }
            case R.id.add_some: {
                DialogFragment dialog = new AppMultiPickerDialog();
                dialog.setTargetFragment(this, REQUEST_MULTI_PICKER);
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MULTI_PICKER: {
                    // Builds one ContentValues per returned URI, each tagged with this fragment's
                    // list, and hands the whole array to one insert task.
                    ArrayList<String> strings = data.getStringArrayListExtra(AppMultiPickerDialog.EXTRA_URIS);
                    ContentValues[] cs = new ContentValues[strings.size()];
                    for (int i = 0; i < cs.length; i++) {
                        cs[i] = new ContentValues();
                        cs[i].put("tag", getArguments().getString("sql_tag"));
                        cs[i].put("uri", strings.get(i));
                    }
                    new AppListAsyncTask(getActivity()).execute("insert", (Object[])cs);
                    break;
                }
                case REQUEST_SETTINGS: {
                    // The settings activity answers with shortcut extras; the row chosen in the
                    // settings click is updated with the new intent URI, label and icon.
                    Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    String label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

                    ContentValues c = new ContentValues();
                    c.put("uri", intent.toUri(Intent.URI_INTENT_SCHEME));
                    c.put("label", label);

                    final Parcelable iconResource
                        = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                    // A resource icon is stored as package and resource name with "icon" cleared;
                    // otherwise the shortcut bitmap is stored Base64-encoded in "icon".
                    if (iconResource != null && iconResource instanceof Intent.ShortcutIconResource) {
                        final Intent.ShortcutIconResource shortcutIconResource
                                = (Intent.ShortcutIconResource) iconResource;
                        // Icon resource
                        c.put("icon_package_name", shortcutIconResource.packageName);
                        c.put("icon_resource_name", shortcutIconResource.resourceName);
                        c.put("icon", "");
                    } else {
                        // Bitmap
                        c.put("icon", Util.bitmapToBase64(Util.extractShortcutBitmap(data, getActivity())));
                    }

                    new AppListAsyncTask(getActivity()).execute("update", mCurrentItemId, c);
                    break;
                }
            }
        }
    }

    /**
     * Moving a row is persisted by setting the dragged row's _id to that of the row at the drop
     * position; e.g. dragging the row with id 7 onto the row with id 3 sends update(7, {_id:
     * "3"}).
     */
    @Override
    public void drop(int from, int to) {
        long id = mAdapter.getItemId(from);
        long newId = mAdapter.getItemId(to);
        ContentValues v = new ContentValues();
        v.put("_id", Long.toString(newId));
        new AppListAsyncTask(getActivity()).execute("update", id, v);
    }

    @Override
    public void remove(int which) {
        // Reached from removeItem in the delete button handler; deletes the row by its _id.
        long id = mAdapter.getItemId(which);
        new AppListAsyncTask(getActivity()).execute("delete", id);
    }

    /**
     * With no shortcutData the picked app is stored by its intent URI only; with shortcutData the
     * picked item's intent is kept as "settings" and the shortcut's intent, label and icon are
     * stored.
     */
    @Override
    public void onAppSelected(AppListItem item, @Nullable Intent shortcutData) {
        Intent intent;
        Intent settings = null;
        String label;

        // In this branch the label is read but only the tag and URI are written.
        if(shortcutData == null) {
            intent = item.getIntent();
            label = item.getLabel();
        } else {
            settings = item.getIntent(); // app settings
            intent = shortcutData.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            label = shortcutData.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        }

        ContentValues c = new ContentValues();
        c.put("tag", getArguments().getString("sql_tag"));
        c.put("uri", intent.toUri(Intent.URI_INTENT_SCHEME));
        if(shortcutData != null) {
            c.put("label", label);
            c.put("settings", settings.toUri(Intent.URI_INTENT_SCHEME));

            final Parcelable iconResource
                    = shortcutData.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // Same icon choice as the settings result: resource reference with "icon" cleared, or
            // a Base64 bitmap.
            if (iconResource != null && iconResource instanceof Intent.ShortcutIconResource) {
                final Intent.ShortcutIconResource shortcutIconResource
                        = (Intent.ShortcutIconResource) iconResource;
                // Icon resource
                c.put("icon_package_name", shortcutIconResource.packageName);
                c.put("icon_resource_name", shortcutIconResource.resourceName);
                c.put("icon", "");
            } else {
                // Bitmap
                c.put("icon", Util.bitmapToBase64(
                                Util.extractShortcutBitmap(shortcutData, getActivity()))
                );
            }

        }

        new AppListAsyncTask(getActivity()).execute("insert", c);
    }
}
