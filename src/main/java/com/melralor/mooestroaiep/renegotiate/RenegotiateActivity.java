/*
 * Hosts the renegotiation steps in the main container. Renegotiate1Fragment gets the launching
 * intent's extras (the RenegotiateVO under the content key) as its arguments; the later steps
 * replace it and use showToast and hideKeyboard from here.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateModel;

public class RenegotiateActivity extends ActivityMelralor {

    /**
     * Points at the live instance so other classes can reach it without holding a reference;
     * onDestroy clears it.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment is built every time, but it is added only on a fresh start. After
        // recreation the FragmentManager restores the earlier fragment, and adding this one too
        // would stack a duplicate.
        Renegotiate1Fragment fragment = new Renegotiate1Fragment();
        fragment.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            ft.add(R.id.main_container, fragment);
            ft.commit();
            // Runs the add at once, so the first step exists in the container when onCreate
            // returns rather than on a later frame.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        // During recreation the new instance's onCreate can run before the old one's onDestroy, so
        // the field is cleared only if it still points at this instance.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    public void showToast(String message) {
        // Uses the application context so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        // Does nothing when no view has focus, because there is no window token to hide the
        // keyboard from.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void addToRemove() {
        // Registers this class once in the shared activities list; later calls find it present and
        // add no duplicate.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        // Drops the cached renegotiation data held by the RenegotiateModel singleton.
        RenegotiateModel.getInstance().removeModel();
    }
}
