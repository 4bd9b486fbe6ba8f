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
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		View localView = paramView;
		
		int type  = getItemViewType(paramInt);
		if (localView == null) {

			LayoutInflater localLayoutInflater = LayoutInflater.from(getContext());
			ViewHolder holder = new ViewHolder();
            if (type == 0) {
				localView = localLayoutInflater.inflate(
						R.layout.grades_professor_activities_list_cell_section_normal_p_stype1,
						paramViewGroup, false);
				localView.setOnClickListener(null);
				localView.setOnLongClickListener(null);
				localView.setLongClickable(false);
				holder.activityName= (TextView) localView.findViewById(R.id.grades_activity_name);
			} else {
				localView = localLayoutInflater.inflate(
						R.layout.grades_professor_activities_list_cell_item_normal_p_stype1,
						paramViewGroup, false);
				holder.activityName=(TextView)localView.findViewById(R.id.grades_activity_name);
			}

			localView.setTag(holder);
			
		}	
		ViewHolder localViewHolder = (ViewHolder) localView.getTag();
		ActivitiesVO activityVO = getItem(paramInt);
		
		if(type==0){
			localViewHolder.activityName.setText(activityVO.getActivityName());
		
		}else{
			localViewHolder.activityName.setText(activityVO.getActivityName());
		}
		
    	return localView;
	}

	

	@Override
	public int getItemViewType(int position) {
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
		return 2;
	}
}
