/*
 * Collects the title and body of a new announcement and, on the send menu item, checks them and
 * starts an AnnouncementTask to create it. A type argument selects NEW_ANN_DASH, and no type
 * selects NEW_ANN_COURSE; a course argument fills in the course labels and adds the course fields
 * to the request. The progress dialog and the alert builder are static, so other code can reach
 * them while the request runs. Both are released in onDestroyView.
 */
package com.melralor.mooestroaiep.announcement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;

public class AnnouncementNewFragment extends FragmentMelralor {

    // XML Items
    private EditText mAnnTitle, mAnnDetail;
    private View view;
    private CourseVO courseSelected;
    private AnnouncementConstants.TYPE type;

    // Dialogs
    public static ProgressDialog mProgressDialog;
    /**
     * Builds a fresh dialog on each showAlert call; the OK button has no listener and only closes
     * the dialog.
     */
    public static AlertDialog.Builder alert;

    private static final String SCREEN_NAME = "ANNOUNCEMENT NEW";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ann_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        ActionBar mActionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.ann_new_title_text_view);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_announcements));
        mActionBar.setSubtitle(null);

        TextView mAnnCourse = (TextView) view.findViewById(R.id.ann_course_text_view);
        TextView mAnnCode = (TextView) view.findViewById(R.id.ann_code_text_view);
        mAnnTitle = (EditText) view.findViewById(R.id.ann_new_title_edit_text);
        mAnnDetail = (EditText) view.findViewById(R.id.ann_new_detail_edit_text);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = (AnnouncementConstants.TYPE) bundle.get("com.melralor.mooestroaiep.type");
            if (bundle.containsKey("course")) {
                // The course name and code are shown only when a course argument exists; otherwise
                // the two labels keep their layout text.
                courseSelected = (CourseVO) getArguments().get("course");

                mAnnCourse.setText(courseSelected.getCourseName());
                mAnnCode.setText(courseSelected.getCourseCodeDisplay());
            }
        }

        String textOk = getString(R.string.ok);
        String textSending = getString(R.string.sending);

        // Dialogs
        mProgressDialog = new ProgressDialog(this.getActivity());
        mProgressDialog.setMessage(textSending);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        this.alert = new AlertDialog.Builder(this.getActivity());
        this.alert.setPositiveButton(textOk, null);
        this.alert.setCancelable(false);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing it here keeps the dialog from outliving the view it was created for; the
        // static reference is cleared too.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        alert = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_announcement, menu);
        // This screen sends and never creates another announcement, so only the send item of the
        // shared menu remains.
        menu.removeItem(R.id.menu_ann_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_ann_send) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before validation, so an alert or the next screen is not
            // covered by it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            createAnn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createAnn() {
        // Only the title is trimmed: a title of blanks counts as empty, but a body of blanks
        // counts as filled. For example, title "  " with body "x" shows the empty-title alert, and
        // both empty shows the combined alert.
        String title = mAnnTitle.getText().toString().trim();
        String detail = mAnnDetail.getText().toString();

        if (title.length() > 0 || detail.length() > 0) {
            if (title.length() > 0) {
                if (detail.length() > 0) {
                    HashMap<String, Object> parameters = getParameters();
                    parameters.put("subject", title);
                    parameters.put("description", detail);

                    AnnouncementTask task = new AnnouncementTask(this.getActivity());
                    task.setFragment(this);
                    // The list fragment's loadNewAnnouncement passes no type, so from there the
                    // request goes as a course announcement; both actions call the same remote
                    // method.
                    if (type == null) {
                        task.executeTask(Action.NEW_ANN_COURSE, "annBBNewClientV5", parameters);
                    } else {
                        task.executeTask(Action.NEW_ANN_DASH, "annBBNewClientV5", parameters);
                    }
                } else {
                    showAlert(getString(R.string.ann_error_empty_detail));
                }
            } else {
                showAlert(getString(R.string.ann_error_empty_title));
            }
        } else {
            showAlert(getString(R.string.ann_error_empty_both));
        }
    }

    public void showAlert(String message) {
        this.alert.setMessage(message);
        this.alert.show();
    }

    /**
     * Unlike the list request, a missing userToken stays null here, and no numMax is sent. With a
     * course, source becomes the course's type id, and course number, LMS id, data and name are
     * added.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userNC", sharedPreferences.getString("userNC", null));
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        parameters.put("lang", "es");
        parameters.put("userToken", sharedPreferences.getString("userToken", null));
        parameters.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(sharedPreferences.getString("userData", null)));

        if (courseSelected != null) {
            parameters.put("source", courseSelected.getTypeId());
            parameters.put("courseNC", courseSelected.getCourseNC());
            parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
            parameters.put("courseData", courseSelected.getCourseData());
            parameters.put("courseName", courseSelected.getCourseName());
        }

        return parameters;
    }
}
