/*
 * Shows help text on how to log in, taken from the app-wide how-to-login data object, and an
 * underlined link to the password reset screen. Tapping the link replaces this fragment with
 * ResetPasswordFragment in the main container. The change goes on the back stack, so Back returns
 * here.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;

public class HowToLoginFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "HOW TO LOGIN";

    private TextView forgotPasswordTextView;


    public HowToLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false for attachToRoot leaves it to the fragment system to add the view to the
        // container.
        View view = inflater.inflate(R.layout.howtologin_view_normal_p_style1, container, false);

        TextView howToLoginTextView = ((TextView) view.findViewById(R.id.howtologin_text_view));
        forgotPasswordTextView = ((TextView) view.findViewById(R.id.forgot_password_text_view));

        howToLoginTextView.setText(MelralorApp.getHowtologinvo().getInformation());


        SpannableString content = new SpannableString(getString(R.string.reset_password_text));
        // Underlines the whole string, from index 0 to its length, so it reads as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        forgotPasswordTextView.setText(content);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                ft.replace(R.id.main_container, new ResetPasswordFragment());

                // With the transaction on the back stack, pressing Back undoes the replace and
                // this fragment is shown again.
                ft.addToBackStack(null);
                ft.commit();
                // Runs the committed transaction at once instead of on a later pass of the main
                // thread.
                fragmentManager.executePendingTransactions();

            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling super, so the value is already in place if the base class reads it
        // during its own onCreate.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
