package com.melralor.mooestroaiep.offercourse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;

import java.util.List;

/**
 * This class is responsible to fill the OfferCourse list. It is used by the OfferCourseListFragment
 */
public class OfferCourseAdapter extends ArrayAdapter<OfferCourseVO> {

    /**
     * This class is responsible to hold the views that will appear in the list
     * Views like TextBox, Button, etc.
     */
    private static class ViewHolder {
        TextView title;
        TextView school;
        TextView code, offerCoursePresentation, duration;
    }

    /**
     * the constructor that will be used to initialized the list
     * @param context the context
     * @param data the data to be associated to the list
     */
    public OfferCourseAdapter(Context context, List<OfferCourseVO> data) {
        super(context, R.layout.offer_course_list_cell_item_normal_p_style1, data);
    }

    /**
     * This method is responsible to populate and fill the list with data information
     * @param position the position of the item in the list
     * @param convertView the view that will be showed
     * @param parent the component that will associate the two things(data, position)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.offer_course_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.event_title);
            holder.offerCoursePresentation = (TextView) convertView.findViewById(R.id.offer_course_presentation);
            holder.school = (TextView) convertView.findViewById(R.id.school);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OfferCourseVO offerCourseVO = getItem(position);

        holder.title.setText(offerCourseVO.getTitle());
        holder.school.setText(offerCourseVO.getSchool());
        holder.offerCoursePresentation.setText(offerCourseVO.getPresentation());
        holder.duration.setText(offerCourseVO.getDuration());
        return convertView;
    }
}
