/*
 * Array adapter for satisfaction answers, where each option is drawn as an image plus a check
 * icon. The image comes from the option's file name, looked up at run time as a drawable in the
 * app package. The enable flag given at construction turns clicks on or off for all rows at once.
 */
package com.melralor.mooestroaiep.survey;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.survey.model.SurveyOptionVO;

import java.util.List;

public class SurveyQuestionSatisfactionAdapter extends ArrayAdapter<SurveyOptionVO> {
	
	private static class ViewHolder {
		
		ImageView option;
		ImageView check;
		
	}
	
	private boolean enable;

	public SurveyQuestionSatisfactionAdapter(Context context, List<SurveyOptionVO> options, boolean enable) {
		super(context, R.layout.survey_option_list_item_cell_normal_p_style2, options);
		this.enable = enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
		SurveyOptionVO option = getItem(position);
		ViewHolder viewHolder;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_option_list_item_cell_normal_p_style2, parent, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.option = (ImageView) convertView.findViewById(R.id.survey_question_option);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.survey_question_check);
			
			convertView.setTag(viewHolder);
			
		} else {			
			viewHolder = (ViewHolder) convertView.getTag();			
		}

		// The extension is cut at the last dot, so "smile.png" becomes "smile". A name with no dot
		// gives -1 here, and substring(0, -1) throws StringIndexOutOfBoundsException.
		int idx = option.getOptionImg().lastIndexOf(".");
		String imgName = option.getOptionImg().substring(0, idx);

		Context ctx = getContext();
		Resources res = ctx.getResources();
		
		// getIdentifier looks the name up at run time and returns 0 when no drawable has that
		// name.
		int resId = res.getIdentifier(imgName, "drawable", ctx.getPackageName());
		viewHolder.option.setImageResource(resId);
		// Reset before the check so a recycled row does not keep an earlier option's checked icon.
		viewHolder.check.setImageResource(R.drawable.survey_uncheck_icon);
		
		if ( option.isOptionSelected() ) {
			viewHolder.check.setImageResource(R.drawable.survey_check_icon);
		}

        // Return the completed view to render on screen
        return convertView;
        
	}

	@Override
	public boolean isEnabled(int position) {
		return enable;
	}
	
	/**
	 * Returns the on-screen child when the position lies between the first and last visible rows,
	 * using position minus the first visible position as the child index. Otherwise the view comes
	 * from the adapter's getView, given the list child at index pos as the view to reuse.
	 */
	public View getViewByPosition(int pos, ListView lv) {
	    final int firstListItemPosition = lv.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + lv.getChildCount() - 1;

	    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	        return lv.getAdapter().getView(pos, lv.getChildAt(pos), lv);
	    } else {
	        final int childIndex = pos - firstListItemPosition;
	        return lv.getChildAt(childIndex);
	    }
	    
	}

	@Override
	public SurveyOptionVO getItem(int position) {		
		return super.getItem(position);
	}

}
