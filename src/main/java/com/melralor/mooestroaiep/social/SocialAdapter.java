/*
 * Binds each SocialVO to a list row that shows its name and an icon looked up as a drawable
 * resource by file name. Rows are reused through a ViewHolder stored in the view's tag, so
 * findViewById runs only when a new row is inflated.
 */
package com.melralor.mooestroaiep.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.social.model.SocialVO;

import java.util.List;

public class SocialAdapter extends ArrayAdapter<SocialVO> {
    private static class ViewHolder {
        TextView socialName;
        ImageView socialIcon;
    }

    public SocialAdapter(Context context, List<SocialVO> items) {
        super(context, R.layout.social_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        SocialAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.social_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.socialName       = (TextView) convertView.findViewById(R.id.social_list_name_text_view);
            holder.socialIcon       = (ImageView) convertView.findViewById(R.id.social_icon);
            convertView.setTag(holder);
        } else {
            holder = (SocialAdapter.ViewHolder) convertView.getTag();
        }

        SocialVO social = getItem(pos);
        holder.socialName.setText(social.getName());

        // The icon value is a file name with an extension, so it must contain a dot; everything
        // before the last dot is used, e.g. "icon_share.png" becomes "icon_share".
        int idx = social.getIcon().lastIndexOf(".");
        String s_file = social.getIcon().substring(0, idx);
        // getIdentifier returns 0 when no drawable has that name in this package.
        int id = getContext().getResources().getIdentifier( s_file, "drawable", getContext().getPackageName() );
        holder.socialIcon.setImageResource(id);


        return convertView;
    }

    @Override
    public SocialVO getItem(int position) {
        return super.getItem(position);
    }
}
