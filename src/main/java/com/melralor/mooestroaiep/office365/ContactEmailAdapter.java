/*
 * Adapts a list of maps into rows that show a name and an address, read from the keys "name" and
 * "address". The same row is built for the closed view and for the drop-down list. Row views are
 * reused, with their child views cached in a ViewHolder stored as the tag.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;

import java.util.HashMap;
import java.util.List;

/**
 * Contact adapter containing the email addresses
 */
public class ContactEmailAdapter extends ArrayAdapter<HashMap<String, String>> {

    public ContactEmailAdapter(Context context, List<HashMap<String, String>> items) {
        super(context, R.layout.office365_email_cell, items);
    }

    /**
     * Both the drop-down and the closed view use getCustomView, so the two look the same.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.office365_email_cell, parent, false);

            holder = new ViewHolder();
            holder.emailName = (TextView) convertView.findViewById(R.id.contact_email_name);
            holder.emailAddress = (TextView) convertView.findViewById(R.id.contact_email_address);
            holder.emailCheck = (CheckBox) convertView.findViewById(R.id.contact_email_check);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A map without the "name" or "address" key gives null from get, and that null is passed
        // on to setText.
        holder.emailName.setText(item.get("name"));
        holder.emailAddress.setText(item.get("address"));

        return convertView;
    }


    // Model

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return super.getItem(position);
    }


    // Holder

    private class ViewHolder {
        private TextView emailName;
        private TextView emailAddress;
        private CheckBox emailCheck;
    }
}
