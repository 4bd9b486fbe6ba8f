/*
 * Binds each FinanceVO to a list row showing amount, bank, reference, due date and status. Row
 * views are reused through a holder kept in the view's tag, so the id lookups run once per
 * inflated row.
 */
package com.melralor.mooestroaiep.finance1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance1.model.FinanceVO;

import java.util.List;

public class FinanceAdapter extends ArrayAdapter<FinanceVO>{
	private static class ViewHolder {
		TextView mPayment;
		TextView mBank;
		TextView mReference;
		TextView mDueDate;
		TextView mStatus;
	}
	
	public FinanceAdapter(Context context,List<FinanceVO> items){
		super(context, R.layout.finance_list_cell_item_normal_p_style1, items);
        
	}
	
	@Override
	public FinanceVO getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so one is inflated, its five text
		// views are looked up once and they are kept in a holder on the view's tag.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			viewHolder = new ViewHolder();
			 // Cargar xml de fila
			convertView = inflater.inflate(R.layout.finance_list_cell_item_normal_p_style1, parent, false);
            // Cargar componentes de xml
			viewHolder.mPayment = (TextView) convertView.findViewById(R.id.finance_payment);
			viewHolder.mBank = (TextView) convertView.findViewById(R.id.finance_bank);
			viewHolder.mReference = (TextView) convertView.findViewById(R.id.finance_reference);
			viewHolder.mDueDate = (TextView) convertView.findViewById(R.id.finance_duedate);
			viewHolder.mStatus = (TextView) convertView.findViewById(R.id.finance_status);
			 // Guardar referencia de componentes en un viewholder
			
			convertView.setTag(viewHolder);
		}else{
			// A recycled row already carries its holder, so only the texts below change.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, because a recycled row still shows the previous
		// item's values.
		FinanceVO item = getItem(position);
		 // Colocar informacion en viewholder
		viewHolder.mPayment.setText(item.getAmmount());
		viewHolder.mBank.setText(item.getBankEntity());
		viewHolder.mReference.setText(item.getBankReference());
		viewHolder.mStatus.setText(item.getPaymentStatus());
		viewHolder.mDueDate.setText(item.getDueDate());
		return convertView;
	}	
}
