package com.melralor.mooestroaiep.offercourse;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.EventConstants;

import java.util.HashMap;

/**
 * This class is responsible to control the offer course screen
 */
public class OfferCourseActivity extends ActivityMelralor implements ActionBar.TabListener  {
        // Object that represents the course list fragment
    private OfferCourseListFragment courseListFragment;
        // Object that represents the diploma list fragment
    private OfferCourseDiplomaListFragment diplomaListFragment;
        //Bundle that has extra information
    private Bundle extra;
        // String that represents the key
	private String key;
        // the type of screen, could be dash or course
	private EventConstants.TYPE type;
        // ActionBar's object
	public static ActionBar mActionBar;
    private CourseVO course;
    public static Context context;

    /**
     * Releases the static references held to this activity when it is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (context == this) {
            context = null;
            mActionBar = null;
        }
    }

    /**
     * Method that is called when an activity is first created
     * @param savedInstanceState reference to a Bundle object that is passed into the onCreate method of every Android Activity.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
        context = this;
        extra = getIntent().getExtras();
		if (extra != null) {
			HashMap<String, Object> hashmap = (HashMap<String, Object>) extra.getSerializable("com.melralor.mooestroaiep.content");
            if (hashmap.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) hashmap.get("com.melralor.mooestroaiep.key");
            }
			if (hashmap.containsKey("com.melralor.mooestroaiep.type")) {
				type = (EventConstants.TYPE) hashmap.get("com.melralor.mooestroaiep.type");
			}
            if (hashmap.containsKey("course")) {
                this.course = (CourseVO) hashmap.get("course");
            }
		}
        mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create the courses tab; this Activity is its TabListener
		ActionBar.Tab tab1 = mActionBar.newTab().setText(getString(R.string.coursos_tab)).setTag(OfferCourseConstants.ACTUAL).setTabListener(this);

		// Create the diplomas tab; this Activity is its TabListener
		ActionBar.Tab tab2 = mActionBar.newTab().setText(getString(R.string.diploma_tab)).setTag(OfferCourseConstants.PAST)
				.setTabListener(this);

		// Add the created Tab object
		mActionBar.addTab(tab1);
		mActionBar.addTab(tab2);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.mooestroaiep.key", key);
        bundle.putSerializable("com.melralor.mooestroaiep.type", type);
        bundle.putSerializable("course", this.course);
        switch (type) {
			case DASH:
                courseListFragment = new OfferCourseListFragment();
                diplomaListFragment = new OfferCourseDiplomaListFragment();
                courseListFragment.setArguments(bundle);
                diplomaListFragment.setArguments(bundle);
                transaction.add(R.id.main_container, courseListFragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
				break;
			case COURSE:
                courseListFragment = new OfferCourseListFragment();
                diplomaListFragment = new OfferCourseDiplomaListFragment();
                courseListFragment.setArguments(bundle);
                diplomaListFragment.setArguments(bundle);
                transaction.add(R.id.main_container, courseListFragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
				break;
			default:
				break;
		}
	}

    /**
     * This method is executed when one tab is unselected
     * @param tab
     * @param fragmentTransaction
     */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

    /**
     * This method is executed when some tab is selected
     * @param tab
     * @param ft
     */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (courseListFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //Fragment that will be replaced in the transaction
            if (tab.getTag().equals(OfferCourseConstants.ACTUAL)) {
                transaction.replace(R.id.main_container, courseListFragment);
                transaction.commit();

            } else {
                transaction.replace(R.id.main_container, diplomaListFragment);
                transaction.commit();
            }
        }

	}

    /**
     * This method is executed when an already selected tab is selected again
     * @param tab
     * @param ft
     */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

    /**
     * Adds this activity class to the list of activities
     */
	@Override
	protected void addToRemove() {
		if (!activities.contains(getClass())) {
			activities.add(getClass());
		}
	}

    /**
     * Clears the offer course models
     */
	@Override
	public void removeModel() {
		OfferCourseModel.getInstance().removeModel();
        OfferCourseDetailModel.getInstance().removeModel();
	}
}
