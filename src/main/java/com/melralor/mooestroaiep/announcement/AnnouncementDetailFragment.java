/*
 * Shows one announcement in full, taken from the fragment arguments: subject, code and date as
 * text, and the HTML body in a WebView. Opening it marks the announcement read in the notification
 * store. When AnnouncementActivity.tag is set, it also sends an analytics event built from the
 * course id and the title. The WebView is paused and resumed along with the fragment.
 */
package com.melralor.mooestroaiep.announcement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.announcement.model.AnnouncementVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.utils.GaEvent;

public class AnnouncementDetailFragment extends FragmentMelralor
{
	private static final String	SCREEN_NAME	= "ANNOUNCEMENT DETAIL";
	WebView mAnnDetail;

	private CourseVO courseSelected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ann_detail_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle arg = getArguments();
		if (arg != null)
		{
			if (arg.containsKey("course"))
				courseSelected = (CourseVO) getArguments().get("course");
		}

		final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.ann_detail_title_text_view);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_announcements));
        actionBar.setSubtitle(null);
		// Must be present, because every field shown below is read from it.
		AnnouncementVO announcement = (AnnouncementVO) getArguments().get(AnnouncementConstants.KEY_ANNOUNCEMENT);

		TextView mAnnSubject = (TextView) view.findViewById(R.id.ann_title_text_view);
		TextView mAnnCodeText = (TextView) view.findViewById(R.id.ann_code_text_view);
		TextView mAnnDate = (TextView) view.findViewById(R.id.ann_date_text_view);
		mAnnDetail = (WebView) view.findViewById(R.id.ann_detail_text_view);

		mAnnSubject.setText(announcement.getTitle());
		mAnnDate.setText(announcement.getDate());
		mAnnCodeText.setText(announcement.getCode());

		final String mimeType = "text/html";
		final String encoding = "utf-8";

		final String text = announcement.getDescription();

		mAnnDetail.getSettings().setDefaultTextEncodingName(encoding);
		// With a null base URL and null history, the body is shown as given in UTF-8, which is
		// also set as the WebView default encoding.
		mAnnDetail.loadDataWithBaseURL(null, text, mimeType, encoding, null);

		// Marks this id read, so the list adapter's unread marker no longer shows for it.
		NotificationCore.markRead("ann", announcement.getId(), null);

		// Analytics tagging
		AnnouncementActivity parentActivity = (AnnouncementActivity)this.getActivity();
		if (AnnouncementActivity.tag) {
			// The label joins the course id, the title and the word viewed with double bars, for
			// example 123||Exam||viewed.
			MelralorApp.sendEvent(new GaEvent("Course Interaction", "Announcement detail", courseSelected.getCourseIdBB()+"||"+announcement.getTitle()+"||viewed", null));
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the value is already in place while the base class runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The WebView is paused with the fragment here and resumed with it in onResume.
		mAnnDetail.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mAnnDetail.onResume();
	}
}
