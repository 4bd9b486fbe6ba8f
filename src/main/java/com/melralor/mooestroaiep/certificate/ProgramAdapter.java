package com.melralor.mooestroaiep.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.certificate.model.ProgramVO;

import java.util.List;

/**
 * This will hold all the logic to show the list for programs.
 *
 */
public class ProgramAdapter  extends ArrayAdapter<ProgramVO> {

    public ProgramAdapter(Context context, List<ProgramVO> list) {
        super(context, R.layout.certificate_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgramAdapter.ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.certificate_list_cell_item_normal_p_style1,
                    parent, false);
            holder.title = convertView.findViewById(R.id.certificate_title_list_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ProgramAdapter.ViewHolder) convertView.getTag();
        }

        ProgramVO program = getItem(position);

        holder.title.setText(program.getProgramName());

        return convertView;
    }

    /**
     * The ViewHolder is a object use to blind the xml element into the java object. By blinding this
     * elements we just need to call the <code>getTag()</code> method and we got access to the xml
     * elements tht we need.
     */
    static class ViewHolder {
        TextView title;
    }
}
