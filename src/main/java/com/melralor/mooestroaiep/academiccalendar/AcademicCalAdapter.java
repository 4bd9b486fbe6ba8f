/*
 * Shows academic calendar items in a ListView as two kinds of row: month section headers and day
 * rows. Each item's level is used as its view type; level 0 inflates the section layout and any
 * other level inflates the day layout. The views found in a new row are cached in a ViewHolder
 * stored in the row's tag, and that holder is reused when the ListView recycles the row.
 */
package com.melralor.mooestroaiep.academiccalendar;

import android.content.Context;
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

public class AcademicCalAdapter extends ArrayAdapter<AcademicCalendarVO> {

    private Context context;
    private List<AcademicCalendarVO> items;

    /**
     * The layout passed to the superclass is not used for list rows, because getView inflates its
     * own layouts.
     */
    public AcademicCalAdapter(Context context, List<AcademicCalendarVO> items) {
        super(context, R.layout.academic_calendar_list_cell_subject_normal_p_style2, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ListView recycles rows by view type, so a level must be 0 or 1 to stay below
        // getViewTypeCount.
        int type = getItemViewType(position);

        // A row is inflated only when none is recycled. A recycled row always comes from the same
        // view type, so its tagged holder already has the fields this type needs.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = vi.inflate(R.layout.academic_calendar_list_cell_section_normal_p_style1,
                            parent, false);
                    // do not want any TouchListener or LongClickListener or Clickable to functions to Sections
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);

                    // A section holder fills only month; day, desc and linearLayout stay null for
                    // this row.
                    holder.month = convertView.findViewById(R.id.academic_calendar_month);

                    break;
                default:
                    convertView = vi.inflate(R.layout.academic_calendar_list_cell_subject_normal_p_style2,
                            parent, false);

                    holder.day = convertView.findViewById(R.id.academic_calendar_day);
                    holder.desc = convertView.findViewById(R.id.academic_calendar_desc);
                    holder.linearLayout = convertView.findViewById(R.id.continer1);

                    break;
            }
            // Storing the holder in the tag lets later calls skip findViewById on recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AcademicCalendarVO item = getItem(position);
        // The header branch reads holder.month, so this comparison must select the same rows as
        // case 0 above. Otherwise a day holder's null month field would be dereferenced.
        if (type == CourseConstants.TOTAL_GROUPED - 2) {
            holder.month.setText(item.getGroupedName());
        } else {
            holder.day.setText(item.getDayName());
            holder.desc.setText(item.getDesc());
            // getColor must return a string that Color.parseColor accepts, such as "#RRGGBB"; any
            // other value throws IllegalArgumentException.
            holder.linearLayout.setBackgroundColor(Color.parseColor(item.getColor()));
        }
        return convertView;
    }

    @Override
    public AcademicCalendarVO getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types match the two branches in getView: level 0 and any other level.
        return 2;
    }

    private static class ViewHolder {
        TextView month;
        TextView day;
        TextView desc;
        LinearLayout linearLayout;
    }
}
