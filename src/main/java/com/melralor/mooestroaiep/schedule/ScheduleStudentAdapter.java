/*
 * Turns a flat ScheduleStudentVO list into a ListView with two row kinds chosen by each item's
 * level: level 0 rows are day headers showing the day name, and level 1 rows show start and end
 * time, campus and attention text. Each recycled row keeps a ViewHolder as its tag, so view
 * lookups happen only when a row is inflated.
 */
package com.melralor.mooestroaiep.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.schedule.model.ScheduleStudentVO;

import java.util.List;

public class ScheduleStudentAdapter extends ArrayAdapter<ScheduleStudentVO> {

	/**
	 * Only the fields for the row's own kind are filled; the others stay null.
	 */
	private static class ViewHolder {
		TextView startTime;
		TextView endTime;
		TextView campus;
		TextView attention;
		
		TextView dayName;
	}

	public ScheduleStudentAdapter(Context context, List<ScheduleStudentVO> items) {
		super(context, R.layout.schedule_student_list_cell_item_normal_p_style1, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Because getViewTypeCount reports several types, ListView only hands back a convertView
		// inflated for this same type, so the cached holder matches.
		int type = getItemViewType(position);
		
		if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            
            // Level 0: day section header
            if(type == 0){
            	convertView = inflater.inflate(R.layout.schedule_student_list_section_item_normal_p_style1, parent, false);
            	// Header and item rows drop click and long-click handling, so rows do not react to
            	// taps.
            	convertView.setOnClickListener(null);
    			convertView.setOnLongClickListener(null);
    			convertView.setLongClickable(false);
    			viewHolder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);
            }
            
            // Level 1: attention schedule item
            if(type == 1){
            	convertView = inflater.inflate(R.layout.schedule_student_list_cell_item_normal_p_style1, parent, false);
            	convertView.setOnClickListener(null);
    			convertView.setOnLongClickListener(null);
    			convertView.setLongClickable(false);
    			
    			viewHolder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
            	viewHolder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
            	viewHolder.campus = (TextView) convertView.findViewById(R.id.schedule_campusId);
            	viewHolder.attention = (TextView) convertView.findViewById(R.id.schedule_attention);
            }
            // The holder travels with the view so later calls for recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else 
            viewHolder = (ViewHolder) convertView.getTag();
        
        ScheduleStudentVO item = getItem(position);
		
		if(type == 1){
			viewHolder.startTime.setText(item.getStartTime());
			viewHolder.endTime.setText(item.getEndTime());
			viewHolder.campus.setText(item.getCampus());
			viewHolder.attention.setText(item.getAttentaion());
		}else if(type == 0){
			viewHolder.dayName.setText(item.getName());
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires every getItemViewType result to lie in 0 up to this count minus one,
		// so it must exceed every level the items carry.
		return ScheduleConstants.TOTAL_GROUPED;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The row kind comes straight from the item's level, for example 0 for a day header and 1
		// for an attention slot.
		return this.getItem(position).getLevel();
	}
	
	@Override
	public ScheduleStudentVO getItem(int position) {
		return super.getItem(position);
	}
}
