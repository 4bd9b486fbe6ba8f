/*
 * Hosts the messaging screens. onCreate reads an optional screen type from a serializable map
 * stored in the launch extras, then shows either the new-message fragment for type NEW or the
 * message list fragment in the main container, passing the whole extras bundle on as the
 * fragment's arguments. The static context field holds the most recently created instance until it is destroyed.
 * getBBMessageByUser is a static helper that builds request parameters from the app's private
 * preferences and starts a MessageBBTask for the inbox folder. addToRemove and removeModel hook
 * this activity into the base class's tracking list and clear the shared MessageModel.
 */
package com.melralor.mooestroaiep.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.message.model.MessageModel;
import com.melralor.mooestroaiep.messagebb.MessageBBTask;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.io.Serializable;
import java.util.HashMap;

public class MessageActivity extends ActivityMelralor {

    /**
     * application context
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Overwritten on every creation, so it always refers to the latest instance.
        context = this;

        Bundle extras = getIntent().getExtras();
        // Stays null when there are no extras or the map has no type entry, so the check below
        // falls through to the list fragment.
        MessageConstants.TYPE type = null;

        if (extras != null) {
            HashMap<String, Serializable> mapExtras = (HashMap<String, Serializable>) extras
                    .getSerializable("com.melralor.mooestroaiep.content");

            if (mapExtras.containsKey("com.melralor.mooestroaiep.type")) {
                type = MessageConstants.TYPE.valueOf(((Enum<?>) mapExtras.get("com.melralor.mooestroaiep.type")).name());
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Putting the constant first means a null type is compared rather than dereferenced; DASH,
        // COURSE and null all lead to the list fragment.
        if (MessageConstants.TYPE.NEW == type) {
            MessageNewFragment messageNewFragment = new MessageNewFragment();
            // The fragment receives the same extras bundle, which may be null.
            messageNewFragment.setArguments(extras);
            transaction.replace(R.id.main_container, messageNewFragment);
        } else {
            MessageListFragment messageListFragment = new MessageListFragment();
            messageListFragment.setArguments(extras);
            transaction.replace(R.id.main_container, messageListFragment);
        }

        transaction.commit();
        // Runs the committed transaction immediately, so the fragment is attached before onCreate
        // returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }


    /**
     * Requests the inbox message list of the stored user.
     *
     * @param key            prefix of the cache key, "inbox" is appended
     * @param context        context used to read the preferences and run the task
     * @param isForceRefresh whether cached data is ignored
     */
    public static void getBBMessageByUser(String key, Context context, boolean isForceRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Missing preference entries are stored as null values; only numMax and userToken have
        // fallbacks ("40" and "NOMOODLE").
        params.put("userId", prefs.getString("userId", null));

        // The returned instance is not kept; getBBuserData is then called statically on the stored
        // userData string.
        MelralorStrtoJSONObj.getInstance();
        params.put("userData", MelralorStrtoJSONObj.getBBuserData(prefs.getString("userData", null)));

        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("numMax", prefs.getString("numMaxList", "40"));
        params.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        params.put("folder", "inbox");
        params.put("lang", "es");

        // The cache key is the caller's prefix plus the folder name, e.g. "abc" becomes
        // "abcinbox".
        String nameKey = key + "inbox";

        MessageBBTask messageBBTask = new MessageBBTask(context);
        // When isForceRefresh is true, the task is told to ignore cached data for this key.
        messageBBTask.setForceRefresh(isForceRefresh);
        messageBBTask.setKey(nameKey);
        messageBBTask.executeTask(Action.GET_MESSAGE_LIST, "msgBBListUserClientV5", params);
    }


    @Override
    protected void addToRemove() {
        Class clss = this.getClass();

        // The contains check keeps the shared activities list from holding the same class twice
        // when this hook runs again.
        if (!activities.contains(clss)) {
            activities.add(clss);
        }
    }

    @Override
    public void removeModel() {
        MessageModel.getInstance().removeModel();
    }
}
