/*
 * Lists fee rows from the static mItems list through SumaryCalculationFeeAdapter, with an
 * empty-list message and a back button that pops the back stack. Its state is static and so shared
 * by every instance. mItems must be filled before onCreateView, and isVisible is true only between
 * view creation and view destruction.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.model.FeeVO;

import java.util.List;

public class AutoEnrolmentSumaryCalculationFeeFragment extends FragmentMelralor {
	public static String key;
	public static boolean isVisible;
	public static TextView mEmptyList;
	public static SumaryCalculationFeeAdapter mAdapter;
	public static List<FeeVO>   mItems;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		
		rootView = inflater.inflate(R.layout.autoenrollment_sumary_calculation_fee_view_style_1, container, false);
		
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		mEmptyList = (TextView) rootView.findViewById(R.id.calculation_fee_list_empty);
		mAdapter  = new SumaryCalculationFeeAdapter(getActivity(), mItems);
		// Passes the row count to the base helper, so mItems must be non-null at this point.
		setVisibilityEmptyList(mEmptyList, mItems.size());
		ListView lv = (ListView) rootView.findViewById(R.id.calculation_fee_list);
		lv.setAdapter(mAdapter);

		ImageView back = (ImageView)rootView.findViewById(R.id.autoenrollment_back);
		back.setOnClickListener(goBack);
		isVisible = true; 
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isVisible = false;
		// Clearing the static view and adapter keeps them from outliving the destroyed view and
		// the activity context the adapter holds.
		mEmptyList = null;
		mAdapter = null;
	}
	private View.OnClickListener goBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		}
	};
}
