/*
 * Binds FinanceVO rows to a layout chosen by the caller and keeps selection cumulative from the
 * top. Checking row N checks rows 0 through N, and unchecking row N unchecks N and the rows after
 * it. Selection lives in the public static itemSelected map and in each item's isChecked flag,
 * which getView reads to restore the checkbox. Unchecking also writes "$ 0" to
 * FinanceListFragment1's total and resets its select-all button, so those static views must exist
 * before any box changes.
 */
package com.melralor.mooestroaiep.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance.model.FinanceVO;

import java.util.HashMap;
import java.util.List;

public class FinanceAdapter1 extends ArrayAdapter<FinanceVO> {
 
	private int layout;
	private Context context;
	/**
	 * Static and public: it maps row position to item and is shared by every FinanceAdapter1
	 * instance.
	 */
	public static HashMap<Integer,FinanceVO> itemSelected = new HashMap<Integer,FinanceVO>();
	
	HashMap<String,Object> itemChecked = new HashMap<String,Object>();
	public FinanceAdapter1(Context context, List<FinanceVO> objects, int resource) {
		super(context, resource, objects);
		this.layout = resource;
		this.context = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(layout, parent, false);
			viewHolder.mNombreAceptante=(TextView) convertView.findViewById(R.id.acceptorName);
			viewHolder.mvencimiento=(TextView) convertView.findViewById(R.id.vencimiento);
			viewHolder.mCuota=(TextView) convertView.findViewById(R.id.cuota);
			viewHolder.mPagare=(TextView) convertView.findViewById(R.id.pagare);
			viewHolder.mRutAceptante=(TextView) convertView.findViewById(R.id.rutAceptante);
			viewHolder.mMonto=(TextView) convertView.findViewById(R.id.monto);


			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
	
		final FinanceVO item = getItem(position);
		
		viewHolder.mNombreAceptante.setText(item.getNombreAceptante());
		viewHolder.mvencimiento.setText(item.getVencimiento());
		viewHolder.mCuota.setText(item.getCuota());
		viewHolder.mPagare.setText(item.getPagare());
		viewHolder.mRutAceptante.setText(item.getRutAceptante());
		viewHolder.mMonto.setText(item.getAmmount());

		// The checkbox is looked up on each bind instead of through the holder, and it is made
		// visible every time.
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.settings_notification_check1);
		checkBox.setVisibility(View.VISIBLE);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
			if(isChecked) {
				itemSelected.put(position, item);

				// Checking an item also checks every item before it
				for (int i = 0 ; i<=position ; i++) {
					FinanceVO items = getItem(i);
					itemSelected.put(i, items);
					items.setIsChecked(true);
					
					// Fires only on the last pass, so the list is refreshed once after every row
					// from 0 to position is marked.
					if (i==position){
						FinanceListFragment1.notifyListChanged();
					}
				}
				
			} else {
				FinanceListFragment1.mFinanceTotal.setText("$ 0");
				
				itemSelected.remove(position);
				// end is the map size after position is removed. For example, if rows 0 to 4 are
				// selected and row 2 is unchecked, the size drops to 4 and the loop clears rows 2,
				// 3 and 4, leaving rows 0 and 1.
				int end = FinanceAdapter1.itemSelected.size();
				for (int i = position ; i<=end ; i++ ) {
					FinanceVO item = getItem(i);
					itemSelected.remove(i);
					item.setIsChecked(false);
				}

				FinanceListFragment1.notifyListChanged();
				
				// Only a button tagged 0 is switched back to tag 1 with the select label; a button
				// already tagged 1 is left alone.
				if(FinanceListFragment1.checkBoxAll_region.getTag().equals(0)){
					FinanceListFragment1.checkBoxAll_region.setTag(1);
					FinanceListFragment1.checkBoxAll_region.setText(R.string.finance_list_select_btn);
				}
			}
				
							
			}
		});
		
		// The listener is installed before this call, so any state change here runs it for this
		// row. For example, a recycled box left checked and bound to an unchecked item takes the
		// uncheck path.
		checkBox.setChecked(item.getIsChecked());
		
		return convertView;
	}
	
	public HashMap<String, Object> getItemChecked() {
		return itemChecked;
	}
	
	/**
	 * Returns the shared static map itself, so changes made through it are seen by every instance.
	 */
	public HashMap<Integer,FinanceVO> getItemSelected() {
		return itemSelected;
	}
	

	public void setItemChecked(HashMap<String, Object> itemChecked) {
		this.itemChecked = itemChecked;
	}
	
	

	private static class ViewHolder {
		TextView mNombreAceptante;
		TextView mvencimiento;
		TextView mCuota;
		TextView mPagare;
		TextView mRutAceptante;
		TextView mMonto;
	}
}
