/*
 * Hosts the Office 365 mail screens in a single container and picks the first screen from the
 * sign-in state. With no access token, it opens EmailGetTokenFragment on the url extra if one is
 * given; otherwise it opens EmailListFragment with the launch extras. Back presses on a lone
 * compose or reply fragment go to that fragment's discard prompt. removeModel clears the sign-in,
 * the stored mail data and the pending requests.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.PendingRequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;

import java.util.List;

public class EmailActivity extends ActivityMelralor {
    /**
     * Static and set to the latest created instance, and cleared when that instance is destroyed.
     */
    public static Context context;
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = this.getIntent().getExtras();
        // A null or empty token counts as signed out. The launch extras must be non-null, because
        // both branches read them.
        if (AuthenticationManager.getInstance().getAccessToken() == null
                || AuthenticationManager.getInstance().getAccessToken().isEmpty()) {
            url = bundle.getString("url");
            // If the url extra is missing or empty, nothing is added and the container stays
            // blank.
            if (url != null && !url.isEmpty() && savedInstanceState == null) {
                FragmentManager fm = this.getSupportFragmentManager();
                FragmentTransaction tx = fm.beginTransaction();
                // This local Bundle shadows the static url field, which is why the next line names
                // EmailActivity.url explicitly.
                Bundle url = new Bundle();
                url.putSerializable("urlWebview", EmailActivity.url);
                Fragment frag = new EmailGetTokenFragment();
                frag.setArguments(url);
                tx.add(R.id.main_container, frag);
                tx.commit();
                // Runs the commit at once, so the fragment is attached when onCreate returns.
                fm.executePendingTransactions();
            }
        } else {
            FragmentManager mFragManager = this.getSupportFragmentManager();

            FragmentTransaction mFragTransaction = mFragManager.beginTransaction();
            Fragment mFragment = new EmailListFragment();
            mFragment.setArguments(bundle);
            // Using replace removes anything already in the container before the list fragment is
            // added.
            mFragTransaction.replace(R.id.main_container, mFragment);
            mFragTransaction.commit();

            mFragManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Adds this class to the shared activities collection only once.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        AuthenticationManager.getInstance().disconnect();
        Office365Model.getInstance().removeModel();
        PendingRequestManager.getInstance().removeModel();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only a single attached fragment gets special handling; with several, the default back
        // behaviour runs.
        if (fragments != null && fragments.size() == 1) {
            Fragment fragment = fragments.get(0);
            if (fragment != null) {
                // Compose and reply screens ask before discarding, so the activity does nothing
                // further and the fragment's alert decides what follows.
                if (fragment instanceof EmailNewFragment) {
                    ((EmailNewFragment) fragment).showDiscardMessageAlert();
                } else if (fragment instanceof EmailReplyFragment) {
                    ((EmailReplyFragment) fragment).showDiscardMessageAlert();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
