/*
 * Shows the barcode image of a FinanceVoucherVO passed in the arguments under "CODE". onCreate
 * sets the inherited screenName before super.onCreate runs. onCreateView sets the action bar's
 * title, clears its subtitle, sets the finance background and keeps the bar in the static
 * mActionBar. It then loads the image with Picasso.
 */
package com.melralor.mooestroaiep.finance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherVO;
import com.squareup.picasso.Picasso;

public class FinanceDetailBarCodeFragment extends FragmentMelralor{
	private static final String SCREEN_NAME	= "FINANCE BARCDOE";
	
	public static ActionBar mActionBar;
	private FinanceVoucherVO financeVoucherVO;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.finance_barcode_detail_view_normal_p_style1,container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.finance_code);
		mActionBar.setSubtitle(null);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_finance));
		
		// The arguments must carry a FinanceVoucherVO under "CODE". Missing arguments, or a null
		// barcode URL in the check below, throw during view creation.
		financeVoucherVO = (FinanceVoucherVO) getArguments().get("CODE");
		
		ImageView barCodeImageView = (ImageView) view.findViewById(R.id.QrCodeURL);
		// An empty URL loads the no-image drawable directly. Any other URL uses that same drawable
		// as both placeholder and error image.
		if (financeVoucherVO.getBarCodeURL().equals("")) {
			Picasso.with(getActivity()).load(R.drawable.news_noimg_img).error(R.drawable.news_noimg_img).placeholder(R.drawable.news_noimg_img).into(barCodeImageView);
		} else {
			Picasso.with(getActivity()).load( financeVoucherVO.getBarCodeURL()).error(R.drawable.news_noimg_img).placeholder(R.drawable.news_noimg_img).into(barCodeImageView);
		}

		// Lets this fragment take part in the host activity's options menu callbacks.
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
