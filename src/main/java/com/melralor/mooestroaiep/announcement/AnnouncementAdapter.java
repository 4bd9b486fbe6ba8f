/*
 * Turns a list of announcements into list rows showing title, code and date, plus a marker shown
 * only while the announcement is unread. The list recycles rows, so each row view keeps its text
 * views in a holder stored as its tag.
 */
package com.melralor.mooestroaiep.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.announcement.model.AnnouncementVO;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;

import java.util.List;

public class AnnouncementAdapter extends ArrayAdapter<AnnouncementVO>
{
	/**
	 * Caches the row's text views so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder
	{
		TextView	title;
		TextView	code;
		TextView	date;
	}

	public AnnouncementAdapter(Context context, List<AnnouncementVO> announcements)
	{
		super(context, R.layout.ann_list_cell_item_normal_p_style1, announcements);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.ann_list_cell_item_normal_p_style1, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.ann_title_list_text_view);
			viewHolder.date = (TextView) convertView.findViewById(R.id.ann_date_list_text_view);
			viewHolder.code = (TextView) convertView.findViewById(R.id.ann_code_list_text_view);

			convertView.setTag(viewHolder);
		}
		else
		{
			// Recycled row: its holder was stored as the tag when the row was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AnnouncementVO announcement = getItem(position);

		viewHolder.title.setText(announcement.getTitle());
		viewHolder.code.setText(announcement.getCode());

		viewHolder.date.setText(announcement.getDate());

		// The marker is set both ways every time, because a recycled row may still show the
		// previous item's state.
		if (NotificationCoreModel.getInstance().isNotificationUnread("ann", null, announcement.getId()))
			convertView.findViewById(R.id.ann_notif_image).setVisibility(View.VISIBLE);
		else
			convertView.findViewById(R.id.ann_notif_image).setVisibility(View.GONE);

		return convertView;
	}
}
