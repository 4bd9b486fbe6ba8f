/*
 * First welcome page. Its image button replaces the content of welcome_container with
 * WelcomePage2Fragment and records the change on the back stack, so Back returns to this page. On
 * API levels from Honeycomb up, a touch listener also dims the button while it is pressed.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;

public class WelcomePage1Fragment extends FragmentMelralor
{
	private final static String SCREEN_NAME = "WELCOME";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View loginBottomView = inflater.inflate(R.layout.welcome_wizard_normal_p_style1, container, false);
		ImageView nextPage1 = (ImageView) loginBottomView.findViewById(R.id.welcome1_next);
		nextPage1.setOnClickListener(onClickListener);
		// setAlpha, used by the touch listener, exists only from Honeycomb on, hence the version
		// guard.
		if(Constants.API >= Build.VERSION_CODES.HONEYCOMB)
			nextPage1.setOnTouchListener(onTouch);
		return loginBottomView;
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		screenName = SCREEN_NAME;
		super.onCreate(savedInstance);
	}

	private View.OnClickListener onClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			FragmentManager supportFragmentManager=getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction=supportFragmentManager.beginTransaction();
			Fragment fragment=new WelcomePage2Fragment();

			fragmentTransaction.replace(R.id.welcome_container, fragment);
			// Pushing the transaction onto the back stack lets Back pop page 2 and restore this
			// fragment.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			// Applies the replace at once rather than on a later pass of the main thread.
			supportFragmentManager.executePendingTransactions();
		}
	};

	private View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Down halves the opacity, and up or cancel restores it, so a press that is dragged
			// away still ends at full opacity.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				v.setAlpha(.5f);
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.setAlpha(1f);

			// Returning false leaves the event unconsumed, so the click listener still receives
			// the tap.
			return false;
		}
	};

}
