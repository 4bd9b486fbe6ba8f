/*
 * Shows a static screen with the action bar hidden; tapping its container pops the fragment back
 * stack to return to the previous screen.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

public class AutoEnrollmentCedulaFragment extends FragmentMelralor {

    private ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.autoenrollment_cedula_view_style_1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // This fragment never shows the action bar again, so it stays hidden after this screen is
        // popped unless another screen shows it.
        mActionBar.hide();
        RelativeLayout container_back = (RelativeLayout)view.findViewById(R.id.autoenrollment_cedula_container);
        container_back.setOnClickListener(goBack);
        return view;
    }

    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pops the top back-stack entry, so this returns somewhere only when the screen was
            // added with addToBackStack.
            getFragmentManager().popBackStack();
        }
    };

}
