/*
 * Renders each Attendance_Professor_StudentsVO as a list row showing the student's name and
 * percentage. getView reuses recycled row views and keeps their looked-up TextViews in a
 * ViewHolder stored as the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.melralor.mooestroaiep.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_StudentsVO;

import java.util.List;

public class AttendanceProfessorStudentsAdapter extends ArrayAdapter<Attendance_Professor_StudentsVO> {

    private Context context;

    public AttendanceProfessorStudentsAdapter(Context context, List<Attendance_Professor_StudentsVO> items) {
        super(context, R.layout.attendance_professor_students_list_cell_item_normal_p_style1, items);
        this.context = context;
    }

    /**
     * One per inflated row; it stays in the row's tag for as long as the row is recycled.
     */
    private static class ViewHolder {
        TextView name;
        TextView percentage;
        ImageView image;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated with the
        // parent for layout params but not attached, since the ListView attaches rows itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.attendance_professor_students_list_cell_item_normal_p_style1, parent , false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.attenProfStudentsName);
            viewHolder.percentage = (TextView) convertView.findViewById(R.id.attenProfStudentsPercentage);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Attendance_Professor_StudentsVO item = getItem(position);
        viewHolder.name.setText(item.getStudentName());
        // Shown as returned by getPercentage, with no formatting here.
        viewHolder.percentage.setText(item.getPercentage());

        return convertView;
    }

}
