/*
 * Shows one finance document's detail. It reads a string map from its arguments, sets the action
 * bar to the detail title and fills eight text views from the map's keys.
 */
package com.melralor.mooestroaiep.finance1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

import java.util.HashMap;

public class FinancesDetailFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "FINANCE DETAIL";

	public FinancesDetailFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.finance_detail_view_normal_p_style1,
				container, false);
		v.setBackgroundColor(this.getResources().getColor(R.color.white));
		// The map is put there by FinancesListFragment.loadDetailFragment from the documentDetail
		// response; a missing key yields null, which a TextView shows as empty.
		HashMap<String, String> page = (HashMap<String, String>) getArguments()
				.get("com.melralor.mooestroaiep.content");
		ActionBar action = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		action.setTitle(R.string.finance_detail);
		action.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_image_finance_acount));
		// Clears any subtitle the previous screen left on the shared action bar.
		action.setSubtitle(null);
		
		((TextView) v.findViewById(R.id.paymentType)).setText(page
				.get("bankEntity"));
		((TextView) v.findViewById(R.id.paymentStatus)).setText(page
				.get("paymentStatus"));
		((TextView) v.findViewById(R.id.numberDocument)).setText(page
				.get("bankReference"));
		((TextView) v.findViewById(R.id.expiredDate)).setText(page
				.get("dueDate"));
		((TextView) v.findViewById(R.id.totalFinance)).setText(page
				.get("totalAmmount"));
		((TextView) v.findViewById(R.id.remainder)).setText(page
				.get("capitalAmmount"));
		((TextView) v.findViewById(R.id.collectExpenses)).setText( page
				.get("collectExpenses"));
		((TextView) v.findViewById(R.id.defaulting)).setText( page
				.get("defaulting"));
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the name is already in place when the inherited onCreate
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
