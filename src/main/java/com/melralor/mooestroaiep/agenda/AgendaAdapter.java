/*
 * Binds agenda items to list rows. Each row shows a title, a place and a date split into day,
 * month and year. Rows are reused through the view-holder pattern: a new row is inflated once and
 * its views are looked up and stored in its tag, and recycled rows take the holder back from the
 * tag. Highlighted items get a red date block, and all other items use the app's blue.
 */
package com.melralor.mooestroaiep.agenda;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.agenda.model.AgendaVO;

import java.text.SimpleDateFormat;
import java.util.List;

public class AgendaAdapter extends ArrayAdapter<AgendaVO> {

    private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat formatDateDisplay = new SimpleDateFormat("dd/MM/yy");
    private SimpleDateFormat formatTimeDisplay = new SimpleDateFormat("hh:mm a");

    public AgendaAdapter(Context context, List<AgendaVO> objects) {
        super(context, R.layout.agenda_list_cell_item_normal_p_style1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.calender_list_cell_item_normal_p_style1, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.agenda_title);
            holder.place = (TextView) rowView.findViewById(R.id.agenda_description);

            holder.day = (TextView) rowView.findViewById(R.id.day);
            holder.month = (TextView) rowView.findViewById(R.id.month);
            holder.year = (TextView) rowView.findViewById(R.id.year);

            holder.linear_layout_date = (LinearLayout) rowView.findViewById(R.id.linear_layout_date);

            rowView.setOnClickListener(null);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        AgendaVO vo = getItem(position);

        holder.title.setText(vo.getTitle());
        holder.place.setText(vo.getPlace());

        holder.day.setText(vo.getDay());
        holder.month.setText(vo.getMonth());
        holder.year.setText(vo.getYear());

        // Highlighted items use a fixed red color. All others use the `ae_blue` color resource.
        if (vo.isDestacado()) {
            holder.linear_layout_date.setBackgroundColor(Color.parseColor("#E44D39"));
        } else {
            holder.linear_layout_date.setBackgroundColor(getContext().getResources().getColor(R.color.ae_blue));
        }

        return rowView;
    }

    @Override
    public AgendaVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Caches the row's child views so that recycled rows skip `findViewById`.
     */
    private static class ViewHolder {
        TextView title;
        TextView place;
        TextView day;
        TextView month;
        TextView year;

        LinearLayout linear_layout_date;
    }
}
