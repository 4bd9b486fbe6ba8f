/*
 * Renders scholarship summary rows in three view types, chosen by each item's cell id. "header"
 * rows show a section message and total. "item" rows show an optional scholarship name and an
 * amount. Any other id shows only the message, with the amount hidden. A recycled row keeps its
 * ViewHolder in the view tag. Because getViewTypeCount returns 3, the list recycles a row only
 * into a position of the same type.
 */
package com.melralor.mooestroaiep.scholarship;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipSummaryVO;

import java.util.List;

public class ScholarshipSummaryAdapter extends ArrayAdapter<ScholarshipSummaryVO> {

	public ScholarshipSummaryAdapter(Context context, List<ScholarshipSummaryVO> content) {
		// The layout passed to super is not used for rows, since getView inflates its own layouts
		// and never calls super.getView.
		super(context, R.layout.scholarship_summary_list_cell_item_normal_p_style1, content);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder;

		// Inflation happens only when no recycled view exists; a recycled view always comes from
		// the same type, so its tag holds the matching holder fields.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.scholarship_summary_list_cell_section_normal_p_style1, parent, false);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				viewHolder.sectionName = (TextView) convertView.findViewById(R.id.scholarship_summary_section_name);
				viewHolder.sectionTotal = (TextView) convertView.findViewById(R.id.scholarship_summary_total);

				break;
			case 1:
				convertView = inflater.inflate(R.layout.scholarship_summary_list_cell_item_normal_p_style1, parent, false);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				viewHolder.itemDesc = (TextView) convertView.findViewById(R.id.scholarship_summary_desc);
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.scholarship_summary_ammount_tag);
				viewHolder.itemAmmount = (TextView) convertView.findViewById(R.id.scholarship_summary_ammount);

				break;
			// Type 2 uses the same layout and holder fields as item rows; getView then hides parts
			// of it.
			default:
				convertView = inflater.inflate(R.layout.scholarship_summary_list_cell_item_normal_p_style1, parent, false);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				viewHolder.itemDesc = (TextView) convertView.findViewById(R.id.scholarship_summary_desc);
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.scholarship_summary_ammount_tag);
				viewHolder.itemAmmount = (TextView) convertView.findViewById(R.id.scholarship_summary_ammount);

				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ScholarshipSummaryVO data = this.getItem(position);

		if (type == 0) {
			viewHolder.sectionName.setText(data.getMessage());
			viewHolder.sectionTotal.setText(data.getTotalAmmount());
		} else if(type == 1){
			// The name is shown only if it has at least one non-blank character; otherwise the
			// line is GONE. Visibility is set on both branches because a recycled row keeps its
			// previous state.
			if(data.getScholarshipName() != null && data.getScholarshipName().trim().length() >= 1){
				viewHolder.itemDesc.setVisibility(View.VISIBLE);
				viewHolder.itemDesc.setText(data.getScholarshipName());
			} else {
				viewHolder.itemDesc.setVisibility(View.GONE);
			}
			viewHolder.itemAmmount.setText(data.getAmmount());
		} else {			
			viewHolder.itemDesc.setVisibility(View.GONE);
			viewHolder.itemName.setText(data.getMessage());
			viewHolder.itemAmmount.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Every item needs a non-null cell id. The result must stay within 0..2 to match
		// getViewTypeCount.
		int type = -1;
		if (this.getItem(position).getCellId().equals("header")) {
			type = 0;
		} else if (this.getItem(position).getCellId().equals("item")) {
			type = 1;
		} else {
			type = 2;
		}
		return type;
	}

	@Override
	public ScholarshipSummaryVO getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 3;
	}

	private static class ViewHolder {
		TextView sectionName;
		TextView sectionTotal;
		TextView itemName;
		TextView itemDesc;
		TextView itemAmmount;
	}
}
