/*
 * Shows the closing screen of the PagosSaldoFavorActivity flow. It styles the action bar like the
 * earlier steps, shows a title and a message taken from the fragment arguments under "moduleType"
 * and "message", and finishes the hosting activity when the accept button is pressed.
 */
package com.melralor.mooestroaiep.beneficios;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

public class PagoSaldoAFavor_Four_Fragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PAGO SALDO A FAVOR TWO";
    public static String key;
    public static ActionBar mActionBar;
    public static boolean isVisible;
    PagosSaldoFavorActivity activity1;
    Button acceptBtnTouched;
    TextView titleModule;
    TextView successMessage;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.success_finance, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle bundle = this.getArguments();
        if (bundle != null) {

            // key is static, so without arguments it keeps whatever value an earlier instance
            // stored.
            key = bundle.getString("com.melralor.mooestroaiep.key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The same background and title are set by the other payment steps, so the bar looks the
        // same throughout the flow.
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));
        mActionBar.setTitle(R.string.financeira_label10);
        activity1 = (PagosSaldoFavorActivity) getActivity();
        isVisible = true;

        acceptBtnTouched = (Button) rootView.findViewById(R.id.acceptBtnTouched);
        titleModule = (TextView) rootView.findViewById(R.id.titleModule);
        successMessage = (TextView) rootView.findViewById(R.id.successMessage);

        // moduleType is put into the shared bundle by PagoSaldoAFavor_One_Fragment when the user
        // chooses an option.
        titleModule.setText(bundle.getString("moduleType"));
        successMessage.setText(bundle.getString("message"));

        acceptBtnTouched.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Finishing the activity ends the whole flow at once, together with its fragment
                // back stack, instead of stepping back one screen.
                getActivity().finish();

            }
        });

        return rootView;

    }

    @Override
    public void onDestroyView() {
        // The static bar is cleared only when it is still this activity's bar.
        if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
