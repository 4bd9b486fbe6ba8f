/*
 * Binds FinanceVO rows to cells with six text fields and a checkbox, reusing each cell's views
 * through a ViewHolder kept in the view tag. Each bind installs a click listener that records or
 * drops the row in two maps, sets the item's checked flag and passes the row amount to
 * FinanceListFragment.SetSubtortalNew. That amount comes from FinanceModel's list under
 * FinanceListFragment.key at the same position, not from the adapter item, so both lists have to
 * line up by position.
 */
package com.melralor.mooestroaiep.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance.model.FinanceModel;
import com.melralor.mooestroaiep.finance.model.FinanceVO;

import java.util.HashMap;
import java.util.List;

/**
 * The Finance adapter
 */
public class FinanceAdapter extends ArrayAdapter<FinanceVO> {
	
	/**
	 * Static, so it is shared by every FinanceAdapter and outlives any one of them; it maps row
	 * position to that row's monto.
	 */
	static HashMap<Integer, Object> itemSelected = new HashMap<Integer, Object>();
	/**
	 * Per-adapter selection mapping row position to the item; the getter hands out this live map,
	 * not a copy.
	 */
	private HashMap<Integer, FinanceVO> itemSelectedForArray = new HashMap<Integer, FinanceVO>();	

	/**
	 * Basic Contructor
	 * @param context
	 * @param objects
	 */
	public FinanceAdapter(Context context, List<FinanceVO> objects) {
		super(context, R.layout.finance_list_cell_item_normal_p_style2, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A view is inflated only when there is none to recycle; a recycled view brings its holder
		// back through getTag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			viewHolder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.finance_list_cell_item_normal_p_style2, parent, false);
			viewHolder.mNombreAceptante=(TextView) convertView.findViewById(R.id.acceptorName);
			viewHolder.mvencimiento=(TextView) convertView.findViewById(R.id.vencimiento);
			viewHolder.mCuota=(TextView) convertView.findViewById(R.id.cuota);
			viewHolder.mPagare=(TextView) convertView.findViewById(R.id.pagare);
			viewHolder.mRutAceptante=(TextView) convertView.findViewById(R.id.rutAceptante);
			viewHolder.mMonto=(TextView) convertView.findViewById(R.id.monto);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.settings_notification_check1);


			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
	
		final FinanceVO item = getItem(position);
		
		viewHolder.mNombreAceptante.setText(item.getNombreAceptante());
		viewHolder.mvencimiento.setText(item.getVencimiento());
		viewHolder.mCuota.setText(item.getCuota());
		viewHolder.mPagare.setText(item.getPagare());
		viewHolder.mRutAceptante.setText(item.getRutAceptante());
		viewHolder.mMonto.setText(item.getAmmount());

		// The listener is replaced on every bind, so a recycled checkbox always acts on the
		// position and item captured in this call.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			// Parsed once when the listener is built during getView. A monto that is not numeric
			// throws NumberFormatException from getView, and a model list shorter than position
			// throws IndexOutOfBoundsException.
			double amount = Double.valueOf(FinanceModel.getInstance().getFinanceList(FinanceListFragment.key).get(position).getMonto());
			FinanceListFragment financeListFragment = new FinanceListFragment();
			@Override
			public void onClick(View view) {
				boolean checked = ((CheckBox) view).isChecked();
				if(checked){
					itemSelectedForArray.put(position, item);
					itemSelected.put(position, item.getMonto());
					item.setIsChecked(true);
					financeListFragment.SetSubtortalNew(amount, true, false);
					itemSelected.size();
					getCount();
				}else{
					// Unchecking passes the same amount with false as the second argument, and
					// then removes the position from both maps.
					financeListFragment.SetSubtortalNew(amount, false, false);
					itemSelected.remove(position);
					itemSelectedForArray.remove(position);
					item.setIsChecked(false);
					itemSelected.size();
					getCount();
				}
			}
		});

		viewHolder.checkBox.setTag(position);
		// setChecked does not fire an OnClickListener, so restoring the saved state here does not
		// change the subtotal.
		viewHolder.checkBox.setChecked(item.getIsChecked());

		return convertView;
	}

	public HashMap<Integer, FinanceVO> getItemSelectedForArray() {
		return itemSelectedForArray;
	}

	/**
	 * Replaces the map outright; selections already held by the old map are not carried over.
	 */
	public void setItemSelectedForArray(HashMap<Integer, FinanceVO> itemSelectedForArray) {
		this.itemSelectedForArray = itemSelectedForArray;
	}

	@Override
	public FinanceVO getItem(int position) {
		return super.getItem(position);
	}

	private static class ViewHolder {
		TextView mNombreAceptante;
		TextView mvencimiento;
		TextView mCuota;
		TextView mPagare;
		TextView mRutAceptante;
		TextView mMonto;
		CheckBox checkBox;
	}
}
