/*
 * Binds professor session records to list rows showing the date, start and end times, attended and
 * course totals, and an icon for the session's edit and draft state. getView uses the same holder
 * pattern as the student attendance adapter. It inflates the row and caches its child views on
 * first use, then reuses them from the row tag afterwards.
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
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_SessionVO;

import java.util.List;

public class AttendanceProfessorSessionAdapter extends ArrayAdapter<Attendance_Professor_SessionVO> {

    /**
     * Caches all six child views of a row. A recycled row's tag must hold this holder type, since
     * getView casts it back.
     */
    private static class ViewHolder {
        TextView
                date,
                start,
                end,
                attended,
                totalCourse;

        ImageView
                icon;
    }

    public AttendanceProfessorSessionAdapter(Context context, List<Attendance_Professor_SessionVO> items) {
        super(context, R.layout.attendance_professor_session_list_cell_item_normal_p_stype1, items);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Attendance_Professor_SessionVO s = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AttendanceProfessorSessionAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new AttendanceProfessorSessionAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.attendance_professor_session_list_cell_item_normal_p_stype1, parent, false);
            viewHolder.date = (TextView) convertView.findViewById(R.id.attenProfessorSessionListDate);
            viewHolder.start = (TextView) convertView.findViewById(R.id.attenProfessorSessionListStartTime);
            viewHolder.end = (TextView) convertView.findViewById(R.id.attenProfessorSessionListEndTime);
            viewHolder.attended = (TextView) convertView.findViewById(R.id.attenProfessorSessionListAttended);
            viewHolder.totalCourse = (TextView) convertView.findViewById(R.id.attenProfessorSessionListTotalCourse);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.attenProfessorSessionListIV);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendanceProfessorSessionAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.date.setText(s.getDate());

        viewHolder.start.setText(s.getStartTime());
        viewHolder.end.setText(s.getEndTime());
        viewHolder.attended.setText(s.getAttended());
        viewHolder.totalCourse.setText(s.getTotalCourse());

        // The icon comes from two flags. editable is checked as the exact string "true", and draft
        // is a boolean that swaps in the draft variant of whichever icon was chosen. For example,
        // editable "true" with draft true ends on list_edit_draft, while editable "false" with
        // draft false ends on list_not_edit. Every row sets an icon, so recycled rows never keep a
        // stale one.
        if(s.getEditable().equals("true"))
        {
            viewHolder.icon.setImageResource(R.drawable.list_edit);

            // Overrides the image set just above; the first setImageResource is replaced, not
            // layered.
            if(s.getDraft())
                viewHolder.icon.setImageResource(R.drawable.list_edit_draft);
        }
        else
        {
            viewHolder.icon.setImageResource(R.drawable.list_not_edit);

            if(s.getDraft())
                viewHolder.icon.setImageResource(R.drawable.list_not_edit_draft);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
