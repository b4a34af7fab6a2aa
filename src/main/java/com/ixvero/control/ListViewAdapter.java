/*
 * Each row is a bare EditText bound to one ListItem through a CaptionHolder kept in the view's
 * tag. The holder is also the text watcher, so typing updates the item's caption directly.
 */
package com.ixvero.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of editable captions. Edits are written back to the row's ListItem.
 */
public class ListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Rows and positions follow this list, and getItemId is just the position.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();

	public ListViewAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CaptionHolder holder;
		if (convertView == null) {
			holder = new CaptionHolder();
			// The row is built in code rather than inflated; the inflater only supplies the
			// context.
			holder.caption = new EditText(inflater.getContext());
			// The watcher is attached once, when the row is created; on reuse the holder is
			// pointed at a new item instead of a new listener being added.
			holder.caption.addTextChangedListener(holder);
			holder.caption.setTag(holder);
			convertView = holder.caption;
		}
		else {
			holder = (CaptionHolder) convertView.getTag();
		}

		ListItem item = items.get(position);
		// Detached while the text is set, so a reused row does not write into its previous item.
		holder.item = null;
		holder.caption.setText(item.caption);
		holder.item = item;
		return convertView;
	}

	/**
	 * Holds the row's EditText and the item its edits go to.
	 */
	private static class CaptionHolder extends ViewHolder implements TextWatcher {
		ListItem item;

		@Override
		public void afterTextChanged(Editable s) {
			// item is null only while getView rebinds the row.
			if (item != null) {
				item.caption = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
