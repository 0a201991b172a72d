/*
 * Inflates the given row layout for AppListLoader items and replaces its whole contents through
 * setData.
 */
package jp.garranex.googlenowalternative.applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.applist.AppListLoader.AppListItem;

/**
 * Shows AppListLoader's items in the given layout; bindView fills R.id.icon and R.id.label.
 */
public class AppListAdapter extends ArrayAdapter<AppListItem> {

	private final int mLayout;

	public AppListAdapter(Context context, List<AppListItem> data, int layout) {
		// Resource id 0 is passed because getView inflates mLayout itself; the base list starts
		// empty until setData fills it.
		super(context, 0);
		mLayout = layout;
		setData(data);
	}

	public void setData(List<AppListItem> data) {
		// setData replaces the items rather than appending to them, and a null list leaves the
		// adapter empty.
		clear();
		if (data != null) {
			addAll(data);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and rebound, so bindView must set every view it touches or old
		// values show through.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
		}
		bindView(convertView, position, getItem(position));
		return convertView;
	}

	protected void bindView(View view, int position, AppListItem item) {
		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) view.findViewById(R.id.label)).setText(item.getLabel());
	}
}
