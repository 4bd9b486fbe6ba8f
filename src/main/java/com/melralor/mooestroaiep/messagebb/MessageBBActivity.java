/*
 * Hosts the message screens: a type in the launching intent selects either a compose fragment or
 * an inbox list, with tabs that switch to a sent list. The static context and action bar are set
 * in onCreate and cleared in onDestroy only by the instance that set them. removeModel clears the
 * MessageBBModel singleton.
 */
package com.melralor.mooestroaiep.messagebb;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.messagebb.model.MessageBBModel;

import java.util.HashMap;

public class MessageBBActivity extends ActivityMelralor implements ActionBar.TabListener {

    public static Context    context;
    public static ActionBar  mActionBar;

    public static boolean forceRefresh;

    private MessageBBListFragment messageBBListFragment;
    private MessageBBListSentFragment messageBBListSentFragment;

    /**
     * Creates the activity, setting the action bar and loading the proper
     * contents
     *
     * @see ActivityMelralor#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the layout
        setContentView(R.layout.main_activity);

        // set the context
        context = this;

        // When extras exist they must hold a HashMap under the content key, or containsKey is
        // called on null; the type is matched by enum name, so a name other than DASH, COURSE or
        // NEW makes valueOf throw.
        Bundle extras = getIntent().getExtras();
        MessageBBConstants.TYPE type = null;
        if (extras != null) {
            HashMap< ?, ? > content = (HashMap<?, ?>) extras.getSerializable("com.melralor.mooestroaiep.content");
            if (content.containsKey("com.melralor.mooestroaiep.type")) {
                type = MessageBBConstants.TYPE.valueOf(((Enum<?>) content.get("com.melralor.mooestroaiep.type")).name());
            }
        }

        mActionBar = this.getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added before the list fragments exist, so any tab callback fired while adding
        // finds messageBBListFragment null and does nothing.
        ActionBar.Tab tabInbox = mActionBar.newTab()
                                 .setText(getString(R.string.message_tab_inbox))
                                 .setTag("inbox")
                                 .setTabListener(this);
        ActionBar.Tab tabSent = mActionBar.newTab()
                                .setText(getString(R.string.message_tab_sent))
                                .setTag("sent")
                                .setTabListener(this);
        mActionBar.addTab(tabInbox);
        mActionBar.addTab(tabSent);

        FragmentManager     fragmentManager     = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // In the NEW case the list fragments are never created, so selecting a tab changes nothing
        // on this screen.
        if (MessageBBConstants.TYPE.NEW == type) {
            MessageBBNewFragment messageFragment = new MessageBBNewFragment();
            messageFragment.setArguments(extras);
            fragmentTransaction.replace(R.id.main_container, messageFragment);
        } else {

            this.messageBBListFragment = new MessageBBListFragment();
            // Both list fragments get the same extras; only the inbox one is shown first, and the
            // tabs swap them in later.
            this.messageBBListSentFragment = new MessageBBListSentFragment();
            this.messageBBListFragment.setArguments(extras);
            this.messageBBListSentFragment.setArguments(extras);
            fragmentTransaction.add(R.id.main_container, this.messageBBListFragment);
        }

        fragmentTransaction.commit();
        // Runs the commit at once so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only if they still belong to this instance, so a newer instance that
        // has already set them keeps its values.
        if (context == this) {
            context = null;
            mActionBar = null;
        }
    }


    @Override
    protected void addToRemove() {
        // Adds this class once to the inherited activities collection, skipping duplicates.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        MessageBBModel.getInstance().removeModel();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction ft) {
        // Builds its own transaction rather than using ft, and picks the fragment by the tag
        // strings set in onCreate: "inbox", or anything else for sent.
        if (messageBBListFragment != null) {
            FragmentManager     fragmentManager     = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (tab.getTag().equals("inbox")) {
                fragmentTransaction.replace(R.id.main_container, messageBBListFragment);
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.replace(R.id.main_container, messageBBListSentFragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction ft) {
    }
}
