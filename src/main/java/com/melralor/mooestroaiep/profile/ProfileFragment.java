/*
 * Shows the profile card in layout style 1 for non-alumni roles. It fills the name, email and RUT
 * text views and loads the barcode image from a ProfileVO passed in the arguments. The action bar
 * title shows only in the natural rotation. The shared preferences handle is kept in a field so
 * that isChatButtonRequired can read the login and chatbot flags after the view has been created.
 */
package com.melralor.mooestroaiep.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.profile.model.ProfileVO;
import com.squareup.picasso.Picasso;

public class ProfileFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PROFILE";

    private ActionBar mActionBar;

    /**
     * Assigned in onCreateView, and null before that runs.
     */
    SharedPreferences user;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_detail_view_style_1, container, false);

        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // Any rotation other than ROTATION_0 hides the action bar, so a landscape screen gets the
        // full height.
        int rotation = wm.getDefaultDisplay().getRotation();

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_profile));

        if (rotation == Surface.ROTATION_0) {
            mActionBar.setTitle(R.string.profile_title);
            mActionBar.show();
        } else {
            mActionBar.hide();
        }

        TextView title = (TextView) view.findViewById(R.id.profile_name);
        TextView emailText = (TextView) view.findViewById(R.id.profile_email);
        TextView rutText = (TextView) view.findViewById(R.id.profile_program_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.profile_barcode);

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // The key must match the extra set by ProfileTask. A missing profile leaves the views with
        // their layout defaults.
        ProfileVO profileObj = (ProfileVO) getArguments().get("com.melralor.mooestroaiep.content");
        if (profileObj != null) {
            String name = profileObj.getName();
            String rut = profileObj.getRUT();
            // Lowercased for display, because ProfileTask stores the email uppercased.
            String email = profileObj.getEmail().toLowerCase();

            title.setText(profileObj.getName());
            emailText.setText(email);
            rutText.setText(profileObj.getRUT());

            // The login logo stands in both while the image loads and when loading fails.
            Picasso
                    .with(getActivity())
                    .load(profileObj.getBarcodeUrl())
                    .error(R.drawable.login_logo)
                    .placeholder(R.drawable.login_logo)
                    .into(imageView);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the superclass sees this screen name from the start.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true only when "login" is true and "chatBotShow" equals "SI", ignoring case. If the
     * preferences are missing, the defaults false and "NO" make the result false. Call this only
     * after onCreateView, which sets user.
     */
    boolean isChatButtonRequired(){
        boolean isLoggedIn = user.getBoolean("login",false);
        String isChatBotShow  = user.getString("chatBotShow", "NO");
        return (isLoggedIn) && (isChatBotShow.equalsIgnoreCase("SI"));
    }
}
