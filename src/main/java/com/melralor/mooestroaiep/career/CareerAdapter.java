/*
 * Binds a list of CareerVO to rows of a single layout, showing each career's name and hiding the
 * row's notification image. Rows come from careerVOList, which is the list given to the
 * ArrayAdapter constructor. getCount, getItem and getItemId read that list directly, and the
 * position serves as the id.
 */
package com.melralor.mooestroaiep.career;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.CourseConstants;

import java.util.ArrayList;
import java.util.List;

public class CareerAdapter extends ArrayAdapter<CareerVO> {

	private List<CareerVO> careerVOList;
    private Context context;
    private String items_style;
    private ArrayList<String> resourcesCourseDetail;

    public CareerAdapter(Context context, List<CareerVO> posts, String items_style) {
        super(context, R.layout.career_list_cell_item_normal_p_style1, posts);
        this.context = context;
        careerVOList = posts;
        this.items_style = items_style;
        resourcesCourseDetail = new ArrayList<>();
    }

	@Override
    public View getView(int position, View v, ViewGroup parent) {
    	CareerVO career = null;
    	
    	getItemViewType(position);
        
   		// Reuses the recycled row when ListView passes one. Otherwise it inflates with
   		// attachToRoot false, because ListView attaches the row itself.
   		if (v == null) {
   			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   			v = inflater.inflate(R.layout.career_list_cell_item_normal_p_style1, parent, false);
   		}
   		career = careerVOList.get(position);
   		TextView tt = v.findViewById(R.id.career_list_name);
        tt.setText(career.getCareerName());
        for (int i = 0; i < resourcesCourseDetail.size(); i++) {
        	
        }
   		// The image is hidden on every bind, so a recycled row never shows it.
   		View iv = v.findViewById(R.id.course_notif_image);
   		iv.setVisibility(View.GONE);

   		return v;
    }
    
    @Override
    public int getViewTypeCount() {
    	// ListView sizes its recycling pools from this count, even though every row is inflated
    	// from the same layout.
    	return CourseConstants.TOTAL_GROUPED;
    }
    
    @Override
    public int getCount() {
        return this.careerVOList.size();
    }

    @Override
    public CareerVO getItem(int position) {
        return this.careerVOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    

}
