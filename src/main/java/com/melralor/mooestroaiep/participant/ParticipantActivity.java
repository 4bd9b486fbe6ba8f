package com.melralor.mooestroaiep.participant;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.participant.model.ParticipantModel;

import java.util.HashMap;

/**
 * The main activity of the Participant package.
 *
 */
public class ParticipantActivity extends ActivityMelralor {

    /**
     * The type of content to load
     */
    private ParticipantConstants.TYPE type;

    /**
     * The context of this activity
     */
    public static Context context;

    /**
     * This method initializes the activity and creates the content to display
     *
     * @param savedInstanceState Current activity state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle args = getIntent().getExtras();

        if (args != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.mooestroaiep.content");
            if (content.containsKey("com.melralor.mooestroaiep.type")) {
                type = (ParticipantConstants.TYPE) content.get("com.melralor.mooestroaiep.type");
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (ParticipantConstants.TYPE.LIST == type) {
            ParticipantListFragment mFragment = new ParticipantListFragment();
            mFragment.setArguments(args);
            transaction.replace(R.id.main_container, mFragment);
        } else if (ParticipantConstants.TYPE.SELECT_LIST == type) {
            ParticipantSelectListFragment mFragment = new ParticipantSelectListFragment();
            mFragment.setArguments(args);
            transaction.replace(R.id.main_container, mFragment);
        } else if (ParticipantConstants.TYPE.SELECTED_LIST == type) {
            ParticipantSelectedListFragment mFragment = new ParticipantSelectedListFragment();
            mFragment.setArguments(args);
            transaction.replace(R.id.main_container, mFragment);
        }

        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Releases the static reference to this activity when it is destroyed
     */
    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Add this activity to the Activities list to remove later
     */
    @Override
    protected void addToRemove() {
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    /**
     * Frees the resources of the participant model
     */
    @Override
    public void removeModel() {
        ParticipantModel.getInstance().removeModel();
    }
}
