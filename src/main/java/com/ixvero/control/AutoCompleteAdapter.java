/*
 * Fetches suggestions through the subclass's FetchResults on the Filter's worker thread and swaps
 * them into its own list on the UI thread. getCount and getItem read that list, not ArrayAdapter's
 * storage.
 */
package com.ixvero.control;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown adapter whose suggestions come from FetchResults. A pick's position is its index in
 * the list FetchResults returned.
 */
public abstract class AutoCompleteAdapter<T> extends ArrayAdapter<T> {

	private final List<T> resultList = new ArrayList<T>();

	public AutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * Runs off the UI thread. May return null for no suggestions.
	 */
	public abstract List<T> FetchResults(String query);

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public T getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint skips the fetch and leaves values null, so publishing clears
				// the list.
				if (constraint != null) {
					List<T> results = FetchResults(constraint.toString());
					filterResults.values = results;
					filterResults.count = (results == null) ? 0 : results.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				resultList.clear();
				// For example, three results give a getCount of 3 and a change notice; null
				// results leave the list empty and invalidate the view.
				if (results != null && results.values != null) {
					resultList.addAll((List<T>) results.values);
					notifyDataSetChanged();
				}
				else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
