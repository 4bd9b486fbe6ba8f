/*
 * Shows the discount total and discount list of an AutoEnrollmentVO taken from the fragment
 * arguments. The adapter and the empty-list label are static, so setVisibilityEmptyList can be
 * called without an instance. onDestroyView clears those statics only when they still belong to
 * this fragment's view.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.autoenrollment.model.DiscountDataVO;

import java.util.HashMap;
import java.util.List;

public class AutoEnrollmentDiscountFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "AUTOENROL DISCOUNTSDATA";
    private ActionBar mActionBar;
    private AutoEnrollmentVO mAutoEnrollmentVO;
    public static AutoEnrollmentDiscountAdapter mAdapter;
    private HashMap<String, Object> content;
    private static TextView mEmptyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.autoenrollment_discount_list_view_style_1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.autoenrollment_title_discount);
        TextView total = (TextView) view.findViewById(R.id.autoenrollment_discount_totalTV);
        mEmptyList = (TextView) view.findViewById(R.id.autoenrollment_discount_list_empty);
        ListView discountListView = (ListView) view.findViewById(R.id.autoenrollment_discount_totalLV);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Callers must supply arguments whose content map holds an AutoEnrollmentVO under
            // "autoenrollment". The list code below reads mAutoEnrollmentVO without a null check.
            content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");
            if (mAutoEnrollmentVO != null) {
                total.setText(mAutoEnrollmentVO.getDiscountAmmount());
            }
        }

        List<DiscountDataVO> list = mAutoEnrollmentVO.getDiscountDataList();
        mAdapter = new AutoEnrollmentDiscountAdapter(getActivity(), list);
        discountListView.setAdapter(mAdapter);
        setVisibilityEmptyList(list.size());
        return view;
    }

    /**
     * The label is made visible first and hidden only for a positive size, so size 0 shows it and
     * size 3 hides it. mEmptyList is set only in onCreateView, so call this only while a view
     * exists.
     */
    public static void setVisibilityEmptyList(int size){
        mEmptyList.setVisibility(View.VISIBLE);
        if(size > 0){
            mEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Compares by identity: if another instance has since replaced the static label, its
        // fields are left alone and only this view's references are cleared.
        if (root != null && mEmptyList == root.findViewById(R.id.autoenrollment_discount_list_empty)) {
            mEmptyList = null;
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited screenName is assigned before the base onCreate runs, so any use there
        // sees this screen's name.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
