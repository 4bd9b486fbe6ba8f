/*
 * Binds a list of JobVO offers to list rows, each inflated from the result cell layout. The five
 * TextViews of a row are found once, kept in a ViewHolder and stored as the row's tag, so recycled
 * rows reuse them without another lookup.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.jobsearch.model.JobVO;

import java.util.List;

public class JobSearchResultAdapter extends ArrayAdapter<JobVO> {
    /**
     * Constructor
     *
     * @param context Context to use to build the adapter
     * @param data    List of job offers
     */
    public JobSearchResultAdapter(Context context, List<JobVO> data) {
        // The layout id given to the superclass is the same one getView inflates, since getView
        // builds every row itself.
        super(context, R.layout.job_result_list_cell_item_normal_p_style1, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no recycled row to reuse, so a new row and holder are
        // created.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.job_result_list_cell_item_normal_p_style1, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.day = (TextView) convertView.findViewById(R.id.time);
            holder.company = (TextView) convertView.findViewById(R.id.companyName);
            holder.offer = (TextView) convertView.findViewById(R.id.companyOffer);
            holder.workingdays = (TextView) convertView.findViewById(R.id.workingdays);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call so a recycled row never keeps text from its previous
        // offer.
        JobVO item = getItem(position);
        holder.title.setText(item.getTitle());
        holder.day.setText(item.getDate());
        holder.company.setText(item.getCompanyName());
        holder.offer.setText(item.getOfferDesc());
        holder.workingdays.setText(item.getWorkingDays());
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the row's views.
     */
    private static class ViewHolder {
        TextView title;
        TextView day;
        TextView company;
        TextView offer;
        TextView workingdays;
    }
}
