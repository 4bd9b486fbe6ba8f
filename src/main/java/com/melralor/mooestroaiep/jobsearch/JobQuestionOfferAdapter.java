/*
 * Renders a list of JobVO offers, one row each, showing title, date, company name and offer
 * description. getView recycles rows through a ViewHolder kept in the view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.jobsearch.model.JobVO;

import java.util.List;

public class JobQuestionOfferAdapter extends ArrayAdapter<JobVO>  {

	/**
	 * Caches a row's four TextViews so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
	    TextView title;
	    TextView day;
	    TextView company;
	    TextView offer;
	    
		
	}
	
	/**
	 * The layout given to super is the same one getView inflates itself.
	 */
	public JobQuestionOfferAdapter(Context context, List<JobVO> objects) {
		super(context, R.layout.job_result_list_cell_item_normal_p_style1, objects);
			}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        
        if(convertView==null){
			
			h=new ViewHolder();
			
        	LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.job_result_list_cell_item_normal_p_style1, parent, false);
            h.title = (TextView)convertView.findViewById(R.id.title);
            h.day = (TextView)convertView.findViewById(R.id.time);
            h.company = (TextView)convertView.findViewById(R.id.companyName);
            h.offer = (TextView)convertView.findViewById(R.id.companyOffer);
    
            convertView.setTag(h);
        }else {
	    	// A recycled row must have come from this adapter, since only those rows carry a
	    	// ViewHolder tag for this cast.
	    	h = (ViewHolder)convertView.getTag();
	    }

		// Every recycled row gets all four fields set again, so no text from its previous item
		// remains.
		final JobVO wrapper=getItem(position);
		
		
		
		h.title.setText(wrapper.getTitle());
		h.day.setText(wrapper.getDate());
		h.company.setText(wrapper.getCompanyName());
		h.offer.setText(wrapper.getOfferDesc());
	
    		
		    
    		
		
		return convertView;
		}
}
