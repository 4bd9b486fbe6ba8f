/*
 * Hosts the event screens inside R.id.main_container, reading a key, a TYPE and an optional course
 * from the serialized HashMap extra and passing them on to each fragment in one shared Bundle. For
 * DASH and COURSE it builds the current and past list fragments, shows the current one and swaps
 * between them from two action bar tabs tagged ACTUAL and PAST. For NEW it shows the new-event
 * form instead. The action bar and the activity itself are published in public static fields,
 * which onDestroy clears.
 */
package com.melralor.mooestroaiep.event;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.model.EventModel;

import java.util.HashMap;

public class EventActivity extends ActivityMelralor implements ActionBar.TabListener {

    private Bundle extra;
    private String key;
    private EventConstants.TYPE type;
    private EventActualListFragment eventActualList;
    private EventPastListFragment eventPastList;
    private CourseVO course;

    public static ActionBar mActionBar;
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        setContentView(R.layout.main_activity);

        context = this;

        // The extras are expected to hold one HashMap under the content key; each value is copied
        // only if its key is present, so absent entries leave key, type and course null.
        extra = getIntent().getExtras();
        if (extra != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> dataExchange = (HashMap<String, Object>) extra
                    .getSerializable("com.melralor.mooestroaiep.content");

            if (dataExchange.containsKey("com.melralor.mooestroaiep.key")) {
                this.key = (String) dataExchange.get("com.melralor.mooestroaiep.key");
            }
           if (dataExchange.containsKey("com.melralor.mooestroaiep.type")) {
             this.type = (EventConstants.TYPE) dataExchange.get("com.melralor.mooestroaiep.type");
           }
           if (dataExchange.containsKey("course")) {
               this.course = (CourseVO) dataExchange.get("course");
           }
        }

        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The tag strings ACTUAL and PAST are what onTabSelected compares against, so a change
        // here must be mirrored there.
        ActionBar.Tab newEvent = mActionBar
                .newTab()
                .setText(getString(R.string.event_tab_new))
                .setTag("ACTUAL")
                .setTabListener(this);
        ActionBar.Tab oldEvent = mActionBar
                .newTab()
                .setText(getString(R.string.event_tab_old))
                .setTag("PAST")
                .setTabListener(this);
        mActionBar.addTab(newEvent);
        mActionBar.addTab(oldEvent);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.mooestroaiep.key", key);
        bundle.putSerializable("com.melralor.mooestroaiep.type", type);
        bundle.putSerializable("course", course);

        // DASH and COURSE set up identically: both list fragments share the same arguments, only
        // the current one is added now, and the past one waits for its tab.
        switch (type) {
            case DASH:
                eventActualList = new EventActualListFragment();
                eventPastList = new EventPastListFragment();

                eventActualList.setArguments(bundle);
                eventPastList.setArguments(bundle);

                transaction.add(R.id.main_container, eventActualList);
                transaction.commit();
                // Running pending transactions right away attaches the fragment before onCreate
                // returns rather than at some later point.
                fragmentManager.executePendingTransactions();
                break;
                case COURSE:
                eventActualList = new EventActualListFragment();
                eventPastList = new EventPastListFragment();

                eventActualList.setArguments(bundle);
                eventPastList.setArguments(bundle);

                transaction.add(R.id.main_container, eventActualList);
                transaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            case NEW:
                EventNewFragment eventNew = new EventNewFragment();
                eventNew.setArguments(bundle);
                // NEW never creates the list fragments, so eventActualList stays null and tab
                // selection does nothing.
                transaction.replace(R.id.main_container, eventNew);
                transaction.commit();
                fragmentManager.executePendingTransactions();
                break;
                default:
                break;
        }

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        // The null check ignores tab events that arrive before the list fragments exist, and every
        // tab event in NEW mode.
        if (eventActualList != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Any tag other than ACTUAL shows the past list; replace removes whichever fragment is
            // in the container.
            if (tab.getTag().equals("ACTUAL")) {
                transaction.replace(R.id.main_container, eventActualList);
                transaction.commit();
            } else {
                transaction.replace(R.id.main_container, eventPastList);
                transaction.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }

    @Override
    protected void addToRemove() {
        // Registers this activity class in the inherited activities list at most once.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        EventModel.getInstance().removeModel();
    }

    @Override
    protected void onDestroy() {
        // The static fields are cleared only if they still point at this instance, so destroying
        // an older EventActivity after a newer one has started does not wipe the newer one's
        // references.
        if (context == this) {
            context = null;
            mActionBar = null;
        }
        super.onDestroy();
    }
    
}
