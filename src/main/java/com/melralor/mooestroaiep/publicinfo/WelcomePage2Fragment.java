/*
 * Last welcome page. Tapping its image opens PublicInfoActivity and stores "firstTime" as false in
 * the preferences file named after the package, the same file WelcomeActivity reads
 * "showAlertDaily" from. The image dims while pressed on Honeycomb and later.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;

public class WelcomePage2Fragment extends FragmentMelralor
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View loginBottomView = inflater.inflate(R.layout.welcome_wizard2_normal_p_style1, container, false);
		ImageView nextPage2 = (ImageView) loginBottomView.findViewById(R.id.welcome2_next);
		nextPage2.setOnClickListener(onClickListener);
		if(Constants.API >= Build.VERSION_CODES.HONEYCOMB)
			nextPage2.setOnTouchListener(onTouch);
		return loginBottomView;
	}

	private View.OnClickListener onClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent i=new Intent(getActivity(), PublicInfoActivity.class);
			SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE).edit();
			// Boolean.parseBoolean("false") evaluates to false, so the stored value is plain
			// false.
			editor.putBoolean("firstTime", Boolean.parseBoolean("false"));
			startActivity(i);
			// commit() writes to disk synchronously on this thread before the click handler
			// returns.
			editor.commit();
		}
	};

	private View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				v.setAlpha(.5f);
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.setAlpha(1f);

			// Returning false lets the click listener still handle the tap after the alpha change.
			return false;
		}
	};

}
