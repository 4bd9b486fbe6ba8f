/*
 * Binds session-detail records, one per student, to rows with a photo, the student's name and an
 * attended icon. Photos load through Picasso using the context kept from the constructor. A
 * bundled drawable is shown while loading, on error, and when the record has no image URL. Each
 * bind sets the attended icon and a matching "ON" or "OFF" view tag together, so the icon view's
 * tag mirrors what it shows.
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
import com.melralor.mooestroaiep.attendance.model.Attendance_Professor_Session_DetailVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AttendanceProfessorSessionDetailAdapter extends ArrayAdapter<Attendance_Professor_Session_DetailVO> {

    /**
     * Kept for the Picasso.with calls in getView; it is the same context passed to the superclass.
     */
    private Context context;

    private static class ViewHolder {

        ImageView
                image,
                toggleButton;

        TextView
                name;
    }

    public AttendanceProfessorSessionDetailAdapter(Context context, List<Attendance_Professor_Session_DetailVO> users) {
        super(context, R.layout.attendance_professor_session_detail_list_item_cell_normal_style1, users);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Attendance_Professor_Session_DetailVO s = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AttendanceProfessorSessionDetailAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new AttendanceProfessorSessionDetailAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.attendance_professor_session_detail_list_item_cell_normal_style1, parent, false);

            viewHolder.image = (ImageView) convertView.findViewById(R.id.attenprofsessiondetailstudentimage);
            viewHolder.name = (TextView) convertView.findViewById(R.id.attenprofsessiondetailstudentname);
            viewHolder.toggleButton = (ImageView) convertView.findViewById(R.id.attenprofsessiondetailstudentattended);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendanceProfessorSessionDetailAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(s.getStudentName());

        // An empty image string loads the bundled drawable instead of a URL. Picasso replaces any
        // request still pending on a recycled ImageView, so an earlier student's photo does not
        // arrive late in this row.
        if(s.getStudentImage().equals("")) {
            Picasso.with(context)
                    .load(R.drawable.course_detail_professor2)
                    .error(R.drawable.course_detail_professor2)
                    .placeholder(R.drawable.course_detail_professor2)
                    .into(viewHolder.image);
        }
        else
        {
            // Non-empty values are loaded as a URL or path. error covers one that fails to load,
            // and placeholder covers the time until it arrives.
            Picasso.with(context)
                    .load(s.getStudentImage())
                    .error(R.drawable.course_detail_professor2)
                    .placeholder(R.drawable.course_detail_professor2)
                    .into(viewHolder.image);
        }

        // Only the exact string "true" counts as attended. Icon and tag are set as a pair in both
        // branches, so a recycled row never keeps the previous student's state, and the tag is
        // "ON" exactly when the attended icon is shown.
        if(s.getStudentAttended().equals("true")) {
            viewHolder.toggleButton.setImageResource(R.drawable.attendance_attendance_icon);
            viewHolder.toggleButton.setTag("ON");
        } else {
            viewHolder.toggleButton.setImageResource(R.drawable.attendance_unattendance_icon);
            viewHolder.toggleButton.setTag("OFF");
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
