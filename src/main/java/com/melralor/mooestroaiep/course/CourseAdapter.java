package com.melralor.mooestroaiep.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.model.CourseVO;

import java.util.List;

/**
 * Rows of the course list: a header for each group (level 0, the value of
 * CourseConstants.METHOD_TO_GROUP) and the courses (level TOTAL_GROUPED - 1) with name and code.
 * The list given is the one the list fragment reads on a tap, so it is handed to super as it is.
 * The style of the cards is set by the list fragment on the action bar; the rows look the same.
 */
public class CourseAdapter extends ArrayAdapter<CourseVO> {

    public CourseAdapter(Context context, List<CourseVO> courses, String items_style) {
        super(context, R.layout.course_list_cell_item_normal_p_style1, courses);
    }

	@Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            if (type == CourseConstants.TOTAL_GROUPED - 1) {
                v = inflater.inflate(R.layout.course_list_cell_item_normal_p_style1, parent, false);
                holder.name = v.findViewById(R.id.course_list_name);
                holder.code = v.findViewById(R.id.course_list_code);
            } else {
                v = inflater.inflate(R.layout.course_list_cell_section_normal_p_style1, parent, false);
                // a header is not a course: it takes no taps
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                holder.name = v.findViewById(R.id.course_list_section);
            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        CourseVO course = getItem(position);
        if (type == CourseConstants.TOTAL_GROUPED - 1) {
            holder.name.setText(course.getCourseName());
            holder.code.setText(course.getCourseCodeDisplay());
        } else {
            holder.name.setText(course.getActivePeriodId());
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == CourseConstants.TOTAL_GROUPED - 1;
    }

    @Override
    public int getViewTypeCount() {
    	return CourseConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    private static class ViewHolder {
        TextView name;
        TextView code;
    }
}
