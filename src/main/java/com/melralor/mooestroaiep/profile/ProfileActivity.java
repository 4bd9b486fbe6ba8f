/*
 * Hosts the profile screen. It reads the stored roleId from the package's shared preferences and
 * adds a CredentialFragment for the alumni role, or a ProfileFragment for any other role, into
 * main_container. The intent extras, which hold the profile object and its key, are forwarded
 * unchanged as the fragment's arguments. The activity and the key are also exposed through static
 * fields.
 */
package com.melralor.mooestroaiep.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.profile.model.ProfileModel;
import com.melralor.mooestroaiep.utils.Role;

public class ProfileActivity extends ActivityMelralor {

    private static final String SCREEN_NAME = "PROFILE";

    /**
     * Static reference to the live instance. onDestroy clears it only if it still points to this
     * instance.
     */
    public static Context context;

    public static String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        // getExtras() must not be null here. ProfileTask always supplies this key together with
        // the profile content.
        key = (String) getIntent().getExtras().get("com.melralor.mooestroaiep.key");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        SharedPreferences sharedPreferences = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        // A missing roleId reads as "0" and is then compared with the alumni role id.
        String roleId = sharedPreferences.getString("roleId", "0");

        if (Role.ALUMNI.getRole().equals(roleId)) {
            CredentialFragment fragment = new CredentialFragment();
            fragment.setArguments(getIntent().getExtras());
            // On recreation the fragment manager restores the fragment that was already added, so
            // adding a new one would stack a duplicate.
            if (savedInstanceState == null) {
                transaction.add(R.id.main_container, fragment);
                transaction.commit();
                // Runs the commit at once, so the fragment's view exists before onCreate returns.
                fragmentManager.executePendingTransactions();
            }
        } else {
            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(getIntent().getExtras());
            if (savedInstanceState == null) {
                transaction.add(R.id.main_container, fragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, and this check keeps
        // that newer value from being wiped.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Registers the class in the shared activities list at most once.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        // Clears the shared ProfileModel singleton's data.
        ProfileModel.getInstance().removeModel();
    }
}
