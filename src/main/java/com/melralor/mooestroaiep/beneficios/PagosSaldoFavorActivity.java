/*
 * Activity that starts the balance-in-favor request. It adds PagoSaldoAFavor_One_Fragment to
 * main_container with the launching intent's extras as its arguments.
 */
package com.melralor.mooestroaiep.beneficios;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

//Clase PagosSaldoFavorActivity contiene la solicitud del saldo a favor; sus pasos reciben los extras del intent
public class PagosSaldoFavorActivity extends ActivityMelralor {

    /**
     * Refers to the live instance from onCreate until that same instance is destroyed.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PagoSaldoAFavor_One_Fragment fragment = new PagoSaldoAFavor_One_Fragment();
        // The intent extras become the first step's arguments. If the intent has no extras, the
        // fragment gets null arguments.
        fragment.setArguments(getIntent().getExtras());
        fragmentTransaction.add(R.id.main_container, fragment);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still refers to this instance, so a newer instance keeps its
        // reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
