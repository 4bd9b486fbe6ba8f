/*
 * Shows the cached diploma offers for the key passed in the arguments, with "-past" appended, and
 * asks OfferCourseTask to load that list from the coursesOffersGetListClientV7 service. Creation
 * asks without forcing a refresh, while pull-to-refresh, or a forceToRefresh flag set before
 * onResume, forces one. Tapping a row starts a second task for that offer's detail, which shares
 * the fragment's progress dialog. The view references, cache key and flags are static, so the
 * static helpers updateLastUpdate and setVisibilityEmptyList act on whichever instance last built
 * its view, and they need onCreateView to have run first.
 */
package com.melralor.mooestroaiep.offercourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own row click listener and swipe refresh listener, and registers itself for both in
 * onCreateView.
 */
public class OfferCourseDiplomaListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "EVENT PAST LIST";
    /**
     * Cache key into OfferCourseModel. It is static, so all instances of this class share it, and
     * each onCreateView that receives arguments overwrites it.
     */
    public static String key;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static OfferCourseAdapter mAdapter;
    // Indica que la vista actual es visible
    public static boolean isVisible;
    // Variable estatica que indica si el adapter debe ser actualizado
    public static boolean updateAdapter;
    // Progress dialog que se muestra al cargar el detalle
    private ProgressDialog mProgressDialog;
    // Private attributes
    private List<OfferCourseVO> mItems;
    /**
     * Empty-state label. It is null until onCreateView and after a matching onDestroyView, and
     * setVisibilityEmptyList dereferences it without a check.
     */
    private static TextView mEmptyList;
    /**
     * Type read from the arguments. Only DASH and COURSE trigger the forced reload in onResume.
     */
    private EventConstants.TYPE type;
    private CourseVO courseSelected;
    /**
     * One-shot request for a forced reload, which the next onResume consumes and clears.
     */
    public static boolean forceToRefresh;

    public OfferCourseDiplomaListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the name is already assigned while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offer_course_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();
        if (args != null) {
            // A missing key string makes getString return null, and the concatenation then gives
            // "null-past". With no arguments at all, the static key keeps its previous value.
            key = args.getString("com.melralor.mooestroaiep.key");
            key = key + "-past";
            type = (EventConstants.TYPE) args.get("com.melralor.mooestroaiep.type");
        }

        // The host must be an AppCompatActivity with a support action bar. The bar is stored
        // statically so updateLastUpdate can set its subtitle.
        mActionBar = ((AppCompatActivity)    getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.offer_list_title_text_view);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_offercourse));
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Inicializa swipe to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.offer_course_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // The refresh spinner moves from offset 0 to 24dp converted to pixels, for example 48px at
        // a display density of 2.
        mSwipeRefreshLayout.setProgressViewOffset(false,
                0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) rootView.findViewById(R.id.offer_course_list_empty);
        // Obtiene la lista guardada para el key
        mItems = OfferCourseModel.getInstance().getofferCourseList(key);
        // Crea el adapter con los datos guardados
        mAdapter = new OfferCourseAdapter(getActivity(), mItems);
        // Muestra u oculta la lista de vacio
        setVisibilityEmptyList(mItems.size());

        ListView listView = (ListView) rootView.findViewById(R.id.offer_course_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        String message = getString(R.string.loading);
        // This dialog is created here but used only by the detail request in onItemClick.
        // setCancelable(false) keeps the user from dismissing it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // The view was just filled from the cache, so any pending adapter update is dropped.
        isVisible = true;
        updateAdapter = false;

        // The first load is not forced. onRefresh and onResume pass true instead.
        executeTask(false);

        this.setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Click item de la lista.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mItems, the list object that was read from the model when the view was
        // created.
        OfferCourseVO oferCourseVO = mItems.get(position);
        OfferCourseTask asyncTask = new OfferCourseTask(getActivity());
        asyncTask.setmProgressDialog(mProgressDialog);
        // The detail cache key is the course id followed by "DIPLOMA", so id 42 gives "42DIPLOMA",
        // which stays apart from the "-past" list key.
        asyncTask.setKey(oferCourseVO.getCourseID() + "DIPLOMA");
        asyncTask.setOfferCourseDiplomaListFragment(this);
        // Obtiene los parámetros necesarios para hacer el llamado al web service
        SharedPreferences melralorSharedPreference = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // userId is null when it was never stored, while a missing sessionId falls back to the
        // literal "sessionId".
        parameters.put("userId", melralorSharedPreference.getString("userId", null));
        parameters.put("lang", "es");
        parameters.put("courseId", oferCourseVO.getCourseID());
        parameters.put("sessionId", melralorSharedPreference.getString("sessionId", "sessionId"));
        asyncTask.setForceRefresh(false);
        asyncTask.executeTask(Action.GET_DIPLOMA_DETAIL, "coursesOffersGetDetailClientV7", parameters);
    }

    /**
     * On pull to refresh
     */
    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * The list request sends userId, lang and type fixed to "Diplomado". Unlike the course list,
     * it sends no roleId or sessionId.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences melralorSharedPreference = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", melralorSharedPreference.getString("userId", null));
        parameters.put("type", "Diplomado");
        parameters.put("lang", "es");
        return parameters;
    }

    /**
     * Executes asyncTask to load data from server.
     *
     * @param forceRefresh True to force refresh data from server, false otherwise
     */
    private void executeTask(boolean forceRefresh) {
        // Each call builds a new task. setFragment links the task to this fragment, while the
        // detail request uses setOfferCourseDiplomaListFragment instead.
        OfferCourseTask asyncTask = new OfferCourseTask(getActivity());
        asyncTask.setForceRefresh(forceRefresh);
        asyncTask.setFragment(this);
        asyncTask.setKey(key);
        asyncTask.executeTask(Action.GET_DIPLOMA_LIST, "coursesOffersGetListClientV7", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(getActivity());
        if (forceToRefresh) {
            // The flag is cleared before the reload so that a later resume does not repeat it. For
            // any type other than DASH or COURSE, including null, the flag is cleared without
            // reloading.
            forceToRefresh = false;
            if (EventConstants.TYPE.DASH.equals(type)) {
                executeTask(true);
            } else if (EventConstants.TYPE.COURSE.equals(type)) {
                executeTask(true);
            }
        }
        // When updateAdapter has been set, the adapter is refilled from the model's current list
        // for this key and the flag is reset.
        if (updateAdapter) {
            setVisibilityEmptyList(OfferCourseModel.getInstance().getofferCourseList(key));
            updateAdapter = false;
        }
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isVisible stays false until the next onResume.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // The static fields are cleared only while they still point into this view. If another
        // instance has built its view since then, this check leaves that instance's references in
        // place.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.offer_course_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

    public static void updateLastUpdate(Context context) {
        String lastUpdate = context.getString(R.string.never);
        // getLastUpdate goes through checkIfKeyExists, which stores Date(0) for a key that was
        // never saved, so that value maps to the "never" text.
        if (!OfferCourseModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            lastUpdate = MelralorDate.getTimeAgo(OfferCourseModel.getInstance().getLastUpdate(key).getTime());
        }
        // The action bar is null after onDestroyView. In that case the text is computed but never
        // shown.
        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdate);
        }
    }

    /**
     * Actualiza el estado de la vista en caso de que la lista este vacia o no.
     *
     * @param size Numero de elementos de la lista
     */
    public static void setVisibilityEmptyList(int size) {
        // Muestra el view de vacio y lo oculta si hay elementos
        mEmptyList.setVisibility(View.VISIBLE);
        // The label is shown first and hidden only for a positive size. A size of 0 keeps it
        // visible, and a size of 3 hides it.
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra u oculta la vista de vacio y actualiza el adapter si hay elementos.
     *
     * @param diplomaList Lista de elementos
     */
    public static void setVisibilityEmptyList(List<OfferCourseVO> diplomaList) {
        mEmptyList.setVisibility(View.VISIBLE);
        // Only a non-empty list replaces the adapter rows, by clearing them and adding each item
        // in order, so two items leave exactly those two rows. An empty list only shows the label.
        if (diplomaList.size() > 0) {
            mEmptyList.setVisibility(View.GONE);
            mAdapter.clear();
            for (OfferCourseVO diploma : diplomaList) {
                mAdapter.add(diploma);
            }
        }
    }
}
