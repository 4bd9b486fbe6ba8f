/*
 * Shows the inbox message list for a key taken from the fragment arguments, backed by the cached
 * list in MessageBBModel and refreshed through MessageBBTask. onCreateView reads the key, type and
 * course from a serialized content map, builds the adapter from the cached list, and then starts a
 * non-forced fetch whose endpoint depends on the type. Several public static flags and view
 * references are shared across instances and read from other classes; onResume and onCreateView
 * act on those flags and then clear them. Tapping a row marks the message read on the server and
 * in the model, then swaps in MessageBBDetailFragment. The new-message menu item starts a chain of
 * activities, passing nested content maps that carry the key and the type NEW down the chain.
 */
package com.melralor.mooestroaiep.messagebb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.melralor.mooestroaiep.messagebb.model.MessageBBModel;
import com.melralor.mooestroaiep.messagebb.model.MessageBBVO;
import com.melralor.mooestroaiep.participant.ParticipantActivity;
import com.melralor.mooestroaiep.participant.ParticipantConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class MessageBBListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Held statically, so each onCreateView overwrites these with the views of the newest
     * instance.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;
    public static TextView mEmptyList;


    /**
     * Read and cleared in onResume, where true triggers one forced fetch; executeTask's parameter
     * of the same name shadows this field.
     */
    public static boolean forceRefresh = false;
    public static MessageBBListAdapter mAdapter;
    /**
     * Same list object handed to the adapter; onItemClick indexes it by row position, so the two
     * must stay in step.
     */
    private List<MessageBBVO> mItems;
    /**
     * The last tapped message; setMessageReadOnModel changes this object, so onItemClick must set
     * it first.
     */
    private MessageBBVO itemMessageBBVO;


    /**
     * True after onCreateView, onResume and onActivityResult, false after onPause.
     */
    public static boolean isVisible = false;
    /**
     * When true at view creation, the list is built once from the key + "sent" list with the
     * sent-cell layout, and the flag is reset.
     */
    public static boolean replyBack = false;
    /**
     * When set, onResume rebinds the adapter and empty label to the model's current inbox list,
     * then clears it.
     */
    public static boolean updateAdapter = false;

    /**
     * key + "inbox", e.g. key "c12" gives "c12inbox"; used for model lookups, the task key and the
     * last-update label. Being static, it keeps its old value when the arguments carry no key.
     */
    public static String keyInbox = "";
    public static String key;
    private CourseVO courseSelected;
    /**
     * Chooses both the fetch endpoint and the new-message flow; when it is neither COURSE nor
     * DASH, no fetch is sent and the new item only returns true.
     */
    private MessageBBConstants.TYPE type;

    private static final String SCREEN_NAME = "CONVERSATION LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.messagebb_list_view_normal_p_style1,
                container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // The arguments hold one serialized HashMap; key, type and course are each read only if
        // present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            if (content.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) content.get("com.melralor.mooestroaiep.key");
                keyInbox = key + "inbox";
            }
            if (content.containsKey("com.melralor.mooestroaiep.type")) {
                type = MessageBBConstants.TYPE.valueOf(((Enum<?>) content.get("com.melralor.mooestroaiep.type")).name());
            }
            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
            }
        }

        // The bar is set to tab navigation because onActivityResult later selects tab index 1 to
        // show sent messages.
        mActionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.message_list_title);
            mActionBar.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.action_image_message));

            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.message_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // The spinner's end offset is 24dp converted to pixels, e.g. 48 px on a screen with
        // density 2.0.
        mSwipeRefreshLayout
                .setProgressViewOffset(
                        false,
                        0,
                        (int) TypedValue
                                .applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        24,
                                        getResources()
                                                .getDisplayMetrics()));
        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);

        // A reply flow shows the sent list one time; otherwise the cached inbox list for keyInbox
        // is shown.
        if (replyBack) {
            mItems = MessageBBModel.getInstance().getMessageList(key + "sent");
            mAdapter = new MessageBBListAdapter(getActivity(), mItems,
                    R.layout.messagebb_list_sent_cell_item_normal_p_style1);
            replyBack = false;
        } else {
            mItems = MessageBBModel.getInstance().getMessageList(keyInbox);
            mAdapter = new MessageBBListAdapter(getActivity(), mItems,
                    R.layout.messagebb_list_cell_item_normal_p_style1);
        }

        // Passes the item count of the cached list so the empty label matches it before any fetch.
        setVisibilityEmptyList(mEmptyList, mItems.size());
        ListView theList = (ListView) view
                .findViewById(R.id.messages_list);
        theList.setAdapter(mAdapter);
        theList.setOnItemClickListener(this);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        isVisible = true;

        // The adapter was just rebuilt from the model, so a pending rebind is cleared before the
        // non-forced fetch.
        updateAdapter = false;
        executeTask(false);

        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        // Drops the send and refresh entries, so this list keeps the rest of menu_messages,
        // including the new-message item.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.menu_messages_new) {
            // Course mode goes straight to participant selection, handing over the course and key;
            // the inner content map tells the next screen to open with type NEW. Request code 200
            // is what onActivityResult compares.
            if (MessageBBConstants.TYPE.COURSE == type) {

                Intent participantIntent = new Intent(getActivity(),
                        ParticipantActivity.class);

                HashMap<String, Object> content = new HashMap<String, Object>();
                content.put("com.melralor.mooestroaiep.type",
                        MessageBBConstants.TYPE.NEW);
                content.put("com.melralor.mooestroaiep.key", key);

                HashMap<String, Object> extras = new HashMap<String, Object>();

                extras.put("com.melralor.mooestroaiep.type",
                        ParticipantConstants.TYPE.SELECT_LIST);
                extras.put("com.melralor.mooestroaiep.key", key);
                extras.put("course", courseSelected);
                extras.put("class", getActivity().getClass());
                extras.put("com.melralor.mooestroaiep.content", content);

                participantIntent.putExtra("com.melralor.mooestroaiep.content", extras);
                startActivityForResult(participantIntent, 200);




            } else if (MessageBBConstants.TYPE.DASH == type) {


                // Dashboard mode first picks where to choose a course: a student with more than
                // one career gets CareerActivity, otherwise CourseActivity. With exactly one
                // career whose id is non-null, that career rides along in extras; with zero
                // careers none is added.
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                String userId = prefs.getString("userId", "");

                HashMap<String, Object> content = new HashMap<String, Object>();
                HashMap<String, Object> extras = new HashMap<String, Object>();

                Intent intent;
                if (prefs.getString("profile", "").equalsIgnoreCase("student")) {
                    if (CareerModel.getInstance().getCareerList(userId) != null) {
                        if (CareerModel.getInstance().getCareerList(userId).size() > 1) {
                            intent = new Intent(getActivity(),
                                    CareerActivity.class);
                        } else {
                            intent = new Intent(getActivity(),
                                    CourseActivity.class);

                            if (CareerModel.getInstance().getCareerList(userId).size() > 0) {
                                if (CareerModel.getInstance().getCareerList(userId).get(0).getCareerId() != null) {
                                    extras.put("career", CareerModel.getInstance().getCareerList(userId).get(0));
                                }
                            }
                        }



                        // The chain nests three maps: extras for the career or course screen
                        // (NO_DASH, class ParticipantActivity, style "msg"), extrasCourse for
                        // participant selection (SELECT_LIST, noKey), and content for the final
                        // screen (NEW and key).
                        content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                        content.put("com.melralor.mooestroaiep.key", key);

                        HashMap<String, Object> extrasCourse = new HashMap<String, Object>();
                        extrasCourse.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                        extrasCourse.put("com.melralor.mooestroaiep.noKey", true);
                        extrasCourse.put("class", getActivity().getClass());
                        extrasCourse.put("com.melralor.mooestroaiep.content", content);

                        extras.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                        extras.put("com.melralor.mooestroaiep.key", key);
                        extras.put("class", ParticipantActivity.class);
                        extras.put("com.melralor.mooestroaiep.style", "msg");
                        extras.put("com.melralor.mooestroaiep.content", extrasCourse);

                        intent.putExtra("com.melralor.mooestroaiep.content",
                                extras);

                        startActivityForResult(intent, 200);

                    } else {
                        // Reached when the career list lookup returns null; the same nesting is
                        // built, but content stays empty here, so the innermost map carries no
                        // type or key.
                        intent = new Intent(getActivity(),
                                CourseActivity.class);

                        HashMap<String, Object> extrasCourse = new HashMap<String, Object>();
                        extrasCourse.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                        extrasCourse.put("com.melralor.mooestroaiep.noKey", true);
                        extrasCourse.put("class", getActivity().getClass());
                        extrasCourse.put("com.melralor.mooestroaiep.content", content);

                        extras.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                        extras.put("com.melralor.mooestroaiep.key", key);
                        extras.put("class", ParticipantActivity.class);
                        extras.put("com.melralor.mooestroaiep.style", "msg");
                        extras.put("com.melralor.mooestroaiep.content", extrasCourse);

                        intent.putExtra("com.melralor.mooestroaiep.content",
                                extras);

                        startActivityForResult(intent, 200);
                    }

                } else {



                        // Non-student profiles always pick a course through CourseActivity, with
                        // the same three-level nesting as the student branch.
                        intent = new Intent(getActivity(),
                                CourseActivity.class);

                    content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                    content.put("com.melralor.mooestroaiep.key", key);

                    HashMap<String, Object> extrasCourse = new HashMap<String, Object>();
                    extrasCourse.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                    extrasCourse.put("com.melralor.mooestroaiep.noKey", true);
                    extrasCourse.put("class", getActivity().getClass());
                    extrasCourse.put("com.melralor.mooestroaiep.content", content);

                    extras.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                    extras.put("com.melralor.mooestroaiep.key", key);
                    extras.put("class", ParticipantActivity.class);
                    extras.put("com.melralor.mooestroaiep.style", "msg");
                    extras.put("com.melralor.mooestroaiep.content", extrasCourse);

                    intent.putExtra("com.melralor.mooestroaiep.content",
                            extras);

                    startActivityForResult(intent, 200);


                }
            }
            // Returns true for the new-message item even when type matches neither branch, so the
            // item is consumed without starting anything.
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request map from stored preferences; missing values become null except numMax,
     * which defaults to "40", and userToken, which defaults to "NOMOODLE". folder and lang are
     * fixed. Course fields are added only in COURSE mode when a course was passed in.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", prefs.getString("userId", null));
        MelralorStrtoJSONObj.getInstance();
        parameters.put("userData", MelralorStrtoJSONObj.getBBuserData(prefs.getString("userData", null)));
        parameters.put("userNC", prefs.getString("userNC", null));
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("numMax", prefs.getString("numMaxList", "40"));
        parameters.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        parameters.put("folder", "inbox");
        parameters.put("lang", "es");

        if (MessageBBConstants.TYPE.COURSE == type) {
            if (courseSelected != null) {
                parameters.put("messageSource", courseSelected.getTypeId());
                parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
                parameters.put("courseData", courseSelected.getCourseData());
            }
        }
        return parameters;
    }

    /**
     * Fetches into the model under keyInbox; the endpoint name is set by type, and any other type
     * sends nothing. The forceRefresh argument, not the static field, is passed to the task.
     */
    private void executeTask(boolean forceRefresh) {
        MessageBBTask mSimpleTask = new MessageBBTask(getActivity());
        mSimpleTask.setForceRefresh(forceRefresh);
        mSimpleTask.setKey(keyInbox);
        if (MessageBBConstants.TYPE.DASH == type) {
            mSimpleTask.executeTask(Action.GET_MESSAGE_LIST, "msgBBListUserClientV5",
                    getParameters());
        } else if (MessageBBConstants.TYPE.COURSE == type) {
            mSimpleTask.executeTask(Action.GET_MESSAGE_LIST,
                    "msgBBListCourseClientV5", getParameters());
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always forces the fetch.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        // Builds the detail screen for the tapped row, where position indexes mItems directly.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        itemMessageBBVO = mItems.get(position);
        // Only rows whose read flag equals "false", ignoring case, are marked; the server call and
        // the local update both run before the detail opens. The flag must be non-null here.
        if (itemMessageBBVO.getHasBeenRead().equalsIgnoreCase("false")) {
					markReakMsg(itemMessageBBVO.getId(),
							itemMessageBBVO.getCourseCode(), "true");
            setMessageReadOnModel("true");
        }
        // The detail receives the whole message, its id under the key entry, "inbox" as its
        // source, and the current course, which may be null.
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", itemMessageBBVO);
        bundle.putSerializable("com.melralor.mooestroaiep.key", itemMessageBBVO.getId());
        bundle.putSerializable("messageSource", "inbox");
        bundle.putSerializable("course", courseSelected);

        MessageBBDetailFragment fragment = new MessageBBDetailFragment();
        fragment.setArguments(bundle);

        // Replaces the main container and adds a back stack entry named "DETAIL" so Back returns
        // to this list; executePendingTransactions applies the commit at once instead of later.
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        fm.executePendingTransactions();

    }

    /**
     * Sets the flag on the tapped object, then asks the model to persist its data.
     */
    public void setMessageReadOnModel(String hasBeenRead) {
        itemMessageBBVO.setHasBeenRead(hasBeenRead);
        MessageBBModel.getInstance().persistData();
    }

	/**
	 * Sends the read state for one message, using the same user fields as getParameters but none
	 * of the list fields. The course code goes in as courseId. Unlike the list fetch, the task is
	 * given this fragment and no key.
	 */
	private void markReakMsg(String messageId, String courseId, String setRead) {
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		MelralorStrtoJSONObj.getInstance();
		parameters.put("userData", MelralorStrtoJSONObj.getBBuserData(prefs.getString("userData", null)));
		parameters.put("userNC", prefs.getString("userNC", null));
		parameters.put("userId", prefs.getString("userId", null));
		parameters.put("roleId", prefs.getString("profile", null));
		parameters.put("userToken", prefs.getString("userToken", "NOMOODLE"));
		parameters.put("messageId", messageId);
		parameters.put("courseId",courseId);
		parameters.put("setRead", setRead);

		MessageBBTask mSimpleTask = new MessageBBTask(getActivity());
		mSimpleTask.setForceRefresh(false);
		mSimpleTask.setFragment(this);
		mSimpleTask.executeTask(Action.MARK_READ_MSG, "msgBBMarkReadClientV5",
				parameters);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isVisible = true;

        // Matches when the launched activity returns code 200 (the request code used above) or
        // when MessageBBActivity.forceRefresh is set. A plain RESULT_OK (-1) does not match, so
        // the tab stays unless the flag is set. On a match, the sent tab is selected and flagged
        // for a forced reload.
        if (requestCode == resultCode || MessageBBActivity.forceRefresh
                ) {
            // Switch to the sent messages tab
            mActionBar
                    .setSelectedNavigationItem(1);
            MessageBBListSentFragment.forceRefresh = true;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the model's last-update time for keyInbox in the action bar on every resume.
        FragmentMelralor.updateLastUpdate(
                MessageBBModel.getInstance().getLastUpdate(keyInbox),
                mActionBar);

        // The forced fetch runs once per set flag, which is then cleared.
        if (forceRefresh) {
            executeTask(true);
            forceRefresh = false;
        }

        if (updateAdapter) {
            // Rebinds the adapter and empty label to the model's current inbox list, which may
            // have been replaced since the adapter was created.
            setVisibilityEmptyList(mEmptyList, MessageBBModel.getInstance()
                    .getMessageList(keyInbox), mAdapter);
            updateAdapter = false;

        }
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so isVisible is true only while this fragment is resumed.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.message_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
