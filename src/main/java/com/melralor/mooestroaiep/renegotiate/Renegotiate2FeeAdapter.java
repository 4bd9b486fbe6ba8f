/*
 * Binds fee rows, each a map of display strings, to a list item showing fee number, due date and
 * amount. Rows are recycled through a ViewHolder kept in the view tag, so findViewById runs only
 * when a row is first inflated.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Renegotiate2FeeAdapter extends ArrayAdapter<HashMap<String, String>> {

	public Renegotiate2FeeAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
		super(context, R.layout.renegotiate_list_fee_cell_item_normal_p_style1, objects);
	}

	/**
	 * Holds the three text views of one row. It is kept static so it holds no reference to the
	 * adapter.
	 */
	private static class ViewHolder {
		TextView renegotiateFee;
		TextView renegotiateDueDate;
		TextView renegotiateFeeAmount;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Get the data item for this position
		HashMap<String, String> feeItem = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder; // view lookup cache stored in tag

		if (view == null) {
			// If there's no view to re-use, inflate a brand new view for row
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflated with attachToRoot false so the ListView, not the inflater, adds the row to
			// the parent.
			view = inflater.inflate(R.layout.renegotiate_list_fee_cell_item_normal_p_style1, parent, false);
			viewHolder.renegotiateFee = (TextView) view.findViewById(R.id.renegotiate_cell_item_fee);
			viewHolder.renegotiateDueDate = (TextView) view.findViewById(R.id.renegotiate_cell_item_due_date);
			viewHolder.renegotiateFeeAmount = (TextView) view.findViewById(R.id.renegotiate_cell_item_fee_amount);

			// Cache the viewHolder object inside the fresh view
			view.setTag(viewHolder);
		} else {
			// View is being recycled, retrieve the viewHolder object from tag
			viewHolder = (ViewHolder) view.getTag();
		}
		// Populate the data from the data object via the viewHolder object
		// into the template view.

		viewHolder.renegotiateFee.setText(feeItem.get("feeNumber"));
		// Values are shown exactly as stored in the map, with no formatting here. The map must use
		// the keys feeNumber, feeDueDate and feeValueDisplay.
		viewHolder.renegotiateDueDate.setText(feeItem.get("feeDueDate"));
		viewHolder.renegotiateFeeAmount.setText(feeItem.get("feeValueDisplay"));

		// Return the completed view to render on screen
		return view;
	}
}
