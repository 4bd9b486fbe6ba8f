/*
 * Shows a student's grades for one course and keeps them refreshed. onCreateView reads the career,
 * course and cache key from the arguments, binds a GradesAdapter to the list GradesModel holds for
 * that key, marks grade notifications for the course read and starts a GradesTask. A pull to
 * refresh runs the same task with a forced refresh. Views, adapter, key and the visible flag live
 * in public static fields shared by every instance. Each onResume refreshes the last-update label
 * and the empty-list text, then checks two preference flags that either block the screen or warn
 * about a pending professor evaluation.
 */
package com.melralor.mooestroaiep.grades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.grades.model.GradesModel;
import com.melralor.mooestroaiep.grades.model.GradesVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class GradesListFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener {
	private static final String SCREEN_NAME = "GRADES STUDENT";
	/**
	 * Set true on create and resume and false on pause; showProfessorEvaluationAlert opens a
	 * dialog only while it is true.
	 */
	public static boolean isVisible;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	public static ActionBar mActionBar;

	public static GradesAdapter mAdapter;
	/**
	 * Cache key for GradesModel and GradesTask, taken from the arguments; being static, it holds
	 * the value of the last screen created.
	 */
	public static String key;
	private TextView mLegendOne;
	private TextView mLegendTwo;
	private CareerVO careerSelected;
	private CourseVO courseSelected;
	/**
	 * Static, so the dialog persists between resumes; null means none has been built since the
	 * last onDestroyView.
	 */
	private static AlertDialog alertProfessorEvaluation;
	private SharedPreferences sharedPref;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grades_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		// Get SharedPreferences data info
		sharedPref = getActivity().getApplicationContext()
				.getSharedPreferences(getActivity().getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
		// The arguments carry a serializable map under the content key with "career", "course" and
		// the cache key; when "career" is absent, careerSelected stays null and getParameters
		// sends an empty career id.
		Bundle bundle = getArguments();
		if (bundle !=  null){
            @SuppressWarnings("unchecked")
            HashMap<String,Object> content = ((HashMap<String,Object>) bundle.getSerializable("com.melralor.mooestroaiep.content"));
            this.careerSelected = ((CareerVO)content.get("career"));
            this.courseSelected = ((CourseVO)content.get("course")); 
            key = (((String)content.get("com.melralor.mooestroaiep.key")));
        }
		
		// This change actionBar
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.grades_list_title_text_view);
	    mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_grades));
		
		TextView courseName = (TextView) view.findViewById(R.id.grades_course_name_text_view);
		TextView courseId = (TextView) view.findViewById(R.id.grades_course_code_text_view);
		
		// courseSelected must be set from the arguments by this point, because the header, the
		// notification call and every request parameter read it.
		courseName.setText(this.courseSelected.getCourseName());
		courseId.setText(this.courseSelected.getCourseCodeDisplay());
		
		//Set Swipetoloaded
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grades_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_purple);
        //Set pull down to refresh to the list
        int swipeTop = (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        // 24dp converted to pixels (for example 48px at density 2.0) is where the refresh spinner
        // ends as it is pulled down.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeTop);
        
        mEmptyList = (TextView) view.findViewById(R.id.grades_empty_list_textview);
        
        // Starts from whatever GradesModel already caches for the key, so earlier results are
        // shown before the task returns.
        List<GradesVO> gradesList = GradesModel.getInstance().getGradesList(key);
        
        // Configure Adapter
        mAdapter = new GradesAdapter(getActivity(), gradesList);
        ListView mListview = (ListView) view.findViewById(R.id.grades_list_listview);
                
        mListview.setAdapter(mAdapter);
        
        setHasOptionsMenu(true);
        
        // Marks "grd" notifications for this course as read as soon as the screen is built.
        NotificationCore.markRead(
    			"grd", 
    			null, 
    			courseSelected.getCourseNC());
        
        isVisible=true;
        // false means a normal load that does not force a refresh, unlike a swipe.
        executeTask(false);
        
        // Google Analytics
        GradesActivity activity = (GradesActivity) getActivity();
		// The analytics event is sent only when GradesActivity.tag is set.
		if(GradesActivity.tag){
			MelralorApp.sendEvent(new GaEvent(
					"Course Interaction",
					"Grade viewed",
					courseSelected.getCourseIdBB()+"||Grade viewed",null));
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		// A pull-down runs the task with force refresh set.
		executeTask(true);
	}
	
	//Set parameters

    private HashMap<String, Object> getParameters(){
    	// Builds the request body from identity values in preferences (null when a stored key is
    	// missing), course values from the selected course and a fixed "es" language.
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
    	/**--Authentication Data--**/

		map.put("userNC", preferences.getString("userNC", null));
		map.put("roleId", preferences.getString("profile", null));
		map.put("userId", preferences.getString("userId", null));
		// studentId is filled with the same stored userId.
		map.put("studentId", preferences.getString("userId", null));
    	
		/**--On Session Data--**/
		map.put("courseId",this.courseSelected.getCourseShortName());
		map.put("courseNC",courseSelected.getCourseNC());
		map.put("courseData",courseSelected.getCourseData());
		// Career is optional; an empty string is sent when the arguments held none.
		map.put("careerId",this.careerSelected != null ? this.careerSelected.getCareerId() : "");
		map.put("lang","es");
		
		MelralorStrtoJSONObj.getInstance();
		String userData = MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null));
		map.put("userData", userData);
    	return map;
    }
    
    /**
     * Each call creates a new GradesTask with the shared key and a back reference to this
     * fragment, then requests GET_GRADES from the gradesGetGradesByCourseClientV4 service with
     * freshly built parameters.
     */
    private void executeTask(boolean isSwipe) {
        GradesTask mGradesTask = new GradesTask(getActivity());
        mGradesTask.setForceRefresh(isSwipe);
        mGradesTask.setKey(key);
        mGradesTask.setGradesListFragment(this);
        mGradesTask.executeTask(Action.GET_GRADES, "gradesGetGradesByCourseClientV4",getParameters());
	}

	@Override
	public void onResume(){
		super.onResume();
		// Refreshes the last-update time and the empty-list message from the model on every
		// return; for example, a cached list of size 0 shows the empty text.
		FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key),mActionBar);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesModel.getInstance().getGradesList(key).size());
		isVisible=true;
		// Runs after isVisible is set, because the alert check needs it to be true.
		showProfessorEvaluationAlert();
	}
	@Override
	public void onPause(){
		super.onPause();
		isVisible=false;
	}
	@Override
	public void onDestroyView(){
		// Dismisses and clears the shared dialog so it is not left attached to a window being torn
		// down, and a new one is built the next time.
		if(alertProfessorEvaluation != null){
			alertProfessorEvaluation.dismiss();
			alertProfessorEvaluation = null;
		}
		super.onDestroyView();
	}
	
	private AlertDialog.Builder professorEvaluationInformativeAlert(String message, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		
		
		
		builder.setTitle(title);

		// A null listener makes OK simply close the dialog; because it is not cancelable, back
		// presses and outside taps do not close it.
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.setCancelable(false);
	
		return builder;
	}
	
	private AlertDialog.Builder professorEvaluationCloseAlert(String message, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		
		// The title is always the generic alert string, whatever title is passed.
		builder.setTitle(R.string.alert);
		
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the blocking dialog finishes the whole activity, so the grades screen
				// cannot stay open while blocked.
				getActivity().finish();
				return;
			}
		});
		builder.setCancelable(false);
		
		return builder;
	}
	
	public void showProfessorEvaluationAlert(){
		// Public and reached from onResume, so preferences are loaded here if onCreateView has not
		// set them yet.
		if(sharedPref==null){
			sharedPref = getActivity().getApplicationContext()
					.getSharedPreferences(getActivity().getApplicationContext().getPackageName(),
							Context.MODE_PRIVATE);
		}
		
		// blockEvaluation takes precedence: when both flags are set, only the blocking dialog
		// appears.
		if (sharedPref.getBoolean("blockEvaluation", false)) {
            // Reads as (visible and no dialog yet) or (visible and dialog not showing); a false
            // isVisible stops both branches before isShowing is reached, and a dialog already on
            // screen is never stacked.
            if (isVisible && alertProfessorEvaluation == null ||
                    (isVisible && !alertProfessorEvaluation.isShowing())) {
            	// Clears the adapter and forces the empty-list text with count 0 so no grades
            	// remain visible behind the blocking dialog.
            	mAdapter.clear();
            	mAdapter.notifyDataSetChanged();
            	FragmentMelralor.setVisibilityEmptyList(mEmptyList, 0);
        		alertProfessorEvaluation = professorEvaluationCloseAlert(getString(R.string.blocking_grades_message_from_grades), null).create();
        		alertProfessorEvaluation.show();
            }
        }else if(sharedPref.getBoolean("pendingEvaluation", false)){
        	if (isVisible && alertProfessorEvaluation == null ||
                    (isVisible && !alertProfessorEvaluation.isShowing())) {
        		// Informative only: the list stays in place and OK just closes the dialog.
        		alertProfessorEvaluation = professorEvaluationInformativeAlert(getString(R.string.pending_grades_message_from_grades), null).create();
        		alertProfessorEvaluation.show();
        	}
        }
	}
}
