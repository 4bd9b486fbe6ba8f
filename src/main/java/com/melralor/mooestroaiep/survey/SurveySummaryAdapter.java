/*
 * Array adapter for the survey summary. Each row shows a question's display text and its answer,
 * or a "not answered" text. It also shows a mandatory marker and, for satisfaction questions, the
 * face image matching the chosen option. Description rows show only the question text. Recycled
 * rows are reset on each call, so no visibility or image from an earlier question is carried over.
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
import com.melralor.mooestroaiep.survey.model.SurveyOptionVO;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionVO;

import java.util.List;

public class SurveySummaryAdapter extends ArrayAdapter<SurveyQuestionVO> {
	
	private static class ViewHolder {
		
		TextView question;
		TextView answer;
		ImageView mandatory;
		TextView answered;
		ImageView satisfaction;
		
	}
	
	/**
	 * Kept to load the "not answered" string resource.
	 */
	private Context context;
	
	public SurveySummaryAdapter(Context context, List<SurveyQuestionVO> questions) {
		super(context, R.layout.survey_short_list_item_cell_normal_p_style2, questions);
		this.context = context;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
		SurveyQuestionVO question = getItem(position);
		ViewHolder viewHolder;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_short_list_item_cell_normal_p_style2, parent, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.question = (TextView) convertView.findViewById(R.id.survey_short_item_question);
			viewHolder.answer = (TextView) convertView.findViewById(R.id.survey_short_item_answer);
			viewHolder.mandatory = (ImageView) convertView.findViewById(R.id.survey_short_mandatory);
			viewHolder.answered = (TextView) convertView.findViewById(R.id.survey_short_answered);
			viewHolder.satisfaction = (ImageView) convertView.findViewById(R.id.survey_image_satisfaction);
			
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		
		// Populate the data into the template view using the data object
		viewHolder.question.setText(question.getQuestionStatementDisplay());
		
		// An answer equal to the literal "MelralorNull", or made up only of whitespace, counts as
		// unanswered.
		if ( question.getAnswer().equals("MelralorNull") || 
				question.getAnswer().trim().length() == 0)
			viewHolder.answer.setText(this.context.getString(R.string.survey_not_answered));
		else
			viewHolder.answer.setText(question.getAnswer());
		
		// Hidden by default and shown again only for satisfaction questions.
		viewHolder.satisfaction.setVisibility(View.GONE);
		
		if (question.getQtype().equals("description") ) {
			
			viewHolder.mandatory.setVisibility(View.GONE);
			viewHolder.answered.setVisibility(View.GONE);
			viewHolder.answer.setVisibility(View.GONE);
			
		} else {
			// Set back to visible because a reused row may have been a description row that hid
			// them.
			viewHolder.answered.setVisibility(View.VISIBLE);
			viewHolder.answer.setVisibility(View.VISIBLE);
			
			if (question.getQtype().equals("satisfaction")) {
				
				viewHolder.satisfaction.setVisibility(View.VISIBLE);
				// Cleared first, so a recycled row shows no image if no option matches or the
				// match is past index 2.
				viewHolder.satisfaction.setImageDrawable(null);
				List<SurveyOptionVO> options = question.getOptions();
				
				for ( int j = 0; j < options.size(); j++ ) {
					
					// The image depends on the option's position and not its name. For example, an
					// answer matching the second option, at index 1, shows survey_satisfaction_2.
					// Names are compared ignoring case.
					if ( question.getAnswer().equalsIgnoreCase(options.get(j).getOptionName()) ) {
						
						switch ( j ) {
							case 0:
								viewHolder.satisfaction.setImageResource(R.drawable.survey_satisfaction_1);
								break;
							case 1:
								viewHolder.satisfaction.setImageResource(R.drawable.survey_satisfaction_2);
								break;
							case 2:
								viewHolder.satisfaction.setImageResource(R.drawable.survey_satisfaction_3);
								break;	
						}
						
						// Stops at the first option whose name matches.
						break;
						
					}
					
				}
				
			}

			viewHolder.mandatory.setVisibility(View.GONE);
			
			// Only the exact value "1" marks a question as mandatory.
			if (question.getMandatory().equals("1")) {
				viewHolder.mandatory.setVisibility(View.VISIBLE);
				viewHolder.mandatory.setImageResource(R.drawable.survey_mandatory);
			}

		}
		
        // Return the completed view to render on screen
        return convertView;
        
	}
	
}
