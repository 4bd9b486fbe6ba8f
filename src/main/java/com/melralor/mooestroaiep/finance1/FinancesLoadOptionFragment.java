/*
 * Fragment that inflates the finance option layout and keeps the FinanceVO handed to it through
 * its arguments in a public field.
 */
package com.melralor.mooestroaiep.finance1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.finance1.model.FinanceVO;

public class FinancesLoadOptionFragment extends Fragment {

    public FinanceVO finances;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finance_select_option_view_normal_p_style1, container, false);
        // Needs arguments holding a Serializable FinanceVO under this key; with no arguments
        // getArguments() returns null and this line throws.
        finances = (FinanceVO) getArguments().get("com.melralor.mooestroaiep.key");
        return view;
    }
}
