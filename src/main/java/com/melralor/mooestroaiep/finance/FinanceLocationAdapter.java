/*
 * Renders each FinanceLocationVO as a one-line row showing its place name, reusing recycled row
 * views through a ViewHolder stored in the view's tag.
 */
package com.melralor.mooestroaiep.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance.model.FinanceLocationVO;

import java.util.List;

public class FinanceLocationAdapter extends ArrayAdapter<FinanceLocationVO>{
	
	public FinanceLocationAdapter (Context context, List<FinanceLocationVO> objects) {
		super(context, R.layout.finance_location_list_cell_item_normal_p_style2, objects);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout once and caches its TextView; a recycled row gets its
		// holder back from the tag, so only the text is reset.
		ViewHolder viewHolder = null;
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.finance_location_list_cell_item_normal_p_style2, parent, false);
			
			viewHolder.mLugarName = (TextView) convertView.findViewById(R.id.lugarName);
			
			//Set tag for ViewHolder
			convertView.setTag(viewHolder);
		}else{
			//get ViewHolder back
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		FinanceLocationVO objFinanceLocationVO  = getItem(position);
		
		viewHolder.mLugarName.setText(objFinanceLocationVO.getPlaceName());
		
		return convertView;
	}
	
	@Override
	public FinanceLocationVO getItem(int position) {
		return super.getItem(position);
	}
	
	/**
	 * Class to hold view record
	 */
	private static class ViewHolder{
		TextView mLugarName;		
	}

}
