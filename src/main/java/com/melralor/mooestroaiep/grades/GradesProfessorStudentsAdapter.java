/*
 * Turns a list of StudentsVO into rows that each show a student name and photo. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag, so each row layout is looked up only
 * once.
 */
package com.melralor.mooestroaiep.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.grades.model.StudentsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GradesProfessorStudentsAdapter extends ArrayAdapter<StudentsVO> {

	/**
	 * Kept for the image loads; inflation uses getContext() from the superclass.
	 */
	private Context context;
	
	private static class ViewHolder {
		TextView studentName;
		ImageView image;
	}
	
	public GradesProfessorStudentsAdapter(Context context, List<StudentsVO> items) {
		super(context, R.layout.grades_professor_students_list_cell_item_normal_p_style1, items);
		this.context = context;
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is inflated and its holder stored in the tag; a recycled row already carries
        // its holder.
        if (convertView == null) {
             LayoutInflater inflater = LayoutInflater.from(getContext());
             convertView = inflater.inflate(R.layout.grades_professor_students_list_cell_item_normal_p_style1, parent, false);
             
             holder = new ViewHolder();
        	 holder.image = (ImageView) convertView.findViewById(R.id.grades_students_image_imageview);
			 holder.studentName = (TextView) convertView.findViewById(R.id.grades_students_name_list_textview);
			 
			 convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        // Get the data item for this position
        StudentsVO data = getItem(position);
        
        // Every bound field is rewritten here because a recycled row still shows the previous
        // item's data.
        holder.studentName.setText(data.getStudentName());
        
        // An empty URL loads the bundled user image; otherwise the URL is loaded, with that image
        // as placeholder and error fallback.
        if (data.getUrl().equals("")) {
			//load default image
        	Picasso.with(context).load(R.drawable.user_image).error(R.drawable.user_image)
					.placeholder(R.drawable.user_image).into(holder.image);
		} else {
			//load image via web
			Picasso.with(context).load(data.getUrl()).error(R.drawable.user_image)
					.placeholder(R.drawable.user_image).into(holder.image);
		}
        
        return convertView;
    }
}
