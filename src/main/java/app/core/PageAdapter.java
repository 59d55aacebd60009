/*
 * Adapter that shows pageCount page views. It builds a PageItemView only when no recycled view is
 * handed in. Each view is bound to the shared textManager and given a one-based page number.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.core.PageItemView;

public class PageAdapter extends BaseAdapter {
	public final Context	context;
	public int pageCount = 0;
	public ViewerState textManager = null;

	public PageAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or stable ids are offered; a view is built only from its position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new PageItemView(context);
		}

		final PageItemView itemView = (PageItemView) convertView;
		itemView.setTextManager(textManager);
		// Positions start at zero and pages start at one, so position 0 shows page 1.
		itemView.setPage(position + 1);

		return convertView;
	}

}
