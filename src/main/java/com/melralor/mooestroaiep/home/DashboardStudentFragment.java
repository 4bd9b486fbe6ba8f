/*
 * Runs the student home dashboard. onCreateView inflates a grid of tiles, reads the session values
 * from the app's private SharedPreferences, and binds each tile to a click listener. A listener
 * either opens a screen, starts a network task that uses the shared progress dialog, or shows a
 * blocked-feature dialog. Most tiles pass through the same gate: when the stored blockStatus is
 * "YES" and isFeatureBlocked finds the tile's feature key, the dialog appears instead.
 * Notification badges are repainted through the NotificationCore observer and a receiver for sync
 * broadcasts. onResume re-runs the privacy, nudge, renegotiation, auto-enrollment,
 * professor-evaluation and email-badge checks each time the screen returns.
 */
package com.melralor.mooestroaiep.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.academiccalendar.AcademicCalendarActivity1;
import com.melralor.mooestroaiep.announcement.AnnouncementActivity;
import com.melralor.mooestroaiep.announcement.AnnouncementConstants;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;
import com.melralor.mooestroaiep.beneficios.BeneficiosTask;
import com.melralor.mooestroaiep.bloque.model.BlockFeatureModel;
import com.melralor.mooestroaiep.career.CareerActivity;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.certificate.CertificateTask;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.emergencyinform.EmergencyInformActivity;
import com.melralor.mooestroaiep.event.EventActivity;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.finance.FinanceTask;
import com.melralor.mooestroaiep.finance1.FinanceActivity;
import com.melralor.mooestroaiep.financiera.FinanceiraTask;
import com.melralor.mooestroaiep.grades.GradesActivity;
import com.melralor.mooestroaiep.grades.GradesConstants;
import com.melralor.mooestroaiep.historicalcourse.HistoricalCourseActivity;
import com.melralor.mooestroaiep.jobsearch.JobWelcomeActivity;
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
import com.melralor.mooestroaiep.policy.PrivacyPolicyDialogFragment;
import com.melralor.mooestroaiep.preinterview.PreInterviewTask;
import com.melralor.mooestroaiep.profile.ProfileTask;
import com.melralor.mooestroaiep.profile.model.ProfileModel;
import com.melralor.mooestroaiep.renegotiate.RenegotiateTask;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateModel;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateVO;
import com.melralor.mooestroaiep.schedule.ScheduleConstants;
import com.melralor.mooestroaiep.schedule.ScheduleGridActivity;
import com.melralor.mooestroaiep.schedulewithprofessor.ScheduleActivity;
import com.melralor.mooestroaiep.scholarship.ScholarshipActivity;
import com.melralor.mooestroaiep.scholarship.ScholarshipTask;
import com.melralor.mooestroaiep.settings.SettingsActivity;
import com.melralor.mooestroaiep.social.SocialActivity;
import com.melralor.mooestroaiep.survey.SurveyActivity;
import com.melralor.mooestroaiep.survey.SurveyConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so that NotificationCore can call update when notifications change. The
 * fragment adds itself to NotificationCore's observable in onCreateView.
 */
public class DashboardStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Assigned to the inherited screenName in onCreate, before the base class's onCreate runs.
     */
    private static final String SCREEN_NAME = "DASHBOARD";
    private String userId;
    /**
     * Syncing banner, toggled by showSyncInformation and hideSyncInformation, which
     * enableDashboardSyncInformation calls according to the model's refresh flag.
     */
    LinearLayout notifSyncingInfo;
    /**
     * One indeterminate, non-cancellable dialog built in onCreateView and handed to most of the
     * tasks started from this screen, so they all share the same loading indicator.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Opened on the application context with the package name as file name. The user field and the
     * local in onCreateView open that same file, so all three see the same values.
     */
    private SharedPreferences sharedPref;
    /**
     * Semi-modal backdrop behind the three group panels. Tapping it, or pressing back while
     * popupIsUp is true, hides the backdrop and all three panels together.
     */
    private RelativeLayout mGroupedContainer;
    private LinearLayout mCommunicationContainer;
    private LinearLayout mAcademicServices;
    private LinearLayout mFinanceContainer;
    /**
     * Optional entries inside the finance panel. Their visibility is recomputed from preferences
     * each time loadFinanceGroup opens the panel.
     */
    private RelativeLayout mCAEAmmount;
    private RelativeLayout mPreInterview;
    /**
     * Public because dynamicButton, also public, restyles these views. The container is hidden on
     * every create and resume until a known enrollment status is drawn.
     */
    public RelativeLayout mAutoEnrollmentContainer;
    public ImageView mAutoEnrollmentButton;
    public TextView mAutoEnrollmentBadge;
    TextView notifBadge;
    /**
     * Static, so it is shared by every instance of this fragment. It is true from onCreateView or
     * onResume until onPause. showProfessorEvaluationAlert uses it to decide between showing the
     * alert now and deferring it.
     */
    public static boolean isVisible = false;
    /**
     * Maps notification codes to the badge views NotificationCore paints. The two upper-case keys
     * are group badges on the communication and academic services tiles.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    /**
     * Codes passed to NotificationCore.highlightingIcon as the course-detail list. Together with
     * the next list and the communications array, they are the inputs of every repaint in update.
     */
    private ArrayList<String> resourcesCourseDetail = new ArrayList<>();
    private ArrayList<String> resourcesNCDetail = new ArrayList<>();
    /**
     * The three codes whose badges sit inside the communication group panel.
     */
    private String[] communications = { "evt", "ann", "msg" };
    SharedPreferences user;

    /**
     * Read once in onCreateView. While empty, the accept button of the blocked-feature dialog only
     * closes the dialog.
     */
    private String portalUrl = "";

    /**
     * True while one of the group panels is open. It lets the back key close the panel instead of
     * leaving the screen.
     */
    private boolean popupIsUp;

    /**
     * Null until showProfessorEvaluationAlert runs for a pending evaluation. False means the alert
     * was due while the screen was not visible, so checkProfessorEvaluationStatus shows it on the
     * next resume inside the check window.
     */
    private Boolean alertWasProperlyShown;
    /**
     * Set once a push nudge has been shown, so onResume does not open it again for the same
     * fragment instance when the launching intent still carries the nudge extras.
     */
    private Boolean nudgePopupShowed = false;

    /**
     * Overlay holding a JavaScript-enabled WebView. Its close label hides the overlay; loadIframe
     * and createIframe show it.
     */
    private RelativeLayout mSurveyWebviewContainer;
    private WebView mSurveyWebview;
    private TextView mSurveyWebviewClose;

    /**
     * Lock badges, one per feature tile. setBlockFeatures only ever makes them visible, so their
     * hidden state comes from the layout.
     */
    View blockBadgeCredential;
    View blockBadgeSchedule;
    View blockBadgeGrades;
    View blockBadgeCertificates;
    View blockBadgeBb;
    View blockBadgeCommunication;
    View blockBadgeCommunicationEvents;
    View blockBadgeCommunicationAnnouncements;
    View blockBadgeCommunicationMessages;
    View blockBadgeCommunicationSocial;
    View blockBadgeFinances;
    View blockBadgeFinancesCuentaFinanciera;
    View blockBadgeFinancesCuentaBeneficios;
    View blockBadgeFinancesRenegotiate;
    View blockBadgeAcademicServices;
    View blockBadgeAcademicServicesCourses;
    View blockBadgeAcademicServicesHistorical;
    View blockBadgeAcademicServicesCalendar;
    View blockBadgeAcademicServicesAgendamiento;
    View blockBadgeJobSearch;
    View blockBadgeRadio;
    View blockBadgeLibrary;
    View blockBadgeEmergency;
    View blockBadgeSurvey;
    View blockBadgeNews;
    View blockBadgeNotification;
    View blockBadgeSetting;
    View blockBadgeEmail;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the screen visible right away. showProfessorEvaluationAlert may run before
        // onResume and needs the flag to decide whether to show its alert now.
        View view = inflater.inflate(R.layout.dashboard_student_view_normal_p_style2, container, false);
        isVisible = true;
        popupIsUp = false;

        // Both preference handles point to the same file; the values read below are needed at the
        // end of this method for the payment and block checks.
        sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        user = getActivity().getApplicationContext().getSharedPreferences(
                getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        // A missing blockStatus defaults to "", which never equals "YES", so a user with no stored
        // status sees no locks. paymentDue is stored as true by showPaymentDuesDialog, which makes
        // the payment dialog appear only once.
        userId = sharedPref.getString("userId", "");
        blockStatus = sharedPref.getString("blockStatus","");
        isPopupDisplayed = sharedPref.getBoolean("paymentDue",false);
        portalUrl = sharedPref.getString("aiepPortalURL", "");

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        TextView welcome = (TextView) view.findViewById(R.id.dash_welcome);
        // Appends the stored name to the greeting already in the layout and underlines it with the
        // paint flag.
        String text = welcome.getText().toString() + " " + sharedPref.getString("name", "");
        welcome.setText(text);
        welcome.setPaintFlags(welcome.getPaintFlags() |	Paint.UNDERLINE_TEXT_FLAG);
        // Registers the device for push with the stored userNC, then subscribes to
        // NotificationCore so update can repaint badges.
        RegisterUser.registerForPushNotification(sharedPref.getString("userNC", null));
        NotificationCore.getObservableObject().addObserver(this);

        // Every badge the notification engine may light up must be in this map under its code. A
        // code with no entry here has no view to paint.
        resourcesToPaint.put("msg", (TextView) view.findViewById(R.id.dash_badge_messages));
        resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dash_badge_ann));
        resourcesToPaint.put("crs", (TextView) view.findViewById(R.id.dash_badge_course));
        resourcesToPaint.put("srv", (TextView) view.findViewById(R.id.dash_badge_survey));
        resourcesToPaint.put("grd", (TextView) view.findViewById(R.id.dash_badge_grades));
        resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dash_badge_notif));
        resourcesToPaint.put("evt", (TextView) view.findViewById(R.id.dash_badge_events));
        resourcesToPaint.put("COMMUNICATION", (TextView) view.findViewById(R.id.dash_badge_communication));
        resourcesToPaint.put("ACADEMIC_SERVICES", (TextView) view.findViewById(R.id.dash_badge_academic_services));

        // Codes shown on course details: announcements, events and grades.
        resourcesCourseDetail.add("ann");
        resourcesCourseDetail.add("evt");
        resourcesCourseDetail.add("grd");

        resourcesNCDetail.add("acd");
        resourcesNCDetail.add("lst");
        resourcesNCDetail.add("gnr");

        //Find containers
        mBadgeEmail = (TextView) view.findViewById(R.id.dash_badge_email);
        mDashEemailOffline = (ImageView) view.findViewById(R.id.dash_email_offline);
        mDashChangeProfile = (ImageView) view.findViewById(R.id.change_profile_btn);
        mAutoEnrollmentContainer = (RelativeLayout) view.findViewById(R.id.dash_autoenrollment_container);
        mAutoEnrollmentButton = (ImageView) view.findViewById(R.id.dash_autoenrollment_btn);
        mAutoEnrollmentBadge = (TextView) view.findViewById(R.id.dash_badge_autoenrollment);
        notifSyncingInfo = (LinearLayout) view.findViewById(R.id.notification_syncing);
        notifBadge = (TextView) view.findViewById(R.id.dash_badge_notif);
        RelativeLayout gradesBtn = (RelativeLayout) view.findViewById(R.id.dash_grades_btn);
        RelativeLayout scheduleBtn = (RelativeLayout) view.findViewById(R.id.dash_schedule_btn);
        RelativeLayout newsBtn = (RelativeLayout) view.findViewById(R.id.dash_news_btn);
        RelativeLayout notifBtn = (RelativeLayout) view.findViewById(R.id.dash_notif_btn);
        RelativeLayout surveyBtn = (RelativeLayout) view.findViewById(R.id.dash_survey_btn);
        RelativeLayout cuentaCorrienteBtn = (RelativeLayout)
                view.findViewById(R.id.dash_cuenta_corriente_btn);
        RelativeLayout adjustmentsBtn = (RelativeLayout) view.findViewById(R.id.dash_adjustments_btn);
        RelativeLayout libraryBtn = (RelativeLayout) view.findViewById(R.id.dash_library_btn);
        RelativeLayout profileBtn = (RelativeLayout) view.findViewById(R.id.dash_profile_btn);
        RelativeLayout bbBtn = (RelativeLayout) view.findViewById(R.id.dash_bb_btn);
        RelativeLayout renegotiateBtn = (RelativeLayout) view.findViewById(R.id.dash_renegotiate_btn);
        RelativeLayout certificatesBtn = (RelativeLayout) view.findViewById(R.id.dash_certificates_btn);
        RelativeLayout jobSearchBtn = (RelativeLayout) view.findViewById(R.id.dash_job_search_btn);
        RelativeLayout emergencyBtn = (RelativeLayout) view.findViewById(R.id.dash_emergency_btn);
        RelativeLayout email365Btn = (RelativeLayout) view.findViewById(R.id.dash_email365_btn);
        RelativeLayout radioBtn = (RelativeLayout) view.findViewById(R.id.dash_radio_btn);
        RelativeLayout chatBtn = (RelativeLayout) view.findViewById(R.id.dash_chat_btn);

        // The chat tile stays as the layout defines it unless the stored flag equals "SI",
        // ignoring case. The default "NO" keeps it unchanged.
        if(user.getString("chatBotShow","NO").equalsIgnoreCase("SI")){ chatBtn.setVisibility(View.VISIBLE); }

        // Group tiles, such as communication, academic services and finances, open an overlay
        // panel of sub-tiles instead of launching a screen.
        RelativeLayout containerCommunication = (RelativeLayout)
                view.findViewById(R.id.dash_container_communication);
        containerCommunication.setOnClickListener(showCommunication);
        RelativeLayout messagesBtn = (RelativeLayout) view.findViewById(R.id.dash_messages_btn);
        RelativeLayout announcementBtn = (RelativeLayout)
                view.findViewById(R.id.dash_announcement_btn);
        RelativeLayout eventsBtn = (RelativeLayout) view.findViewById(R.id.dash_events_btn);
        RelativeLayout socialBtn = (RelativeLayout) view.findViewById(R.id.dash_social_btn);

        RelativeLayout academicServicesBtn = (RelativeLayout) view.findViewById(R.id.dash_academic_services);
        academicServicesBtn.setOnClickListener(showAcademicServices);
        RelativeLayout courseBtn = (RelativeLayout) view.findViewById(R.id.dash_course_btn);
        RelativeLayout historicalBtn = (RelativeLayout)
                view.findViewById(R.id.dash_historical_btn);
        RelativeLayout academicCalendarBtn = (RelativeLayout)
                view.findViewById(R.id.dash_academic_calendar_btn);
        RelativeLayout agendamientoBtn = (RelativeLayout)
                view.findViewById(R.id.dash_academic_agendamiento_btn);

        RelativeLayout financesBtn = (RelativeLayout) view.findViewById(R.id.dash_finances_btn);
        financesBtn.setOnClickListener(loadFinanceGroup);

        RelativeLayout caeSummaryBtn = (RelativeLayout) view.findViewById(R.id.dash_cae_summary_btn);
        RelativeLayout cuentaFinancieraBtn = (RelativeLayout)
                view.findViewById(R.id.dash_cuenta_financiera_btn);

        RelativeLayout beneficiosBtn = (RelativeLayout) view.findViewById(R.id.dash_beneficios_btn);
        mCAEAmmount = (RelativeLayout) view.findViewById(R.id.dash_cae_ammount_btn);
        mPreInterview = (RelativeLayout) view.findViewById(R.id.dash_preinterview_btn);

        RelativeLayout coupAmmountBtn = (RelativeLayout) view.findViewById(R.id.dash_coup_ammount_btn);
        mGroupedContainer = (RelativeLayout) view.findViewById(R.id.dash_grouped_container);
        // Starts hidden; the group click listeners make it visible together with one panel.
        mGroupedContainer.setVisibility(View.INVISIBLE);
        mGroupedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGroupedContainer.setVisibility(View.INVISIBLE);
                mCommunicationContainer.setVisibility(View.INVISIBLE);
                mAcademicServices.setVisibility(View.INVISIBLE);
                mFinanceContainer.setVisibility(View.INVISIBLE);
                popupIsUp = false;
            }
        });

        mCommunicationContainer = (LinearLayout) view.findViewById(R.id.dash_communication_container);
        mCommunicationContainer.setVisibility(View.INVISIBLE);
        // An empty listener makes the panel clickable. A tap on its empty area is then consumed by
        // the panel itself instead of reaching the backdrop listener, which would close
        // everything.
        mCommunicationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mAcademicServices = (LinearLayout) view.findViewById(R.id.dash_academic_container);
        mAcademicServices.setVisibility(View.INVISIBLE);
        mAcademicServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Lock badge lookups. setBlockFeatures needs them assigned before it runs at the end of
        // this method.
        blockBadgeCredential =  view.findViewById(R.id.dash_block_badge_credential);
        blockBadgeSchedule =  view.findViewById(R.id.dash_block_badge_schedule);
        blockBadgeGrades =  view.findViewById(R.id.dash_block_badge_grades);
        blockBadgeCertificates =  view.findViewById(R.id.dash_block_badge_certificates);
        blockBadgeBb =  view.findViewById(R.id.dash_block_badge_bb);
        blockBadgeCommunication =  view.findViewById(R.id.dash_block_badge_communication);
        blockBadgeCommunicationEvents =  view.findViewById(R.id.dash_block_badge_communication_events);
        blockBadgeCommunicationAnnouncements =  view.findViewById(R.id.dash_block_badge_communication_announcements);
        blockBadgeCommunicationMessages =  view.findViewById(R.id.dash_block_badge_communication_messages);
        blockBadgeCommunicationSocial =  view.findViewById(R.id.dash_block_badge_communication_social);
        blockBadgeFinances =  view.findViewById(R.id.dash_block_badge_finances);
        blockBadgeFinancesCuentaFinanciera =  view.findViewById(R.id.dash_block_badge_finance_cuenta_financiera);
        blockBadgeFinancesCuentaBeneficios =  view.findViewById(R.id.dash_block_badge_finance_beneficios);
        blockBadgeFinancesRenegotiate=  view.findViewById(R.id.dash_block_badge_renegotiate);
        blockBadgeAcademicServices =  view.findViewById(R.id.dash_block_badge_academic_services);
        blockBadgeAcademicServicesCourses =  view.findViewById(R.id.dash_block_badge_academic_course);
        blockBadgeAcademicServicesHistorical =  view.findViewById(R.id.dash_block_badge_academic_historical);
        blockBadgeAcademicServicesCalendar =  view.findViewById(R.id.dash_block_badge_academic_calendar);
        blockBadgeAcademicServicesAgendamiento =  view.findViewById(R.id.dash_block_badge_academic_agendamiento);
        blockBadgeJobSearch =  view.findViewById(R.id.dash_block_badge_job_search);
        blockBadgeRadio =  view.findViewById(R.id.dash_block_badge_radio);
        blockBadgeLibrary =  view.findViewById(R.id.dash_block_badge_library);
        blockBadgeEmergency =  view.findViewById(R.id.dash_block_badge_emergency);
        blockBadgeSurvey =  view.findViewById(R.id.dash_block_badge_survey);
        blockBadgeNews =  view.findViewById(R.id.dash_block_badge_news);
        blockBadgeNotification =  view.findViewById(R.id.dash_block_badge_notification);
        blockBadgeSetting =  view.findViewById(R.id.dash_block_badge_adjustments);
        blockBadgeEmail =  view.findViewById(R.id.dash_block_badge_email);

        mFinanceContainer = (LinearLayout) view.findViewById(R.id.dash_finance_container);
        mFinanceContainer.setVisibility(View.INVISIBLE);
        mFinanceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // This local shadows the field but opens the same preferences file through the activity,
        // so isMultiprofile reads the same stored values.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        boolean isMultiprofile = sharedPref.getBoolean("isMultiprofile", false);
        if(isMultiprofile) { mDashChangeProfile.setVisibility(View.VISIBLE); }

        // Each tile gets its launcher; the listeners are fields, so one instance serves every
        // click.
        historicalBtn.setOnClickListener(loadHistorical);
        socialBtn.setOnClickListener(loadSocial);
        adjustmentsBtn.setOnClickListener(loadSettings);
        coupAmmountBtn.setOnClickListener(loadFinance);
        messagesBtn.setOnClickListener(loadMessages);
        courseBtn.setOnClickListener(loadCourses);
        gradesBtn.setOnClickListener(loadGrades);
        cuentaCorrienteBtn.setOnClickListener(loadCuentaCorrriente);
        mAutoEnrollmentButton.setOnClickListener(loadAutoEnrollment);
        newsBtn.setOnClickListener(loadNews);
        surveyBtn.setOnClickListener(loadSurvey);
        profileBtn.setOnClickListener(loadProfile);
        eventsBtn.setOnClickListener(loadEvent);
        notifBtn.setOnClickListener(loadNotifications);
        scheduleBtn.setOnClickListener(loadSchedule);
        announcementBtn.setOnClickListener(loadAnnouncement);
        libraryBtn.setOnClickListener(loadLibrary);

        caeSummaryBtn.setOnClickListener(loadCAESummary);
        cuentaFinancieraBtn.setOnClickListener(loadFinanciara);
        beneficiosBtn.setOnClickListener(loadBeneficios);
        mCAEAmmount.setOnClickListener(loadCAEAmmount);
        mPreInterview.setOnClickListener(loadPreInterview);
        bbBtn.setOnClickListener(loadBB);
        renegotiateBtn.setOnClickListener(loadRenegotiate);
        certificatesBtn.setOnClickListener(loadCertificates);
        jobSearchBtn.setOnClickListener(loadJobs);
        academicCalendarBtn.setOnClickListener(loadAcademicCalendar);
        agendamientoBtn.setOnClickListener(loadAgendamiento);
        emergencyBtn.setOnClickListener(loadEmergencyInform);
        email365Btn.setOnClickListener(loadEmail365);
        mDashChangeProfile.setOnClickListener(loadChangeprofile);
        radioBtn.setOnClickListener(loadRadio);

        // The pressed-state effect uses View.setAlpha, available from API 11. The check requires a
        // level above GINGERBREAD_MR1, which is API 10, so level 11 and later get the dimming.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            messagesBtn.setOnTouchListener(onTouch);
            announcementBtn.setOnTouchListener(onTouch);
            courseBtn.setOnTouchListener(onTouch);
            surveyBtn.setOnTouchListener(onTouch);
            scheduleBtn.setOnTouchListener(onTouch);
            historicalBtn.setOnTouchListener(onTouch);
            notifBtn.setOnTouchListener(onTouch);
            socialBtn.setOnTouchListener(onTouch);
            adjustmentsBtn.setOnTouchListener(onTouch);
            financesBtn.setOnTouchListener(onTouch);
            coupAmmountBtn.setOnTouchListener(onTouch);
            eventsBtn.setOnTouchListener(onTouch);
            mAutoEnrollmentButton.setOnTouchListener(onTouch);
            containerCommunication.setOnTouchListener(onTouch);
            caeSummaryBtn.setOnTouchListener(onTouch);
            mCAEAmmount.setOnTouchListener(onTouch);
            mPreInterview.setOnTouchListener(onTouch);
            bbBtn.setOnTouchListener(onTouch);
            renegotiateBtn.setOnTouchListener(onTouch);
            certificatesBtn.setOnTouchListener(onTouch);
            jobSearchBtn.setOnTouchListener(onTouch);
            academicCalendarBtn.setOnTouchListener(onTouch);
            agendamientoBtn.setOnTouchListener(onTouch);
            emergencyBtn.setOnTouchListener(onTouch);
            email365Btn.setOnTouchListener(onTouch);
            mDashChangeProfile.setOnTouchListener(onTouch);
            radioBtn.setOnTouchListener(onTouch);
            gradesBtn.setOnTouchListener(onTouch);
            cuentaCorrienteBtn.setOnTouchListener(onTouch);
            libraryBtn.setOnTouchListener(onTouch);
            newsBtn.setOnTouchListener(onTouch);
            profileBtn.setOnTouchListener(onTouch);
        }

        // get strings
        String tempLoadingString = getString(R.string.loading);

        // ProgressDialog
        mProgressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled by the user, so only the tasks that receive it can close
        // it.
        mProgressDialog.setMessage(tempLoadingString);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Only builds the dialog and stores it in the static field. It is shown later by
        // checkProfessorEvaluationStatus or showProfessorEvaluationAlert, which both need this to
        // have run first.
        professorEvaluationAlert(getString(R.string.blocking_grades_message),
                getString(R.string.blocking_grades_title));

        // Hidden until dynamicButton draws a known status. getAutoEnrollmentStatus first resets
        // that status to "3".
        mAutoEnrollmentContainer.setVisibility(View.INVISIBLE);

        //Request the autoenrollment status every time the view is created
        getAutoEnrollmentStatus();

        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while a group panel is open, closing the backdrop and all
                // panels. Otherwise it returns false and the activity handles back normally.
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupIsUp) {
                        mGroupedContainer.setVisibility(View.INVISIBLE);
                        mCommunicationContainer.setVisibility(View.INVISIBLE);
                        mAcademicServices.setVisibility(View.INVISIBLE);
                        mFinanceContainer.setVisibility(View.INVISIBLE);
                        popupIsUp = false;
                        result = true;
                    }
                }
                return result;
            }
        });

        // Requests BB messages for the dashboard key and draws the email badge from the current
        // email session.
        getBBMessages();
        setupBadgeEmail();

        // The receiver reacts to the end or failure of a notification sync. Those two action
        // strings are all it listens for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_SYNC_FINISH");
        filter.addAction("BROADCAST_SYNC_FAIL");

        // The field survives view recreation on the same fragment instance. Unregistering the old
        // receiver first keeps two receivers from being registered at once.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new NotificationReceiver(this);
        getActivity().registerReceiver(receiver, filter);

        // Assumes the host is a HomeActivity. The alert it triggers is handled by that activity.
        HomeActivity activity = (HomeActivity)getActivity();
        activity.ifHuaweiAlert(); //this call the Huawei notification

        // An empty listener makes the overlay consume taps, so tiles underneath do not react while
        // a survey is open.
        mSurveyWebviewContainer = (RelativeLayout) view.findViewById(R.id.survey_webview_container);
        mSurveyWebviewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSurveyWebviewClose = (TextView) view.findViewById(R.id.survey_webview_close);
        mSurveyWebviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurveyWebviewContainer.setVisibility(View.INVISIBLE);
            }
        });
        mSurveyWebview = (WebView) view.findViewById(R.id.webview_survey);
        // The survey page needs JavaScript and cookies. From Lollipop the WebView must explicitly
        // allow third-party cookies; older versions only have the global switch.
        mSurveyWebview.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mSurveyWebview, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        mSurveyWebview.setBackgroundColor(Color.TRANSPARENT);

        // The payment dialog appears only if it was never shown: showPaymentDuesDialog stores
        // paymentDue as true, so the next onCreateView reads isPopupDisplayed as true and skips
        // it.
        if(blockStatus.equals("YES") && !isPopupDisplayed) {
            showPaymentDuesDialog();
        }

        // Lock badges are drawn only for a blocked account. The click listeners do the same
        // blockStatus check on their own at tap time.
        if(blockStatus.equals("YES")) {
            setBlockFeatures();
        }

        return view;
    }

    /**
     * Makes the lock badge of each blocked feature visible. It never hides one, so a badge stays
     * visible for the life of this view even if the list later changes. Each key must match the
     * key the matching click listener passes to isFeatureBlocked.
     */
    void setBlockFeatures() {
        if(isFeatureBlocked("credential")) {
            blockBadgeCredential.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("schedule")) {
            blockBadgeSchedule.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("grades")) {
            blockBadgeGrades.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("certificate")) {
            blockBadgeCertificates.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("virtual_classrooms")) {
            blockBadgeBb.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("communication")) {
            blockBadgeCommunication.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("communication_dates")) {
            blockBadgeCommunicationEvents.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("communication_advertisements")) {
            blockBadgeCommunicationAnnouncements.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("communication_messages")) {
            blockBadgeCommunicationMessages.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("communication_social_media")) {
            blockBadgeCommunicationSocial.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("finance")) {
            blockBadgeFinances.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("financial_services_my_financial_account")) {
            blockBadgeFinancesCuentaFinanciera.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("financial_services_my_state_benefits")) {
            blockBadgeFinancesCuentaBeneficios.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("financial_services_renegotiation")) {
            blockBadgeFinancesRenegotiate.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("academic_services")) {
            blockBadgeAcademicServices.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("academic_services_modules")) {
            blockBadgeAcademicServicesCourses.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("academic_services_bulletin")) {
            blockBadgeAcademicServicesHistorical.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("academic_services_academic_calendar")) {
            blockBadgeAcademicServicesCalendar.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("academic_services_professional_attention")) {
            blockBadgeAcademicServicesAgendamiento.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("job_portal")) {
            blockBadgeJobSearch.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("aiep_radio")) {
            blockBadgeRadio.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("library")) {
            blockBadgeLibrary.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("student_alert")) {
            blockBadgeEmergency.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("surveys")) {
            blockBadgeSurvey.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("news")) {
            blockBadgeNews.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("notifications")) {
            blockBadgeNotification.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("settings")) {
            blockBadgeSetting.setVisibility(View.VISIBLE);
        }
        if(isFeatureBlocked("email")) {
            blockBadgeEmail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-cancellable, so the user must act inside the policy dialog. The bundle tells the dialog
     * which screen opened it.
     */
    private void loadPrivacyDialog() {
        FragmentManager fm =getActivity().getSupportFragmentManager();
        PrivacyPolicyDialogFragment pfragment = new PrivacyPolicyDialogFragment();
        pfragment.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.dashStudent");
        pfragment.setArguments(bundle);
        pfragment.show(fm, "PRIVACY_POLICY");
    }

    /**
     * Shows the survey overlay and loads the given page, using UTF-8 for pages that declare no
     * charset.
     */
    private void loadIframe(String url) {
        mSurveyWebviewContainer.setVisibility(View.VISIBLE);
        mSurveyWebview.getSettings().setDefaultTextEncodingName("utf-8");
        mSurveyWebview.loadUrl(url);
    }

    /**
     * Builds a small HTML page: a script tag with the poll and user ids in its query string,
     * followed by the iframe the script targets. Uri.encode escapes each id, so an id "a b&c"
     * becomes "a%20b%26c" and cannot break the query.
     */
    private void createIframe(String discourseId, String studentId) {
        mSurveyWebviewContainer.setVisibility(View.VISIBLE);
        String script = "<script type=\"text/javascript\" src=\"https://polling-staging.example/polling/widgetApp/da-widget.js?iframe_id=discourse-analytics&poll_id=" + Uri.encode(discourseId) + "&user_id=" + Uri.encode(studentId) + "\"></script> ";
        String discourse = script + "<iframe id=\"discourse-analytics\" width=\"100%\" height=\"500\" style=\"background-color:transparent;border-style:none;\" />";
        mSurveyWebview.getSettings().setDefaultTextEncodingName("utf-8");
        mSurveyWebview.loadDataWithBaseURL("http://localhost/", discourse, "text/html", "utf-8", null);
    }

    /**
     * A valid session hides the offline icon and shows the unread count for the dashboard folder,
     * hiding the badge at zero. Without a session the badge is hidden, the offline icon shown, and
     * a token refresh requested, so a later onResume can show the count.
     */
    private void setupBadgeEmail(){
        if (AuthenticationManager.getInstance().hasValidSession()) {
            mDashEemailOffline.setVisibility(View.INVISIBLE);
            int unread = Office365Model.getInstance().getMessagesUnread("com.melralor.mooestroaiep.dashStudent-FOLDER");
            if(unread > 0) {
                mBadgeEmail.setVisibility(View.VISIBLE);
                mBadgeEmail.setText(String.valueOf(unread));
            } else
                mBadgeEmail.setVisibility(View.INVISIBLE);
        } else {
            mBadgeEmail.setVisibility(View.INVISIBLE);
            mDashEemailOffline.setVisibility(View.VISIBLE);
            AuthenticationManager.getInstance().refreshToken();
        }
    }

    /**
     * Fetches BB messages for the dashboard key. Called once per view creation, not on resume.
     */
    private void getBBMessages() {
        MessageActivity.getBBMessageByUser("com.melralor.mooestroaiep.dashStudent", getActivity(), false);
    }

    /**
     * Adds the left offset of the view and each ancestor, stopping at the view whose parent is the
     * root view. Example: a tile at left 10 inside a row at left 30, whose parent is the root,
     * gives 40.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent()==myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft, summing top offsets. Example: a tile at top 120 inside a panel
     * at top 300, whose parent is the root, gives 420.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent()==myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Makes a group panel appear to grow out of the tapped tile. It scales from 0 to 1 about the
     * top-left corner while moving from the tile's offset to its own position. The vertical start
     * is the tile's middle minus the panel's top. Example: tile top 600, height 101, panel top
     * 200: 101/2 is 50 in integer division, so yView = 600 + 50 - 200 = 450.
     */
    private AnimationSet getAnimation(float leftOrigin, float topOrigin, int heightOrigin,
                                      int heightScroll) {
        float yView = (topOrigin + (heightOrigin/2)) - heightScroll;
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1);
        TranslateAnimation translate = new TranslateAnimation(leftOrigin, 0, yView, 0);
        AnimationSet transition = new AnimationSet(false);
        transition.addAnimation(scale);
        transition.addAnimation(translate);
        transition.setFillBefore(true);
        transition.setDuration(200);
        return transition;
    }

    /**
     * Opens the communication panel unless the whole communication group is blocked. Each sub-tile
     * inside has its own block check as well.
     */
    private View.OnClickListener showCommunication = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("communication")) {
                showBlockFeatureDialog();
            } else {
                popupIsUp = true;
                mGroupedContainer.setVisibility(View.VISIBLE);
                mCommunicationContainer.setVisibility(View.VISIBLE);
                mCommunicationContainer.startAnimation(getAnimation(getRelativeLeft(view),
                        getRelativeTop(view),
                        view.getHeight(), mCommunicationContainer.getTop()));
            }
        }
    };

    /**
     * Same flow as showCommunication, for the academic services panel and its "academic_services"
     * key.
     */
    private View.OnClickListener showAcademicServices = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("academic_services")) {
                showBlockFeatureDialog();
            } else {
                popupIsUp = true;
                mGroupedContainer.setVisibility(View.VISIBLE);
                mAcademicServices.setVisibility(View.VISIBLE);
                mAcademicServices.startAnimation(getAnimation(getRelativeLeft(view),
                        getRelativeTop(view),
                        view.getHeight(), mAcademicServices.getTop()));
            }
        }
    };

    /**
     * Besides opening the finance panel, this rereads two preference flags each time to show or
     * collapse the CAE amount and pre-interview entries. GONE removes them from layout, so the
     * remaining entries close up.
     */
    private View.OnClickListener loadFinanceGroup = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("finance")) {
                showBlockFeatureDialog();
            } else {
                popupIsUp = true;
                boolean caeAmmout = sharedPref.getBoolean("showCAEAmmount", false);
                boolean preInterview = sharedPref.getBoolean("showPreInteriew", false);
                if (caeAmmout) {
                    mCAEAmmount.setVisibility(View.VISIBLE);
                } else {
                    mCAEAmmount.setVisibility(View.GONE);
                }
                if(preInterview){
                    mPreInterview.setVisibility(View.VISIBLE);
                }else{
                    mPreInterview.setVisibility(View.GONE);
                }
                mFinanceContainer.setVisibility(View.VISIBLE);
                mGroupedContainer.setVisibility(View.VISIBLE);
                mFinanceContainer.startAnimation(getAnimation(getRelativeLeft(view),
                        getRelativeTop(view),
                        view.getHeight(), mFinanceContainer.getTop()));
            }
        }
    };

    /**
     * Opens BB messages with the dashboard key and DASH type in the content map. That map is the
     * extra the target screen reads.
     */
    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("communication_messages")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), MessageBBActivity.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.DASH);
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Same pattern as loadMessages, for announcements and their DASH type.
     */
    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("communication_advertisements")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), AnnouncementActivity.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Routing by career count: two or more careers open CareerActivity so the user picks one.
     * Exactly one opens CourseActivity with that career in the content. None, or a null list,
     * opens CourseActivity with no career. The flow, type, key and style entries are added in
     * every case.
     */
    private View.OnClickListener loadCourses = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("academic_services_modules")) {
                showBlockFeatureDialog();
            } else {
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.flow", "com.melralor.mooestroaiep.dashStudent");
                List listCareer = CareerModel.getInstance().getCareerList(userId);
                Intent intent;
                if (listCareer != null && listCareer.size() > 0) {
                    if (listCareer.size() > 1) { //if more than one career
                        intent = new Intent(getActivity(), CareerActivity.class);
                    } else { //if just one career
                        intent = new Intent(getActivity(), CourseActivity.class);
                        content.put("career", listCareer.get(0));
                    }
                } else {
                    intent = new Intent(getActivity(), CourseActivity.class);
                }
                content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                content.put("com.melralor.mooestroaiep.style", "course");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                startActivity(intent);
            }
        }
    };

    /**
     * Uses the same career routing as loadCourses, but CourseActivity is started in NO_DASH mode.
     * The content also holds GradesActivity as the next class and a nested map of grades options
     * under the content key, to be passed on once a course is chosen.
     */
    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("grades")) {
                showBlockFeatureDialog();
            } else {
                HashMap<String, Object> content = new HashMap<>();
                HashMap<String, Object> gradesContent = new HashMap<>();
                content.remove("com.melralor.mooestroaiep.flow");
                List listCareer = CareerModel.getInstance().getCareerList(userId);
                Intent intent;
                if (listCareer != null && listCareer.size() > 0) {
                    if (listCareer.size() > 1) { //if more than one career
                        intent = new Intent(getActivity(), CareerActivity.class);
                    } else { //if just one career
                        intent = new Intent(getActivity(), CourseActivity.class);
                        content.put("career", listCareer.get(0));
                    }
                } else {
                    intent = new Intent(getActivity(), CourseActivity.class);
                }
                gradesContent.put("com.melralor.mooestroaiep.type", GradesConstants.TYPE.STUDENT_COURSE);
                gradesContent.put("com.melralor.mooestroaiep.noKey", true);
                gradesContent.put("com.melralor.mooestroaiep.tabs", false);
                content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                content.put("class", GradesActivity.class);
                content.put("com.melralor.mooestroaiep.style", "grd");
                content.put("com.melralor.mooestroaiep.content", gradesContent);
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                startActivity(intent);
            }
        }
    };

    /**
     * Uses the first career's id, or "NOCAREER" when there is no career or its id is null. A
     * direct ScheduleGridActivity intent is built first. With two or more careers it is replaced
     * by CareerActivity, which carries the grid class and the same schedule map nested under the
     * content key.
     */
    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("schedule")) {
                showBlockFeatureDialog();
            } else {
                HashMap<String, Object> content = new HashMap<>();
                HashMap<String, Object> scheduleContent = new HashMap<>();
                List listCareer = CareerModel.getInstance().getCareerList(userId);
                if (listCareer != null && listCareer.size() > 0
                        && ((CareerVO) listCareer.get(0)).getCareerId() != null) {
                    scheduleContent.put("careerId", ((CareerVO) listCareer.get(0)).getCareerId());
                } else {
                    scheduleContent.put("careerId", "NOCAREER");
                }
                scheduleContent.put("profile", sharedPref.getString("profile", ""));
                scheduleContent.put("com.melralor.mooestroaiep.type", ScheduleConstants.TYPE.DASH);
                scheduleContent.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                Intent intent = new Intent(getActivity(), ScheduleGridActivity.class);
                intent.putExtra("com.melralor.mooestroaiep.content", scheduleContent);
                if (listCareer != null && listCareer.size() > 1) { //if more than one career
                    intent = new Intent(getActivity(), CareerActivity.class);
                    content.put("com.melralor.mooestroaiep.type", "schedule");
                    content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                    content.put("class", ScheduleGridActivity.class);
                    content.put("com.melralor.mooestroaiep.style", "schedule");
                    content.put("com.melralor.mooestroaiep.content", scheduleContent);
                    intent.putExtra("com.melralor.mooestroaiep.content", content);
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Same three-way career routing as loadCourses, with HistoricalCourseActivity as the screen
     * for one career or none, and also named as the next class.
     */
    private View.OnClickListener loadHistorical = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("academic_services_bulletin")) {
                showBlockFeatureDialog();
            } else {
                HashMap<String, Object> content = new HashMap<>();
                List listCareer = CareerModel.getInstance().getCareerList(userId);
                Intent intent;
                if (listCareer != null && listCareer.size() > 0) {
                    if (listCareer.size() > 1) { //if more than one career
                        intent = new Intent(getActivity(), CareerActivity.class);
                    } else { //if just one career
                        intent = new Intent(getActivity(), HistoricalCourseActivity.class);
                        content.put("career", listCareer.get(0));
                    }
                } else {
                    intent = new Intent(getActivity(), HistoricalCourseActivity.class);
                }
                content.put("com.melralor.mooestroaiep.type", "historical");
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                content.put("class", HistoricalCourseActivity.class);
                content.put("com.melralor.mooestroaiep.style", "historical");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                startActivity(intent);
            }
        }
    };

    /**
     * Opens surveys in STUDENT_DASH mode with the dashboard key.
     */
    private View.OnClickListener loadSurvey = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("surveys")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), SurveyActivity.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.type", SurveyConstants.TYPE.STUDENT_DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Passes only the key as a plain string extra, not inside a content map.
     */
    private View.OnClickListener loadJobs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("job_portal")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), JobWelcomeActivity.class);
                intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Starts a task for the library URL. It forces a refresh only when the library model has
     * nothing cached for the dashboard key, so later taps can reuse the cached value.
     */
    private View.OnClickListener loadLibrary = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("library")) {
                showBlockFeatureDialog();
            } else {
                LibraryTask task = new LibraryTask(DashboardStudentFragment.this.getActivity());
                task.setmProgressDialog(mProgressDialog);
                task.setKey("com.melralor.mooestroaiep.dashStudent");

                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("username", sharedPref.getString("userId", null));
                parameters.put("password", sharedPref.getString("password", null));
                parameters.put("userId", sharedPref.getString("userId", null));
                parameters.put("roleId", sharedPref.getString("profile", null));
                parameters.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
                parameters.put("lang", "es");

                if (LibraryModel.getInstance().getLibrary("com.melralor.mooestroaiep.dashStudent") == null) {
                    task.setForceToRefresh(true);
                } else {
                    task.setForceToRefresh(false);
                }
                task.executeTask(Action.GET_LIBRARY_URL, "libraryGetUrlClientV4", parameters);
            }
        }
    };

    /**
     * Opens events in DASH mode; blocked under "communication_dates".
     */
    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("communication_dates")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), EventActivity.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Opens news with the key as a plain string extra.
     */
    private View.OnClickListener loadNews = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("news")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), NewsActivity.class);
                intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Opens the academic calendar. It reuses the EventConstants DASH type as its content type.
     */
    private View.OnClickListener loadAcademicCalendar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("academic_services_academic_calendar")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), AcademicCalendarActivity1.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Opens the scheduling screen under the "academic_services_professional_attention" key, with
     * the same DASH content as events.
     */
    private View.OnClickListener loadAgendamiento = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("academic_services_professional_attention")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), ScheduleActivity.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Fetches the private profile with type "A". Like loadLibrary, it refreshes only when the
     * profile model has nothing cached for the dashboard key. userToken falls back to "NOMOODLE"
     * when absent.
     */
    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("credential")) {
                showBlockFeatureDialog();
            } else {
                ProfileTask task = new ProfileTask(DashboardStudentFragment.this.getActivity());
                task.setmProgressDialog(mProgressDialog);
                task.setKey("com.melralor.mooestroaiep.dashStudent");

                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("userId", sharedPref.getString("userId", null));
                parameters.put("userNC", sharedPref.getString("userNC", null));
                parameters.put("typeProfile", "A");
                parameters.put("roleId", sharedPref.getString("profile", null));
                parameters.put("userData", sharedPref.getString("userData", null));
                parameters.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
                parameters.put("lang", "es");

                if (ProfileModel.getInstance().getProfile("com.melralor.mooestroaiep.dashStudent") == null) {
                    task.setForceToRefresh(true);
                } else {
                    task.setForceToRefresh(false);
                }
                task.executeTask(Action.GET_PROFILE, "profileGetPrivateProfileClientV4", parameters);
            }
        }
    };

    /**
     * Starts notifications with an empty content map, so the extra is present but carries no
     * entries.
     */
    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("notifications")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), NotificationActivity.class);
                intent.putExtra("com.melralor.mooestroaiep.content", new HashMap<String, Object>());
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Opens the emergency report screen under "student_alert", with the same DASH content as
     * events.
     */
    private View.OnClickListener loadEmergencyInform = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("student_alert")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), EmergencyInformActivity.class);
                HashMap<String, Object> content = new HashMap<>();
                content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                intent.putExtra("com.melralor.mooestroaiep.content", content);
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Unlike most launchers here, this one consults no block list and opens the finance screen
     * directly.
     */
    private View.OnClickListener loadCuentaCorrriente = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =
                    new Intent(DashboardStudentFragment.this.getActivity(), FinanceActivity.class);
            intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
            DashboardStudentFragment.this.startActivity(intent);
        }
    };

    /**
     * Opens social media links under the "communication_social_media" key.
     */
    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("communication_social_media")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(), SocialActivity.class);
                intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                DashboardStudentFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Started for a result with request code 100, so the fragment's onActivityResult receives the
     * reply.
     */
    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("settings")) {
                showBlockFeatureDialog();
            } else {
                Intent intent =
                        new Intent(DashboardStudentFragment.this.getActivity(),
                                SettingsActivity.class);
                DashboardStudentFragment.this.startActivityForResult(intent,100);
            }
        }
    };

    /**
     * Always forces a refresh and reads role from "roleId", not "profile" as most other tasks do.
     * userData passes through MelralorStrtoJSONObj.getBBuserData before it is sent.
     */
    private View.OnClickListener loadFinance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FinanceTask task = new FinanceTask(DashboardStudentFragment.this.getActivity());
            task.setForceRefresh(true);
            task.setmProgressDialog(mProgressDialog);
            task.setKey("com.melralor.mooestroaiep.dashStudent");

            HashMap<String, Object> parameters = new HashMap<String, Object>();
            SharedPreferences sharedPreferences =
                    DashboardStudentFragment.this.getActivity().getSharedPreferences(
                            DashboardStudentFragment.this.getActivity().getPackageName(),
                            Context.MODE_PRIVATE);

            parameters.put("roleId", sharedPreferences.getString("roleId", null));
            parameters.put("userId", sharedPreferences.getString("userId", null));
            parameters.put("userNC", sharedPreferences.getString("userNC", null));
            parameters.put("userToken", sharedPreferences.getString("userToken", null));
            MelralorStrtoJSONObj melralorStrtoJSONObj = MelralorStrtoJSONObj.getInstance();
            parameters.put("userData",
                    melralorStrtoJSONObj.getBBuserData(sharedPreferences.getString("userData", null)));

            task.executeTask(Action.GET_FINANCE_LIST, "feesGetPendingFeesClientV5", parameters);
        }
    };

    /**
     * Swaps the dashboard for the multi-profile picker inside main_container and adds it to the
     * back stack, so back returns here. executePendingTransactions applies the change at once
     * instead of on a later loop pass.
     */
    private View.OnClickListener loadChangeprofile = new View.OnClickListener(){

        @Override
        public void onClick(View v){
            FragmentManager fm = DashboardStudentFragment.this.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.main_container,new LoginMultiprofileFragment());
            transaction.addToBackStack("DETAIL");
            transaction.commit();
            fm.executePendingTransactions();
        }
    };

    /**
     * Delegates to the public loadAutoEnrollment, which the status-based dispatch also serves.
     */
    private View.OnClickListener loadAutoEnrollment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DashboardStudentFragment.this.loadAutoEnrollment();
        }
    };

    /**
     * Opens the scholarship summary in "summary" mode; no block check applies.
     */
    private View.OnClickListener loadCAESummary = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =
                    new Intent(DashboardStudentFragment.this.getActivity(), ScholarshipActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("com.melralor.mooestroaiep.type", "summary");
            content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
            content.put("com.melralor.mooestroaiep.style", "scholarship");
            intent.putExtra("com.melralor.mooestroaiep.content", content);
            DashboardStudentFragment.this.startActivity(intent);
        }
    };

    /**
     * Connectivity is checked before the block list, so an offline user gets the network toast
     * even for a blocked feature. The task uses a key ending in "financeira", separate from the
     * dashboard key the other tasks use.
     */
    private View.OnClickListener loadFinanciara = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isConnectedToInternet()) {
                String blockStatus = DashboardStudentFragment.this.blockStatus;
                if(blockStatus.equals("YES") && isFeatureBlocked("financial_services_my_financial_account")) {
                    showBlockFeatureDialog();
                } else {
                    FinanceiraTask task = new FinanceiraTask(DashboardStudentFragment.this.getActivity());
                    task.setmProgressDialog(mProgressDialog);
                    task.setKey("com.melralor.mooestroaiep.dashStudentfinanceira");
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("rutAlumno", sharedPref.getString("rut", null));
                    task.setForceRefresh(true);
                    task.executeTask(Action.ACTION_DAYS_LIST, "financeGetYearClient", parameters);
                }
            } else {
                showToast(getActivity().getString(R.string.networkError));
            }
        }
    };

    /**
     * Same request as loadFinanciara, the same action and service with the student's rut, but a
     * task class and key of its own.
     */
    private View.OnClickListener loadBeneficios = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isConnectedToInternet()) {
                String blockStatus = DashboardStudentFragment.this.blockStatus;
                if(blockStatus.equals("YES") && isFeatureBlocked("financial_services_my_state_benefits")) {
                    showBlockFeatureDialog();
                } else {
                    BeneficiosTask task = new BeneficiosTask(DashboardStudentFragment.this.getActivity());
                    task.setmProgressDialog(mProgressDialog);
                    task.setKey("com.melralor.mooestroaiep.dashStudentbeneficios");
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("rutAlumno", sharedPref.getString("rut", null));
                    task.setForceRefresh(true);
                    task.executeTask(Action.ACTION_DAYS_LIST, "financeGetYearClient", parameters);
                }
            } else {
                showToast(getActivity().getString(R.string.networkError));
            }
        }
    };

    /**
     * Does nothing when there are no careers. With two or more it opens CareerActivity in
     * scholarship mode. With exactly one it requests the CAE amount for that career directly,
     * passing this fragment to the task.
     */
    private View.OnClickListener loadCAEAmmount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CareerModel.getInstance().getCareerList(userId) != null
                    && CareerModel.getInstance().getCareerList(userId).size() > 0) {
                List listCareer = CareerModel.getInstance().getCareerList(userId);
                if (listCareer.size() > 1) { //if more than one career
                    HashMap<String, Object> content = new HashMap<>();
                    content.put("com.melralor.mooestroaiep.type", "scholarship");
                    content.put("com.melralor.mooestroaiep.style", "scholarship");
                    Intent intent = new Intent(getActivity(), CareerActivity.class);
                    intent.putExtra("com.melralor.mooestroaiep.content", content);
                    startActivity(intent);
                } else { //if just one career
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("userId", sharedPref.getString("userId", null));
                    parameters.put("userNC", sharedPref.getString("userNC", null));
                    parameters.put("userData", sharedPref.getString("userData", null));
                    parameters.put("roleId", sharedPref.getString("profile", null));
                    parameters.put("lang", "es");
                    // The career id goes both into the parameters, under the key spelled
                    // "carrerId", and into the task's selected-career field.
                    String careerId = ((CareerVO) listCareer.get(0)).getCareerId();
                    parameters.put("carrerId", careerId);

                    ScholarshipTask task = new ScholarshipTask(getActivity());
                    task.setForceRefresh(true);
                    task.setKey("com.melralor.mooestroaiep.dashStudent");
                    task.setFragment(DashboardStudentFragment.this);
                    task.setSelectedCareerId(careerId);
                    task.executeTask(Action.GET_SCHOLARSHIP_CAE_AMMOUNT,
                            "scholarshipGetCAEAmmountClientV4", parameters);
                }
            }
        }
    };

    /**
     * Sends the stored language, defaulting to "es", and asks the task to show its loading screen
     * while the status loads.
     */
    private View.OnClickListener loadPreInterview = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("userNC", sharedPref.getString("userNC", null));
            parameters.put("userId", sharedPref.getString("userId", null));
            parameters.put("lang", sharedPref.getString("lang", "es"));

            PreInterviewTask task = new PreInterviewTask(DashboardStudentFragment.this.getActivity(), mProgressDialog);
            task.setLoadScreen(true);
            task.executeTask(Action.GET_PREINTERVIEW_STATUS,"interviewGetStatusClientV4", parameters);
        }
    };

    /**
     * Dims a tile to 50% while pressed and restores it on release or cancel. Returning false
     * leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) { v.setAlpha((float) 0.50); }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { v.setAlpha((float) 1); }
            return false;
        }
    };

    /**
     * Shows the "next release" message in a simple alert.
     */
    private View.OnClickListener alert = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlert(getString(R.string.next_release));
        }
    };

    /**
     * Opens the BB app when a package name is stored and installed. getLaunchIntentForPackage
     * returns null otherwise, and then the stored web URL, or its default, opens in a browser
     * instead.
     */
    private View.OnClickListener loadBB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("virtual_classrooms")) {
                showBlockFeatureDialog();
            } else {
                SharedPreferences vSharedPref =
                        getActivity().getSharedPreferences(getActivity().getPackageName(),
                                Context.MODE_PRIVATE);
                String bb_url = vSharedPref.getString("BBAndroidURLStudent", "http://www.campus.example/");
                String bb_package = vSharedPref.getString("BBAndroidPackageStudent", null);

                Intent intent = null;
                if (bb_package != null)
                    intent =  getContext().getPackageManager().
                            getLaunchIntentForPackage(bb_package);

                if (intent !=null) {
                    startActivity(intent);
                } else {
                    if(bb_url != null)
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(bb_url)));
                }
            }
        }
    };

    /**
     * Asks for the renegotiation status with the dashboard key. onResume later reads what the
     * model caches under that key.
     */
    private View.OnClickListener loadRenegotiate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("financial_services_renegotiation")) {
                showBlockFeatureDialog();
            } else {
                RenegotiateTask task = new RenegotiateTask(DashboardStudentFragment.this.getActivity());
                task.setmProgressDialog(mProgressDialog);
                task.setKey("com.melralor.mooestroaiep.dashStudent");

                HashMap<String, Object> content = new HashMap<>();
                content.put("userId", sharedPref.getString("userId", null));
                content.put("userNC", sharedPref.getString("userNC", null));
                content.put("roleId", sharedPref.getString("profile", null));
                content.put("userData", sharedPref.getString("userData", null));

                task.executeTask(Action.ACTION_RENEGOTIATE_GET_STATUS,
                        "renegotiationGetStatusClientV42", content);
            }
        }
    };

    /**
     * Loads certificate programs through the task, which receives the shared progress dialog in
     * its constructor.
     */
    private View.OnClickListener loadCertificates = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("certificate")) {
                showBlockFeatureDialog();
            } else {
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("userId", sharedPref.getString("userId", null));
                parameters.put("userNC", sharedPref.getString("userNC", null));
                parameters.put("roleId", sharedPref.getString("profile", null));
                parameters.put("userData", sharedPref.getString("userData", null));
                parameters.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
                parameters.put("lang", "es");

                CertificateTask task = new CertificateTask(DashboardStudentFragment.this.getActivity(), mProgressDialog);
                task.setKey("com.melralor.mooestroaiep.dashStudent");
                task.executeTask(Action.ACTION_GET_CERTIFICATE_PROGRAMS,
                        "certificateGetProgramListClientV43", parameters);
            }
        }
    };

    /**
     * Requires a platform level of at least JELLY_BEAN. With a non-empty access token it opens the
     * mailbox directly. Otherwise executeTask asks the server for the email SSO URL without
     * forcing a refresh.
     */
    private View.OnClickListener loadEmail365 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("email")) {
                showBlockFeatureDialog();
            } else {
                if (Constants.API >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (AuthenticationManager.getInstance().getAccessToken()
                            != null && !AuthenticationManager.getInstance().getAccessToken().isEmpty()) {
                        Intent intent = new Intent(DashboardStudentFragment.this.getActivity(), EmailActivity.class);
                        intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                        DashboardStudentFragment.this.getContext().startActivity(intent);
                    } else {
                        DashboardStudentFragment.this.executeTask(false);
                    }
                } else {
                    Toast.makeText(DashboardStudentFragment.this.getActivity(),
                            R.string.office365_error_api, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The stored radio address is parsed as a URI. When absent, the literal "RadioAIEP" is parsed
     * in its place and handed to ACTION_VIEW.
     */
    private View.OnClickListener loadRadio = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String blockStatus = DashboardStudentFragment.this.blockStatus;
            if(blockStatus.equals("YES") && isFeatureBlocked("aiep_radio")) {
                showBlockFeatureDialog();
            } else {
                SharedPreferences vSharedPref =
                        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                Uri radioUrl = Uri.parse(vSharedPref.getString("RadioAIEP", "RadioAIEP"));
                Intent intentRadio = new Intent(Intent.ACTION_VIEW, radioUrl);
                startActivity(intentRadio);
            }
        }
    };

    /**
     * Repaints only for the notification event string. Any other argument is ignored. The full
     * badge map and all three code lists are passed, so every badge is recomputed.
     */
    @Override
    public void update(Observable observable, Object o) {
        if ("com.melralor.mooestroaiep.notification".equals(o.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail, communications, resourcesNCDetail);
        }
    }


    /**
     * Runs every time the dashboard returns to the foreground, unlike onCreateView. The state
     * checked here can change while another screen is open.
     */
    @Override
    public void onResume() {
        super.onResume();

        // policyStatus defaults to "PENDING". A stored policy text with no stored status therefore
        // still opens the dialog; an empty text never does.
        String policyStatus = user.getString("policyStatus", "PENDING");
        String policyHtml = user.getString("policyHtml", "");

        if(!policyHtml.isEmpty() && policyStatus.equalsIgnoreCase("PENDING"))
        {
            loadPrivacyDialog();
        }

        if(getActivity().getIntent() != null) {

            if(getActivity().getIntent() != null) {
                if(getActivity().getIntent().getExtras() != null &&
                        getActivity().getIntent().hasExtra("nudgeId")) {
                    String nudgeId = getActivity().getIntent().getStringExtra("nudgeId");
                    String notificationId = getActivity().getIntent().getStringExtra("notificationId");
                    String categoryId = getActivity().getIntent().getStringExtra("categoryId");
                    // Needs a non-empty nudgeId and a non-null notificationId; categoryId may be
                    // null. The cast assumes the host extends ActivityMelralor.
                    if(nudgeId != null && !nudgeId.isEmpty() && !nudgePopupShowed && notificationId != null) {
                        ActivityMelralor activityMelralor = (ActivityMelralor)getActivity();
                        activityMelralor.loadNudgesDetailDialog(notificationId, nudgeId, categoryId);
                        nudgePopupShowed = true;
                    }
                }
            }
        }

        // Fetches renegotiation documents only when all three hold: HomeActivity was opened from
        // the web, a renegotiation is cached for the dashboard key, and the web parameters hold a
        // non-null billNumber.
        if(HomeActivity.intentFromWeb) {
            if(RenegotiateModel.getInstance().getRenegotiate("com.melralor.mooestroaiep.dashStudent") != null) {
                if (!HomeActivity.parametersRenegotiate.isEmpty()) {
                    if(HomeActivity.parametersRenegotiate.containsKey("billNumber")) {
                        if (HomeActivity.parametersRenegotiate.get("billNumber") != null) {
                            getRenegotiateDocuments();
                        }
                    }
                }
            }
        }

        isVisible = true;
        mAutoEnrollmentContainer.setVisibility(View.INVISIBLE);
        // Redraws the enrollment button only when a status is known. dynamicButton dereferences
        // the status without a null check.
        if (AutoEnrollmentTask.enrollmentStatus != null ) { dynamicButton(); }

        checkProfessorEvaluationStatus();

        setupBadgeEmail();

        // Drops any stored payment option, so each visit to the dashboard starts with no option
        // selected.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("paymentOptSel");
        editor.commit();
    }

    /**
     * Kept across view recreations so onCreateView can unregister the previous instance, and
     * onDetach the last one.
     */
    BroadcastReceiver receiver;

    /**
     * Clearing the static flag makes showProfessorEvaluationAlert defer its alert while another
     * screen covers this one.
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Releases the receiver registered in onCreateView when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Reads the student id from detailData.detail.studentInfo.studentId and the session id from a
     * top-level detail object, both in the cached renegotiation JSON. It then requests the
     * generated documents for the bill number from the web parameters.
     */
    private void getRenegotiateDocuments() {
        String sessionId = "";

        RenegotiateTask task = new RenegotiateTask(getActivity());
        task.setmProgressDialog(mProgressDialog);
        task.setKey("com.melralor.mooestroaiep.dashStudent");
        RenegotiateModel renegotiate = RenegotiateModel.getInstance();
        RenegotiateVO renegotiateVO = renegotiate.getRenegotiate("com.melralor.mooestroaiep.dashStudent");
        JSONObject objectJson = new JSONObject();
        String studentId = "";

        try {
            JSONObject objectJsonTemp = new JSONObject(renegotiateVO.getStringObject());
            JSONObject objectJsonTempDetailData = objectJsonTemp.getJSONObject("detailData");
            JSONObject objectJsonTempDetail = objectJsonTempDetailData.getJSONObject("detail");
            JSONObject objectJsonTempStudentInfo = objectJsonTempDetail.getJSONObject("studentInfo");
            studentId = objectJsonTempStudentInfo.getString("studentId");

            JSONObject objectJsonTempDetail2 = objectJsonTemp.getJSONObject("detail");
            sessionId = objectJsonTempDetail2.getString("sessionId");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> content = new HashMap<>();
        content.put("userId", sharedPref.getString("userId", null));
        content.put("userNC", sharedPref.getString("userNC", null));
        content.put("userIdFull", studentId);
        content.put("lang", "es");
        content.put("roleId", sharedPref.getString("profile", null));
        content.put("sessionId", sessionId);
        content.put("billNumber", HomeActivity.parametersRenegotiate.get("billNumber"));
        content.put("userData", sharedPref.getString("userData", null));

        task.executeTask(Action.ACTION_RENEGOTIATE_GET_DOCUMENTS, "renegotiationGenerateAndGetDocumentsClientV42", content);
    }

    /**
     * Shared parameter set for the auto-enrollment requests; role comes from the "profile"
     * preference and language is fixed at "es".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("userId", sharedPref.getString("userId", null));
        param.put("userNC", sharedPref.getString("userNC", null));
        param.put("userData", sharedPref.getString("userData", null));
        param.put("roleId", sharedPref.getString("profile", null));
        param.put("lang", "es");
        return param;
    }

    /**
     * Non-cancellable alert with a single OK button that just closes it.
     */
    private void showAlert(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * METHOD TO LOAD AUTOENROLLMENT
     *
     * Requeriments:
     *
     * enrollmentStatus = "1" =====> autoEnrollmentGetValidationsClientV5
     * enrollmentStatus = "2" =====> autoEnrollmentGetSummaryClientV4
     * enrollmentStatus = "3" =====> *null* (no call service async)
     * enrollmentStatus = "4" =====> additionalAgreementsGetDataClient
     * enrollmentStatus = "5" =====> additionalAgreementsGetDocumentClient
     * enrollmentStatus = "6" =====> An alert "autoenrollment_not_requeriments"
     */
    public void loadAutoEnrollment() {

        // Status "3" and any value not listed match no branch, so nothing runs.
        // getAutoEnrollmentStatus sets "3" before its request, so a tap before the reply arrives
        // does nothing. A null status is skipped the same way.
        AutoEnrollmentTask task = new AutoEnrollmentTask(DashboardStudentFragment.this.getActivity());
        task.setForceRefresh(true);
        task.setKey("com.melralor.mooestroaiep.dashStudent");
        task.setDashboardStudentFragment(DashboardStudentFragment.this);
        task.setFragment(DashboardStudentFragment.this);

        if(AutoEnrollmentTask.enrollmentStatus != null) {
            if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("1")) {
                task.executeTask(Action.GET_DATA, "autoEnrollmentGetValidationsClientV5", getParameters());
            } else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("2")) {
                task.executeTask(Action.GET_SUMMARY, "autoEnrollmentGetSummaryClientV4", getParameters());
            } else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("4")) {
                task.executeTask(Action.AA_GET_DATA, "additionalAgreementsGetDataClient", getParameters());
            } else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("5")) {
                task.executeTask(Action.AA_GET_DOCUMENT, "additionalAgreementsGetDocumentClient", getParameters());
            } else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("6")) {
                showAlertErollmnet(getString(R.string.autoenrollment_not_requeriments));
            }
        }
    }


    /**
     * Same dialog as showAlert, except that the OK button is set as the neutral button.
     */
    private void showAlertErollmnet(final String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(message);
        builder1.setNeutralButton(getString(R.string.ok),null);
        builder1.setCancelable(false);
        builder1.show();
    }

    /**
     * Method to get the Autoenrollment Status
     */
    private void getAutoEnrollmentStatus() {
        AutoEnrollmentTask task = new AutoEnrollmentTask(getActivity());
        task.setForceRefresh(true);
        task.setKey("com.melralor.mooestroaiep.dashStudent");
        task.setFragment(DashboardStudentFragment.this);
        task.setDashboardStudentFragment(DashboardStudentFragment.this);

        // Resetting to "3" means that until the request completes, loadAutoEnrollment ignores taps
        // and the redraw in onResume draws no button.
        AutoEnrollmentTask.enrollmentStatus = "3"; // Reset the status before requesting it again

        task.executeTask(Action.GET_AUTOENROLLMENT_STATUS, "autoEnrollmentGetStatusClientV4", getParameters());
    }

    /**
     * Email badge views, assigned in onCreateView and updated by setupBadgeEmail.
     */
    private TextView mBadgeEmail;
    private ImageView mDashEemailOffline;
    private ImageView mDashChangeProfile;

    public void onCreate(Bundle savedInstance) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstance);
    }

    /**
     * Requests the email SSO URL. userNC is sent as the literal "1", and missing preferences
     * become "" instead of null.
     */
    private void executeTask(boolean isForceToRefresh){

        HashMap<String, Object> contentGetEmail = new HashMap<String, Object>();
        SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences(
                        getActivity().getPackageName(),
                        Context.MODE_PRIVATE);
        contentGetEmail.put("userNC", "1");
        contentGetEmail.put("userId", sharedPreferences.getString("userId", ""));
        contentGetEmail.put("roleId", sharedPreferences.getString("roleId", ""));
        contentGetEmail.put("username", sharedPreferences.getString("username", ""));
        contentGetEmail.put("password", sharedPreferences.getString("password", ""));
        EmailTask task = new EmailTask(getActivity());
        task.setmProgressDialog(mProgressDialog);
        task.setForceRefresh(isForceToRefresh);
        task.executeTask(Action.GET_URL_EMAIL_STUDENT, "emailSSOGetURLClientV43", contentGetEmail);
    }

    /**
     * Statuses "1", "4" and "6" show the active image with a red badge carrying the server
     * message, or "" when none. "2" and "5" show the default image with a green check mark. Any
     * other value, such as "3", leaves the container hidden.
     */
    public void dynamicButton() {

        String enrollStatus = AutoEnrollmentTask.enrollmentStatus;
        String enrollMessage;
        if (AutoEnrollmentTask.enrollmentMessage != null) {
            enrollMessage = AutoEnrollmentTask.enrollmentMessage;
        } else { enrollMessage = ""; }

        DashboardStudentFragment.this.mAutoEnrollmentContainer.setVisibility(View.INVISIBLE);

        if(enrollStatus.equalsIgnoreCase("1")) { //Show no default image with badge red and update message
            mAutoEnrollmentButton.setImageResource(R.drawable.dash_automatricula_active_btn);
            mAutoEnrollmentBadge.setBackgroundResource(R.drawable.border_badge_red);
            mAutoEnrollmentBadge.setText(enrollMessage);
            DashboardStudentFragment.this.mAutoEnrollmentContainer.setVisibility(View.VISIBLE);
        }
        else if (enrollStatus.equalsIgnoreCase("2")) { //Show default image with badge green with icon
            mAutoEnrollmentButton.setImageResource(R.drawable.dash_automatricula_btn);
            mAutoEnrollmentBadge.setBackgroundResource(R.drawable.border_badge_green);
            mAutoEnrollmentBadge.setText("\u2713");
            DashboardStudentFragment.this.mAutoEnrollmentContainer.setVisibility(View.VISIBLE);
        }
        else if (enrollStatus.equalsIgnoreCase("4")) { //Show no default image with badge red and update message
            mAutoEnrollmentButton.setImageResource(R.drawable.dash_automatricula_active_btn);
            mAutoEnrollmentBadge.setBackgroundResource(R.drawable.border_badge_red);
            mAutoEnrollmentBadge.setText(enrollMessage);
            DashboardStudentFragment.this.mAutoEnrollmentContainer.setVisibility(View.VISIBLE);
        }
        else if (enrollStatus.equalsIgnoreCase("5")) { //Show default image with badge green with icon
            mAutoEnrollmentButton.setImageResource(R.drawable.dash_automatricula_btn);
            mAutoEnrollmentBadge.setBackgroundResource(R.drawable.border_badge_green);
            mAutoEnrollmentBadge.setText("\u2713");
            DashboardStudentFragment.this.mAutoEnrollmentContainer.setVisibility(View.VISIBLE);
        }
        else if (enrollStatus.equalsIgnoreCase("6")) { //Show no default image with badge red and update message
            mAutoEnrollmentButton.setImageResource(R.drawable.dash_automatricula_active_btn);
            mAutoEnrollmentBadge.setBackgroundResource(R.drawable.border_badge_red);
            mAutoEnrollmentBadge.setText(enrollMessage);
            DashboardStudentFragment.this.mAutoEnrollmentContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Public so that sync code outside the fragment can toggle the banner.
     * enableDashboardSyncInformation drives it from the model.
     */
    public void showSyncInformation(){
        notifSyncingInfo.setVisibility(View.VISIBLE);
    }

    public void hideSyncInformation(){
        notifSyncingInfo.setVisibility(View.GONE);
    }

    /**
     * Turns the general notification badge into a red "!" error marker. It takes the view from the
     * badge map under "gnr", which is the same view onCreateView stored in notifBadge.
     */
    public void showSyncError(){
        notifBadge = resourcesToPaint.get("gnr");
        notifBadge.setText("!");
        notifBadge.setTextColor(Color.parseColor("#ff0000"));
        notifBadge.setVisibility(View.VISIBLE);
        notifBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_badge_error));
    }

    /**
     * Restores the plain badge look, then lets NotificationCore repaint only the general badge: a
     * one-entry map, no course or communication lists, and the general detail codes.
     */
    public void hideSyncError(){
        notifBadge.setText("");
        notifBadge.setTextColor(getResources().getColor(android.R.color.white));
        notifBadge.setVisibility(View.INVISIBLE);
        notifBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_badge));
        HashMap<String, TextView> map = new HashMap<String, TextView>();
        map.put("gnr", notifBadge);
        NotificationCore.highlightingIcon(map, null, null, resourcesNCDetail);
    }

    /**
     * Shows the banner while the model reports a refresh running for the current profile. The
     * returned Boolean is unboxed, so the model must not return null.
     */
    public void enableDashboardSyncInformation(){
        String profile = user.getString("profile", "");
        Boolean syncRunning = NotificationCoreModel.getInstance().isRefresh(profile);

        if (syncRunning) { showSyncInformation(); }
        else { hideSyncInformation(); }
    }

    /**
     * Same lookup as enableDashboardSyncInformation, switching between the error badge and the
     * restored normal badge.
     */
    public void enableNotificationError(){
        String profile = user.getString("profile", "");
        Boolean syncError = NotificationCoreModel.getInstance().hasSyncError(profile);
        if (syncError){ showSyncError(); }
        else { hideSyncError(); }
    }

    /**
     * Builds the dialog but does not show it. Being non-cancellable, it closes only through its OK
     * button.
     */
    private void professorEvaluationAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setCancelable(false);
        alertProfessorEvaluation = builder.create();
    }

    /**
     * Static, so all instances share the last dialog built, which belongs to the activity of the
     * most recent onCreateView.
     */
    static private AlertDialog alertProfessorEvaluation;

    /**
     * Rebuilds the preferences handle if this runs before onCreateView set it.
     */
    public void checkProfessorEvaluationStatus() {
        if (sharedPref == null) {
            sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                    getActivity().getApplicationContext().getPackageName(),
                    Context.MODE_PRIVATE);
        }

        // Both dates are epoch milliseconds from Date.getTime, and their difference is compared
        // directly with the stored or default threshold. With no stored check date, dateChecked is
        // 0, so the difference is the whole current epoch time and a server request follows.
        long dateNow = new Date().getTime();
        long dateChecked = sharedPref.getLong(
                "dateCheckedProfEvalStatus",
                new Date(0).getTime());
        long defaultSecondsToCheckProfessorEvaluationStatus =
                Constants.DEFAULT_SECONDS_TO_CHECK_PROFESSOR_EVALUATION_STATUS;
        long secondsToCheckProfessorEvaluationStatus =
                sharedPref.getLong("secondsToCheckProfessorEvaluationStatus",
                        defaultSecondsToCheckProfessorEvaluationStatus);
        long secondsSinceLastCheck = dateNow - dateChecked;

        // If professor evaluation status was checked already...
        if (secondsSinceLastCheck <= secondsToCheckProfessorEvaluationStatus) {
            // If professor evaluation alert was saved as unfinished...
            if (alertWasProperlyShown != null && !alertWasProperlyShown) {
                // Then show alert again
                alertProfessorEvaluation.show();
                alertWasProperlyShown = true;
            }
        } else {
            // Outside the window, the status is asked again. The task receives this fragment, so
            // it can call back into it.
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("userId", sharedPref.getString("userId", null));
            parameters.put("userNC", sharedPref.getString("userNC", null));
            HomeTask task = new HomeTask(getActivity());
            task.setDashboardStudentFragment(DashboardStudentFragment.this);
            task.executeTask(Action.GET_PROFESSOR_EVALUATION_STATUS, "gradesBlockStatusClientV4", parameters);
        }
    }

    /**
     * Shows the alert only when the stored pendingEvaluation flag is true. While the screen is
     * hidden it records false instead, and checkProfessorEvaluationStatus shows it on a later
     * resume within the window.
     */
    public void showProfessorEvaluationAlert() {
        if (sharedPref == null) {
            sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                    getActivity().getApplicationContext().getPackageName(),
                    Context.MODE_PRIVATE);
        }
        if (sharedPref.getBoolean("pendingEvaluation", false)) {
            if (isVisible) {
                alertProfessorEvaluation.show();
                alertWasProperlyShown = true;
            } else alertWasProperlyShown = false;
        }
    }

    /**
     * True for a network that is connected or still connecting. No active network, as in airplane
     * mode, gives false.
     */
    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Filled from preferences in onCreateView and read by every click listener. blockStatus stays
     * "" when nothing was stored, which never blocks.
     */
    boolean isPopupDisplayed = false;
    String blockStatus = "";

    /**
     * Stores paymentDue as true before showing the dialog, so later onCreateView calls skip it.
     * Tapping outside or accept closes it. The message is HTML taken from the "block" entry of the
     * block model.
     */
    void showPaymentDuesDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_payment_overdue);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("paymentDue",true);
        editor.commit();

        TextView blockFeatureHeader = (TextView)dialog.findViewById(R.id.block_functionality_payment_overdue_header);
        TextView blockFeatureText = (TextView)dialog.findViewById(R.id.block_payment_overdue_text);
        Button blockFeatureAcceptButton  = (Button)dialog.findViewById(R.id.block_payment_overdue_accept_button);
        Linkify.addLinks(blockFeatureText, Linkify.ALL);
        blockFeatureText.setText(Html.fromHtml(BlockFeatureModel.getInstance()
                .getBlockMainVO("block").getPaymentDuesMessage()));

        blockFeatureAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Scrollable HTML message with clickable links. Accept closes the dialog, then opens portalUrl
     * in a browser unless the URL is empty.
     */
    void showBlockFeatureDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_block_feature);

        TextView blockFeatureHeader = (TextView) dialog.findViewById(R.id.block_feature_header);
        TextView blockFeatureText = (TextView) dialog.findViewById(R.id.block_feature_text);
        Button blockFeatureAcceptButton  = (Button) dialog.findViewById(R.id.block_feature_accept_button);
        blockFeatureText.setMovementMethod(new ScrollingMovementMethod());
        blockFeatureText.setText(Html.fromHtml(BlockFeatureModel.getInstance()
                .getBlockMainVO("block").getBlockFeatureMessage()));
        Linkify.addLinks(blockFeatureText, Linkify.ALL);

        blockFeatureAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(portalUrl.length() != 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(portalUrl));
                    getContext().startActivity(intent);
                }
            }
        });

        dialog.show();
    }

    /**
     * Looks up the "block" entry of the block model and tests its list for the exact key. Example:
     * "communication_messages" blocks only the messages tile, while "communication" gates the
     * whole group panel.
     */
    boolean isFeatureBlocked(String feature) {
        ArrayList<String> blockedFeatures = BlockFeatureModel.getInstance().getBlockMainVO("block").getBlockedFeatures();
        return blockedFeatures.contains(feature);
    }
}
