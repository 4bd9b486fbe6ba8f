/*
 * Binds discount records to list rows that show a description and a value, reusing row views
 * through a view holder.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.autoenrollment.model.DiscountDataVO;

import java.util.List;

public class AutoEnrollmentDiscountAdapter extends ArrayAdapter<DiscountDataVO> {

    public AutoEnrollmentDiscountAdapter(Context context, List<DiscountDataVO> items) {
        // getView below inflates the same layout itself, so ArrayAdapter's default row building
        // with this resource is never used.
        super(context, R.layout.autoenrollment_discount_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view exists. The holder stored in the tag
        // lets recycled rows skip findViewById on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autoenrollment_discount_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.autoenrollment_discount_cell_descriptionTV);
            holder.discount = (TextView) convertView.findViewById(R.id.autoenrollment_discount_cell_discountTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DiscountDataVO discount = getItem(position);
        holder.description.setText(discount.getDescription());
        holder.discount.setText(discount.getValue());
        return convertView;
    }

    @Override
    public DiscountDataVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Static nested class, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        TextView description;
        TextView discount;
    }
}
