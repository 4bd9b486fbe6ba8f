/*
 * Shows each Filter as a checkbox row and records the checked rows in itemSelected, a map from
 * list position to filter id. The caller passes this map in and later reads it back through the
 * public field. Checking row 3 with id "12" stores 3 → "12", and unchecking that row removes key
 * 3.
 */
package com.melralor.mooestroaiep.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.filter.model.Filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FilterAdapter extends ArrayAdapter<Filter> {
	/**
	 * This is the same map object the caller supplied, so every change made here is visible to the
	 * caller.
	 */
	public HashMap<Integer, String> itemSelected;
	private int[] colors;
	private HashSet<Integer> uncheckedPositions = new HashSet<Integer>();

	public FilterAdapter(Context context, List<Filter> objects,
			int[] categoryColor, HashMap<Integer, String> listOfFilterSelected) {
		super(context, R.layout.benefits_list_cell_item_normal_p_style1,
				objects);
		colors = categoryColor;

		itemSelected = listOfFilterSelected;
	}

	private static class ViewHolder {

		CheckBox categoryItemCheckBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(
					R.layout.benefits_list_cell_item_normal_p_style1, parent,
					false);

			viewHolder.categoryItemCheckBox = (CheckBox) convertView
					.findViewById(R.id.categoryItemCheckBox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Filter item = getItem(position);

		viewHolder.categoryItemCheckBox.setText(item.getName());
		// The listener is attached before setChecked, so any change setChecked makes on a recycled
		// view is recorded under this row's position rather than the position the view showed
		// before.
		viewHolder.categoryItemCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							itemSelected.put(position, item.getId());
							uncheckedPositions.remove(position);
						} else {
							itemSelected.remove(position);
							uncheckedPositions.add(position);
						}
					}
				});
		// A row is shown checked if the user ticked it or if its Filter is already flagged as
		// selected and the user has not unchecked that row.
		viewHolder.categoryItemCheckBox.setChecked(itemSelected
				.containsKey(position)
				|| (item.isSelected() && !uncheckedPositions.contains(position)));

		return convertView;
	}

}
