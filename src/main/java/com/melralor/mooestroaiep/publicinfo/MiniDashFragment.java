/*
 * Runs the public dashboard shown before sign-in: it hides the action bar and wires five buttons.
 * Login swaps in LoginFragment under the back-stack name "LOGIN", which ResetPasswordAckFragment
 * later pops back to. Portal and contact open a browser at URLs read from the app's private
 * preferences and report a tracker event. Social and news start their activities with a key extra.
 * On newer devices a shared touch listener dims each button while it is pressed.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.news.NewsActivity;
import com.melralor.mooestroaiep.social.SocialActivity;

public class MiniDashFragment extends FragmentMelralor {
	private static final String SCREEN_NAME = "PUBLIC DASHBOARD";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mini_dash_view,
				container, false);
		// screenName is set here and in onCreate, so it holds before and after the view is built.
		this.screenName = SCREEN_NAME;
		ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
		// Hiding without animation keeps the bar from sliding away visibly as the dashboard
		// appears.
		actionBar.setShowHideAnimationEnabled(false);
		actionBar.hide();
		Button loginButton = (Button) view.findViewById(R.id.minidash_login_img);
		ImageView portalButton = (ImageView) view.findViewById(R.id.minidash_portal_img);
		ImageView newsButton = (ImageView) view.findViewById(R.id.minidash_news_img);
		ImageView socialButton = (ImageView) view.findViewById(R.id.minidash_social_img);
		ImageView contactButton = (ImageView) view.findViewById(R.id.minidash_contact_img);
		loginButton.setOnClickListener(this.loadLogin);
		portalButton.setOnClickListener(this.loadPortal);
		newsButton.setOnClickListener(this.loadNews);
		socialButton.setOnClickListener(this.loadSocial);
		contactButton.setOnClickListener(this.loadContact);
		// GINGERBREAD_MR1 is API 10; View.setAlpha, used by the touch listener, exists from API
		// 11.
		if(Constants.API>Build.VERSION_CODES.GINGERBREAD_MR1){
			// Dim the buttons while they are pressed
			loginButton.setOnTouchListener(this.onTouch);
			portalButton.setOnTouchListener(this.onTouch);
			newsButton.setOnTouchListener(this.onTouch);
			socialButton.setOnTouchListener(this.onTouch);
			contactButton.setOnTouchListener(this.onTouch);
		}
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	private Button.OnClickListener loadLogin = new Button.OnClickListener(){
		public void onClick(View v){
			FragmentActivity activity = getActivity();
			FragmentManager fragmentmanager = activity.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentmanager.beginTransaction();
			Fragment fragment = new LoginFragment();
			transaction.replace(R.id.main_container, fragment);
			// The back-stack name "LOGIN" is what ResetPasswordAckFragment pops back to after a
			// password reset.
			transaction.addToBackStack("LOGIN");
			transaction.commit();
			fragmentmanager.executePendingTransactions();
		}
	};
	
	private ImageView.OnClickListener loadPortal = new ImageView.OnClickListener(){
		public void onClick(View v){
			SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			// profile defaults to "public" when nobody is signed in and is sent with the tracker
			// event.
			String profile = preferences.getString("profile", "public");
			String portalURL = preferences.getString("portal", "http://www.campus.example/");
			if (!portalURL.startsWith("https://") && !portalURL.startsWith("http://")){
				portalURL = "http://" + portalURL;
			}
			Intent openPortal = new Intent(Intent.ACTION_VIEW, Uri.parse(portalURL));
			startActivity(openPortal);
			// The event is tracked only when the application context is a MelralorApp, and only
			// after the browser was started.
			if (MelralorApp.getAppContext() instanceof MelralorApp) {
				((MelralorApp) MelralorApp.getAppContext()).sendTracker(getActivity(), "PORTAL", profile);
			}
		}
	};

	private ImageView.OnClickListener loadContact = new ImageView.OnClickListener(){
		public void onClick(View v){
			SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			String profile = preferences.getString("profile", "public");
			String contactURL = preferences.getString("contactUs", "http://www.campus.example/contacto");
			if (!contactURL.startsWith("https://") && !contactURL.startsWith("http://")){
				contactURL = "http://" + contactURL;
			}
			Intent openContact = new Intent(Intent.ACTION_VIEW, Uri.parse(contactURL));
			startActivity(openContact);
			if (MelralorApp.getAppContext() instanceof MelralorApp) {
				((MelralorApp) MelralorApp.getAppContext()).sendTracker(getActivity(), "CONTACT US", profile);
			}
		}
	};
	
	private ImageView.OnClickListener loadSocial = new ImageView.OnClickListener(){
		public void onClick(View v){
			Intent socialIntent = new Intent(getActivity(), SocialActivity.class);
			// SocialActivity receives "public" as its key, and NewsActivity below receives the
			// no-key marker.
			socialIntent.putExtra("com.melralor.mooestroaiep.key", "public");
			startActivity(socialIntent);			
		}
	};
	
	private ImageView.OnClickListener loadNews = new ImageView.OnClickListener(){
		public void onClick(View v){
			Intent newsIntent = new Intent(getActivity(), NewsActivity.class);
			newsIntent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.noKey");
			startActivity(newsIntent);
			
		}
	};

	private ImageView.OnTouchListener onTouch = new ImageView.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event){
			// Pressing sets alpha to 0.5; releasing or cancelling restores 1.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setAlpha(0.5f);
			}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setAlpha(1f);
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};
}
