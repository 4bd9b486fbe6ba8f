/*
 * Feeds an ExpandableListView with benefit categories as groups and each category's benefits as
 * children, reading straight from the list given to the constructor. The constructor also
 * publishes that list to BenefitsListFragment.mItems. A row inflates its layout only when no
 * recycled view is passed in. Each group expands itself whenever it is drawn, so every drawn
 * category appears open with its benefits listed.
 */
package com.melralor.mooestroaiep.benefits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.benefits.model.BenefitsVO;
import com.melralor.mooestroaiep.benefits.model.CategoryVO;
import com.melralor.mooestroaiep.filter.model.FilterModel;

import java.util.List;

/**
 * Benefits List Adapter
 */

public class BenefitsListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CategoryVO> categoryVOList;
    /**
     * Overwritten on each getChildView call; it only holds the row being bound.
     */
    private BenefitsVO currentChild;
    private CategoryVO currentGroup;
    private Boolean firstTime;
    private String catId = "";

    public BenefitsListAdapter() {
    }

    /*
     * CONSTRUCTOR
     */

    public BenefitsListAdapter(Context context,
                               List<CategoryVO> categoryVOList, Boolean firstIntent) {
        this.context = context;
        this.categoryVOList = categoryVOList;
        // The fragment's static field receives the same list reference, so both work on one list
        // of categories.
        BenefitsListFragment.mItems = categoryVOList;
        this.firstTime = firstIntent;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so child ids repeat across groups; for example, the first benefit of
        // every category has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        currentChild = (BenefitsVO) getChild(groupPosition, childPosition);

        // Inflates only when the list has no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.benefits_sub_category_list_cell_item_normal_p_style1, null);

        }

        TextView benefitsTitle = (TextView) convertView.findViewById(R.id.category_title);
        final TextView benefitsPlace = (TextView) convertView.findViewById(R.id.place);

        benefitsTitle.setText(currentChild.getTitle());

        // Benefits with an empty place hide the place line, though the text is still set
        // afterwards.
        if (currentChild.getPlace().equals("")) {
            benefitsPlace.setVisibility(View.GONE);
        } else {
            benefitsPlace.setVisibility(View.VISIBLE);
        }

        benefitsPlace.setText(currentChild.getPlace());

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are read by position from the group's benefits list, so that list's order is
        // the display order.
        return categoryVOList.get(groupPosition).getBenefitsVO()
                .get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categoryVOList.get(groupPosition).getBenefitsVO()
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryVOList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categoryVOList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        currentGroup = (CategoryVO) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.benefits_sub_category_list_cell_item_normal_p_style2, null);
        }

        TextView categoryName = (TextView) convertView
                .findViewById(R.id.category_name);
        // The gray name is always shown, while the red title below hides itself when it is empty.
        categoryName.setText(currentGroup.getGrayCategoryname());

        TextView categoryTitleName = (TextView) convertView
                .findViewById(R.id.category_title_name);

        categoryTitleName.setText(currentGroup.getRedCategoryName());
        categoryTitleName.setText(currentGroup.getRedCategoryName());

        if (currentGroup.getRedCategoryName().equals("")) {
            categoryTitleName.setVisibility(View.GONE);
        } else
            categoryTitleName.setVisibility(View.VISIBLE);

        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    /**
     * Looks up a filter's display name for the given id in the shared FilterModel.
     */
    private String getCatName(String benefitId) {
        return FilterModel.getInstance().getFilterName(
                benefitId);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
