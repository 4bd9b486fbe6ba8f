/*
 * Binds a list of DocumentVO items to rows that each show the item's name. Recycled rows are
 * reused through a ViewHolder kept in the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.melralor.mooestroaiep.preinterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.preinterview.model.DocumentVO;

import java.util.List;

public class DocumentAdapter extends ArrayAdapter<DocumentVO> {

    public DocumentAdapter(Context context, List<DocumentVO> list) {
        super(context, R.layout.preinterview_document_cell_item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.preinterview_document_cell_item, parent, false);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.preinterview_document_name);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from the inflation branch.
            holder = (ViewHolder) convertView.getTag();
        }

        DocumentVO item = getItem(position);

        // Set on every call, because a recycled row may still show another item's name.
        holder.name.setText(item.getName());

        return convertView;
    }


    private static class ViewHolder {
        TextView name;
    }

}
