/*
 * Turns a flat list of ScheduleVO rows into three row kinds, chosen by each item's level: a day
 * heading, a module heading, and a course line with times, codes, campus and room. Each row is
 * inflated once per recycled view and its TextViews cached in a ViewHolder, then filled from the
 * item on every call. Module headings are hidden unless the adapter was created for the grid.
 */
package com.melralor.mooestroaiep.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.schedule.model.ScheduleVO;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ScheduleVO>{

	private boolean isGrid;

	public ScheduleAdapter(Context context, List<ScheduleVO> schedule, boolean isGrid) {

		// The base class never inflates the layout passed here, because getView is overridden.
		super(context, R.layout.schedule_list_cell_item_normal_p_style1, schedule);

		this.isGrid = isGrid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// View types: 0 = day section, 1 = module, 2 = course item
		int viewType = getItemViewType(position);
		ViewHolder holder;

		// ListView only hands back a recycled view of the same type, so the cached holder always
		// has the fields for this viewType. If getLevel returns a value outside 0 to 2, no layout
		// is inflated and setTag is called on a null view.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());

			holder = new ViewHolder();

			if(viewType == 0){

				convertView = inflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);

				holder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);
			}

			if (viewType == 1){

				convertView = inflater.inflate(R.layout.schedule_list_cell_module_normal_p_style1, parent, false);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);

				holder.moduleName = (TextView) convertView.findViewById(R.id.schedule_module_name);
				
				// Visibility is set only at inflation; because isGrid is fixed for the adapter, a
				// recycled module row keeps the right state.
				if (!isGrid) {
					convertView.setVisibility(View.GONE);	
				}
			}

			if (viewType == 2){

				convertView = inflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);

				holder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
				holder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
				holder.courseName = (TextView) convertView.findViewById(R.id.schedule_course_name);
				holder.courseCode = (TextView) convertView.findViewById(R.id.schedule_course_code);
				holder.campus = (TextView) convertView.findViewById(R.id.schedule_campusId);
				holder.room = (TextView) convertView.findViewById(R.id.schedule_room);
			}

			convertView.setTag(holder);
		}
		else {

			holder = (ViewHolder) convertView.getTag();
		}

		ScheduleVO schedule = getItem(position);

		if (viewType == 2) {
			
			holder.startTime.setText(schedule.getStartTime());
			holder.endTime.setText(schedule.getEndTime());
			holder.courseName.setText(schedule.getCourseName());
			holder.courseCode.setText(schedule.getCourseCode());
			holder.campus.setText(schedule.getCampus());
			holder.room.setText(schedule.getClassroom());

		} else if (viewType == 1) {
			
			holder.moduleName.setText(schedule.getModuleId());

		} else if (viewType == 0) {
			
			holder.dayName.setText(schedule.getDay());

		}

		return (convertView);
	}

	@Override
	public int getViewTypeCount() {

		// Returns 3, which covers levels 0 (day), 1 (module) and 2 (course); the count must stay
		// above the highest level getLevel returns.
		return ScheduleConstants.TOTAL_GROUPED;
	}

	@Override
	public int getItemViewType(int position) {
		
		return getItem(position).getLevel();
	}

	@Override
	public ScheduleVO getItem(int position) {

		return super.getItem(position);
	}

	/**
	 * Caches the views found in one inflated row; only the fields for that row's kind are set, and
	 * the rest stay null.
	 */
	private static class ViewHolder {
		
		TextView startTime;
		TextView endTime;
		TextView courseName;
		TextView courseCode;
		TextView campus;
		TextView room;
		TextView dayName;
		TextView moduleName;
	}
}
