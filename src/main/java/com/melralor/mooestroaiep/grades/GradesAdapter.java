/*
 * Adapter that feeds GradesVO items to a list with two row kinds: section headers, for items whose
 * cellId is "section", and grade rows showing a name, a colored grade and an unread notification
 * icon. getItemViewType decides the kind. getView inflates the matching layout once, caches its
 * text views in a ViewHolder stored as the row's tag, and binds the item's values on every call.
 */
package com.melralor.mooestroaiep.grades;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.grades.model.GradesVO;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;

import java.util.List;

public class GradesAdapter extends ArrayAdapter<GradesVO> {

    public GradesAdapter(Context context, List<GradesVO> list) {
        super(context, R.layout.grades_list_cell_item_normal_p_style1, list);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item needs a non-null cellId, since equals is called on it; any value other than
        // "section" yields a grade row.
        if (getItem(position).getCellId().equals("section")) {
            return 0;
        }
        return 1;
    }

    @Override
    public GradesVO getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns. That way the list hands getView only
        // recycled rows inflated for the same type, whose tag holds the fields that type binds.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        GradesVO gradesVO = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        final int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.grades_list_cell_section_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    viewHolder.gradeName = (TextView) convertView.findViewById(R.id.grades_section_name);

                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.grades_list_cell_item_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    viewHolder.gradeName = (TextView) convertView.findViewById(R.id.grades_name);
                    viewHolder.grade = (TextView) convertView.findViewById(R.id.grades_grade);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Black is used when gradeColor is the empty string. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException unless the value is in a form
        // such as "#RRGGBB".
        int deafultColor = Color.parseColor("#000000");
        switch (type) {
            case 0:
                viewHolder.gradeName.setText(gradesVO.getGradeName());
                break;
            case 1:
                viewHolder.gradeName.setText(gradesVO.getGradeName());
                viewHolder.grade.setText(gradesVO.getGrade());

                if (gradesVO.getGradeColor().equals(""))
                    viewHolder.grade.setTextColor(deafultColor);
                else
                    viewHolder.grade.setTextColor(Color.parseColor(gradesVO.getGradeColor()));

                // Looks up unread state for the "grd" type and this item's course id, passing null
                // as the third argument.
                boolean showNotification = NotificationCoreModel
                        .getInstance()
                        .isNotificationUnread("grd", gradesVO.getCourseId(), null);

                if (showNotification) {
                    convertView.findViewById(R.id.grades_notif_image).setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    private static class ViewHolder {

        /**
         * grade stays null in section holders, which only ever bind gradeName.
         */
        TextView gradeName, grade;
    }
}
