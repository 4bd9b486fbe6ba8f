/*
 * Shows the user's courses for one screen context. The list is filled at once from CourseModel's
 * cached grouped list for a key, then CourseTask is asked to fetch fresh data. The key, card
 * style, action bar background and tap behaviour all come from the serialized content map in the
 * fragment arguments. Views are published through static fields so CourseTask can update the
 * adapter, empty-list label, swipe spinner and action bar after a response, and isVisible tells it
 * whether that is allowed. Tapping a course pushes a role-specific detail fragment, starts a
 * configured activity, or loads a teacher's notice.
 */
package com.melralor.mooestroaiep.course;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.announcement.AnnouncementActivity;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.model.CourseModel;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.EventActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBTask;
import com.melralor.mooestroaiep.participant.ParticipantActivity;
import com.melralor.mooestroaiep.teachersnotice.TeachersNoticeActivity;
import com.melralor.mooestroaiep.teachersnotice.TeachersNoticeTask;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;
import com.melralor.mooestroaiep.utils.Role;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CourseListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static so CourseTask can reach the live views without holding the fragment; onDestroyView
     * sets them back to null.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean isRefresh;
    /**
     * Set in onCreateView and onResume and cleared in onPause; CourseTask touches the adapter and
     * the empty label only while it is true.
     */
    public static boolean isVisible;
    public static CourseAdapter mAdapter;
    public static ActionBar mActionBar;
    public static TextView mEmptyList;
    private static final String SCREEN_NAME = "COURSE LIST";
    private List<CourseVO> mItems;
    private HashMap<String, Object> content;
    private String key;
    /**
     * DASH opens a detail fragment on tap; NO_DASH starts classToLoad instead.
     */
    private CourseConstants.TYPE type;
    private CareerVO careerVO;
    private String items_styles;
    /**
     * Set only for NO_DASH screens, and used only in the non-DASH branch of onItemClick.
     */
    private Class<?> classToLoad;
    /**
     * Extras map sent to classToLoad; each tap writes the selected course into this same map, so
     * values from an earlier tap stay unless overwritten.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<>();
    /**
     * Blocking spinner lent to TeachersNoticeTask; it is not cancelable, so the user waits for the
     * notice request to end.
     */
    private ProgressDialog mProgressDialog;
    private String role;

    public CourseListFragment() {
    }

    /**
     * Crea la vista con la lista de cursos y lanza la carga de datos.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.course_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The whole screen configuration arrives as one serializable map under this key.
            content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            // The 'profile' preference decides whether the cache key is scoped by career;
            // onItemClick reads 'roleId' instead.
            role = preferences.getString("profile", "");
            // Students get a career-scoped key: key 'courses' with careerId 42 becomes
            // 'courses-42', and with no career 'courses- NOCAREER'. Each career's list is
            // therefore cached separately, while other roles use the key as given.
            if(content.containsKey("com.melralor.mooestroaiep.key")) {
                if(role.equalsIgnoreCase("student")){
                    if(content.containsKey("career")) {
                        careerVO = (CareerVO) content.get("career");
                        key = content.get("com.melralor.mooestroaiep.key") + "-" + careerVO.getCareerId();
                    }else{
                        key = content.get("com.melralor.mooestroaiep.key")+"- NOCAREER";
                    }
                }else{
                    key = (String) content.get("com.melralor.mooestroaiep.key");
                }
            }
            if(content.containsKey("com.melralor.mooestroaiep.type")){
                type = (CourseConstants.TYPE) content.get("com.melralor.mooestroaiep.type");
                // NO_DASH screens also carry the activity class to open and its own extras map.
                if(CourseConstants.TYPE.NO_DASH == content.get("com.melralor.mooestroaiep.type")){
                    classToLoad = (Class<?>) content.get("class");
                    contentToLoad = (HashMap<String, Object>) content.get("com.melralor.mooestroaiep.content");
                }
            }
            mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            mActionBar.setTitle(getResources().getString(R.string.course_list_title));

            //establecemos el background basado en el estilo de las tarjetas que se recibde
            if("course".equals(content.get("com.melralor.mooestroaiep.style"))){
                mActionBar.setBackgroundDrawable((getResources().getDrawable(R.drawable.action_image_course)));
            }else if("grd".equals(content.get("com.melralor.mooestroaiep.style"))) {
                mActionBar.setBackgroundDrawable((getResources().getDrawable(R.drawable.action_image_grades)));
            }else if("evt".equals(content.get("com.melralor.mooestroaiep.style"))){
                mActionBar.setBackgroundDrawable((getResources().getDrawable(R.drawable.action_image_events)));
            }else if("announ".equals(content.get("com.melralor.mooestroaiep.style"))){
                mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_announcements));
            }else if("msg".equals(content.get("com.melralor.mooestroaiep.style"))){
                mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_message));
            }else if("attend".equals(content.get("com.melralor.mooestroaiep.style"))){
                mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_attendance));
            }else if("advice".equals(content.get("com.melralor.mooestroaiep.style"))){
                mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_teacher_notice));
            }

            // The style entry must be present, since toString is called on it. It is passed to
            // CourseAdapter together with the items.
            items_styles = content.get("com.melralor.mooestroaiep.style").toString();
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.course_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple
        );

        // Lowers the refresh spinner by 24dp, converted to pixels for the screen density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.course_list_empty);
        // Cached grouped courses for the key are shown immediately; when a server response
        // arrives, CourseTask replaces the adapter contents.
        mItems = CourseModel.getInstance().getCourseGroupedList(key, null, null);
        mAdapter = new CourseAdapter(getActivity(), mItems, items_styles);
        // Shows the empty-list label when the cached list has zero items.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList,mItems.size());
        ListView mListView = (ListView) view.findViewById(R.id.course_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        //asignamos el boolean de is visible en true ya que esta visible
        isVisible = true;

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Non-forced load: CourseTask calls the server only when the cached date for the key is
        // due. If the model already flags a refresh for this key, it just shows the spinner.
        executeTask(false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        CourseActivity courseActivity = (CourseActivity) getActivity();
        // Analytics events are sent only while the static CourseActivity.tag flag is set.
        if(CourseActivity.tag) {
            MelralorApp.sendEvent( new GaEvent("Course Interaction","Courselist clicked","Course List",null,"Application"));
        }
        super.onCreate(savedInstanceState);
    }


    /**
     * Cuando el usuario selecciona un curso se abre su detalle o la actividad configurada
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
        CourseVO course = mItems.get(position);

        CourseActivity courseActivity = (CourseActivity) getActivity();
        if(CourseActivity.tag) {
            MelralorApp.sendEvent(new GaEvent("Course Interaction","Course selected",course.getCourseIdBB()+"||Selected",null));
        }

        // Dashboard-type screens push a detail fragment inside this activity; all other types open
        // a separate activity.
        if (CourseConstants.TYPE.DASH == type) {
            //colocamos la carrera como null cuando el usuario selecciona un curso
            if(MessageBBTask.fragmentCareer != null){
                MessageBBTask.fragmentCareer = null;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("course", course);
            bundle.putSerializable("career", careerVO);

            // The detail fragment is chosen from 'roleId' compared with Role.STUDENT; any other or
            // missing value gets the professor view.
            String role = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("roleId",null);
            Fragment fragment;
            if(Role.STUDENT.getRole().equals(role)) {
                fragment = new CourseDetailStudentFragment();
            }else{
                fragment = new CourseDetailProfessorFragment();
            }
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
            // Added to the back stack so Back returns to this list; executePendingTransactions
            // applies the replace immediately rather than on a later pass.
            fragmentTransaction.addToBackStack("DETAIL");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        } else {
            Intent i = new Intent(getActivity(), classToLoad);
            contentToLoad.put("course", course);
            if(careerVO != null){
                contentToLoad.put("career", careerVO);
            }
            // When the target's content asks for noKey, the course's courseNC is used as the cache
            // key for the opened screen.
            if(contentToLoad.containsKey("com.melralor.mooestroaiep.noKey")) {
                contentToLoad.put("com.melralor.mooestroaiep.key", course.getCourseNC());
            }
            i.putExtra("com.melralor.mooestroaiep.content", contentToLoad);

            //Para participantes o eventos: si el curso es MOODLE se abre directamente
            if(classToLoad.equals(ParticipantActivity.class) || classToLoad.equals(EventActivity.class)){
                if(course.getTypeId().equalsIgnoreCase("MOODLE")){
                    startActivityForResult(i,200);
                }else{  // En caso contrario entonces se verifica si el curso es de BB
                    if(course.getCourseData().has("courseIdBB")){
                        startActivityForResult(i,200);
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_info), Toast.LENGTH_SHORT).show();
                    }
                }
            }else if(classToLoad.equals(AnnouncementActivity.class)){

                // Announcements for a Moodle course open when its LMS id starts with 'sp' (any
                // case) or it has courseIdBB. Non-Moodle courses need courseIdBB. The two failure
                // toasts use different messages.
                if(course.getTypeId().equalsIgnoreCase("MOODLE")){
                    if(course.getCourseIdLMS().regionMatches(true, 0, "sp", 0, 2)) {
                        startActivityForResult(i,200);
                    }else if(course.getCourseData().has("courseIdBB")){
                        startActivityForResult(i,200);
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ann_new_no_sp_course), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(course.getCourseData().has("courseIdBB")){
                        startActivityForResult(i,200);
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ann_new_no_moodle_course), Toast.LENGTH_SHORT).show();
                    }
                }
            }else if(classToLoad.equals(TeachersNoticeActivity.class)){
                // No activity is started here; TeachersNoticeTask fetches the notice and takes
                // over from there.
                loadTeachersNotice(course);

            }else {
                // Every child is started with request code 200, which onActivityResult compares
                // against the returned result code.
                startActivityForResult(i, 200);
            }
        }
    }

    /**
     * Resultado de ejecucion de actividad
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns result 200 for request 200 makes this host also return 200 and
        // finish, passing the result one level up; any other result leaves the list open.
        if(requestCode == resultCode){
            Intent returnIntent = new Intent();
            getActivity().setResult(200,returnIntent);
            getActivity().finish();
        }
    }

    /**
     * Starts a course-list request bound to the current key with filter ACTUAL. Passing true
     * (pull-to-refresh) skips the age check and lets the task show errors.
     */
    private void executeTask(boolean forceRefresh) {
        CourseTask courseTask = new CourseTask(getActivity());
        courseTask.setKey(key);
        courseTask.setForceRefresh(forceRefresh);
        courseTask.setFilter("ACTUAL");
        courseTask.executeTask(Action.GET_COURSE_GET_LIST, "courseGetListClientV5", getParameters());
    }

    /**
     * Builds the request from the saved session preferences. userToken falls back to 'NOMOODLE',
     * careerId is added only when a career is in the content, and lang is fixed to 'es'.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> map = new HashMap<>();

        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        map.put("userId", preferences.getString("userId", null));
        map.put("userNC", preferences.getString("userNC", null));
        map.put("roleId", preferences.getString("profile", null));
        map.put("userToken",preferences.getString("userToken", "NOMOODLE") );
        MelralorStrtoJSONObj.getInstance();
        map.put("userData",MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));

        if(content.get("career") != null) {
            map.put("careerId",((CareerVO)content.get("career")).getCareerId());
        }
        map.put("lang", "es");

        return map;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last-update label and the empty-list visibility from the model, which may
        // have changed while the screen was paused.
        FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(key),mActionBar);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, CourseModel.getInstance().getSizeList(key));
        //asignamos el boolean de is visible en true ya que esta visible
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        //asignamos el boolean de is visible en false ya que no esta visible
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the statics only while they still point at this fragment's own layout, so a newer
        // instance that already replaced them keeps its references.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.course_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }


/**
 * Carga informacion del aviso del profesor
 */
    private void loadTeachersNotice(CourseVO course){

        // The notice task is keyed by the course display code and shows this fragment's progress
        // dialog while it runs.
        TeachersNoticeTask teachersNoticeTask = new TeachersNoticeTask(getActivity());
        teachersNoticeTask.setmProgressDialog(mProgressDialog);
        teachersNoticeTask.setKey(course.getCourseCodeDisplay());
        teachersNoticeTask.setCourse(course);

        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> map = new HashMap<>();
        // The user id is sent as profId for this request, unlike getParameters, which sends it as
        // userId.
        map.put("profId", preferences.getString("userId", null));
        map.put("userNC", preferences.getString("userNC", null));
        map.put("roleId", preferences.getString("profile", null));
        MelralorStrtoJSONObj.getInstance();
        map.put("userData",MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));
        map.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        map.put("lang", "es");
        // All four fields must exist in courseData. If any is missing, getString throws, a toast
        // is shown and no request is sent.
        if(course != null){
                try {
                map.put("cryptedCourseId", course.getCourseData().getString("courseId"));
                map.put("cryptedSectionId", course.getCourseData().getString("section"));
                map.put("sedeId", course.getCourseData().getString("campus"));
                map.put("courseType", course.getCourseData().getString("tipo_curso"));
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_info), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Obtenemos la lista despues de checar si existe una previa en el modelo
        if (TeachersNoticeModel.getInstance().getTeachersNotice(course.getCourseCodeDisplay()) == null) {
            teachersNoticeTask.setForceToRefresh(true);
        } else {
            // Si ya existe una lista previa no se fuerza la recarga
            teachersNoticeTask.setForceToRefresh(false);
        }

        teachersNoticeTask.executeTask(Action.GET_TEACHERS_NOTICE_DETAIL, "advertisementProfessorClientV4", map);


    }

}
