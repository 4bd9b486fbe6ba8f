/*
 * Shows the list of message conversations for one key and keeps it in sync with the server.
 * onCreateView reads key, type and an optional course from the arguments and fills the adapter at
 * once from the cached MessageModel list. It then starts a MessageTask whose endpoint depends on
 * type: DASH for the user's dashboard, COURSE for a single course. Public static fields (key,
 * flags, views, action bar) let other code ask for a reload or an adapter update without holding
 * this instance; onResume acts on and clears those flags. Tapping a row opens a detail fragment,
 * and the "new" menu item starts a chain of activities that ends in participant selection, after
 * which onActivityResult may force a reload.
 */
package com.melralor.mooestroaiep.message;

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
import com.melralor.mooestroaiep.message.model.MessageModel;
import com.melralor.mooestroaiep.message.model.MessageVO;
import com.melralor.mooestroaiep.participant.ParticipantActivity;
import com.melralor.mooestroaiep.participant.ParticipantConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class MessageListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Backing list handed to the adapter; onItemClick uses the clicked position as an index into
     * it, so it must stay the same list the adapter shows.
     */
    private List<MessageVO> mItems;
    /**
     * Static, so a later instance or other code sees the last key read from arguments; it selects
     * the cached list in MessageModel and is passed to every task.
     */
    public static String key;
    /**
     * When true, onResume reloads the adapter from MessageModel and then resets it; onCreateView
     * clears it because the adapter it builds is already current.
     */
    public static boolean updateAdapter = false;
    /**
     * When true, the next onResume runs one forced fetch and then resets it.
     */
    public static boolean forceRefresh = false;

    private CourseVO courseSelected;

    /**
     * These public statics are set in onCreateView and cleared in onDestroyView only while they
     * still belong to this fragment's view.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * True from view creation, resume or activity result until onPause.
     */
    public static boolean isVisible = false;

    public static MessageListAdapter mAdapter;
    public static TextView mEmptyList;

    public static ActionBar mActionBar;

    /**
     * Chooses both the fetch endpoint and the "new" flow; if the arguments carry no type it stays
     * null, executeTask sends nothing and the menu item does nothing.
     */
    private MessageConstants.TYPE type;

    private static final String SCREEN_NAME = "CONVERSATION LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.message_list_view_normal_p_style1, viewGroup, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));

        // Recover data past as content
        Bundle bundle = this.getArguments( );
        if(bundle != null)
        {
            @SuppressWarnings(value="unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>)bundle.getSerializable("com.melralor.mooestroaiep.content");

            if(content.containsKey("com.melralor.mooestroaiep.key"))
                key = (String) content.get("com.melralor.mooestroaiep.key");

            if(content.containsKey("com.melralor.mooestroaiep.type"))
                type = MessageConstants.TYPE.valueOf(((Enum<?>) content.get("com.melralor.mooestroaiep.type")).name());

            if(content.containsKey("course"))
                this.courseSelected = (CourseVO) content.get("course");
        }

        mActionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();

        // The support action bar can be null, so title and background are set only when it exists.
        if(mActionBar != null)
        {
            mActionBar.setTitle(R.string.message_list_title);
            mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_image_message));
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // The spinner end offset is 24dp converted to pixels for this screen, e.g. 48 px at a
        // density of 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);
        // The cached list is shown right away, before any network result arrives.
        mItems = MessageModel.getInstance().getMessageList(key);
        mAdapter = new MessageListAdapter(this.getActivity(), mItems);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mMessageList = (ListView) view.findViewById(R.id.messages_list);
        mMessageList.setAdapter(mAdapter);
        mMessageList.setOnItemClickListener(this);

        this.setHasOptionsMenu(true);

        isVisible = true;
        updateAdapter = false;
        // Non-forced fetch on every view creation; swipe, activity result and the forceRefresh
        // flag use the forced variant.
        this.executeTask(false); // es diferente que en forceRefresh

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        // The shared messages menu is trimmed so this screen offers only the "new" item.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_messages_new:
                Intent intent;
                SharedPreferences sharedpreferences;
                String userId;

                HashMap<String, Object> data1;
                HashMap<String, Object> data;
                HashMap<String, Object> content;
                // COURSE: the course is already known, so participant selection opens directly.
                // The outer map configures ParticipantActivity, and the inner map (type NEW plus
                // key) is carried for the screen that follows it.
                if(MessageConstants.TYPE.COURSE == type)
                {
                    intent = new Intent(this.getActivity(), ParticipantActivity.class);

                    data = new HashMap<String, Object>();
                    data.put("com.melralor.mooestroaiep.type", MessageConstants.TYPE.NEW);
                    data.put("com.melralor.mooestroaiep.key", key);

                    data1 = new HashMap<String, Object>();
                    data1.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                    data1.put("com.melralor.mooestroaiep.key", key);
                    data1.put("course", courseSelected);
                    data1.put("class", getActivity( ).getClass( ) );
                    data1.put("com.melralor.mooestroaiep.content", data);

                    intent.putExtra("com.melralor.mooestroaiep.content", data1);
                    // Request code 200; onActivityResult reloads only when the returned result
                    // code equals it.
                    startActivityForResult(intent, 200);
                }
                else if(MessageConstants.TYPE.DASH == type)
                {
                    // Reads the session values kept in the app's private preferences under the
                    // package name; a missing userId becomes an empty string.
                    sharedpreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    userId = sharedpreferences.getString("userId", "");

                    data = new HashMap<String, Object>();

                    content = new HashMap<String, Object>();
                    // Students are routed by career count: with 2 or more careers CareerActivity
                    // opens, with 1 or 0 CourseActivity opens, and a single career is passed along
                    // as "career".
                    if(sharedpreferences.getString("profile", "").equalsIgnoreCase("student"))
                    {
                        if(CareerModel.getInstance().getCareerList(userId) != null)
                        {
                            if(CareerModel.getInstance().getCareerList(userId).size() > 1)
                            {
                                intent = new Intent(getActivity(), CareerActivity.class);
                            }
                            else
                            {
                                intent = new Intent(getActivity(), CourseActivity.class);
                                if(!CareerModel.getInstance().getCareerList(userId).isEmpty())
                                    content.put("career", CareerModel.getInstance().getCareerList(userId).get(0));
                            }

                            // Each step's map nests the next one: CourseActivity gets content,
                            // which names ParticipantActivity as its target and carries data1,
                            // which in turn carries data for the message screen.
                            data = new HashMap<String, Object>();
                            data.put("com.melralor.mooestroaiep.type", MessageConstants.TYPE.NEW);
                            data.put("com.melralor.mooestroaiep.key", key);

                            data1 = new HashMap<String, Object>();
                            data1.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                            // noKey marks that participant selection gets no course key here,
                            // unlike the COURSE branch.
                            data1.put("com.melralor.mooestroaiep.noKey", true);
                            data1.put("class", getActivity( ).getClass( ) );
                            data1.put("com.melralor.mooestroaiep.content", data);

                            content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                            content.put("com.melralor.mooestroaiep.key", key);
                            content.put("class", ParticipantActivity.class);
                            content.put("com.melralor.mooestroaiep.style", "msg");
                            content.put("com.melralor.mooestroaiep.content", data1);

                            intent.putExtra("com.melralor.mooestroaiep.content", content);
                            startActivityForResult(intent, 200);
                        }
                        else
                        {
                            // No career list is cached for the user: go straight to course
                            // selection. The data passed here is the empty map from above, so it
                            // carries no NEW type or key.
                            intent = new Intent(getActivity(), CourseActivity.class);

                            data1 = new HashMap<String, Object>();
                            data1.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                            data1.put("com.melralor.mooestroaiep.noKey", true);
                            data1.put("class", getActivity( ).getClass( ) );
                            data1.put("com.melralor.mooestroaiep.content", data);

                            content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                            content.put("com.melralor.mooestroaiep.key", key);
                            content.put("class", ParticipantActivity.class);
                            content.put("com.melralor.mooestroaiep.style", "msg");
                            content.put("com.melralor.mooestroaiep.content", data1);

                            intent.putExtra("com.melralor.mooestroaiep.content", content);
                            startActivityForResult(intent, 200);
                        }
                    }
                    else
                    {
                        // Profiles other than student go straight to course selection with the
                        // full nested chain.
                        intent = new Intent(getActivity(), CourseActivity.class);

                        data = new HashMap<String, Object>();
                        data.put("com.melralor.mooestroaiep.type", MessageConstants.TYPE.NEW);
                        data.put("com.melralor.mooestroaiep.key", key);

                        data1 = new HashMap<String, Object>();
                        data1.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                        data1.put("com.melralor.mooestroaiep.noKey", true);
                        data1.put("class", getActivity( ).getClass( ) );
                        data1.put("com.melralor.mooestroaiep.content", data);

                        content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                        content.put("com.melralor.mooestroaiep.key", key);
                        content.put("class", ParticipantActivity.class);
                        content.put("com.melralor.mooestroaiep.style", "msg");
                        content.put("com.melralor.mooestroaiep.content", data1);

                        intent.putExtra("com.melralor.mooestroaiep.content", content);
                        startActivityForResult(intent, 200);
                    }
                }

                // Returned for the "new" item whatever the type, so the click counts as handled
                // even when no branch matched.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the request body from stored session values. Missing values default to null, except
     * numMax, which defaults to "40", and userToken, which defaults to "NOMOODLE"; lang is always
     * "es". Course fields are added only for COURSE when a course was passed.
     */
    private HashMap<String, Object> getParameters()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", sharedpreferences.getString("userId", null)); // userId

        // The stored userData string is converted by MelralorStrtoJSONObj before sending; the
        // stored value may be null.
        params.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(sharedpreferences.getString("userData", null))); // userData

        params.put("userNC", sharedpreferences.getString("userNC", null)); // userNC
        params.put("roleId",  sharedpreferences.getString("profile", null)); // profile
        params.put("numMax", sharedpreferences.getString("numMaxList", "40")); // numMax
        params.put("userToken", sharedpreferences.getString("userToken", "NOMOODLE")); // userToken

        params.put("lang", "es"); // lang

        if(MessageConstants.TYPE.COURSE == type && courseSelected != null)
        {
            params.put("messageSource", courseSelected.getTypeId()); // messageSource
            params.put("courseIdLMS", courseSelected.getCourseIdLMS()); // courseIdLMS
            params.put("courseData", courseSelected.getCourseData()); // courseData
        }

        return params;
    }

    /**
     * A new task is made for each call. It gets the key so the results go to the same MessageModel
     * entry this fragment reads, and any type other than DASH or COURSE sends no request.
     */
    private void executeTask(boolean forceRefresh)
    {
        MessageTask task = new MessageTask(this.getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);

        if(MessageConstants.TYPE.DASH == type)
            task.executeTask(Action.GET_MESSAGE_LIST, "msgListUserClientV4", this.getParameters());
        else if(MessageConstants.TYPE.COURSE == type)
            task.executeTask(Action.GET_MESSAGE_LIST, "msgListCourseClientV4", this.getParameters());
    }


    @Override
    public void onRefresh()
    {
        // A swipe always forces a fetch.
        this.executeTask(true); // es diferente que en el update
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        MessageDetailFragment mDetail = new MessageDetailFragment( );
        // The message is taken from mItems at the clicked position, so that list has to match what
        // the adapter displays.
        MessageVO message = mItems.get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // The detail screen is keyed by the message id, not by this list's key.
        bundle.putSerializable("com.melralor.mooestroaiep.key", message.getId());
        bundle.putSerializable("isDetailUpdate", message.isDetailUpdate());
        mDetail.setArguments(bundle);

        // Replaces the main container and stores the step as "DETAIL" on the back stack, so Back
        // returns to this list.
        transaction.replace(R.id.main_container, mDetail);
        transaction.addToBackStack("DETAIL");
        transaction.commit();

        // Runs the queued transaction at once, so the detail fragment is in place when the click
        // handler returns.
        fragmentManager.executePendingTransactions( );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        isVisible = true;
        // Reloads only when the result code equals the request code: request 200 with result 200
        // reloads, while RESULT_OK (-1) does not.
        if(requestCode == resultCode)
        {
            executeTask(true); // es diferente que el normal
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Shows the last update time stored for this key on the action bar each time the fragment
        // resumes.
        FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdate(key), mActionBar);

        // Flags set by other code while this screen was away are applied here and then reset, so
        // each request runs once.
        if(MessageListFragment.forceRefresh)
        {
            executeTask(true);
            forceRefresh = false;
        }

        if(MessageListFragment.updateAdapter)
        {
            // Refreshes the adapter and the empty-text view from the current MessageModel list.
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, MessageModel.getInstance().getMessageList(key), mAdapter);
            updateAdapter = false;
        }

        this.isVisible = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.isVisible = false;
    }

    @Override
    public void onDestroyView()
    {
        View root = getView();
        // The statics are shared by every instance, so they are cleared only if they still point
        // into this view; a newer instance may already have replaced them.
        if(root != null && mSwipeRefreshLayout == root.findViewById(R.id.message_container))
        {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
