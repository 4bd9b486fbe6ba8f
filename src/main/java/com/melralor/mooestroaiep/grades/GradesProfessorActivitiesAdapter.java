/*
 * Adapter for the professor's activity list, rendering two row kinds told apart by each item's
 * cell id: section headers and activity items. getItemViewType and getViewTypeCount let ListView
 * recycle each kind separately, so getView can reuse a convert view's holder without checking
 * which layout it has.
 */
package com.melralor.mooestroaiep.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.grades.model.ActivitiesVO;

import java.util.List;

public class GradesProfessorActivitiesAdapter extends ArrayAdapter<ActivitiesVO>{
	
	public GradesProfessorActivitiesAdapter(Context context,
			List<ActivitiesVO> activities) {
		super(context, R.layout.grades_professor_activities_list_cell_item_normal_p_stype1, activities);
	}

	private static class ViewHolder {
		TextView activityName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		int type  = getItemViewType(position);
		if (view == null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());
			ViewHolder holder = new ViewHolder();
            // Section headers get no click or long-click handling, so they act only as labels.
            if (type == 0) {
				view = inflater.inflate(
						R.layout.grades_professor_activities_list_cell_section_normal_p_stype1,
						parent, false);
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setLongClickable(false);
				holder.activityName= (TextView) view.findViewById(R.id.grades_activity_name);
			} else {
				view = inflater.inflate(
						R.layout.grades_professor_activities_list_cell_item_normal_p_stype1,
						parent, false);
				holder.activityName=(TextView)view.findViewById(R.id.grades_activity_name);
			}

			view.setTag(holder);
			
		}	
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		ActivitiesVO activityVO = getItem(position);
		
		if(type==0){
			viewHolder.activityName.setText(activityVO.getActivityName());
		
		}else{
			viewHolder.activityName.setText(activityVO.getActivityName());
		}
		
    	return view;
	}

	

	@Override
	public int getItemViewType(int position) {
		// Only the exact cell id "section" gives a header (type 0); any other value is an item
		// (type 1).
		if(getItem(position).getCellId().equals("section")){
			
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public ActivitiesVO getItem(int position) {
	
		return super.getItem(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1.
		return 2;
	}
}
