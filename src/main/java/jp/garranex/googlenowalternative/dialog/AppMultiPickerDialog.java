/*
 * Shows a multiple-choice dialog of launcher apps loaded in the background, then reports the
 * checked ones to a target fragment. onCreateDialog builds the views and adapter,
 * onActivityCreated starts the loader, and onLoadFinished fills the adapter and hides the spinner.
 * The buttons only record which one was pressed and dismiss the dialog. onDismiss then turns the
 * checked rows into intent URIs and delivers them through the target fragment's onActivityResult,
 * with RESULT_OK only after the positive button.
 */
package jp.garranex.googlenowalternative.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListAdapter;
import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;
import jp.garranex.googlenowalternative.applist.AppListLoader;

public class AppMultiPickerDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<AppListItem>> {

    /**
     * Key of the String ArrayList extra in the result; each entry comes from Intent.toUri with
     * URI_INTENT_SCHEME, so Intent.parseUri can rebuild it.
     */
    public static final String EXTRA_URIS = "jp.garranex.googlenowalternative.intent.extra.uris";
    private static final String TAG = AppMultiPickerDialog.class.getSimpleName();
    protected AppListAdapter mAdapter;
    private TextView mEmptyView;
    protected ListView mListView;
    private LinearLayout mProgressView;
    /**
     * Button that closed the dialog. It stays 0 when the dialog closes without a button, and
     * because BUTTON_POSITIVE is -1 that case reports RESULT_CANCELED.
     */
    private int mWhich;

    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Runs after onCreateDialog has created mAdapter, mProgressView and mEmptyView, which the
        // load callbacks write to.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Shared by both buttons. The result is sent from onDismiss rather than here, because
        // onDismiss also runs on back or an outside tap.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mWhich = which;
                dialog.dismiss();
            }
        };

        return new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setView(getContentView())
                .setTitle(R.string.pref_detail_single_select_title).create();
    }

    /**
     * Stacks a centred spinner under a frame that holds the empty text and the list, and the frame
     * is drawn on top. While the list is empty, setEmptyView shows the text view instead. That
     * text stays blank until loading ends, so the spinner stays visible.
     */
    private View getContentView() {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);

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

        mListView = new ListView(context);

        mAdapter = new Adapter(context);
        mListView.setAdapter(mAdapter);

        mListView.setDrawSelectorOnTop(false);
        mListView.setEmptyView(mEmptyView);
        // Makes the ListView keep a checked flag for each position, which onDismiss reads back.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lframe.addView(mListView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(lframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Nothing is sent unless a target fragment was set on this dialog.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            SparseBooleanArray checkedItems = mListView.getCheckedItemPositions();
            AppListItem item;
            ArrayList<String> strings = new ArrayList<String>();

            // SparseBooleanArray.get returns false for positions never touched, so only checked
            // rows are added, in list order. With rows 0 and 2 of four checked, the extra holds
            // two URIs.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (checkedItems.get(i)) {
                    item = mAdapter.getItem(i);
                    strings.add(item.getIntent().toUri(Intent.URI_INTENT_SCHEME));
                }
            }

            Intent data = new Intent();
            data.putStringArrayListExtra(AppMultiPickerDialog.EXTRA_URIS, strings);
            // The URI list is sent on cancel too; only the result code tells the two cases apart.
            targetFragment.onActivityResult(getTargetRequestCode(), ((mWhich == DialogInterface.BUTTON_POSITIVE) ? Activity.RESULT_OK : Activity.RESULT_CANCELED), data);
        }
    }

    public Loader<List<AppListItem>> onCreateLoader(int id, Bundle args) {
        // ACTION_MAIN with CATEGORY_LAUNCHER selects apps that have a launcher entry.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return new AppListLoader(getActivity(), new Intent[]{mainIntent});
    }

    public void onLoadFinished(Loader<List<AppListItem>> loader, List<AppListItem> data) {
        mAdapter.setData(data);
        mProgressView.setVisibility(View.GONE);
        // The no-apps text is set only now, so the list reads as empty only after loading has
        // finished.
        mEmptyView.setText(R.string.app_list_fragment_no_apps);
    }

    public void onLoaderReset(Loader<List<AppListItem>> loader) {
        mAdapter.setData(null);
    }
    
    /**
     * bindView casts each row to CheckedTextView, so the root of picker_multi_list_item must be
     * one; being Checkable, it shows the list's check state.
     */
    private class Adapter extends AppListAdapter {
        private final int iconSize;

        public Adapter(Context context) {
            super(context, null, R.layout.picker_multi_list_item);

            iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
        }

        @Override
        protected void bindView(View view, int position, AppListItem item) {
            CheckedTextView textView = (CheckedTextView) view;

            Drawable icon = item.getIcon();
            // setCompoundDrawables draws the drawable at its own bounds, so they are set first;
            // with empty bounds nothing would show.
            icon.setBounds(0, 0, iconSize, iconSize);
            textView.setCompoundDrawables(icon, null, null, null);

            textView.setText(item.getLabel());
        }

    }

}
