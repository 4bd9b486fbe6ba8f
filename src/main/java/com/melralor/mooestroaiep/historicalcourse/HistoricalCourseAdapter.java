/*
 * Binds HistoricalCourseVO items to rows in a list with two row layouts. getItemViewType picks
 * type 0 when an item's cellId is "major" and type 1 otherwise. getView inflates the matching
 * layout, caches its TextViews in a ViewHolder stored as the view's tag, and fills them from the
 * item. Because getViewTypeCount reports two types, recycled views always come back with the
 * layout of their own type.
 */
package com.melralor.mooestroaiep.historicalcourse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseVO;

import java.util.List;

public class HistoricalCourseAdapter extends ArrayAdapter<HistoricalCourseVO> {

	/**
	 * A type 0 holder fills only carrerDescription; a type 1 holder fills the course fields.
	 */
	private static class ViewHolder {

		TextView carrerDescription;
		TextView anioSemesterProgram;
		TextView courseName;
		TextView courseCode;
		TextView semester;
		TextView grade;
		TextView status;
        TextView statusCode;
		TextView option;

	}

	public HistoricalCourseAdapter(Context context, List<HistoricalCourseVO> objects) {
		super(context, R.layout.historical_list_cell_item_normal_p_style1, objects);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Type is computed before inflation so both the layout and the binding branch use the same
		// choice.
		int type = getItemViewType(position);
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			holder = new ViewHolder();
			if (type == 0) {
				view = inflater.inflate(R.layout.historical_list_cell_career_normal_p_style1, parent, false);
				// Clearing the listeners and long-click flag on the row itself keeps the row view
				// from consuming clicks or long presses.
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setLongClickable(false);
				holder.carrerDescription = (TextView) view.findViewById(R.id.historical_list_cell_career_textview);
			} else if (type == 1) {
				view = inflater.inflate(R.layout.historical_list_cell_item_normal_p_style1, parent, false);
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setLongClickable(false);
				holder.courseName = (TextView) view.findViewById(R.id.historical_list_subject_name_textview);
				holder.courseCode = (TextView) view.findViewById(R.id.historical_list_subject_id_textview);
				holder.semester = (TextView) view.findViewById(R.id.historical_list_semester_textview);
				holder.grade = (TextView) view.findViewById(R.id.historical_list_grade_textview);
				holder.status = (TextView) view.findViewById(R.id.historical_list_status_textview);
				holder.option = (TextView) view.findViewById(R.id.historical_list_option_textview);
				holder.anioSemesterProgram = (TextView) view.findViewById(R.id.historical_list_semesterYear_textview);

			}
			view.setTag(holder);
		} else {
			// The recycled view has the same type as this position, so its tag holds a holder with
			// the needed fields set.
			holder = (ViewHolder) view.getTag();
		}
		HistoricalCourseVO model = getItem(position);
		if (type == 0) {
			holder.carrerDescription.setText(model.getCarrerDescription());
		} else if (type == 1) {
			holder.courseName.setText(model.getCourseName());
			holder.courseCode.setText(model.getCourseCode());
			holder.semester.setText(model.getSemester());
			holder.grade.setText(model.getGrade());
			holder.status.setText(model.getStatus());
			holder.option.setText(model.getOption());
			holder.anioSemesterProgram.setText(model.getAnioSemesterProgram());

            // getStatusCode must be non-null here. Status and grade turn red for "2", green for
            // "1", and black for any other code, which also resets colors left on a recycled row.
            if(model.getStatusCode().equals("2"))
            {
                holder.status.setTextColor(Color.parseColor("#f62924"));
                holder.grade.setTextColor(Color.parseColor("#f62924"));
            }else if (model.getStatusCode().equals("1"))
            {
                holder.status.setTextColor(Color.parseColor("#329115"));
                holder.grade.setTextColor(Color.parseColor("#329115"));
            }else
            {
                holder.status.setTextColor(Color.parseColor("#000000"));
                holder.grade.setTextColor(Color.parseColor("#000000"));
            }

		}
		return view;
	}

	/**
	 * Return item type 0 for carrer list, and type 1 for history
	 */
	@Override
	public int getItemViewType(int position) {
		// Example: an item whose cellId is "major" returns 0 and shows the career header layout;
		// any other cellId returns 1. getCellId must be non-null.
		if (this.getItem(position).getCellId().equals("major")) {
			return 0;
		}
		return 1;
	}

	@Override
	public HistoricalCourseVO getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType can return, 0 and 1.
		return 2;
	}

}
