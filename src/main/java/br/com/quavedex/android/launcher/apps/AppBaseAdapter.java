/*
 * Base RecyclerView adapter that keeps rows in one shared untyped list; subclasses bind the rows,
 * and this class reports the count and clears them.
 */
package br.com.quavedex.android.launcher.apps;

import android.support.v7.widget.RecyclerView;

import java.util.AbstractList;
import java.util.ArrayList;

public abstract class AppBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	AbstractList<Object> items = new ArrayList<>();

	@Override
	public int getItemCount() {
		return (null != items ? items.size() : 0);
	}

	public void clearItems() {
		int size = items.size();
		items.clear();
		// The size is read before clear() so the removal notice covers every former row.
		notifyItemRangeRemoved(0, size);
	}

	public AbstractList<Object> getItems() {
		return items;
	}

}
