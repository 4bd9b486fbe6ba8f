/*
 * ListView adapter that shows each SettingsHelpVO as a row with a title, a description and an
 * icon, all taken from one layout. Row views are recycled: a new row is inflated only when no old
 * view is passed in, and the looked-up child views are cached in a ViewHolder stored as the view's
 * tag.
 */
package com.melralor.mooestroaiep.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.settings.model.SettingsHelpVO;

import java.util.List;

public class SettingHelpAdapter extends ArrayAdapter<SettingsHelpVO> {

  public SettingHelpAdapter(Context context,
      List<SettingsHelpVO> aSettingsArray) {
    super(context, R.layout.settings_help_list_cell_item_normal_p_style1,
        aSettingsArray);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolder holder;

    // Only a new row needs inflating and view lookups; a recycled row brings its holder along in
    // its tag.
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      view = inflater
          .inflate(R.layout.settings_help_list_cell_item_normal_p_style1,
              parent,
              false);

      holder = new ViewHolder();

      holder.name = (TextView) view.findViewById(R.id.settings_help_title_text_view);
      holder.icon = (ImageView) view.findViewById(R.id.settings_help_icon);
      holder.desc = (TextView) view.findViewById(R.id.settings_help_desc_text_view);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // Set item
    SettingsHelpVO m = getItem(position);
    // String concatenation turns a null name or description into the visible text "null" instead
    // of throwing.
    holder.name.setText("" + m.getName());
    holder.desc.setText("" + m.getDesc());
    // getIconName must return a drawable resource id, since setImageResource expects one.
    holder.icon.setImageResource(m.getIconName());

    return view;
  }

  private static class ViewHolder {

    TextView name;
    TextView desc;
    ImageView icon;
  }
}
