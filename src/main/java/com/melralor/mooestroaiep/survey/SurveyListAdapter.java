/*
 * Renders SurveyVO rows with the view-holder pattern. A row layout is inflated only when the list
 * offers no recycled view, and its child views are cached in the view's tag, so each call just
 * fills the name, validity date and status icon.
 */
package com.melralor.mooestroaiep.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.survey.model.SurveyVO;

import java.util.List;

public class SurveyListAdapter extends ArrayAdapter<SurveyVO>{

	public SurveyListAdapter(Context context, List<SurveyVO> list) {
		super(context, R.layout.survey_list_cell_item_normal_p_style1, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row already carries its holder in the tag from when it was inflated.
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_list_cell_item_normal_p_style1, parent, false);
			holder = new ViewHolder();
			holder.userStatus = (ImageView)convertView.findViewById(R.id.survey_list_status_icon);
			holder.surveyName = (TextView)convertView.findViewById(R.id.survey_list_title);
			holder.validatyDate = (TextView)convertView.findViewById(R.id.survey_list_validity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		SurveyVO survey = getItem(position);
		holder.surveyName.setText(survey.getSurveyName());
		holder.validatyDate.setText(survey.getValidatyDate());
		// Calling equals on the literal means a null status falls through to the standby icon.
		// "answered" and "answering" match SurveyConstants' values, and everything else, including
		// "not answered", shows standby.
		if ("answered".equals(survey.getUserStatus())) {
			holder.userStatus.setImageResource(R.drawable.surveys_finished_icon);
		} else if ("answering".equals(survey.getUserStatus())){
			holder.userStatus.setImageResource(R.drawable.survey_oncourse_icon);
		} else {
			holder.userStatus.setImageResource(R.drawable.survey_stanby_icon);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView userStatus;
		TextView surveyName;
		TextView validatyDate;
	}

}
