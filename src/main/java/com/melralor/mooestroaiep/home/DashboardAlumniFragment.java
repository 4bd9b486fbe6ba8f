/*
 * Builds the alumni home dashboard: it inflates a grid of tiles and wires each one to a click
 * listener. Most listeners open another activity with an intent carrying the "dashAlumni" key. The
 * library and profile tiles instead start a background task, and the email tile does so when no
 * access token is set; these tasks get parameters read from the app's package-named private
 * SharedPreferences and share one progress dialog. The fragment observes NotificationCore so the
 * survey and general badges are repainted when a notification event arrives. It also registers a
 * NotificationReceiver, given this fragment, for sync finish and fail broadcasts, while the public
 * show/hide methods drive the sync banner and error badge. onCreateView must run before onResume,
 * because resume uses the preferences and views it assigns; onDetach removes the observer and the
 * receiver.
 */
package com.melralor.mooestroaiep.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.agenda.AgendaActivity;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.benefits.BenefitsActivity;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.jobsearch.JobWelcomeActivity;
import com.melralor.mooestroaiep.library.LibraryTask;
import com.melralor.mooestroaiep.library.model.LibraryModel;
import com.melralor.mooestroaiep.message.MessageActivity;
import com.melralor.mooestroaiep.news.NewsActivity;
import com.melralor.mooestroaiep.notification.NotificationActivity;
import com.melralor.mooestroaiep.notification.NotificationReceiver;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.RegisterUser;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.offercourse.OfferCourseActivity;
import com.melralor.mooestroaiep.office365.EmailActivity;
import com.melralor.mooestroaiep.office365.EmailTask;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.profile.ProfileTask;
import com.melralor.mooestroaiep.profile.model.ProfileModel;
import com.melralor.mooestroaiep.renegotiate.RenegotiateTask;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateModel;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateVO;
import com.melralor.mooestroaiep.settings.SettingsActivity;
import com.melralor.mooestroaiep.social.SocialActivity;
import com.melralor.mooestroaiep.survey.SurveyActivity;
import com.melralor.mooestroaiep.survey.SurveyConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.WebviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardAlumniFragment extends FragmentMelralor implements
		Observer {

	/**
	 * Created in onCreateView and handed to every task started here, so the tasks share a single
	 * non-cancelable dialog.
	 */
	private ProgressDialog mProgressDialog;
	private String userId;
	private boolean popupIsUp;
	/**
	 * These three views are assigned in onCreateView; setupBadgeEmail toggles the first two and
	 * loadChangeprofile is attached to the third.
	 */
	private TextView mBadgeEmail;
	private ImageView mDashEemailOffline;
	private ImageView mDashChangeProfile;
	/**
	 * Opened in onCreateView on the package-named private preferences file; the field user below
	 * is opened on the same file.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Kept as a field so onCreateView can unregister an earlier instance before registering a new
	 * one, and so onDetach can unregister it.
	 */
	BroadcastReceiver receiver;
	/**
	 * Maps notification codes to their badge TextViews ("srv" for surveys, "gnr" for general
	 * notifications); NotificationCore.highlightingIcon paints through this map.
	 */
	private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();
	private ArrayList<String> resourcesCourseDetail = new ArrayList<String>();
	/**
	 * Detail codes passed with the badge map to every highlightingIcon call; onCreateView appends
	 * "lst", "gnr", "act" and "cur" to it.
	 */
	private ArrayList<String> resourcesNCDetail = new ArrayList<String>();
	private String[] communications = { "evt", "ann", "msg" };
	/**
	 * Copied into screenName in onCreate before the superclass runs.
	 */
	private static final String SCREEN_NAME = "DASHBOARD";
	/**
	 * Starts as the dash_badge_notif view, the same view stored under "gnr" in resourcesToPaint;
	 * hideSyncError restyles it.
	 */
	TextView notifBadge;
	/**
	 * Sync-in-progress banner shown or hidden by enableDashboardSyncInformation.
	 */
	LinearLayout notifSyncingInfo;
	SharedPreferences user;

	/**
	 * Passes a String-to-String HashMap as the content extra; HashMap is Serializable, so it
	 * travels whole in the intent.
	 */
	private View.OnClickListener loadBenefits = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), BenefitsActivity.class);
			HashMap<String, String> dataMap = new HashMap<>();
			dataMap.put("com.melralor.mooestroaiep.type", "benefitsList");
			dataMap.put("com.melralor.mooestroaiep.key", "benefits");
			dataMap.put("comeFrom", "DashBoard");
			dataMap.put("filterKey", "filterList");
			intent.putExtra("com.melralor.mooestroaiep.content", dataMap);
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};
	/**
	 * Same pattern as loadBenefits, but the map holds Object values so the
	 * EventConstants.TYPE.DASH constant can be stored directly.
	 */
	private View.OnClickListener loadOffers = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(),OfferCourseActivity.class);
			HashMap<String, Object> dataMap = new HashMap<>();
			dataMap.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
			dataMap.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
			intent.putExtra("com.melralor.mooestroaiep.content", dataMap);
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	private View.OnClickListener loadCalendar = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(),AgendaActivity.class);
			intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	private View.OnClickListener loadSurvey = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), SurveyActivity.class);
			HashMap<String, Object> dataMap = new HashMap<>();
			dataMap.put("com.melralor.mooestroaiep.type", SurveyConstants.TYPE.STUDENT_DASH);
			dataMap.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
			intent.putExtra("com.melralor.mooestroaiep.content", dataMap);
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	private View.OnClickListener loadJobs = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), JobWelcomeActivity.class);
			intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	/**
	 * Opens nothing itself: it hands the stored credentials to LibraryTask, which performs
	 * GET_LIBRARY_URL through the "libraryGetUrlClientV4" service name.
	 */
	private View.OnClickListener loadLibrary = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LibraryTask libraryTask = new LibraryTask(getActivity());
			libraryTask.setmProgressDialog(mProgressDialog);
			libraryTask.setKey("com.melralor.mooestroaiep.dashAlumni");
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// The username parameter is filled from the "userId" preference; both keys carry the
			// same value.
			parameters.put(
					"username",
					sharedPref.getString("userId", null));
			parameters.put(
					"password",
					sharedPref.getString("password", null));
			parameters.put(
					"userId",
					sharedPref.getString("userId", null));
			parameters.put(
					"roleId",
					sharedPref.getString("profile", null));

			// Falls back to "NOMOODLE" when no user token has been stored.
			parameters.put(
					"userToken",
					sharedPref
							.getString("userToken", "NOMOODLE"));

			parameters.put("lang", "es");
			// Forces a server fetch only when LibraryModel has no cached library under this key,
			// so the first click loads and later clicks can use the cache.
			if (LibraryModel.getInstance().getLibrary("com.melralor.mooestroaiep.dashAlumni") == null) {
				libraryTask.setForceToRefresh(true);
			} else {
				libraryTask.setForceToRefresh(false);
			}
			libraryTask.executeTask(Action.GET_LIBRARY_URL,
					"libraryGetUrlClientV4", parameters);
		}
	};

	private View.OnClickListener loadNews = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), NewsActivity.class);
			intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	/**
	 * Loads the private profile via ProfileTask, with the cache check working as in loadLibrary;
	 * typeProfile is fixed to "A" for this dashboard.
	 */
	private View.OnClickListener loadProfile = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ProfileTask profileTask = new ProfileTask(getActivity());
			profileTask.setmProgressDialog(mProgressDialog);
			profileTask.setKey("com.melralor.mooestroaiep.dashAlumni");
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put(
					"userId",
					sharedPref.getString("userId", null));
			parameters.put("userNC",
					sharedPref.getString("userNC",
							null));
			parameters.put("typeProfile", "A");
			parameters.put(
					"roleId",
					sharedPref.getString("profile", null));
			parameters.put("userData",
					sharedPref.getString("userData", null));

			parameters.put(
					"userToken",
					sharedPref
							.getString("userToken", "NOMOODLE"));

			parameters.put("lang", "es");
			if (ProfileModel.getInstance().getProfile("com.melralor.mooestroaiep.dashAlumni") == null) {
				profileTask.setForceToRefresh(true);
			} else {
				profileTask.setForceToRefresh(false);
			}
			profileTask.executeTask(Action.GET_PROFILE,
					"profileGetPrivateProfileClientV4", parameters);
		}
	};

	private View.OnClickListener loadNotifications = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends an empty map, so the content extra is present but holds no entries.
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), NotificationActivity.class);
			HashMap<String, String> dataMap = new HashMap<>();
			intent.putExtra("com.melralor.mooestroaiep.content", dataMap);
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	private View.OnClickListener loadSocial = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), SocialActivity.class);
			intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashAlumni");
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	private View.OnClickListener loadSettings = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), SettingsActivity.class);
			// Started for a result with request code 100, which is what identifies the answer
			// coming back from the settings screen.
			DashboardAlumniFragment.this.startActivityForResult(intent, 100);
		}
	};

	/**
	 * Swaps the main container for the multiprofile login screen and records it on the back stack
	 * as "DETAIL", so Back returns to this dashboard.
	 */
	private View.OnClickListener loadChangeprofile = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.main_container, new LoginMultiprofileFragment());
			ft.addToBackStack("DETAIL");
			ft.commit();
			// Runs the committed transaction at once instead of on a later main-loop pass.
			fm.executePendingTransactions();
		}
	};

	/**
	 * Pressed-state feedback: alpha drops to 0.5 on ACTION_DOWN and returns to 1 on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5f);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
			}
			// Returns false so the event is not consumed and the view's click listener still
			// fires.
			return false;
		}
	};

	/**
	 * Shows the next_release string in a modal dialog through showAlert.
	 */
	private View.OnClickListener alert = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DashboardAlumniFragment.this.showAlert(getString(R.string.next_release));
		}
	};

	private View.OnClickListener loadRadio = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the radio URL from the private preferences; when the key is absent the literal
			// "RadioAIEP" is parsed as the Uri instead.
			SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(),
					Context.MODE_PRIVATE);
			String URL = pref.getString("RadioAIEP", "RadioAIEP");
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(getContext(), WebviewActivity.class);
			intent.putExtra("URL", uri);
			intent.putExtra("title", DashboardAlumniFragment.this.getResources().getString(
					R.string.dash_radio));
			DashboardAlumniFragment.this.startActivity(intent);
		}
	};

	/**
	 * Needs Constants.API at Jelly Bean or above, otherwise it only shows a toast. A null or empty
	 * access token runs executeTask(false) to request the email SSO URL; otherwise EmailActivity
	 * opens directly.
	 */
	private View.OnClickListener loadEmail365 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Constants.API >= Build.VERSION_CODES.JELLY_BEAN) {
				if (AuthenticationManager.getInstance().getAccessToken() == null
						|| AuthenticationManager.getInstance().getAccessToken().isEmpty()) {
					executeTask(false);
				} else {
					Intent intent = new Intent(DashboardAlumniFragment.this.getActivity(), EmailActivity.class);
					// Uses the dashStudent key, the same key setupBadgeEmail uses to read the
					// unread count.
					intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
					getContext().startActivity(intent);
				}
			} else {
				Toast.makeText(DashboardAlumniFragment.this.getActivity(), R.string.office365_error_api, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Builds the view and registers listeners. Each call also appends the four detail codes to
	 * resourcesNCDetail again, and it replaces any receiver still registered from an earlier view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		RelativeLayout mProfileBtn;
		RelativeLayout mCalendarBtn;
		RelativeLayout mSurveyBtn;
		RelativeLayout mNotifBtn;
		RelativeLayout mLibraryBtn;
		RelativeLayout mSettingsBtn;
		RelativeLayout mNewsBtn;
		RelativeLayout mSocialBtn;
		RelativeLayout mRadioBtn;
		RelativeLayout mEmail365;
		RelativeLayout mBenefitsBtn;
		RelativeLayout mOffersBtn;
		RelativeLayout mJobsBtn;

		// Static flag shared by every instance; onResume sets it to true and onPause to false.
		isVisible = true;
		popupIsUp = false;
		sharedPref = getActivity()
				.getApplicationContext()
				.getSharedPreferences(
						getActivity().getApplicationContext().getPackageName(),
                        Context.MODE_PRIVATE);

		user = getActivity().getApplicationContext().getSharedPreferences(
				getActivity().getApplicationContext().getPackageName(),
                Context.MODE_PRIVATE);

		userId = sharedPref.getString("userId", "");
		rootView = inflater.inflate(
				R.layout.dashboard_alumni_view_normal_p_style2, container,
				false);

		((AppCompatActivity) getActivity()).getSupportActionBar().hide();

		TextView welcomeMsg = (TextView) rootView
				.findViewById(R.id.dash_welcome);

		// Appends a space and the stored name to the layout's welcome text; with no stored name
		// the result ends in a trailing space.
		welcomeMsg.setText(welcomeMsg.getText().toString() + " "
				+ sharedPref.getString("name", ""));
		// ORs in the underline flag so the paint flags already set are kept.
		welcomeMsg.setPaintFlags(welcomeMsg.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		// Registers for push with the "userNC" preference, which is null when that key was never
		// stored.
		RegisterUser.registerForPushNotification(sharedPref.getString(
				"userNC", null));
		// Registration is undone in onDetach; without that, NotificationCore would keep calling
		// update on a detached fragment.
		NotificationCore.getObservableObject().addObserver(this);

		resourcesToPaint.put("srv",
				(TextView) rootView.findViewById(R.id.dash_badge_survey));
		resourcesToPaint.put("gnr",
				(TextView) rootView.findViewById(R.id.dash_badge_notif));

		resourcesNCDetail.add("lst");
		resourcesNCDetail.add("gnr");
		resourcesNCDetail.add("act");
		resourcesNCDetail.add("cur");

		// Paints the badges once right away, before any notification event arrives.
		NotificationCore.highlightingIcon(resourcesToPaint, null, null,
				resourcesNCDetail);

		mSurveyBtn = (RelativeLayout) rootView.findViewById(R.id.dash_survey_btn);
		mSettingsBtn = (RelativeLayout) rootView.findViewById(R.id.dash_adjustments_btn);
		mBadgeEmail = (TextView) rootView.findViewById(R.id.dash_badge_email);
		mDashEemailOffline = (ImageView) rootView.findViewById(R.id.dash_email_offline);
		mDashChangeProfile = (ImageView) rootView.findViewById(R.id.change_profile_btn);
		notifSyncingInfo = (LinearLayout) rootView.findViewById(R.id.notification_syncing);
		notifBadge = (TextView) rootView
				.findViewById(R.id.dash_badge_notif);

		mNewsBtn = (RelativeLayout) rootView.findViewById(R.id.dash_news_btn);
		mNotifBtn = (RelativeLayout) rootView.findViewById(R.id.dash_notif_btn);
		mProfileBtn = (RelativeLayout) rootView.findViewById(R.id.dash_profile_btn);
		mSocialBtn = (RelativeLayout) rootView.findViewById(R.id.dash_social_btn);
		mLibraryBtn = (RelativeLayout) rootView.findViewById(R.id.dash_library_btn);
		mRadioBtn = (RelativeLayout) rootView
				.findViewById(R.id.dash_radio_btn);
		mJobsBtn = (RelativeLayout) rootView.findViewById(R.id.dash_job_search_btn);
		mEmail365 = (RelativeLayout) rootView.findViewById(R.id.dash_email365_btn);
		mBenefitsBtn = (RelativeLayout) rootView.findViewById(R.id.dash_benefits_btn);
		mOffersBtn = (RelativeLayout) rootView.findViewById(R.id.dash_offers_btn);
		mCalendarBtn = (RelativeLayout) rootView.findViewById(R.id.dash_calendar_btn);

		// The change-profile icon is made visible only when "isMultiprofile" is true; otherwise it
		// keeps the layout's own visibility.
		if (getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE).getBoolean("isMultiprofile",
				false))
			mDashChangeProfile.setVisibility(View.VISIBLE);

		mSettingsBtn.setOnClickListener(loadSettings);
		mNewsBtn.setOnClickListener(loadNews);
		mSurveyBtn.setOnClickListener(loadSurvey);
		mProfileBtn.setOnClickListener(loadProfile);
		mNotifBtn.setOnClickListener(loadNotifications);
		mLibraryBtn.setOnClickListener(loadLibrary);
		mJobsBtn.setOnClickListener(loadJobs);
		mEmail365.setOnClickListener(loadEmail365);
		mSocialBtn.setOnClickListener(loadSocial);
		mBenefitsBtn.setOnClickListener(loadBenefits);
		mOffersBtn.setOnClickListener(loadOffers);
		mRadioBtn.setOnClickListener(loadRadio);
		mCalendarBtn.setOnClickListener(loadCalendar);

		mDashChangeProfile.setOnClickListener(loadChangeprofile);


        // Touch feedback is attached only above GINGERBREAD_MR1, since View.setAlpha exists from
        // API 11 on.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {

            mSurveyBtn.setOnTouchListener(onTouch);
            mNotifBtn.setOnTouchListener(onTouch);
            mSettingsBtn.setOnTouchListener(onTouch);
            mSocialBtn.setOnTouchListener(onTouch);
			mJobsBtn.setOnTouchListener(onTouch);
			mEmail365.setOnTouchListener(onTouch);
            mNewsBtn.setOnTouchListener(onTouch);
            mProfileBtn.setOnTouchListener(onTouch);
            mLibraryBtn.setOnTouchListener(onTouch);
			mBenefitsBtn.setOnTouchListener(onTouch);
			mOffersBtn.setOnTouchListener(onTouch);
			mCalendarBtn.setOnTouchListener(onTouch);
			mDashChangeProfile.setOnTouchListener(onTouch);
            mRadioBtn.setOnTouchListener(onTouch);
		}
		String loading = getString(R.string.loading);
		// Initiate Progress Dialog
		mProgressDialog = new ProgressDialog(getActivity());
		// Set progress dialog message
		mProgressDialog.setMessage(loading);
		// Indeterminate and not cancelable, so the user cannot dismiss it while a task runs.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		// Gives the root view focus so key events reach this view hierarchy.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		// Must come after the email badge views are looked up above, since it writes to them.
		setupBadgeEmail();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_SYNC_FINISH");
		filter.addAction("BROADCAST_SYNC_FAIL");
		// Unregisters a receiver left by an earlier view of this fragment, so the same fragment
		// never holds two registrations at once.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new NotificationReceiver(this);
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	/**
	 * With a valid session the offline icon is hidden and the unread count shown when above zero
	 * (7 unread shows "7"; 0 hides the badge). Without a session the badge is hidden, the offline
	 * icon shown and a token refresh requested.
	 */
	private void setupBadgeEmail() {
		if (AuthenticationManager.getInstance().hasValidSession()) {
			mDashEemailOffline.setVisibility(View.INVISIBLE);
			int UnreadMessage = Office365Model.getInstance()
					.getMessagesUnread("com.melralor.mooestroaiep.dashStudent" + "-FOLDER");
            if (UnreadMessage > 0){
                mBadgeEmail.setVisibility(View.VISIBLE);
                //Se actualiza el Badge
                mBadgeEmail.setText(String.valueOf(UnreadMessage));
            } else
                mBadgeEmail.setVisibility(View.INVISIBLE);
		} else {
			mBadgeEmail.setVisibility(View.INVISIBLE);
			mDashEemailOffline.setVisibility(View.VISIBLE);
			AuthenticationManager.getInstance().refreshToken();
		}
	}

	/**
	 * Static, so every instance shares it; professorEvaluationAlert stores the dialog it builds
	 * here.
	 */
	private static AlertDialog alertProfessorEvaluation;

	/**
	 * Delegates to MessageActivity's static loader with the dashAlumni key and false as its flag.
	 */
	private void getBBMessages() {
		MessageActivity.getBBMessageByUser("com.melralor.mooestroaiep.dashAlumni",
				getActivity(), false);

	}

	/**
	 * Adds getLeft up the parent chain until the parent is the root view; a view at left 10 in a
	 * parent at left 40 directly under the root yields 50. The root's own offset is not included.
	 */
	private int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft()
					+ getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Same recursion as getRelativeLeft, summing getTop.
	 */
	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	/**
	 * Public and static, so other classes can read whether any dashboard is currently in the
	 * resumed state.
	 */
	public static boolean isVisible;

	/**
	 * Builds a 200 ms grow-in that scales from 0 to 1 while moving from (toX, my) to (0, 0). my is
	 * toY - h + w/2 with integer halving: w=101, h=200, toY=300 gives 300 - 200 + 50 = 150.
	 */
	private AnimationSet getAnimation(float toX, float toY, int w, int h) {
		int left = 0;

		float mx = toX;
		float my = 0 - h + toY + w / 2;

		final float startScale = 0.0f;
		final float endScale = 1.0f;

		ScaleAnimation scaleAni = new ScaleAnimation(startScale, endScale,
				startScale, endScale);
		TranslateAnimation translateAni = new TranslateAnimation(mx, left,
				my, 0);

		// false means each child animation keeps its own interpolator instead of sharing the
		// set's.
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(scaleAni);
		animSet.addAnimation(translateAni);
		animSet.setFillBefore(true);
		animSet.setDuration(200);

		return animSet;
	}

	/**
	 * Repaints the badges only when data's string form equals the notification key; data must be
	 * non-null because toString is called on it.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if ("com.melralor.mooestroaiep.notification".equals(data.toString())) {
			NotificationCore.highlightingIcon(resourcesToPaint, null, null,
					resourcesNCDetail);
		}
	}

	/**
	 * Fetches renegotiation documents only when HomeActivity flags a web intent, a cached
	 * renegotiation exists under this key and billNumber is present and non-null. It then
	 * refreshes the badges, email state, sync banner and error badge.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (HomeActivity.intentFromWeb
				&& RenegotiateModel.getInstance().getRenegotiate("com.melralor.mooestroaiep.dashAlumni") != null) {
			if (HomeActivity.parametersRenegotiate
					.containsKey("billNumber"))
				if (HomeActivity.parametersRenegotiate
						.get("billNumber") != null) {
					getRenegotiateDocuments();
				}
		}
		isVisible = true;
		NotificationCore.highlightingIcon(resourcesToPaint, null, null,
				resourcesNCDetail);
		setupBadgeEmail();
		enableDashboardSyncInformation();
		enableNotificationError();
		// Drops any stored payment option choice; commit writes synchronously before onResume
		// returns.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove("paymentOptSel");
		editor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reverses the two registrations made in onCreateView.
		NotificationCore.getObservableObject().deleteObserver(this);
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Reads studentId from detailData.detail.studentInfo and sessionId from the top-level detail
	 * object. The reads run in order, so a JSONException on the first path also leaves sessionId
	 * at "". The cached entry is non-null when called from onResume, which checks it first.
	 */
	private void getRenegotiateDocuments() {
		RenegotiateTask renegotiateTask = new RenegotiateTask(getActivity());
		renegotiateTask.setmProgressDialog(mProgressDialog);
		renegotiateTask.setKey("com.melralor.mooestroaiep.dashAlumni");
		RenegotiateVO vo = RenegotiateModel.getInstance().getRenegotiate("com.melralor.mooestroaiep.dashAlumni");
		JSONObject jsonParameters = new JSONObject();
		String userIDfull = "";
		String Sessionid = "";
		try {
			jsonParameters = new JSONObject(vo.getStringObject());
			JSONObject jsonDetailDataParameters = jsonParameters
					.getJSONObject("detailData");
			JSONObject jsonDetailParameters = jsonDetailDataParameters
					.getJSONObject("detail");
			userIDfull = jsonDetailParameters.getJSONObject("studentInfo")
					.getString("studentId");
			JSONObject jsondetailParameters = jsonParameters.getJSONObject("detail");
			Sessionid = jsondetailParameters.getString("sessionId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("userId",
				sharedPref.getString("userId", null));
		parameters.put("userNC",
				sharedPref.getString("userNC", null));
		parameters.put("userIdFull", userIDfull);
		parameters.put("lang", "es");
		parameters.put("roleId",
				sharedPref.getString("profile", null));
		parameters.put("sessionId", Sessionid);
		// Takes the bill number straight from the map that onResume checked.
		parameters.put("billNumber",
				HomeActivity.parametersRenegotiate.get("billNumber"));
		parameters.put("userData",
				sharedPref.getString("userData", null));
		renegotiateTask.executeTask(Action.ACTION_RENEGOTIATE_GET_DOCUMENTS,
				"renegotiationGenerateAndGetDocumentsClientV42", parameters);
	}

	/**
	 * Common parameter set (user ids, user data, role from "profile", fixed "es" language) used by
	 * the tasks started from this screen.
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("userId",
				sharedPref.getString("userId", null));
		parameters.put("userNC",
				sharedPref.getString("userNC", null));
		parameters.put("userData",
				sharedPref.getString("userData", null));
		parameters.put("lang", "es");
		parameters.put("roleId",
				sharedPref.getString("profile", null));

		return parameters;
	}

	/**
	 * Modal dialog with one OK button; setCancelable(false) stops Back from dismissing it.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message)
				.setPositiveButton(getString(R.string.ok), null)
				.setCancelable(false).show();
	}

	/**
	 * Builds the dialog and stores it in the static field without showing it; show must be called
	 * on alertProfessorEvaluation separately.
	 */
	private void professorEvaluationAlert(String message, String title) {
		AlertDialog.Builder alertDialogProfessorEvaluation = new AlertDialog.Builder(getActivity());
		alertDialogProfessorEvaluation.setMessage(message)
				.setTitle(title)
				.setPositiveButton(getString(R.string.ok), null)
				.setCancelable(false);

		alertProfessorEvaluation = alertDialogProfessorEvaluation.create();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so screenName already holds the value while the superclass's
		// onCreate runs.
		this.screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Requests the email SSO URL. userNC is fixed to "1", the role comes from the "roleId" key
	 * rather than "profile", and missing keys default to "". isFromMenu becomes the task's
	 * force-refresh flag; loadEmail365 passes false.
	 */
	private void executeTask(boolean isFromMenu) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		SharedPreferences sharedPref;
		sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
		parameters.put("userNC", "1");
		parameters.put("userId",
				sharedPref.getString("userId", ""));
		parameters.put("roleId",
				sharedPref.getString("roleId", ""));
		parameters.put("username",
				sharedPref.getString("username", ""));
		parameters.put("password",
				sharedPref.getString("password", ""));

		EmailTask emailTask = new EmailTask(getActivity());
		emailTask.setmProgressDialog(mProgressDialog);
		emailTask.setForceRefresh(isFromMenu);
		emailTask.executeTask(Action.GET_URL_EMAIL_STUDENT,
				"emailSSOGetURLClientV43", parameters);

	}

	public void showSyncInformation() {
		// Public so code holding this fragment, such as the receiver built with it, can show the
		// banner.
		notifSyncingInfo.setVisibility(View.VISIBLE);

	}

	public void hideSyncInformation() {
		// GONE removes the banner from the layout rather than leaving an empty gap.
		notifSyncingInfo.setVisibility(View.GONE);
	}

	/**
	 * Marks the general badge as failed: it shows a red "!" on the error border and makes it
	 * visible.
	 */
	public void showSyncError() {
		notifBadge = resourcesToPaint.get("gnr");
		notifBadge.setText("!");
		notifBadge.setTextColor(Color.parseColor("#ff0000"));
		notifBadge.setVisibility(View.VISIBLE);
		notifBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_badge_error));
	}

	/**
	 * Restores the badge's blank, white, hidden look, then repaints just the "gnr" entry so
	 * NotificationCore can show its normal notification state again.
	 */
	public void hideSyncError() {
		notifBadge.setText("");
		notifBadge.setTextColor(getResources().getColor(android.R.color.white));
		notifBadge.setVisibility(TextView.INVISIBLE);
		notifBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_badge));

		HashMap<String, TextView> mapViews = new HashMap<String, TextView>();
		mapViews.put("gnr", notifBadge);
		NotificationCore.highlightingIcon(mapViews, null, null, resourcesNCDetail);
	}

    /**
     * Shows the banner when NotificationCoreModel reports a refresh in progress for the stored
     * "profile" value (or "" when none is stored), otherwise hides it.
     */
    public void enableDashboardSyncInformation() {
        String userprofile = user.getString("profile", "");
        boolean refresh = NotificationCoreModel.getInstance().isRefresh(
                userprofile);
        if (refresh)
            showSyncInformation();
        else
            hideSyncInformation();
    }

    /**
     * Same profile lookup as enableDashboardSyncInformation; a recorded sync error shows the red
     * badge, otherwise it is reset.
     */
    public void enableNotificationError() {
        String userprofile = user.getString("profile", "");
        boolean syncError = NotificationCoreModel.getInstance().hasSyncError(
                userprofile);
        if (syncError)
            showSyncError();
        else
            hideSyncError();
    }
}
