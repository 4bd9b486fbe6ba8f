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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.academiccalendar.AcademicCalendarActivity1;
import com.melralor.mooestroaiep.announcement.AnnouncementActivity;
import com.melralor.mooestroaiep.announcement.AnnouncementConstants;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.event.EventActivity;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.grades.GradesActivity;
import com.melralor.mooestroaiep.grades.GradesConstants;
import com.melralor.mooestroaiep.library.LibraryTask;
import com.melralor.mooestroaiep.library.model.LibraryModel;
import com.melralor.mooestroaiep.message.MessageActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBConstants;
import com.melralor.mooestroaiep.news.NewsActivity;
import com.melralor.mooestroaiep.notification.NotificationActivity;
import com.melralor.mooestroaiep.notification.NotificationReceiver;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.RegisterUser;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.office365.EmailActivity;
import com.melralor.mooestroaiep.office365.EmailTask;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.profile.ProfileTask;
import com.melralor.mooestroaiep.profile.model.ProfileModel;
import com.melralor.mooestroaiep.schedule.ScheduleConstants;
import com.melralor.mooestroaiep.schedule.ScheduleGridActivity;
import com.melralor.mooestroaiep.settings.SettingsActivity;
import com.melralor.mooestroaiep.social.SocialActivity;
import com.melralor.mooestroaiep.survey.SurveyActivity;
import com.melralor.mooestroaiep.survey.SurveyConstants;
import com.melralor.mooestroaiep.teachersnotice.TeachersNoticeActivity;
import com.melralor.mooestroaiep.teachersnotice.TeachersNoticeConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class DashboardProfessorFragment extends FragmentMelralor implements Observer{

	private static final String SCREEN_NAME = "DASHBOARD";
	SharedPreferences user;
	private ProgressDialog mProgressDialog;
	private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();
	private ArrayList<String> resourcesCourseDetail = new ArrayList<String>();
	private ArrayList<String> resourcesNCDetail = new ArrayList<String>();
	BroadcastReceiver receiver;
	LinearLayout notifSyncingInfo;
	TextView notifBadge;
	private TextView mBadgeEmail;
	private ImageView mDashEemailOffline;
	
	private View.OnClickListener loadEmail365= new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(Constants.API>=Build.VERSION_CODES.JELLY_BEAN)
			{
				if(AuthenticationManager.getInstance().getAccessToken()!=null
						&& !AuthenticationManager.getInstance().getAccessToken().isEmpty())
				{
					Intent intent=new Intent(getActivity(), EmailActivity.class);
					intent.putExtra("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashStudent");
					getContext().startActivity(intent);
				}
				else
				{
					executeTask(false);
				}
			}
			else
			{
				Toast.makeText(getActivity(), R.string.office365_error_api, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener loadMessages = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MessageBBActivity.class);

			HashMap<String, Object> messageContent = new HashMap<String, Object>();
			messageContent.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashProfessor");
			messageContent.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.DASH);
			intent.putExtra("com.melralor.mooestroaiep.content",messageContent);
			startActivity(intent);
		}
	};

	private View.OnClickListener loadAnnouncement = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
			HashMap<String, Object> content = new HashMap<String, Object>();
			content.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.DASH);
			content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
			intent.putExtra("com.melralor.mooestroaiep.content",content);
			startActivity(intent);
		}
	};

	private View.OnClickListener loadCourses = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			HashMap<String, Object> content = new HashMap<String, Object>();
			content.put("com.melralor.mooestroaiep.type",CourseConstants.TYPE.DASH);
			content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
			content.put("com.melralor.mooestroaiep.style","course");
			intent.putExtra("com.melralor.mooestroaiep.content",content);
			startActivity(intent);
		}
	};

	private View.OnClickListener loadNews = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), NewsActivity.class);
			intent.putExtra("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
			startActivity(intent);

		}
	};

	private View.OnClickListener loadProfile = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			ProfileTask melralorTask = new ProfileTask(getActivity());
			melralorTask.setmProgressDialog(mProgressDialog);
			melralorTask.setKey("com.melralor.mooestroaiep.dashProfessor");
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			HashMap<String, Object> userdata = new HashMap<String, Object>();
			userdata.put("userId", sharedPreferences.getString("userId", null));
			userdata.put("roleId", sharedPreferences.getString("profile", null));
			userdata.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(sharedPreferences.getString("userData", null)));
			userdata.put("userNC", sharedPreferences.getString("userNC",null));
			userdata.put("typeProfile", "A");
			userdata.put("userToken", sharedPreferences.getString("userToken","NOMOODLE"));
			userdata.put("lang", "es");

			if(ProfileModel.getInstance().getProfile("com.melralor.mooestroaiep.dashProfessor")==null)
			{melralorTask.setForceToRefresh(true);}
			else
			{melralorTask.setForceToRefresh(false);}
			melralorTask.executeTask(Action.GET_PROFILE, "profileGetPrivateProfileClientV4", userdata);
		}};

		private View.OnClickListener loadGrades = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CourseActivity.class);
				HashMap<String, Object> content1 = new HashMap<String, Object>();
				content1.put("com.melralor.mooestroaiep.type",GradesConstants.TYPE.PROFESSOR_COURSE);
				content1.put("com.melralor.mooestroaiep.noKey",true);
				content1.put("com.melralor.mooestroaiep.tabs",false);
				HashMap<String, Object> content = new HashMap<String, Object>();
				content.put("com.melralor.mooestroaiep.type",CourseConstants.TYPE.NO_DASH);
				content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
				content.put("class", GradesActivity.class);
				content.put("com.melralor.mooestroaiep.style","grd");
				content.put("com.melralor.mooestroaiep.content",content1);
				intent.putExtra("com.melralor.mooestroaiep.content",content);
				startActivityForResult(intent, 200);
			}
		};

		private View.OnClickListener loadSettings = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivityForResult(intent, 100);
			}
		};

		private View.OnClickListener loadEvent = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EventActivity.class);
				HashMap<String, Object> content = new HashMap<String, Object>();
				content.put("com.melralor.mooestroaiep.type",EventConstants.TYPE.DASH);
				content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
				intent.putExtra("com.melralor.mooestroaiep.content",content);
				startActivity(intent);
			}
		};

		private View.OnClickListener loadSchedule = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, Object> content = new HashMap<String, Object>();
				content.put("com.melralor.mooestroaiep.type",ScheduleConstants.TYPE.DASH);
				content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
				Intent intent = new Intent(getActivity(), ScheduleGridActivity.class);
				intent.putExtra("com.melralor.mooestroaiep.content", content);
				startActivity(intent);
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.dashboard_professor_view_normal_p_style1,container, false);
			((AppCompatActivity)getActivity()).getSupportActionBar().hide();
			
			user = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
			TextView textViewWelcome=(TextView)view.findViewById(R.id.dash_welcome);
			textViewWelcome.setText(textViewWelcome.getText().toString()+" "+user.getString("name", "") );
			textViewWelcome.setPaintFlags(textViewWelcome.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
			RegisterUser.registerForPushNotification(user.getString("userNC", null));
			NotificationCore.getObservableObject().addObserver(this);
			resourcesToPaint.put("msg",(TextView)view.findViewById(R.id.dash_badge_message));
			resourcesToPaint.put("ann",(TextView)view.findViewById(R.id.dash_badge_announcement));
			resourcesToPaint.put("crs",(TextView)view.findViewById(R.id.dash_badge_course));
			resourcesToPaint.put("srv",(TextView)view.findViewById(R.id.dash_badge_survey));
			resourcesToPaint.put("gnr",(TextView)view.findViewById(R.id.dash_badge_notif));
			resourcesToPaint.put("evt",(TextView)view.findViewById(R.id.dash_badge_events));
			resourcesCourseDetail.add("ann");
			resourcesCourseDetail.add("evt");
			resourcesNCDetail.add("acd");
			resourcesNCDetail.add("lst");
			resourcesNCDetail.add("gnr");


			NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail, null, resourcesNCDetail);
			mBadgeEmail=(TextView)view.findViewById(R.id.dash_badge_email);
			mDashEemailOffline=(ImageView)view.findViewById(R.id.dash_email_offline);

			RelativeLayout messagesBtn = (RelativeLayout) view.findViewById(R.id.dash_messages_btn);
			notifSyncingInfo = (LinearLayout) view.findViewById(R.id.notification_syncing);
			notifBadge = (TextView)view.findViewById(R.id.dash_badge_notif);
			RelativeLayout announcementBtn = (RelativeLayout) view.findViewById(R.id.dash_announcement_btn);
			RelativeLayout courseBtn = (RelativeLayout) view.findViewById(R.id.dash_course_btn);
			RelativeLayout scheduleBtn = (RelativeLayout) view.findViewById(R.id.dash_schedule_btn);
			RelativeLayout eventsBtn = (RelativeLayout) view.findViewById(R.id.dash_events_btn);
			RelativeLayout newsBtn = (RelativeLayout) view.findViewById(R.id.dash_news_btn);
			RelativeLayout notifBtn = (RelativeLayout) view.findViewById(R.id.dash_notif_btn);
			RelativeLayout socialBtn = (RelativeLayout) view.findViewById(R.id.dash_social_btn);
			RelativeLayout surveyBtn = (RelativeLayout) view.findViewById(R.id.dash_survey_btn);
			RelativeLayout adjustmentsBtn = (RelativeLayout) view.findViewById(R.id.dash_adjustments_btn);
			RelativeLayout professorAlertBtn = (RelativeLayout) view.findViewById(R.id.dash_professor_alert_btn);
			RelativeLayout libraryBtn = (RelativeLayout) view.findViewById(R.id.dash_library_btn);
			RelativeLayout bbBtn = (RelativeLayout) view.findViewById(R.id.dash_bb_btn);
			RelativeLayout academicCalendarBtn = (RelativeLayout) view.findViewById(R.id.dash_academic_calendar_btn);
			RelativeLayout radioBtn = (RelativeLayout) view.findViewById(R.id.dash_radio_btn);
			RelativeLayout ppdiBtn = (RelativeLayout) view.findViewById(R.id.dash_ppdi_btn);
			RelativeLayout email365Btn = (RelativeLayout) view.findViewById(R.id.dash_email365_btn);



			messagesBtn.setOnClickListener(loadMessages);
			courseBtn.setOnClickListener(loadCourses);
			newsBtn.setOnClickListener(loadNews);
			socialBtn.setOnClickListener(loadSocial);
			adjustmentsBtn.setOnClickListener(loadSettings);
			eventsBtn.setOnClickListener(loadEvent);

			announcementBtn.setOnClickListener(loadAnnouncement);

			scheduleBtn.setOnClickListener(loadSchedule);

			professorAlertBtn.setOnClickListener(loadTeachersNotice);

			libraryBtn.setOnClickListener(loadLibrary);


			notifBtn.setOnClickListener(loadNotifications);
			
			surveyBtn.setOnClickListener(loadSurvey);
			
			bbBtn.setOnClickListener(loadBB);

			//email 365
			email365Btn.setOnClickListener(loadEmail365);

			radioBtn.setOnClickListener(loadRadio);
			ppdiBtn.setOnClickListener(loadPPDI);
			academicCalendarBtn.setOnClickListener(loadAcademicCalendar);


			if(Constants.API>Build.VERSION_CODES.GINGERBREAD_MR1){
			messagesBtn.setOnTouchListener(onTouch);
			announcementBtn.setOnTouchListener(onTouch);
			courseBtn.setOnTouchListener(onTouch);
			surveyBtn.setOnTouchListener(onTouch);
			newsBtn.setOnTouchListener(onTouch);
			scheduleBtn.setOnTouchListener(onTouch);
			notifBtn.setOnTouchListener(onTouch);
			socialBtn.setOnTouchListener(onTouch);
			adjustmentsBtn.setOnTouchListener(onTouch);
			eventsBtn.setOnTouchListener(onTouch);
			professorAlertBtn.setOnTouchListener(onTouch);
			libraryBtn.setOnTouchListener(onTouch);
				bbBtn.setOnTouchListener(onTouch);
				email365Btn.setOnTouchListener(onTouch);
				radioBtn.setOnTouchListener(onTouch);
				ppdiBtn.setOnTouchListener(onTouch);
				academicCalendarBtn.setOnTouchListener(onTouch);
			}


			String messageLoadUser = getString(R.string.loading);
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(messageLoadUser);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			getBBMessages();
			setupBadgeEmail();
			// Filter for the sync broadcasts
			IntentFilter filter = new IntentFilter();
			filter.addAction("BROADCAST_SYNC_FINISH");
			filter.addAction("BROADCAST_SYNC_FAIL");
			receiver = new NotificationReceiver(this);
			getActivity().registerReceiver(receiver, filter);
			// If Huawei device
			((HomeActivity) getActivity()).ifHuaweiAlert();
			return view;
		}

		private void getBBMessages() {

			MessageActivity.getBBMessageByUser("com.melralor.mooestroaiep.dashProfessor", getActivity(), false);
		}

		private void setupBadgeEmail()
		{

			if(AuthenticationManager.getInstance().hasValidSession())
			{
				mDashEemailOffline.setVisibility(View.INVISIBLE);
				int unreadMessagesEmail=Office365Model.getInstance().getMessagesUnread("com.melralor.mooestroaiep.dashStudent-FOLDER");
				if(unreadMessagesEmail>0)
				{
					mBadgeEmail.setVisibility(View.VISIBLE);
					mBadgeEmail.setText(String.valueOf(unreadMessagesEmail));
				}
				else
					mBadgeEmail.setVisibility(View.INVISIBLE);
			}
			else
			{
				mBadgeEmail.setVisibility(View.INVISIBLE);
				mDashEemailOffline.setVisibility(View.VISIBLE);
				AuthenticationManager.getInstance().refreshToken();
			}
		}

		private void executeTask(boolean isForceRefresh) {

			HashMap<String, Object> userdata = new HashMap<String, Object>();
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			userdata.put("userNC", "1");
			userdata.put("userId", sharedPreferences.getString("userId", ""));
			userdata.put("roleId", sharedPreferences.getString("roleId", ""));
			userdata.put("username", sharedPreferences.getString("username", ""));
			userdata.put("password", sharedPreferences.getString("password", ""));

			EmailTask melralorTask = new EmailTask(getActivity());
			melralorTask.setmProgressDialog(mProgressDialog);
			melralorTask.setForceRefresh(isForceRefresh);
			melralorTask.executeTask(Action.GET_URL_EMAIL_STUDENT, "emailSSOGetURLClientV43", userdata);
		}
		
		private View.OnTouchListener onTouch = new View.OnTouchListener(){
			
	        @Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            if (event.getAction() == MotionEvent.ACTION_DOWN)
	            {
	                v.setAlpha(0.50f);
	            }
	            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
	            {
	                v.setAlpha(1f);
	            }
	            return false;
	        }
	    };

	    // Tells the user the feature is coming in a later release
	    private View.OnClickListener alert = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlert(getString(R.string.next_release));
			}
		};
	    
	    private View.OnClickListener loadSocial = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SocialActivity.class);
				intent.putExtra("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
				startActivity(intent);
			}
		};

		private View.OnClickListener loadNotifications = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NotificationActivity.class);
				HashMap<String, Object> content = new HashMap<String, Object>();
				intent.putExtra("com.melralor.mooestroaiep.content",content);
				startActivity(intent);
			}
		};

		private View.OnClickListener loadSurvey = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent(getActivity(), SurveyActivity.class);
	            HashMap<String, Object> content = new HashMap<String, Object>();
	            content.put("com.melralor.mooestroaiep.type", SurveyConstants.TYPE.PROFESSOR_DASH);
	            content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
	            intent.putExtra("com.melralor.mooestroaiep.content",content);
	            startActivity(intent);
	        }
	    };
	    
		@Override
		public void update(Observable observable, Object data) {
			if("com.melralor.mooestroaiep.notification".equals(data.toString()))
			{
				NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail, null, resourcesNCDetail);
			}
		}
		
	    @Override
		public void onResume() {
			super.onResume();
			NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail, null, resourcesNCDetail);
			setupBadgeEmail();
			  // Show only and only if the updates are being fetched
			enableDashboardSyncInformation();
			  // Decide if we have to show any error
			enableNotificationError();

		}
		

		@Override
		public void onDestroyView() {
			if (receiver != null) {
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			}
			super.onDestroyView();
		}

		@Override
		public void onDetach() {
			super.onDetach();
			NotificationCore.getObservableObject().deleteObserver(this);
		}

		private void showAlert(String message) {
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(getString(R.string.ok), null);
			alertDialog.show();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			screenName = SCREEN_NAME;
			super.onCreate(savedInstanceState);
		}

		public void showSyncInformation() {
			notifSyncingInfo.setVisibility(View.VISIBLE);
		}
	    
	    public void hideSyncInformation() {
	    	notifSyncingInfo.setVisibility(View.GONE);
	    }

	    public void showSyncError() {
	    	notifBadge = resourcesToPaint.get("gnr");
	    	notifBadge.setText("!");
	    	notifBadge.setTextColor(Color.parseColor("#ff0000"));
	    	notifBadge.setVisibility(View.VISIBLE);    	
	    	notifBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_badge_error));
	    }
	    
	    public void hideSyncError() {
	    	notifBadge.setText("");
	    	notifBadge.setTextColor(getResources().getColor(android.R.color.white));
	    	notifBadge.setVisibility(View.INVISIBLE);    	
	    	notifBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_badge));
	    	HashMap<String, TextView> notifResource = new HashMap<String, TextView>();
	    	notifResource.put("gnr", notifBadge);
	    	NotificationCore.highlightingIcon(notifResource, null, null, resourcesNCDetail);
	    }

	    public void enableDashboardSyncInformation() {
	    	String profile = user.getString("profile", "");
	        if (NotificationCoreModel.getInstance().isRefresh(profile)) {
	            showSyncInformation();
	            Log.d("sync", "show sync");
	        } else {
	            hideSyncInformation();
	            Log.d("sync", "hide sync");
	        }
	    }

	    public void enableNotificationError() {
	    	String profile = user.getString("profile", "");
	    	if (NotificationCoreModel.getInstance().hasSyncError(profile)) {
	    		showSyncError();
	    	} else {
	    		hideSyncError();
	    	}
	    }

	    /* Radio Aiep */
	    private View.OnClickListener loadRadio = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences user1 = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
				String uriLoadRadio = user1.getString("RadioAIEP", "RadioAIEP");
				Uri uri = Uri.parse(uriLoadRadio);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		};
		/* PPDI One Faculty */
		private View.OnClickListener loadPPDI = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences user1 = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
				String uriLoadPPDI = user1.getString("PPDIOneFaculty", "PPDIOneFaculty");
				Uri uri = Uri.parse(uriLoadPPDI);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		};
		/*Teacher notice*/
	private View.OnClickListener loadTeachersNotice = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			HashMap<String, Object> content1 = new HashMap<String, Object>();
			content1.put("com.melralor.mooestroaiep.type", TeachersNoticeConstants.TYPE.PROFESSOR_DASH);
			content1.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
			HashMap<String, Object> content = new HashMap<String, Object>();
			content.put("com.melralor.mooestroaiep.type",CourseConstants.TYPE.NO_DASH);
			content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
			content.put("class", TeachersNoticeActivity.class);
			content.put("com.melralor.mooestroaiep.style","advice");
			content.put("com.melralor.mooestroaiep.content",content1);
			intent.putExtra("com.melralor.mooestroaiep.content",content);
			startActivity(intent);
			}
		};
		/* Library */
		private View.OnClickListener loadLibrary = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LibraryTask melralorTask=new LibraryTask(getActivity());
				melralorTask.setmProgressDialog(mProgressDialog);
				melralorTask.setKey("com.melralor.mooestroaiep.dashProfessor");
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				HashMap<String, Object> userdata=new HashMap<String, Object>();
				userdata.put("username", sharedPreferences.getString("userId", null));
				userdata.put("password", sharedPreferences.getString("password", null));
				userdata.put("userId", sharedPreferences.getString("userId", null));
				userdata.put("roleId", sharedPreferences.getString("profile", null));
				userdata.put("userToken", sharedPreferences.getString("userToken","NOMOODLE"));
				userdata.put("lang", "es");

				if(LibraryModel.getInstance().getLibrary("com.melralor.mooestroaiep.dashProfessor")==null)
				{melralorTask.setForceToRefresh(true);}
				else
				{melralorTask.setForceToRefresh(false);}
				melralorTask.executeTask(Action.GET_LIBRARY_URL, "libraryGetUrlClientV4", userdata);
			}
		};

		/* BB Android Professor */
		private View.OnClickListener loadBB = new View.OnClickListener(){

			@Override
			public void onClick(View view) {

				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				String URL=sharedPreferences.getString("BBAndroidURLProfessor","http://www.college.example/");
				Intent LaunchIntent = null;
				String packageName=sharedPreferences.getString("BBAndroidPackageProfessor",null);
				if(packageName!=null)
					LaunchIntent=getContext().getPackageManager().getLaunchIntentForPackage(packageName);
				if(LaunchIntent!=null)
				{
					startActivity(LaunchIntent);
				}
				else if(URL!=null)
				{
					startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse(URL)));
				}
			}};

		/* Academic Calendar */
		private View.OnClickListener loadAcademicCalendar = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AcademicCalendarActivity1.class);
				HashMap<String, Object> content = new HashMap<String, Object>();
				content.put("com.melralor.mooestroaiep.type",EventConstants.TYPE.DASH);
				content.put("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashProfessor");
				intent.putExtra("com.melralor.mooestroaiep.content",content);
				startActivity(intent);
			}
		};
	}
