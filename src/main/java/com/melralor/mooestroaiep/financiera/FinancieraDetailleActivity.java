/*
 * Hosts the fee detail screen: it places one FinanceiraDetaileFragment in the container and passes
 * it the intent's extras unchanged. While alive, it publishes itself through a static context.
 */
package com.melralor.mooestroaiep.financiera;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

//Clase FinancieraDetailleActivity contiene los detalles de la cuota
public class FinancieraDetailleActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void addToRemove() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));

        // On recreation the fragment manager restores the earlier fragment, so adding a new one
        // here would stack a second copy.
        if (savedInstanceState != null) return;
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        FinanceiraDetaileFragment financieraDetaileFragment;

        financieraDetaileFragment = new FinanceiraDetaileFragment();
        // Every extra from the launching intent becomes the fragment's argument Bundle.
        financieraDetaileFragment.setArguments(getIntent().getExtras());

        transaction.add(R.id.main_container, financieraDetaileFragment);
        transaction.commit();
        fragManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this instance, so a newer instance's
        // reference is left in place.
        if (context == this) context = null;
        super.onDestroy();
    }

    @Override
    public void removeModel() {

    }
}
