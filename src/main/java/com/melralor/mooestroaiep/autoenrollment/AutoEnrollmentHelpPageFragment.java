/*
 * Shows one enrolment help page in a WebView. It picks the page's URL by index from the help-page
 * list of the AutoEnrollmentVO passed in the fragment arguments. The WebView is created in
 * onCreateView, and onPause and onResume then forward to it, so they depend on onCreateView having
 * already run.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;

import java.util.HashMap;

public class AutoEnrollmentHelpPageFragment extends FragmentMelralor {
	private static final String SCREEN_NAME = "AUTOENROL HELP";
	private WebView mWebView;
	private String helpUrl;
	private ActionBar mActionBar;
	private AutoEnrollmentVO mAutoEnrollmentVO;
	private HashMap<String,Object> content;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		
		rootView = inflater.inflate(R.layout.autoenrollment_help_page_view_style_1, container, false);
		
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.autoenrollment_title_faq);
		mWebView   = (WebView) rootView.findViewById(R.id.autoenrollment_help_page_WV);
		
		Bundle extras = getArguments();
		
		// The arguments must carry the content map, with the VO under "autoenrollment", and an
		// Integer "positionPage". With no arguments at all, the WebView stays blank.
		if(extras != null){
			content = (HashMap<String,Object>)extras.get("com.melralor.mooestroaiep.content");
			mAutoEnrollmentVO = (AutoEnrollmentVO)content.get("autoenrollment");
			int positionUrl = (Integer)extras.get("positionPage");
			
			if(mAutoEnrollmentVO!=null){
			   // positionPage indexes the VO's help list, so it must lie in 0..size-1. With three
			   // pages, 2 selects the last URL.
			   this.helpUrl = mAutoEnrollmentVO.getHelpPages().get(positionUrl);
			   // JavaScript is switched on before loadUrl so the page's scripts run from the first
			   // load.
			   mWebView.getSettings().setJavaScriptEnabled(true);
			   mWebView.loadUrl(this.helpUrl);
			}
		}
		
		return rootView;
	}
       
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the screen name is already set while the base class's
		// onCreate runs.
		this.screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
  
	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}
}
