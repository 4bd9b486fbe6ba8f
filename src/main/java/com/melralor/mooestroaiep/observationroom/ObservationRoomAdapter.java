/*
 * Binds ObservationRoomVO entries to rows of observation_list_cell_normal_p_style1, showing
 * category, date, hour and room. getView inflates a row only when the list offers no recycled
 * view. It caches the row's four TextViews in a ViewHolder stored as the view's tag, so reused
 * rows skip findViewById.
 */
package com.melralor.mooestroaiep.observationroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomVO;

import java.util.List;

/**
 * Adapter to observation room entries.
 *
 */
public class ObservationRoomAdapter extends ArrayAdapter<ObservationRoomVO> {

    public ObservationRoomAdapter(Context context,  List<ObservationRoomVO> items) {
        super(context, R.layout.observation_list_cell_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        ViewHolder holder;

        // With no recycled row, the layout is inflated with attachToRoot false because the
        // ListView adds the row itself, and the four fields are looked up once.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.observation_list_cell_normal_p_style1, parent, false);

            holder.mCategory = (TextView) convertView.findViewById(R.id.observation_category);
            holder.mDate = (TextView) convertView.findViewById(R.id.observation_date);
            holder.mHour= (TextView) convertView.findViewById(R.id.observation_hour);
            holder.mRoom= (TextView) convertView.findViewById(R.id.observation_room);

            convertView.setTag(holder);

        } else {
            // Get view holder for re-use
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        ObservationRoomVO item = getItem(position);

        // Every field is rewritten on each call, because a recycled row still shows the texts of
        // the item it held before.
        holder.mCategory.setText(item.getCategory());
        holder.mDate.setText(item.getDate());
        holder.mHour.setText(item.getHour());
        holder.mRoom.setText(item.getRoom());

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public ObservationRoomVO getItem(int position){
        // Only delegates to ArrayAdapter; the element type is already ObservationRoomVO.
        return super.getItem(position);
    }
    // View lookup cache
    private static class ViewHolder {
        /**
         * Filled once per inflated row and reached through the row's tag after that.
         */
        TextView mDate;
        TextView mCategory;
        TextView mRoom;
        TextView mHour;


    }
}
