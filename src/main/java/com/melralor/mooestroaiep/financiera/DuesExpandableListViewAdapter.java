/*
 * Shows dues grouped under text headers in an ExpandableListView, with each header a group and the
 * entries of its list as children. The constructor builds one DuesAdapter per group, in header
 * order, and those adapters draw the due rows. This class draws the headers and the last child of
 * each group, which is a total row. Having two child types keeps the list from passing a total
 * row's view to a DuesAdapter.
 */
package com.melralor.mooestroaiep.financiera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.financiera.model.DuesVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Clase DuesExpandableListViewAdapter muestra los grupos de cuotas; cada grupo termina en su fila de total
public class DuesExpandableListViewAdapter extends BaseExpandableListAdapter {

    private static final int TYPE_DUE = 0;
    private static final int TYPE_TOTAL = 1;

    private Context context;
    private List<String> headers;
    private Map<String, List<DuesVO>> children;
    private List<DuesAdapter> groupAdapters = new ArrayList<>();

    public DuesExpandableListViewAdapter(Context context, List<String> headers, Map<String, List<DuesVO>> children) {
        this.context = context;
        this.headers = headers;
        // Its own copy: the screen empties the shared map while the next year loads
        this.children = new HashMap<>(children);
        // Only the map is copied, not its lists, so each DuesAdapter and this class read the same
        // list objects. Every header needs a list in the map for the lookups below to work.
        for (String header : headers) {
            // groupAdapters is indexed like headers, which lets getChildView find a group's
            // adapter by groupPosition.
            groupAdapters.add(new DuesAdapter(context, children.get(header)));
        }
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public DuesVO getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not use them to
        // track items across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cuenta_financeira_group_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupHeader)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // This count must match the two values getChildType returns, 0 and 1, so the list only
        // recycles views between rows of the same type.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The task appends a total-only due at the end of every group
        return childPosition == getChildrenCount(groupPosition) - 1 ? TYPE_TOTAL : TYPE_DUE;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // For example, a group with four children draws positions 0 to 2 through its DuesAdapter
        // and position 3 as the total row, which shows only that entry's getTotal().
        if (getChildType(groupPosition, childPosition) == TYPE_DUE) {
            return groupAdapters.get(groupPosition).getView(childPosition, convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cuenta_financeira_total_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.totalCuota)).setText(getChild(groupPosition, childPosition).getTotal());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
