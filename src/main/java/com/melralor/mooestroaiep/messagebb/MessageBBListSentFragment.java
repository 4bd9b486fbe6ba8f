/*
 * Shows the messages the user has sent, either for one course or for the user's dashboard, and
 * lets the user open one or start a new message. onCreateView reads the key, type and course from
 * the arguments and shows the list already cached in MessageBBModel under key plus "sent". It then
 * starts a MessageBBTask that reloads that list, and swipe-to-refresh, a matching activity result
 * and the static forceRefresh flag all rerun the task with forceRefresh set. Views, the adapter
 * and several flags live in static fields, so they outlive one instance, and onDestroyView clears
 * the views only when they still belong to this instance. Tapping a row replaces the main
 * container with a detail fragment, and the "new" menu entry chains into participant, course or
 * career screens through nested argument maps.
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

public class MessageBBListSentFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener 
{
	/**
	 * Handed to the base class as screenName in onCreate.
	 */
	private static final String SCREEN_NAME = "CONVERSATION LIST";

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared by every instance, so a new instance that gets no key argument keeps the previous
     * one's value.
     */
    public static String key;
    /**
     * key with "sent" appended; this is the cache key used to read the list from MessageBBModel,
     * to read its last update time and to tag every MessageBBTask this screen starts.
     */
    public static String keySent;
    public static TextView mEmptyList;
	public static ActionBar mActionBar;
    /**
     * Checked and reset in onResume: when true, the list is reloaded with forceRefresh and the
     * flag goes back to false, so one request causes one reload.
     */
    public static boolean forceRefresh;
    /**
     * False only between onPause and the next onResume or onActivityResult.
     */
    public static boolean isVisible;
    /**
     * When true, onResume rebinds the adapter to the model's current list for keySent and resets
     * the flag; onCreateView starts it at false.
     */
    public static boolean updateAdapter;

    /**
     * The list the adapter was built with; onItemClick looks up the tapped row in it by position.
     */
    private List<MessageBBVO>            mItems;
    public static MessageBBListAdapter   mAdapter;
    /**
     * Holds the last tapped message; it is set in onItemClick just before it goes into the detail
     * fragment's arguments.
     */
    private static MessageBBVO       	 itemMessageBBVO;

    private CourseVO courseSelected;
    /**
     * Chooses the server call in executeTask, the extra course parameters in getParameters and the
     * flow behind the "new" menu item; only DASH and COURSE lead to a request or a menu action.
     */
    private MessageBBConstants.TYPE type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	
    	View view = inflater.inflate(R.layout.messagebb_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle extras = getArguments();
        if(extras!=null)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> args = (HashMap<String, Object>) extras.getSerializable("com.melralor.mooestroaiep.content");

            // Example: key "abc" gives keySent "abcsent".
            if(args.containsKey("com.melralor.mooestroaiep.key"))
            {
                key  = (String) args.get("com.melralor.mooestroaiep.key");
                keySent  = key + "sent";
            }

            if(args.containsKey("com.melralor.mooestroaiep.type"))
            {
                // The enum is converted by constant name, so a value of another enum type with a
                // matching constant name is accepted. A name with no match in
                // MessageBBConstants.TYPE makes valueOf throw IllegalArgumentException.
                type  = MessageBBConstants.TYPE.valueOf(((Enum<?>) args.get("com.melralor.mooestroaiep.type")).name());
            }

            if(args.containsKey("course"))
            {
                courseSelected = (CourseVO) args.get("course");
            }
        }
        
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Without a support action bar the title, background and tab mode are skipped, and
        // mActionBar stays null; onResume passes it on to updateLastUpdate as it is.
        if(mActionBar != null)
        {
        	mActionBar.setTitle(R.string.message_list_title);
        	mActionBar.setBackgroundDrawable(getResources().getDrawable (R.drawable.action_image_message));
        	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
        
        mSwipeRefreshLayout = view.findViewById(R.id.message_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
	                							   android.R.color.holo_green_light, 
	                							   android.R.color.holo_orange_light, 
	                							   android.R.color.holo_purple);
        // The refresh spinner starts at 0 and ends 24dp down, converted to pixels for the device;
        // at a density of 2.0 that is 48 pixels.
        mSwipeRefreshLayout.setProgressViewOffset(false,
        										  0,
        										  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    	
        mEmptyList   = view.findViewById(R.id.messages_list_empty);
        // Shows what the model already holds under keySent right away; the task started at the end
        // of this method reloads it.
        mItems       = MessageBBModel.getInstance().getMessageList(keySent);
        mAdapter     = new MessageBBListAdapter(getActivity(), mItems, R.layout.messagebb_list_sent_cell_item_normal_p_style1);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList,  mItems.size());

        ListView lst = (ListView) view.findViewById(R.id.messages_list);
		lst.setAdapter(mAdapter);
		lst.setOnItemClickListener(this);

		setHasOptionsMenu(true);

        // The flags are reset for the new view before the first, non-forced load starts.
        isVisible = true;
        updateAdapter = false;
        executeTask(false);
    	
    	return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        // The shared menu also has send and refresh; both are removed here, and reloading is done
        // by swiping instead.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        HashMap<String, Object> _content;

        switch (menuItem.getItemId())
        {
            case R.id.menu_messages_new:
                // COURSE: the course is already known, so the participant picker opens directly.
                // The nested _content map carries type NEW and the key next to the selection
                // request.
                if(MessageBBConstants.TYPE.COURSE == type)
                {
                    Intent intent = new Intent(getActivity(), ParticipantActivity.class);

                    _content = new HashMap<>();
                    _content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                    _content.put("com.melralor.mooestroaiep.key", key);

                    HashMap<String, Object> content = new HashMap<>();
                    content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                    content.put("com.melralor.mooestroaiep.key", key);
                    content.put("course", courseSelected);
                    content.put("class", getActivity().getClass());
                    content.put("com.melralor.mooestroaiep.content", _content);

                    intent.putExtra("com.melralor.mooestroaiep.content", content);
                    // Request code 200 matters in onActivityResult, which reloads when the result
                    // code is also 200.
                    startActivityForResult(intent, 200);
                }
                else if(MessageBBConstants.TYPE.DASH == type)
                {
                    SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    String userId   = settings.getString("userId", "");
                    String userRole = settings.getString("profile", "");

                    Intent intent;

                    _content = new HashMap<>();
                    HashMap<String, Object> content = new HashMap<>();
                    // Students are routed by the careers the model holds for their userId; any
                    // other profile goes straight to the course list.
                    if(userRole.equalsIgnoreCase("student"))
                    {
                        // No career list at all: the course list opens with no career set.
                        if(CareerModel.getInstance().getCareerList(userId) == null)
                        {
                            intent = new Intent(getActivity(), CourseActivity.class);

                            HashMap<String, Object> content2 = new HashMap<>();
                            content2.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                            content2.put("com.melralor.mooestroaiep.noKey", true);
                            content2.put("class", getActivity().getClass());
                            content2.put("com.melralor.mooestroaiep.content", _content);

                            content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                            content.put("com.melralor.mooestroaiep.key", key);
                            content.put("class", ParticipantActivity.class);
                            content.put("com.melralor.mooestroaiep.style", "msg");
                            content.put("com.melralor.mooestroaiep.content", content2);

                            intent.putExtra("com.melralor.mooestroaiep.content", content);
                            startActivityForResult(intent, 200);
                        }
                        else
                        {
                            // More than one career: the career screen opens. Exactly one career
                            // with a non-null id: it is passed to the course list as "career".
                            // Zero careers, or one without an id: the course list opens without a
                            // career.
                            if (CareerModel.getInstance().getCareerList(userId).size() > 1)
                            {
                                intent = new Intent(getActivity(), CareerActivity.class);
                            }
                            else
                            {
                                intent = new Intent(getActivity(), CourseActivity.class);
                                if(CareerModel.getInstance().getCareerList(userId).size() > 0 && CareerModel.getInstance().getCareerList(userId).get(0).getCareerId() != null)
                                {
                                    content.put("career", CareerModel.getInstance().getCareerList(userId).get(0));
                                }
                            }

                            _content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                            _content.put("com.melralor.mooestroaiep.key", key);

                            HashMap<String, Object> content2 = new HashMap<>();
                            content2.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                            content2.put("com.melralor.mooestroaiep.noKey", true);
                            content2.put("class", getActivity().getClass());
                            content2.put("com.melralor.mooestroaiep.content", _content);

                            content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                            content.put("com.melralor.mooestroaiep.key", key);
                            content.put("class", ParticipantActivity.class);
                            content.put("com.melralor.mooestroaiep.style", "msg");
                            content.put("com.melralor.mooestroaiep.content", content2);

                            intent.putExtra("com.melralor.mooestroaiep.content", content);
                            startActivityForResult(intent, 200);
                        }
                    }
                    else
                    {
                        intent = new Intent(getActivity(), CourseActivity.class);

                        _content.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.NEW);
                        _content.put("com.melralor.mooestroaiep.key", key);

                        HashMap<String, Object> content2 = new HashMap<>();
                        content2.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECT_LIST);
                        content2.put("com.melralor.mooestroaiep.noKey", true);
                        content2.put("class", getActivity().getClass());
                        content2.put("com.melralor.mooestroaiep.content", _content);

                        content.put("com.melralor.mooestroaiep.type", CourseConstants.TYPE.NO_DASH);
                        content.put("com.melralor.mooestroaiep.key", key);
                        content.put("class", ParticipantActivity.class);
                        content.put("com.melralor.mooestroaiep.style", "msg");
                        content.put("com.melralor.mooestroaiep.content", content2);

                        intent.putExtra("com.melralor.mooestroaiep.content", content);
                        startActivityForResult(intent, 200);
                    }
                }

                // Any other type also ends here and consumes the click without starting anything.
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
    
    /**
     * Builds the request parameters from the user's stored preferences. Missing entries become
     * null, except numMax, which defaults to "40", and userToken, which defaults to "NOMOODLE".
     * folder is always "sent" and lang always "es".
     */
    private HashMap<String, Object> getParameters()
    {
    	HashMap<String, Object> parametersCourse = new HashMap<>();
    	
    	SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
    	
    	parametersCourse.put("userId",    settings.getString("userId",    null));
    	parametersCourse.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(settings.getString("userData",  null)));
    	parametersCourse.put("userNC",    settings.getString("userNC",    null));
    	parametersCourse.put("roleId",    settings.getString("profile",   null));
    	parametersCourse.put("numMax",    settings.getString("numMaxList","40"));
        parametersCourse.put("userToken", settings.getString("userToken", "NOMOODLE"));
    	parametersCourse.put("folder",    "sent");
    	parametersCourse.put("lang",      "es");

        // Course identifiers are added only for the COURSE type and only when a course was passed
        // in; otherwise the request carries just the user fields.
        if (MessageBBConstants.TYPE.COURSE == type)
        {
            if (courseSelected != null)
            {
                parametersCourse.put("messageSource", courseSelected.getTypeId());
                parametersCourse.put("courseIdLMS", courseSelected.getCourseIdLMS());
                parametersCourse.put("courseData", courseSelected.getCourseData());
            }
        }

    	return parametersCourse;
    }

    /**
     * The task is given keySent, the same key onCreateView and onResume read from the model. DASH
     * asks the user service and COURSE the course service; any other type, including null, starts
     * no request. The first load passes false, and every reload the user or a flag triggers passes
     * true.
     */
    private void executeTask(boolean forceRefresh) 
    {
    	MessageBBTask asyncTask = new MessageBBTask(getActivity());
    	asyncTask.setForceRefresh(forceRefresh);
        asyncTask.setKey(keySent);

        if(MessageBBConstants.TYPE.DASH == type)
        {
    	    asyncTask.executeTask(Action.GET_MESSAGE_LIST_SENT, "msgBBListUserClientV5",   getParameters());
        }
        else if(MessageBBConstants.TYPE.COURSE == type)
        {
            asyncTask.executeTask(Action.GET_MESSAGE_LIST_SENT, "msgBBListCourseClientV5", getParameters());
        }
    }
    
    @Override
    public void onRefresh()
    {
    	executeTask(true);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
    {
        // Abrir el detalle del mensaje
		FragmentTransaction fragmentTransaction;
		FragmentManager fm = getActivity().getSupportFragmentManager();
        fragmentTransaction = fm.beginTransaction();
		        
        // position indexes mItems directly, the list the adapter was built from.
        itemMessageBBVO = mItems.get(position);
        
        MessageBBDetailFragment messageDetailFragment = new MessageBBDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", itemMessageBBVO);
        // The detail screen gets the message object, its id under the key entry, and "sent" as its
        // source.
        bundle.putSerializable("com.melralor.mooestroaiep.key", itemMessageBBVO.getId());
        bundle.putSerializable("messageSource", "sent");
        
        messageDetailFragment.setArguments(bundle);
        
        fragmentTransaction.replace(R.id.main_container, messageDetailFragment);
        // Named "DETAIL" on the back stack, so Back returns to this list.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        // Runs the committed replace at once instead of on a later pass of the main thread.
        fm.executePendingTransactions();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        isVisible = true;

        // Reloads when the result code equals the request code; every start in
        // onOptionsItemSelected uses 200. It also reloads when MessageBBActivity.forceRefresh is
        // set. Example: request 200 and result 200 reload, while result 0 reloads only with that
        // flag set.
        if(requestCode == resultCode || MessageBBActivity.forceRefresh)
        {
            executeTask(true);
        }
    }

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Shows the model's last update time for keySent each time the screen comes back.
		FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(keySent), mActionBar);

        if (forceRefresh)
        {
            executeTask(true);
            forceRefresh = false;
        }
        
        if (updateAdapter)
        {
            // Rebinds the empty-list view and adapter to the model's current list for keySent, so
            // the screen picks up a list replaced since the adapter was built.
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, MessageBBModel.getInstance().getMessageList(keySent), mAdapter);
            updateAdapter = false;
        }

        isVisible = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
        isVisible = false;
	}

    @Override
    public void onDestroyView()
    {
        View root = getView();
        // The static fields are cleared only when they still point into this view. If a newer
        // instance has already stored its own views there, they are left alone; if getView returns
        // null, nothing is cleared.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.message_container))
        {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
    
}
