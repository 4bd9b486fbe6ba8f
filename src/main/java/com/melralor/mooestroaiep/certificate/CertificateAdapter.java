/*
 * Binds each CertificateVO to a list row that shows only its name, reusing recycled row views.
 */
package com.melralor.mooestroaiep.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.certificate.model.CertificateVO;

import java.util.List;

public class CertificateAdapter extends ArrayAdapter<CertificateVO>{

	public CertificateAdapter(
			Context context,
			List<CertificateVO> objects) {
		super(context, R.layout.certificate_list_cell_item_normal_p_style1, objects);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; the ViewHolder kept in its tag
		// lets reused rows skip findViewById.
		if (convertView == null) {
			LayoutInflater newInflater = LayoutInflater
					.from(getContext());
			// Passing parent with false gives the row the parent's layout params without attaching
			// it, since the list adds the row itself.
			convertView = newInflater.inflate(R.layout.certificate_list_cell_item_normal_p_style1,
                    parent, false);
			holder = new ViewHolder();
			
			holder.title = (TextView) convertView
					.findViewById(R.id.certificate_title_list_text_view);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CertificateVO cvo = getItem(position);
		holder.title.setText(cvo.getName());
		
		return convertView;
	}

	static class ViewHolder {
		TextView title;
	}

}
