/*
 * Grades screen host: onCreate unpacks a HashMap from the launching intent, keeps the key, screen
 * type, course and a tabs flag, and picks the fragment to show. For a professor course it builds
 * both professor list fragments up front. When tabs are requested it also adds two action bar
 * tabs, and selecting one swaps the container between those fragments. The static tag records
 * whether the launch came from the flow value checked below, and removeModel clears the five grade
 * caches.
 */
package com.melralor.mooestroaiep.grades;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.GradesModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorActivitiesModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.mooestroaiep.grades.model.GradesProfessorStudentsModel;

import java.util.HashMap;

public class GradesActivity extends ActivityMelralor implements ActionBar.TabListener {

	/**
	 * These static fields point at the most recently created instance and its action bar.
	 */
	public static ActionBar mActionBar;
	private GradesProfessorStudentsListFragment gradesProfessorStudentsListFragment;
	private GradesProfessorActivitiesListFragment gradesProfessorActivitiesListFragment;

	public static Context context;

	private String key;
	private GradesConstants.TYPE type;
	private CourseVO course;

	public static boolean tag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		this.context = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Callers that pass extras must put a HashMap under this name, because every later
			// lookup reads from it.
			HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
			if (map.containsKey("com.melralor.mooestroaiep.key")) {
				this.key = (String) map.get("com.melralor.mooestroaiep.key");
			}
			if (map.containsKey("com.melralor.mooestroaiep.type")) {
				this.type = (GradesConstants.TYPE) map.get("com.melralor.mooestroaiep.type");
			}
			if (map.containsKey("course")) {
				course = (CourseVO) map.get("course");
			}
			boolean isTab = false;
			if (map.containsKey("com.melralor.mooestroaiep.tabs")) {
				isTab = (boolean) map.get("com.melralor.mooestroaiep.tabs");
			}
			// Reset on every create because the field is static and would otherwise keep the
			// previous launch's value. It becomes true only on a case-insensitive match of the
			// flow string.
			tag = false;
			if(map.containsKey("com.melralor.mooestroaiep.flow")){
				String tagFlow = (String) map.get("com.melralor.mooestroaiep.flow");
				if(tagFlow.equalsIgnoreCase("com.melralor.mooestroaiep.dashStudent")){
					tag = true;
				}
			}

			mActionBar = getSupportActionBar();
			// The first tab added becomes selected, and the resulting onTabSelected call finds
			// both fragments still null. Nothing is swapped until the switch below shows the
			// activities list.
			if (isTab) {
				mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				ActionBar.Tab tab2 = mActionBar.newTab().setText(getString(R.string.grades_tab_activities)).setTag(GradesConstants.TAB_ACTIVITIES).setTabListener(this);
				ActionBar.Tab tab3 = mActionBar.newTab().setText(getString(R.string.grades_tab_students)).setTag(GradesConstants.TAB_STUDENT).setTabListener(this);
				mActionBar.addTab(tab2);
				mActionBar.addTab(tab3);
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("com.melralor.mooestroaiep.key", key);
			bundle2.putSerializable("com.melralor.mooestroaiep.type", type);
			bundle2.putSerializable("course", course);
			bundle2.putBoolean("com.melralor.mooestroaiep.tabs", isTab);

			// Only STUDENT_COURSE and PROFESSOR_COURSE put a fragment in main_container; the other
			// four types leave it empty.
			switch (type) {
				case STUDENT_COURSE:
					GradesListFragment grades_list_fragment = new GradesListFragment();
					grades_list_fragment.setArguments(bundle);
					if (savedInstanceState == null) {
						ft.add(R.id.main_container, grades_list_fragment);
						ft.commit();
						// Runs the add at once, so the fragment is attached before onCreate returns.
						fragmentManager.executePendingTransactions();
					}
					break;
				case PROFESSOR_COURSE:
					// Both fragments are kept in fields so tab changes reuse the same instances
					// instead of recreating them; the activities list is shown first.
					gradesProfessorActivitiesListFragment = new GradesProfessorActivitiesListFragment();
					gradesProfessorActivitiesListFragment.setArguments(bundle);
					gradesProfessorStudentsListFragment = new GradesProfessorStudentsListFragment();
					gradesProfessorStudentsListFragment.setArguments(bundle);
					ft.replace(R.id.main_container, gradesProfessorActivitiesListFragment);
					ft.commit();
					break;
				case PROFESSOR_ACTIVITIES:
					break;
				case PROFESSOR_STUDENTS:
					break;
				case ACTIVITY_DETAIL:

					break;
				case STUDENT_DETAIL:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
			mActionBar = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {
		// Adds this class to the inherited activities collection at most once.
		if (!activities.contains(getClass()))
			activities.add(getClass());
	}

	@Override
	public void removeModel() {
		GradesModel.getInstance().removeModel();
		GradesProfessorActivitiesModel.getInstance().removeModel();
		GradesProfessorStudentsModel.getInstance().removeModel();
		GradesProfessorGradesByActivityModel.getInstance().removeModel();
		GradesProfessorGradesByStudentModel.getInstance().removeModel();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// The fragments exist only after the PROFESSOR_COURSE branch has run. The tab tag picks
		// the fragment, and any tag other than TAB_ACTIVITIES shows students; a new transaction is
		// committed rather than the one passed in.
		if (gradesProfessorActivitiesListFragment != null || gradesProfessorStudentsListFragment != null) {
			if (tab.getTag().equals(GradesConstants.TAB_ACTIVITIES)) {
				//Code for Activities tab
				fragmentTransaction.replace(R.id.main_container, gradesProfessorActivitiesListFragment);
				fragmentTransaction.commit();
			} else {
				//Code for Students tab
				fragmentTransaction.replace(R.id.main_container, gradesProfessorStudentsListFragment);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
