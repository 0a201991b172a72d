/*
 * Shows a three-page ViewPager of apps, where each page lists the matches of one intent query:
 * launcher activities, shortcut creators or home apps. Subclasses receive the choice through
 * onAppSelected. On the launcher and home pages a tap reports the app at once. On the shortcut
 * page the tap launches the shortcut creator for a result first. That result comes back to this
 * dialog, which forwards it to the current page fragment so the page can report it. The arguments
 * bundle from createArguments carries the finishAfterDismiss flag that onDismiss reads.
 */
package jp.garranex.googlenowalternative.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IntDef;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.Util;
import jp.garranex.googlenowalternative.applist.AppListAdapter;
import jp.garranex.googlenowalternative.applist.AppListLoader;
import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;

/**
 * Subclasses decide what a selection does. Pages are child fragments, so each page reaches this
 * dialog through getParentFragment().
 */
public abstract class AppPickerDialog extends DialogFragment {
    private static final String TAG = AppPickerDialog.class.getSimpleName();

    /**
     * Kept so onActivityResult can find which page is showing and hand the result to that page.
     */
    private ViewPager mPager;
    /**
     * Read from the arguments in onCreateView. When true, dismissing the dialog also finishes the
     * hosting activity.
     */
    protected boolean finishAfterDismiss;

    /**
     * Shortcut for callers that want the default picker title resource.
     */
    @SuppressWarnings("unused, this method may be used in app that uses this widget.")
    public static Bundle createArguments(boolean finishAfterDismiss) {
        return createArguments(finishAfterDismiss, R.string.dlg_picker_title_default);
    }

    /**
     * The keys "finishAfterDismiss" and "title" are the names the dialog looks up. onCreateView
     * reads "finishAfterDismiss", so the two must stay in step.
     */
    public static Bundle createArguments(boolean finishAfterDismiss,int title){
        Bundle ans = new Bundle();
        ans.putBoolean("finishAfterDismiss",finishAfterDismiss);
        ans.putInt("title", title);
        return ans;
    }

    /**
     * settings holds the intent of the shortcut creator activity when the choice came from the
     * shortcut page, and null for launcher and home picks.
     */
    public abstract void onAppSelected(Intent intent, Bitmap icon, String label,Intent settings);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required: a dialog shown without a bundle from createArguments fails here.
        finishAfterDismiss = getArguments().getBoolean("finishAfterDismiss");

        View v = inflater.inflate(R.layout.dlg_picker,null);
        mPager = (ViewPager)v.findViewById(R.id.pager);
        // The adapter is built on the child fragment manager, so the pages become children of this
        // dialog.
        mPager.setAdapter(new AppPickerPagerAdapter((FragmentActivity) getActivity()));

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //We should call the instance that the current item is, then call its onActivityResult method.
        //If not, ListFragment with ACTION_CREATE_SHORTCUT in ViewPager always gets selected value A,
        // even though the user selected B.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter)mPager.getAdapter();
        // instantiateItem on a FragmentPagerAdapter returns the fragment already added for that
        // position, rather than creating a fresh one. The result therefore reaches the page whose
        // mItem was set by the user's tap.
        AppPickerFragment fragment = (AppPickerFragment)adapter.instantiateItem(mPager, mPager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The hosting activity is closed only when the caller asked for it. The preference screen
        // passes false, so its activity stays open.
        if(finishAfterDismiss){
            getActivity().finish();
        }
    }

    /**
     * One page of the picker. Its loader id, taken from the "app" argument, selects which intent
     * query fills the list.
     */
    public static class AppPickerFragment
            extends ListFragment
            implements LoaderManager.LoaderCallbacks<List<AppListItem>>,AdapterView.OnItemLongClickListener{
        private static final String TAG = AppPickerFragment.class.getSimpleName();

        /**
         * These three values serve as page positions, loader ids and argument values at once.
         * AppPickerPagerAdapter.getItem passes a position straight in as the type.
         */
        public static final int APP_LAUNCHER = 0;
        public static final int APP_SHORTCUT = 1;
        public static final int APP_HOME = 2;

        private AppListAdapter mAdapter;

        /**
         * True only on the shortcut page, where a tap starts an activity for a result instead of
         * reporting at once.
         */
        private boolean isShortcuts;
        /**
         * The last tapped item. onActivityResult passes its intent on as the settings intent, so a
         * tap must come before the result arrives.
         */
        private AppListItem mItem;

        @IntDef({APP_LAUNCHER,APP_SHORTCUT,APP_HOME})
        public @interface APP{}

        /**
         * The type is stored in the arguments, so it survives the fragment being recreated by the
         * pager.
         */
        public static AppPickerFragment newInstance(@APP int app) {
            Bundle args = new Bundle();
            args.putInt("app", app);

            AppPickerFragment ans = new AppPickerFragment();
            ans.setArguments(args);
            return ans;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final Activity activity = getActivity();

            setEmptyText("No applications");
            // The adapter starts with no data. onLoadFinished fills it later.
            mAdapter = new AppListAdapter(activity, null, R.layout.picker_list_item);

            setListAdapter(mAdapter);
            // The list stays hidden behind the progress view until the loader delivers.
            setListShown(false);

            //start initalizing task
            getLoaderManager().initLoader(getArguments().getInt("app"), null, this);

            // Shortcut pages need a second step through an activity result instead of returning at
            // once.
            isShortcuts = (getArguments().getInt("app") == APP_SHORTCUT);

            // A long press opens the system app details screen instead of selecting.
            final ListView lv = getListView();
            lv.setOnItemLongClickListener(this);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 0 matches the one used in onListItemClick. Cancelled or other results
            // are ignored and leave the dialog open.
            if(requestCode == 0 && resultCode == Activity.RESULT_OK){
                Intent selectedIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

                Bitmap icon = Util.extractShortcutIcon(data,getActivity());

                String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

                AppPickerDialog dlg = (AppPickerDialog)getParentFragment();
                // The intent of the tapped shortcut creator travels along as settings, so the
                // creator can be launched again later to re-pick the shortcut.
                dlg.onAppSelected(selectedIntent, icon, title,mItem.getIntent());
            }
        }

        @Override
        public void onListItemClick(ListView l,View v,int position,long id){
            // Stored before branching so a shortcut result can still refer to the tapped creator.
            mItem = mAdapter.getItem(position);
            Intent selectedIntent = mItem.getIntent();
            if(isShortcuts){
                // The launch goes through the parent dialog, so the result arrives in
                // AppPickerDialog.onActivityResult, which routes it back to this page.
                getParentFragment().startActivityForResult(selectedIntent, 0);
            } else {
                AppPickerDialog dlg = (AppPickerDialog)getParentFragment();
                // Launcher and home picks report directly. Their drawable icon is converted to a
                // Bitmap and no settings intent is given.
                dlg.onAppSelected(selectedIntent, Util.drawableToBitmap(mItem.getIcon()), mItem.getLabel(), null);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id) {
            try {
                AppListItem item = mAdapter.getItem(position);


                // Builds a package: URI from the item's package name, which opens that app's
                // details screen in system settings.
                Intent in = new Intent()
                        .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", item.info.activityInfo.packageName, null));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                } else {
                    //noinspection deprecation
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                }
                // Any RuntimeException from starting the activity is swallowed, so the long press
                // simply does nothing.
                startActivity(in);
            } catch (RuntimeException e) {
                // This occurs when you are not allowed to start the activity
                //TODO: Show explanation
            }
            // Returning true consumes the long press, so onListItemClick does not also fire for
            // it.
            return true;
        }

        @Override
        public Loader<List<AppListItem>> onCreateLoader(@APP int id, Bundle args) {
            Intent intent = new Intent();
            switch(id){
                case APP_LAUNCHER:
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    break;
                case APP_SHORTCUT:
                    intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
                    break;
                case APP_HOME:
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    break;
                default:
                    break;
            }
            // The loader receives one query intent per page.
            return new AppListLoader(getActivity(), new Intent[]{intent});
        }

        @Override
        public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
            mAdapter.setData(data);

            //NOTE: It looks like just setListShown and setListShownNoAnimation
            // have only one difference, that is, fading in.
            // They relates to isShown() method, which checks all the parents'
            // if it is hidden, and returns false if the one of the parent is
            // hidden.
            // So it looks like this method should be called when the fragment
            // gets attached to activity, not on fragment's creation.
            // That's why we check isResumed(); if it is already attached to
            // Activity, animates the f/o's ans if not, don't.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AppListItem>> loader) {
            // Drops the adapter's data when the loader is reset, leaving the list empty.
            mAdapter.setData(null);
        }
    }

    /**
     * Supplies the three pages and their tab titles.
     */
    private class AppPickerPagerAdapter extends FragmentPagerAdapter {

        private final Context mContext;
        private String[] titles;
        public AppPickerPagerAdapter(FragmentActivity activity) {
            // The child fragment manager keeps the pages inside this dialog's fragment tree, which
            // getParentFragment() in the pages depends on.
            super(getChildFragmentManager());
            mContext = activity;
            // getPageTitle indexes this array by position, so the resource needs at least as many
            // entries as getCount() returns.
            titles = mContext.getResources().getStringArray(R.array.dlg_picker_strip_titles);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0, 1 or 2 maps straight to APP_LAUNCHER, APP_SHORTCUT or APP_HOME.
            return AppPickerFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, one per APP constant.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
