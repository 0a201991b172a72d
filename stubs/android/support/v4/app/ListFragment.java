/*
 * Stand-in for support-v4's ListFragment. As in the support library it is a support Fragment
 * (pager adapters return it as one), so it builds its list, empty text and progress views itself.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ListFragment extends Fragment {

    private ListView mList;
    private TextView mEmptyView;
    private View mProgressView;
    private View mListContainer;

    /**
     * Both the progress bar and the list start visible here, whereas support-v4's ListFragment
     * shows only its progress until an adapter is set or setListShown is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);

        mProgressView = new ProgressBar(context);
        root.addView(mProgressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout listContainer = new FrameLayout(context);
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        listContainer.addView(mEmptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mList = new ListView(context);
        mList.setId(android.R.id.list);
        mList.setEmptyView(mEmptyView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(mList, view, position, id);
            }
        });
        listContainer.addView(mList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(listContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListContainer = listContainer;
        return root;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public ListView getListView() {
        return mList;
    }

    public void setEmptyText(CharSequence text) {
        mEmptyView.setText(text);
    }

    /**
     * Never animates, unlike support-v4, which fades the views in and out once the fragment is
     * resumed.
     */
    public void setListShown(boolean shown) {
        setListShownNoAnimation(shown);
    }

    public void setListShownNoAnimation(boolean shown) {
        mProgressView.setVisibility(shown ? View.GONE : View.VISIBLE);
        mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
