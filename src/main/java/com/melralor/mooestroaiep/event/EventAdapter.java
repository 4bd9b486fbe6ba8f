/*
 * Binds each EventVO in a list to one row that shows its title, code, start and end dates and
 * start and end times, and shows a notification icon when the event is still unread. getView
 * inflates a row only when no recycled view is passed in. getViewHolder caches that row's
 * TextViews in a ViewHolder stored as the view tag, and later calls read that holder back instead
 * of looking the views up again.
 */
package com.melralor.mooestroaiep.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.event.model.EventVO;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;

import java.util.List;

/**
 * Clase auxiliar para cargar los valores en la vista de lista de eventos
 */
public class EventAdapter extends ArrayAdapter<EventVO> {
    public EventAdapter(Context context, List<EventVO> objects) {
        // The layout id given to super is the same one getView inflates; getView builds every row
        // itself and fills only the TextViews collected by getViewHolder.
        super(context, R.layout.event_list_cell_item_normal_p_style1, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);
            holder = getViewHolder(convertView);
        } else {
            // A recycled row always carries a holder, because every row inflated here passes
            // through getViewHolder, which sets the tag.
            holder = (ViewHolder) convertView.getTag();
        }

        EventVO event = getItem(position);
        holder.title.setText(event.getTitle());
        holder.code.setText(event.getCode());
        holder.dateStart.setText(event.getDateStart());
        holder.dateEnd.setText(event.getDateEnd());
        holder.timeStart.setText(event.getTimeStart());
        holder.timeEnd.setText(event.getTimeEnd());

        // The unread check uses type "evt" and the event's subreference. Both branches set the
        // icon's visibility because a recycled row may still show the icon from the event it held
        // before.
        if (NotificationCoreModel.getInstance().isNotificationUnread("evt", null, event.getSubreference())) {
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Clase auxiliar para almacenar los valores de las vistas
     */
    private static class ViewHolder {

        TextView title;
        TextView code;
        TextView dateStart;
        TextView dateEnd;
        TextView timeStart;
        TextView timeEnd;

    }

    /**
     * Metodo para optener los valores de la vista holder
     */
    private ViewHolder getViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.event_title);
        holder.code = (TextView) v.findViewById(R.id.event_code);
        holder.dateStart = (TextView) v.findViewById(R.id.event_date_start);
        holder.dateEnd = (TextView) v.findViewById(R.id.event_date_end);
        holder.timeStart = (TextView) v.findViewById(R.id.event_time_start);
        holder.timeEnd = (TextView) v.findViewById(R.id.event_time_end);
        // Without this tag, the recycled-row branch of getView would read a null holder and fail
        // when it sets the texts.
        v.setTag(holder);
        return holder;
    }


}
