/*
 * Binds FeeVO rows to recycled cells, showing the fee and final fee and shading rows whose type is
 * "item". A ViewHolder tagged on each cell caches its views and the cell's original background, so
 * a recycled cell can get that background back.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.autoenrollment.model.FeeVO;

import java.util.List;

public class SumaryCalculationFeeAdapter extends ArrayAdapter<FeeVO>{

	public SumaryCalculationFeeAdapter(Context context,
			List<FeeVO> listItems) {
		// ArrayAdapter keeps the given list as its backing data. getView inflates this same layout
		// itself.
		super(context, R.layout.autoenrolment_sumary_calculation_fee_list_cell_item_normal_p_style1, listItems);
	} 
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autoenrolment_sumary_calculation_fee_list_cell_item_normal_p_style1, parent, false);
	            holder = new ViewHolder();
	            holder.numberFee = (TextView)convertView.findViewById(R.id.number_fee);
	            holder.finalAmountFee = (TextView) convertView.findViewById(R.id.final_amount_fee);
	            holder.itemSumary=(LinearLayout)convertView.findViewById(R.id.item_sumary);
	            // Captured right after inflation and before any recolouring, so it is the layout's
	            // own background.
	            holder.defaultBackground = holder.itemSumary.getBackground();
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        FeeVO mItem = getItem(position);
	        holder.numberFee.setText(mItem.getFee());
	        holder.finalAmountFee.setText(mItem.getFinalFee());
	        
	        // typeItem must be non-null. A row of type "item" gets the light gray colour. Any
	        // other value restores the saved drawable, which a recycled cell needs after it has
	        // shown an "item" row.
	        if(mItem.getTypeItem().equals("item")){
	        	holder.itemSumary.setBackgroundColor(getContext().getResources().getColor(R.color.gray_light));
	        } else {
	        	holder.itemSumary.setBackgroundDrawable(holder.defaultBackground);
	        }
	        
	        return convertView;
	    }
	@Override
	public FeeVO getItem(int position) {
		return super.getItem(position);
	}
	private static class ViewHolder {
		TextView numberFee;
		TextView finalAmountFee;
		LinearLayout itemSumary;
		Drawable defaultBackground;
	}

}
