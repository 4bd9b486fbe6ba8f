/*
 * Hosts the announcement screens. It reads a serialized map from the launching intent, takes the
 * key, list type, optional course and launch flow from it, and puts one fragment, chosen by type,
 * in the main container. The static context and tag fields are read by other classes while this
 * activity is live; tag marks the student dashboard flow for analytics in the detail screen.
 */
package com.melralor.mooestroaiep.announcement;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.announcement.model.AnnouncementModel;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;

import java.util.HashMap;

public class AnnouncementActivity extends ActivityMelralor
{
	private String								key;
	private AnnouncementConstants.TYPE	type;
	private CourseVO							course;

	/**
	 * Overwritten by each onCreate, so it points at the most recently created instance.
	 */
	public static Context					context;

	// Set when the activity is launched from the student dashboard flow
	public static Boolean		tag				= false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		context = this;

		final Bundle content = getIntent().getExtras();
		if (content != null)
		{
			// Expects the map under this extra; the only check made is that the extras bundle
			// exists.
			HashMap<String, Object> data = (HashMap<String, Object>) content.getSerializable("com.melralor.mooestroaiep.content");

			if (data.containsKey("com.melralor.mooestroaiep.key"))
			{
				key = (String) data.get("com.melralor.mooestroaiep.key");
			}
			if (data.containsKey("com.melralor.mooestroaiep.type"))
			{
				type = AnnouncementConstants.TYPE.valueOf(((Enum<?>) data.get("com.melralor.mooestroaiep.type")).name());
			}
			if (data.containsKey("course"))
			{
				course = (CourseVO) data.get("course");
			}
			// Reset on every launch so a dashboard flow from an earlier launch does not carry
			// over.
			tag = false;
			if (data.containsKey("com.melralor.mooestroaiep.flow")
					&& ((String) data.get("com.melralor.mooestroaiep.flow")).equalsIgnoreCase("com.melralor.mooestroaiep.dashStudent"))
			{
				tag = true;
			}

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Bundle args = new Bundle();
			// The fragments read the key and type back out of these arguments.
			args.putSerializable("com.melralor.mooestroaiep.key", key);
			args.putSerializable("com.melralor.mooestroaiep.type", type);

			// DASH adds a list fragment, while COURSE and NEW replace the container contents and
			// also pass the course. DETAIL has no case, so it shows nothing.
			// executePendingTransactions runs each transaction at once rather than later.
			switch (type)
			{
				case DASH:
					AnnouncementListFragment fragment = new AnnouncementListFragment();
					fragment.setArguments(args);
					if (savedInstanceState == null)
					{
						ft.add(R.id.main_container, fragment);
						ft.commit();
						fm.executePendingTransactions();
					}
					break;
				case COURSE:
					AnnouncementListFragment fragment_courseList = new AnnouncementListFragment();
					if (course != null)
						args.putSerializable("course", course);
					fragment_courseList.setArguments(args);
					ft.replace(R.id.main_container, fragment_courseList);
					ft.commit();
					fm.executePendingTransactions();
					break;
				case NEW:
					AnnouncementNewFragment fragment_new = new AnnouncementNewFragment();
					if (course != null)
						args.putSerializable("course", course);
					fragment_new.setArguments(args);
					ft.replace(R.id.main_container, fragment_new);
					ft.commit();
					fm.executePendingTransactions();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (context == this)
		{
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove()
	{
		// Registers this class in the shared activities list once; the contains check keeps
		// duplicates out.
		if (!activities.contains(this.getClass()))
			activities.add(this.getClass());
	}

	@Override
	public void removeModel()
	{
		// Clears the announcement cache through its shared model.
		AnnouncementModel.getInstance().removeModel();
	}
}
