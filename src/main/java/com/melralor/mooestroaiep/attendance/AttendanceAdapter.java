/*
 * Turns a list of attendance records into rows showing date, start time, end time and an attended
 * or not-attended icon. getView reuses a recycled row when it is given one. It looks up the row's
 * child views once and caches them in a holder stored as the row's tag.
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
import com.melralor.mooestroaiep.attendance.model.AttendanceVO;

import java.util.List;

public class AttendanceAdapter extends ArrayAdapter<AttendanceVO> {

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated, not on
     * every bind.
     */
    private static class ViewHolder {
        TextView date;
        TextView start;
        TextView end;
        ImageView status;
    }

    public AttendanceAdapter(Context context, List<AttendanceVO> items) {
        super(context, R.layout.attendance_list_cell_item_normal_p_style1, items);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        AttendanceVO s = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // parent is passed for layout parameters, with false so the list, not the inflater,
            // attaches the row.
            convertView = inflater.inflate(R.layout.attendance_list_cell_item_normal_p_style1, parent, false);
            viewHolder.date = (TextView) convertView.findViewById(R.id.attenDate);
            viewHolder.start = (TextView) convertView.findViewById(R.id.startTime);
            viewHolder.end = (TextView) convertView.findViewById(R.id.endTime);
            viewHolder.status = (ImageView) convertView.findViewById(R.id.attend_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.date.setText(s.getDate());

        viewHolder.start.setText(s.getStart());
        viewHolder.end.setText(s.getEnd());


        // Status is compared as the exact string "true", so "True", "false" or any other text gets
        // the unattended icon. Both branches set an image, so a recycled row never keeps the
        // previous record's icon.
        if(s.getStatus().equals("true")) {
            viewHolder.status.setImageResource(R.drawable.attendance_attendance_icon);
        } else {
            viewHolder.status.setImageResource(R.drawable.attendance_unattendance_icon);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
