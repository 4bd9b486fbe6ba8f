/*
 * Shows one bulletin-board message in full and offers reply, reply-all and forward actions.
 * onCreateView reads the message, key, source and optional course from the arguments, fills the
 * text views, loads the HTML body into a WebView and wires the three buttons. Reply and reply-all
 * swap in a MessageBBReplyFragment on the back stack. Forward packs the message into nested
 * HashMaps and starts a participant, career or course picker for result. Static fields captured in
 * onCreateView (fragment manager, action bar) let the static backFromReply and onActivityResult
 * pop the reply screen, select navigation item 1 and flag the sent list for refresh, so
 * onCreateView must have run first.
 */
package com.melralor.mooestroaiep.messagebb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.career.CareerActivity;
import com.melralor.mooestroaiep.career.model.CareerModel;
import com.melralor.mooestroaiep.course.CourseActivity;
import com.melralor.mooestroaiep.course.CourseConstants;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.messagebb.model.MessageBBVO;
import com.melralor.mooestroaiep.participant.ParticipantActivity;
import com.melralor.mooestroaiep.participant.ParticipantConstants;

import java.util.HashMap;

public class MessageBBDetailFragment extends FragmentMelralor {

    /**
     * Static, so it holds the action bar of the last instance that ran onCreateView; backFromReply
     * and onActivityResult use it to select navigation item 1.
     */
    public static ActionBar mActionBar;
    /**
     * The activity's support fragment manager, captured in onCreateView; it stays null until then,
     * so backFromReply must not run earlier.
     */
    private static FragmentManager fmReply;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static MessageBBDetailAdapter mAdapter;
    /**
     * Set true at the end of onCreateView and in onActivityResult, and false in onPause.
     */
    public static boolean isVisible;
    public static TextView mEmptyList;
    /**
     * Starts as the key from the arguments; the forward action replaces it with the student or
     * professor dash key before putting it into the extras.
     */
    public static String key;
    /**
     * Static WebView; onDestroyView detaches, destroys and nulls it, so any later use needs a null
     * check.
     */
    private static WebView mMessageContentWebView;
    /**
     * Built in onCreateView as a non-cancelable spinner with the sending label, but not shown
     * there; onDestroy dismisses and clears it.
     */
    public static ProgressDialog mProgressDialog;

    /**
     * Assigned to the inherited screenName in onCreate.
     */
    private static final String SCREEN_NAME = "CONVERSATION DETAIL";

    /**
     * Taken from the "message" argument; onCreateView reads its fields with no null check, so that
     * argument is required.
     */
    private MessageBBVO messageSelected;
    /**
     * Optional; when present, forwarding skips the course picker.
     */
    private CourseVO courseSelected;
    private View view;
    private String alertButton;
    /**
     * A value of "sent" (any case) hides the reply bar, since replies apply only to received
     * messages.
     */
    private String source;

    /**
     * Passes the message, its id as the key and the mode "reply"; executePendingTransactions makes
     * the replace take effect at once, not on the next loop pass.
     */
    private View.OnClickListener replyBBMsg = new View.OnClickListener() {
        @Override
        public void onClick (View view) {

            FragmentManager fmBB = getActivity().getSupportFragmentManager();
            FragmentTransaction ftBB = fmBB.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("message", messageSelected);
            bundle.putSerializable("com.melralor.mooestroaiep.key", messageSelected.getId());
            bundle.putSerializable("reply", "reply");
            MessageBBReplyFragment fragment = new MessageBBReplyFragment();
            fragment.setArguments(bundle);
            ftBB.replace(R.id.main_container, fragment);
            ftBB.addToBackStack("REPLY");
            ftBB.commit();
            fmBB.executePendingTransactions();
        }
    };

    /**
     * Same as replyBBMsg except for mode "replyAll" and the back-stack name "REPLY_ALL".
     */
    private View.OnClickListener replyAllBBMsg = new View.OnClickListener() {
        @Override
        public void onClick (View view) {
            FragmentManager fmBB = getActivity().getSupportFragmentManager();
            FragmentTransaction ftBB = fmBB.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("message", messageSelected);
            bundle.putSerializable("com.melralor.mooestroaiep.key", messageSelected.getId());
            bundle.putSerializable("reply", "replyAll");
            MessageBBReplyFragment fragment = new MessageBBReplyFragment();
            fragment.setArguments(bundle);
            ftBB.replace(R.id.main_container, fragment);
            ftBB.addToBackStack("REPLY_ALL");
            ftBB.commit();
            fmBB.executePendingTransactions();

        }
    };

    /**
     * Builds up to three nested maps: messageContent (type NEW, key, forwarded text and title), a
     * participant-selection map that wraps it, and, when a course is still needed, an outer
     * course-picker map.
     */
    private View.OnClickListener fwdBBMsg = new View.OnClickListener() {
        @Override
        public void onClick (View view) {

            // Get the userId and profile from shared preferences
            SharedPreferences appPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // Defaults to an empty string when no user is stored; CareerModel is then queried with
            // "".
            String userId = appPrefs.getString("userId", "");

            Intent courseIntent;
            HashMap<String, Object> courseData = new HashMap<>();
            HashMap<String, Object> messageContent = new HashMap<>();

            /**
             * If courseSelected exists the ParticipantActivity is launched directly, otherwise a
             * course has to be picked first.
             * For a student with more than one career the CareerActivity is launched, otherwise
             * the CourseActivity.
             * For any other profile the CourseActivity is launched.
             */
            if (courseSelected != null) {
                // The course is already known, so ParticipantActivity opens directly and
                // courseData itself carries the participant-selection settings.
                courseIntent = new Intent(getActivity(), ParticipantActivity.class);
                messageContent.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                messageContent.put("com.melralor.mooestroaiep.key", MessageBBDetailFragment.key);
                messageContent.put("MSG_FWD_TEXT", messageSelected.getContent());
                messageContent.put("MSG_FWD_TITLE", messageSelected.getDesc());

                courseData.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                courseData.put("com.melralor.mooestroaiep.noKey", true);
                courseData.put("course", courseSelected);
                courseData.put("class", getActivity().getClass());
                courseData.put("com.melralor.mooestroaiep.content", messageContent);

                courseIntent.putExtra("com.melralor.mooestroaiep.content", courseData);
                // Request code 200; onActivityResult compares it with the result code.
                startActivityForResult(courseIntent, 200);
            }
            else {
                // The profile is compared ignoring case; a missing profile (default "") or any
                // value other than "student" falls to the professor branch.
                if (appPrefs.getString("profile", "").equalsIgnoreCase("student")) {
                    // Set the key to be used
                    key = "com.melralor.mooestroaiep.dashStudent";

                    // Check if a career list exists in the CareerModel for the registered userId
                    if (CareerModel.getInstance().getCareerList(userId) != null) {
                        /**
                         * Check the number of Careers that the student has.
                         * If more than 1, then course gets selected from CareerActivity.
                         * If only one then CourseActivity is launched
                         */
                        if (CareerModel.getInstance().getCareerList(userId).size() > 1) {
                            // Go to the CareerActivity
                            courseIntent = new Intent(getActivity(), CareerActivity.class);
                        }
                        else {
                            // Go to CourseActivity
                            courseIntent = new Intent(getActivity(), CourseActivity.class);
                            // Covers the single-career case: one career is passed on as "career",
                            // while an empty list opens CourseActivity with no career. For
                            // example, 3 careers open CareerActivity, 1 career opens
                            // CourseActivity with that career, and 0 careers open CourseActivity
                            // without one.
                            if (CareerModel.getInstance().getCareerList(userId).size() > 0)
                                courseData.put("career", CareerModel.getInstance().getCareerList(userId).get(0));
                        }

                        // The key read here is the student dash key just assigned above.
                        messageContent.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                        messageContent.put("com.melralor.mooestroaiep.key", MessageBBDetailFragment.key);
                        messageContent.put("MSG_FWD_TEXT", messageSelected.getContent());
                        messageContent.put("MSG_FWD_TITLE", messageSelected.getDesc());

                        // Populate the course data for the Intent
                        HashMap<String, Object> content = new HashMap<>();
                        // The inner map is what ParticipantActivity receives once a course is
                        // chosen; "class" here is the calling activity's class.
                        content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                        content.put("com.melralor.mooestroaiep.noKey", true);
                        content.put("class", getActivity().getClass());
                        content.put("com.melralor.mooestroaiep.content", messageContent);

                        // The outer map tells the picker to use NO_DASH mode, open
                        // ParticipantActivity next and use the "msg" style.
                        courseData.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                        courseData.put("com.melralor.mooestroaiep.key", MessageBBDetailFragment.key);
                        courseData.put("class", ParticipantActivity.class);
                        courseData.put("com.melralor.mooestroaiep.style", "msg");
                        courseData.put("com.melralor.mooestroaiep.content", content);

                        courseIntent.putExtra("com.melralor.mooestroaiep.content", courseData);
                        startActivityForResult(courseIntent, 200);
                    }
                    else {
                        // Go to CourseActivity
                        courseIntent = new Intent(getActivity(), CourseActivity.class);

                        // Reached when there is no career list for this user; it builds the same
                        // extras as above but adds no career.
                        messageContent.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                        messageContent.put("com.melralor.mooestroaiep.key", MessageBBDetailFragment.key);
                        messageContent.put("MSG_FWD_TEXT", messageSelected.getContent());
                        messageContent.put("MSG_FWD_TITLE", messageSelected.getDesc());

                        // Populate the course data for the Intent
                        HashMap<String, Object> content = new HashMap<>();
                        content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                        content.put("com.melralor.mooestroaiep.noKey", true);
                        content.put("class", getActivity().getClass());
                        content.put("com.melralor.mooestroaiep.content", messageContent);

                        courseData.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                        courseData.put("com.melralor.mooestroaiep.key", MessageBBDetailFragment.key);
                        courseData.put("class", ParticipantActivity.class);
                        courseData.put("com.melralor.mooestroaiep.style", "msg");
                        courseData.put("com.melralor.mooestroaiep.content", content);

                        courseIntent.putExtra("com.melralor.mooestroaiep.content", courseData);
                        startActivityForResult(courseIntent, 200);
                    }
                }
                else {
                    // For a professor, the Course Activity gets launched
                    // Set the key to be used
                    key = "com.melralor.mooestroaiep.dashProfessor";

                    // For professors and every other profile, the same extras go to
                    // CourseActivity, keyed with the professor dash key.
                    courseIntent = new Intent(getActivity(), CourseActivity.class);
                    messageContent.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                    messageContent.put("com.melralor.mooestroaiep.key", MessageBBDetailFragment.key);
                    messageContent.put("MSG_FWD_TEXT", messageSelected.getContent());
                    messageContent.put("MSG_FWD_TITLE", messageSelected.getDesc());

                    // Populate the course data for the Intent
                    HashMap<String, Object> content = new HashMap<>();
                    content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                    content.put("com.melralor.mooestroaiep.noKey", true);
                    content.put("class", getActivity().getClass());
                    content.put("com.melralor.mooestroaiep.content", messageContent);

                    courseData.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                    courseData.put("com.melralor.mooestroaiep.key", MessageBBDetailFragment.key);
                    courseData.put("class", ParticipantActivity.class);
                    courseData.put("com.melralor.mooestroaiep.style", "msg");
                    courseData.put("com.melralor.mooestroaiep.content", content);

                    courseIntent.putExtra("com.melralor.mooestroaiep.content", courseData);
                    startActivityForResult(courseIntent, 200);
                }
            }
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so data arrives
     * only through the arguments.
     */
    public MessageBBDetailFragment () {
        // Empty constructor
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        view = inflater.inflate(R.layout.messagebb_detail_view_normal_p_style1, container, false);
        // Captured for the static backFromReply and for onActivityResult.
        fmReply = getActivity().getSupportFragmentManager();

        /**
         * Parse the arguments passed to know which message has to be rendered
         */
        Bundle bundle = getArguments();
        // Each argument is optional on its own except "message", which is read unconditionally
        // below.
        if (bundle != null) {
            if (bundle.containsKey("com.melralor.mooestroaiep.key"))
                key = (String) bundle.get("com.melralor.mooestroaiep.key");

            if (bundle.containsKey("message"))
                messageSelected = (MessageBBVO) bundle.get("message");

            if (bundle.containsKey("messageSource")) {
                source = (String) bundle.get("messageSource");
                // Assumes the stored "messageSource" value is a non-null String.
                if (source.equalsIgnoreCase("sent")) {
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.msgbb_reply_layout);
                    ll.setVisibility(View.GONE);
                }
            }

            if (bundle.containsKey("course"))
                courseSelected = (CourseVO) bundle.get("course");
        }

        /**
         * Populate the action bar
         */
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the title setup
        // is skipped in that case.
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.message_detail_title);
            mActionBar.setSubtitle(null);
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // Set fields and content for messageSelected
        TextView msgDescTxtView = (TextView) view.findViewById(R.id.msgbb_desc_text_view);
        TextView msgCourseCodeTxtView = (TextView) view.findViewById(R.id.msgbb_course_code_text_view);
        TextView msgDateTxtView = (TextView) view.findViewById(R.id.msgbb_date_text_view);
        mMessageContentWebView = (WebView) view.findViewById(R.id.msgbb_detail_text_view);

        LinearLayout buttonReply = (LinearLayout) view.findViewById(R.id.msgbb_reply_click);
        LinearLayout buttonReplyAll = (LinearLayout) view.findViewById(R.id.msgbb_replyall_click);
        LinearLayout buttonFwd = (LinearLayout) view.findViewById(R.id.msgbb_fwd_click);

        // Throws if no "message" argument was supplied.
        msgDescTxtView.setText(messageSelected.getDesc());
        msgCourseCodeTxtView.setText(messageSelected.getCourseCode());
        msgDateTxtView.setText(messageSelected.getDateTimeShow());
        String newContent = messageSelected.getContent();
        mMessageContentWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL and a "utf-8" encoding are passed, so the body is read as UTF-8 HTML;
        // the default encoding set just above matches it.
        mMessageContentWebView.loadDataWithBaseURL(null, newContent, "text/html", "utf-8",  null);

        buttonReply.setOnClickListener(replyBBMsg);
        buttonReplyAll.setOnClickListener(replyAllBBMsg);
        buttonFwd.setOnClickListener(fwdBBMsg);

        // Label of the single button in showAlert.
        alertButton = getString(R.string.ok);
        String sendingLabel = getString(R.string.sending);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingLabel);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // This screen adds no options-menu items.
        this.setHasOptionsMenu(false);
        isVisible = true;
        return view;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already present when the base class's onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a dialog that can only be closed with its OK button; the null listener means the
     * button just dismisses it.
     */
    public void showAlert (String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(alertButton, null);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume () {
        super.onResume();
        // The WebView is paused and resumed with the fragment, in step with onPause below.
        mMessageContentWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        mMessageContentWebView.onPause();
    }

    @Override
    public void onDestroyView () {
        // The field is static and nulled here, so the check avoids destroying the same view twice;
        // removing the view from its parent before destroy() detaches it from the hierarchy.
        if (mMessageContentWebView != null) {
            ViewGroup parent = (ViewGroup) mMessageContentWebView.getParent();
            if (parent != null)
                parent.removeView(mMessageContentWebView);
            mMessageContentWebView.destroy();
            mMessageContentWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy () {
        // The dialog is dismissed only if showing; the field is then cleared in every case.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog = null;
        super.onDestroy();
    }

    /**
     * Called statically after a reply: it flags MessageBBListFragment, pops the reply fragment,
     * switches to navigation item 1 and marks the sent list for refresh. It relies on fmReply and
     * mActionBar from the last onCreateView.
     */
    public static void backFromReply () {
        MessageBBListFragment.replyBack = true;
        fmReply.popBackStack();
        fmReply.executePendingTransactions();
        mActionBar.setSelectedNavigationItem(1);
        MessageBBListSentFragment.forceRefresh = true;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        isVisible = true;
        // The result code matches only when the started activity returns 200, the request code
        // used by forward. For example, a result of 200 pops the back stack, while RESULT_CANCELED
        // (0) does nothing unless MessageBBActivity.forceRefresh is set.
        if ((requestCode == resultCode) || MessageBBActivity.forceRefresh) {
            // Pops the top back-stack entry and runs it at once, then shows navigation item 1 and
            // flags the sent list to reload.
            fmReply.popBackStack();
            fmReply.executePendingTransactions();
            mActionBar.setSelectedNavigationItem(1);
            MessageBBListSentFragment.forceRefresh = true;
        }
    }
}
