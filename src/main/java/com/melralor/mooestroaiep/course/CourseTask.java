/*
 * Sends the course-list and bibliography requests through MelralorTask's callMashup and applies
 * their responses. For the list, it checks CourseModel to skip duplicate or too-early calls and
 * marks the key as refreshing. Whatever the outcome, it clears that flag and persists the model. A
 * successful list is stored under the key and, while CourseListFragment.isVisible, copied into its
 * static adapter. For the bibliography, the caller's progress dialog is shown while waiting, and
 * the returned URL goes to the detail fragment set on the task.
 */
package com.melralor.mooestroaiep.course;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseModel;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTask extends MelralorTask {

    /**
     * Remembered so the asynchronous callbacks know which request they are answering.
     */
    private Action action;
    /**
     * True for pull-to-refresh: bypasses the age check and enables error display.
     */
    private boolean forceRefresh;
    private String key;
    private String filter;
    private ProgressDialog mProgressDialog;
    private CourseDetailStudentFragment courseDetailStudentFragment;


    public CourseTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String method, HashMap<String, Object> params) {
        this.action = action;
        // For list requests, errors are shown only for user-forced refreshes; the bibliography
        // branch always turns them on.
        this.showError = forceRefresh;

        switch (action) {
            case GET_COURSE_GET_LIST:
                Date date = CourseModel.getInstance().getLastUpdate(getKey());
                // A refresh already flagged for this key only shows the spinner, so no duplicate
                // call is sent while one is in flight.
                if (CourseModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh();
                } else if (isTimeToRefresh(date) || isForceRefresh()) {
                    if (doGetList(method, params)) {
                        showSwipeRefresh();
                        //se marca en el modelo que la llave esta siendo refrescada
                        updateIsRefresh(true);
                    } else {
                        hideSwipeRefresh();
                    }
                }
                break;
            case GET_COURSE_GET_BIBLIOGRAPHY:
                //ejecuto la llamada
                this.showError = true;
                if(doGetList(method, params)){
                    // The caller must have set the progress dialog first, since it is shown and
                    // dismissed without a null check.
                    mProgressDialog.show();
                }
                break;
            default:
                break;
        }
        // Returns false in every branch, whether or not a call was started.
        return false;
    }

    private boolean doGetList(String method, HashMap<String, Object> params) {
        return callMashup(method, params);
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // this.response is read after the base handler runs. When it is null, a list request only
        // resets its spinner and refresh flag.
        if (this.response != null) {
            List<CourseVO> listCourse;
            String status = "ERR";
            switch (action) {
                case GET_COURSE_GET_LIST:

                    JSONArray courseList = null;

                    try {
                        // getJSONObject and getJSONArray throw when the key is absent, which leads
                        // to the catch and the default error toast.
                        JSONObject courseResponse = this.response.getJSONObject("courseListResponse");

                        if (courseResponse != null) {
                            courseList = courseResponse.getJSONArray("courseList");
                            status = courseResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // The parsed list is saved under the key and merged into the
                                // grouped list. The adapter is refilled only while the fragment is
                                // visible; otherwise the next onCreateView reads the saved list
                                // from the model.
                                listCourse = getListCourse(courseList);
                                persistData(getListCourse(courseList));
                                List<CourseVO> listCourseGroup = CourseModel.getInstance().getCourseGroupedList(key, listCourse, null);
                                if (CourseListFragment.isVisible) {
                                    CourseListFragment.mAdapter.clear();
                                    for (CourseVO course : listCourseGroup) {
                                        CourseListFragment.mAdapter.add(course);
                                    }
                                    CourseListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(courseResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    // Runs after every parsed outcome, errors included, so the spinner stops and
                    // the key is no longer flagged. A key left flagged would make every later load
                    // only show the spinner.
                    hideSwipeRefresh();
                    CourseModel.getInstance().setLastRefresh(key, false);
                    CourseModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case GET_COURSE_GET_BIBLIOGRAPHY:
                    mProgressDialog.dismiss();

                    try {
                        JSONObject courseResponse = this.response.getJSONObject("responseUrlBibliographyClient");
                        if (courseResponse != null) {
                            status = courseResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                String urlBib = courseResponse.getString("url");

                                // An empty URL gets the default error toast. A non-empty URL is
                                // passed on only if a detail fragment was set on the task.
                                if(!urlBib.equals("")){
                                    if(courseDetailStudentFragment != null){
                                            courseDetailStudentFragment.loadBibliographyUrl(urlBib);
                                        }
                                }else{
                                    showToast(getContext().getString(R.string.defaultError));
                                }
                                break;

                            case "NOK":
                                showToast(getStringFromJSON(courseResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    break;
                default:
                    break;
            }
        } else if (Action.GET_COURSE_GET_LIST.equals(action)) {
            hideSwipeRefresh();
            CourseModel.getInstance().setLastRefresh(key, false);
            CourseModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        // Error and network callbacks close the dialog for bibliography requests, but always reset
        // the list spinner and the refresh flag for the key.
        if(Action.GET_COURSE_GET_BIBLIOGRAPHY.equals(action)){
            mProgressDialog.dismiss();
        }
        hideSwipeRefresh();
        CourseModel.getInstance().setLastRefresh(key, false);
        CourseModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        if(Action.GET_COURSE_GET_BIBLIOGRAPHY.equals(action)){
            mProgressDialog.dismiss();
        }
        hideSwipeRefresh();
        CourseModel.getInstance().setLastRefresh(key, false);
        CourseModel.getInstance().persistData();
    }

    /**
     * Stores the list under the key and writes the whole model out.
     */
    private void persistData(List<CourseVO> courseList) {
        CourseModel.getInstance().setCourseList(key, courseList);
        CourseModel.getInstance().persistData();
    }

    /**
     * actualizamos la fecha de la ultima actualizacion
     */
    private void updateLastUpdate() {
        // Skips the label update when the list screen is gone or paused.
        if (CourseListFragment.mActionBar != null && CourseListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(key), CourseListFragment.mActionBar);
        }
    }

    private List<CourseVO> getListCourse(JSONArray courseList) {
        List<CourseVO> list = new ArrayList<>();
        // A null or empty array yields an empty list, which still updates the empty-list label.
        if (courseList != null && courseList.length() > 0) {

            for (int i = 0; i < courseList.length(); i++) {
                CourseVO courseVO = new CourseVO();
                JSONObject course = null;
                try {
                    course = courseList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Missing fields fall back to defaults: courseIdLMS to '0', the other text fields
                // to empty strings.
                courseVO.setCourseNC(getStringFromJSON(course, "courseNC", ""));
                courseVO.setCourseIdLMS(getStringFromJSON(course, "courseIdLMS", "0" ));
                courseVO.setCourseName(getStringFromJSON(course, "courseName", ""));
                courseVO.setCourseShortName(getStringFromJSON(course, "courseShortName", ""));
                courseVO.setCourseCodeDisplay(getStringFromJSON(course, "courseCodeDisplay", ""));
                courseVO.setTypeId(getStringFromJSON(course, "typeId", ""));
                courseVO.setType(getStringFromJSON(course, "type", ""));
                courseVO.setProfessorList(getListFromArray(course, "professorList", new String[]{"professorEmail", "professorName"}));
                // courseData is kept as its JSON text; the fragment later queries it with has and
                // getString.
                courseVO.setCourseData(getObjectFromJSON(course, "courseData").toString());
                // Parsed courses get the level one below CourseConstants.TOTAL_GROUPED.
                courseVO.setLevel(CourseConstants.TOTAL_GROUPED - 1);
                courseVO.setActivePeriodId(getStringFromJSON(course, "activePeriodId",""));
                // Boolean.valueOf gives true only for 'true' in any letter case, so any other
                // value turns the icons off; an absent field defaults to 'true'.
                courseVO.setShowPresentialIcons(Boolean.valueOf(getStringFromJSON(course, "showPresentialIcons","true")));
                list.add(courseVO);
            }
        }
        updateVisibilityList(list.size());
        return list;
    }

    /**
     * Actualiza en el modelo si esta siendo refrescada la llave
     */
    private void updateIsRefresh(boolean value) {
        CourseModel.getInstance().setLastRefresh(key, value);
    }

    private void updateVisibilityList(int size) {

        if (CourseListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(CourseListFragment.mEmptyList, size);
        }
    }

    private void hideSwipeRefresh() {
        if (CourseListFragment.mSwipeRefreshLayout != null) {
            CourseListFragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Unlike hideSwipeRefresh, this does not check for null, so list requests expect the
     * fragment's layout to exist.
     */
    private void showSwipeRefresh() {
        CourseListFragment.mSwipeRefreshLayout.setRefreshing(true);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public CourseDetailStudentFragment getCourseDetailStudentFragment() {
        return courseDetailStudentFragment;
    }

    public void setCourseDetailStudentFragment(CourseDetailStudentFragment courseDetailStudentFragment) {
        this.courseDetailStudentFragment = courseDetailStudentFragment;
    }
}
