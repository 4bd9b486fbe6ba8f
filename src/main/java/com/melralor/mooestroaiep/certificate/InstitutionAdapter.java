package com.melralor.mooestroaiep.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.certificate.model.CertificateModel;
import com.melralor.mooestroaiep.certificate.model.InstitutionVO;

import java.util.ArrayList;
import java.util.List;

/**
 * This will hold all the logic to show the list for institutions.
 *
 */
public class InstitutionAdapter extends ArrayAdapter<InstitutionVO> implements Filterable {

    private List<InstitutionVO> institutionList;
    private List<InstitutionVO> filteredList;
    private InstitutionFilter institutionFilter;
    private String key;

    public InstitutionAdapter(Context context, List<InstitutionVO> list, String key) {
        super(context, R.layout.certificate_list_cell_item_normal_p_style1, list);

        this.institutionList = list;
        this.filteredList = list;
        this.key = key;

        getFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int viewType = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            holder = new ViewHolder();
            // Depending on the type of item we use a different xml
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.certificate_list_cell_section_normal_p_style1, parent, false);

                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                holder.name = convertView.findViewById(R.id.certificate_institution_header);
            } else {
                convertView = inflater.inflate(R.layout.certificate_list_cell_item_normal_p_style1, parent, false);
                holder.name = convertView.findViewById(R.id.certificate_title_list_text_view);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InstitutionVO institutionVO = getItem(position);

        if (viewType== CertificateConstants.TOTAL_GROUPED - 1) {
            // As this is the lowest level we can set the name
            holder.name.setText(institutionVO.getName());
        } else {
            // As this is just a sub-group we can set the type
            holder.name.setText(institutionVO.getType());
        }

        return convertView;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Filter getFilter() {
        if (institutionFilter == null) {
            institutionFilter = new InstitutionFilter();
        }

        return institutionFilter;
    }

    /**
     * The get count returns the number of items that will be in the list.
     *
     * @return Number of items that will be inside the list.
     */
    @Override
    public int getCount() {
        // we want to show the filtered institution
        return filteredList.size();
    }

    /**
     * The return value is used to say how many types of option we hve from the getItemViewType
     *
     * @return the number of different options we have from getItemViewType
     */
    @Override
    public int getViewTypeCount() {
        // One view type per grouping level, the lowest level being the institution
        return CertificateConstants.TOTAL_GROUPED;
    }


    /**
     * This method is called for each element from the given institution list. The elements type help to
     * choose the xml that should be used.
     *
     * @param position index of the item we want to show
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public InstitutionVO getItem(int position) {
        // we want to show the filtered institution list
        return filteredList.get(position);
    }

    /**
     * Filter to search by institutions.
     */
    private class InstitutionFilter extends Filter {

        /**
         * This will be done on a new Thread, this way we don't slow the experience for the user.
         *
         * @param constraint Text containing the title that the user want search for
         * @return object containing the filtered list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0) {

                List<InstitutionVO> filterList = new ArrayList<>();

                // Here we will filter the data
                for (InstitutionVO institution : institutionList) {
                    // We will only filter the lowest level
                    if (institution.getLevel() == CertificateConstants.TOTAL_GROUPED - 1 &&
                            institution.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(institution);
                    }
                }

                filterResults.count = filterList.size();
                // As we will get a new grouping we need to get the new list with the group included
                filterResults.values = CertificateModel.getInstance()
                        .getInstitutionGroupedList(key, filterList);

            } else {
                filterResults.count = institutionList.size();
                filterResults.values = institutionList;
            }

            return filterResults;
        }

        /**
         * Will be called once the filtering is done.
         *
         * @param constraint Text containing the title that the user want search for
         * @param results Contain a list with the results
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // We set the new institution list, this will trigger set the element that will be shown
            filteredList = (List<InstitutionVO>) results.values;

            // We notified the list that we have new data.
            notifyDataSetChanged();

            FragmentMelralor.setVisibilityEmptyList(CertificateInstitutionListFragment.mEmptyList, results.count);
        }
    }

    /**
     * The ViewHolder is a object use to blind the xml element into the java object. By blinding this
     * elements we just need to call the <code>getTag()</code> method and we got access to the xml
     * elements tht we need.
     */
    private static class ViewHolder {
        // Apply to header and content
        TextView name;
    }
}
