/*
 * Another adapter for academic calendar items that uses one row layout for both month headers and
 * day rows. It chooses what to show by toggling visibility, colours, padding and height on that
 * layout. Both kinds of row inflate the same resource, so a recycled view may have last shown
 * either kind. For that reason each branch sets its visibility, background and padding explicitly.
 */
package com.melralor.mooestroaiep.academiccalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.academiccalendar.model.AcademicCalendarVO;
import com.melralor.mooestroaiep.course.CourseConstants;

import java.util.List;

public class AcademicCalendarAdapter extends ArrayAdapter<AcademicCalendarVO> {

    public AcademicCalendarAdapter(Context ctx, List<AcademicCalendarVO> items) {
        // The superclass layout is not used for rows, because getView inflates its own.
        super(ctx, R.layout.academic_calendar_list_cell_section_normal_p_style1, items);
    }


    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        // The view type is the item's level.
        int type = getItemViewType(pos);

        if (v == null) {
            // Both branches inflate the same layout, so this choice does not affect which resource
            // is used.
            if (type == CourseConstants.TOTAL_GROUPED - 2) {

                v = LayoutInflater.from(getContext()).inflate(R.layout.academic_calendar_list_cell_subject_normal_p_style1,
                        parent, false);
            } else {

                v = LayoutInflater.from(getContext()).inflate(R.layout.academic_calendar_list_cell_subject_normal_p_style1,
                        parent, false);
            }

        }

        AcademicCalendarVO item = getItem(pos);

        // Header rows are those whose level equals CourseConstants.TOTAL_GROUPED - 2; every other
        // level is bound as a day row.
        if (type == CourseConstants.TOTAL_GROUPED - 2) {
            LinearLayout day_desc_linear = (LinearLayout) v.findViewById(R.id.lineardaydesc);
            TextView month = (TextView) v.findViewById(R.id.academic_calendar_month);
            LinearLayout continer_linear = (LinearLayout) v.findViewById(R.id.continer1);
            LinearLayout top_linear = (LinearLayout) v.findViewById(R.id.top_linear);

            top_linear.setBackgroundColor(Color.parseColor("#4392DC"));
            top_linear.setPadding(20, 0, 0, 0);
            ViewGroup.LayoutParams params = continer_linear.getLayoutParams();
            // The header container gets a fixed height in pixels: 60 dp at density 2.0 gives 60 *
            // 2.0 + 0.5 = 120.5, which truncates to 120 px.
            params.height = dpConverter(60);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            continer_linear.setLayoutParams(params);
            month.setVisibility(View.VISIBLE);
            // Hides the day and description block, so only the month label shows in the header
            // row.
            day_desc_linear.setVisibility(View.GONE);
            month.setText(item.getGroupedName());
            month.setTextColor(Color.parseColor("#ffffff"));


        } else {
            LinearLayout day_desc_linear = (LinearLayout) v.findViewById(R.id.lineardaydesc);
            LinearLayout top_linear = (LinearLayout) v.findViewById(R.id.top_linear);
            TextView day = (TextView) v.findViewById(R.id.academic_calendar_day);
            TextView desc = (TextView) v.findViewById(R.id.academic_calendar_desc);
            LinearLayout continer_linear = (LinearLayout) v.findViewById(R.id.continer1);

            day.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            day_desc_linear.setVisibility(View.VISIBLE);
            day.setText(item.getDayName());
            desc.setText(item.getDesc());
            // getColor must be a string that Color.parseColor accepts, or this line throws
            // IllegalArgumentException.
            top_linear.setBackgroundColor(Color.parseColor(item.getColor()));
            // Clears the 20 px left padding that a recycled header row may still carry.
            top_linear.setPadding(0, 0, 0, 0);
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    private int dpConverter(int dp) {
        Resources r = getContext().getResources();
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 1.33, 60 dp gives 79.8 + 0.5 = 80.3, which becomes 80.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }
}
