/*
 * Shows a client's financial screen: a year spinner above two tabs whose content fragments share
 * the container R.id.main_container. onCreate reads a key and a type from a serialized HashMap in
 * the intent extras, loads that key's year list from the FinanceiraModel singleton and preselects
 * a year. It then builds the tabs and, for the DASH type only, creates both fragments with the
 * same arguments. Tab changes swap the fragments, and a year picked by the user resets static
 * views of Cuenta_Financiera_Fragment and reloads through its static executeTask. The chosen year
 * is kept in the static yearSelected.
 */
package com.melralor.mooestroaiep.financiera;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.financiera.model.FinanceiraModel;
import com.melralor.mooestroaiep.financiera.model.YearVO;

import java.util.HashMap;
import java.util.List;

//Clase FinancieraActivity contiene las pestañas de la cuenta financiera y un selector de años
public class FinancieraActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener {

    /**
     * Created only when the type is DASH; while null, onTabSelected does nothing.
     */
    private Cuenta_Financiera_Fragment cuenta_financiera_fragment;
    private Antecedentes_Personales_Fragment antecedentes_personales_fragment;
    /**
     * Static reference set to this activity in onCreate, so it is reachable without an instance.
     */
    public static Context context;

    /**
     * Custom tab views; onTabSelected recolors their text and indicator to mark the active tab.
     */
    private View view1, view2;
    /**
     * Static so it can be read without an instance; set in onCreate and again on every year the
     * user picks.
     */
    public static String yearSelected;
    private Bundle extra;
    private String key;
    private EventConstants.TYPE type;
    /**
     * Shows the year the user last picked from the spinner.
     */
    AppCompatTextView year;
    // Se activa al tocar el spinner para distinguir la selección del usuario de la programática
    boolean userSelect = false;

    @Override
    protected void addToRemove() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financiera_activity);
        getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));
        getSupportActionBar().setTitle(R.string.actionbar_title1);
        context = this;
        HashMap map;
        extra = getIntent().getExtras();

        // With no extras, key and type keep their default null values.
        if (extra != null) {
            map = (HashMap) extra.getSerializable("com.melralor.mooestroaiep.content");
            if (map.containsKey("com.melralor.mooestroaiep.key")) {
                this.key = (String) map.get("com.melralor.mooestroaiep.key");
            }
            if (map.containsKey("com.melralor.mooestroaiep.type")) {
                this.type = (EventConstants.TYPE) map.get("com.melralor.mooestroaiep.type");
            }
        }

        Spinner spinner = (Spinner) findViewById(R.id.daysSpinner);
        year = findViewById(R.id.year);
        // The model entry is looked up by the key from the intent extras.
        final List<YearVO> yearVOList = FinanceiraModel.getInstance().getYear(this.key).getLstAnios();

        YearSpinnerAdapter yearSpinnerAdapter = new YearSpinnerAdapter(this, R.layout.spinner_item, R.id.title, yearVOList);
        spinner.setAdapter(yearSpinnerAdapter);

        yearSelected = null;

        // The loop does not stop at the first match, so the last entry whose marca is "1",
        // ignoring case, wins: for marcas "0","1","1" the index is 2.
        for (int i = 0; i < yearVOList.size(); i++) {
            if (yearVOList.get(i).getMarca().equalsIgnoreCase("1")) {
                spinner.setSelection(i);
                yearSelected = yearVOList.get(i).getAnio();
            }

        }
        // When no entry is marked, the first year in the list becomes the default.
        if (yearSelected == null) {
            spinner.setSelection(0);
            yearSelected = yearVOList.get(0).getAnio();
        }

        // The listener is attached after the initial setSelection calls, and userSelect is still
        // false, so selections made in code do not trigger a reload.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The flag is cleared at once, so only the one selection that follows a touch
                // reloads data.
                if (userSelect) {
                    userSelect = false;
                    if (yearVOList != null) {
                        yearSelected = yearVOList.get( position ).getAnio();
                    }
                    Log.i("year####", yearSelected);
                    year.setText(yearSelected);

                    // These static fragment members can be null before the account fragment has
                    // built its views, hence each check. The list is hidden and its data cleared
                    // before the reload.
                    if (Cuenta_Financiera_Fragment.mList != null) {
                        Cuenta_Financiera_Fragment.mList.setVisibility(View.GONE);
                    }
                    if (Cuenta_Financiera_Fragment.expandableListDues != null) {
                        Cuenta_Financiera_Fragment.expandableListDues.clear();
                    }
                    if (Cuenta_Financiera_Fragment.mEmptyList != null) {
                        Cuenta_Financiera_Fragment.mEmptyList.setVisibility(View.VISIBLE);
                    }

                    // Passes the newly chosen year so the account fragment's data is fetched again
                    // for it.
                    Cuenta_Financiera_Fragment.executeTask(false, true, FinancieraActivity.this, yearSelected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown
        // while userSelect records that the user started the change.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                userSelect = true;
                return false;
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addOnTabSelectedListener(this);
        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view1 = layoutInflater.inflate(R.layout.event_tab, null);
        view2 = layoutInflater.inflate(R.layout.event_tab, null);
        view1.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
        view2.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
        ((TextView) view1.findViewById(R.id.text1)).setText(getString(R.string.tab1_financiera));
        ((TextView) view2.findViewById(R.id.text1)).setText(getString(R.string.tab2_financiera));
        ((TextView) view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
        view1.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#0072BC"));
        view2.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#FFFFFF"));
        tab1.setCustomView(view1);
        tab2.setCustomView(view2);
        // The string tags are the only way onTabSelected tells the two tabs apart.
        tab1.setTag(FinancieraConstants.ANTECEDENTES_PERSONALES);
        tab2.setTag(FinancieraConstants.MI_CUENTA_FINANCIERA);
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#0072BC"));


        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // One Bundle carries the year, key and type, and the same instance becomes the arguments
        // of both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("Year", yearSelected);
        bundle.putSerializable("com.melralor.mooestroaiep.key", this.key);
        bundle.putSerializable("com.melralor.mooestroaiep.type", this.type);


        // Any type other than DASH leaves both fragments null, so the container stays empty and
        // tab changes are ignored.
        switch (this.type) {
            case DASH:
                antecedentes_personales_fragment = new Antecedentes_Personales_Fragment();
                cuenta_financiera_fragment = new Cuenta_Financiera_Fragment();
                antecedentes_personales_fragment.setArguments(bundle);
                cuenta_financiera_fragment.setArguments(bundle);
                transaction.add(R.id.main_container, antecedentes_personales_fragment);
                transaction.commit();
                // Runs the add at once, so the fragment is attached before the tab selection below
                // replaces it.
                fragManager.executePendingTransactions();
                break;
        }

        Log.i("tabpos", String.valueOf(tabLayout.getSelectedTabPosition()));
        // Selecting the second tab calls onTabSelected, which replaces the container content with
        // the account fragment, so for DASH the screen opens on that tab.
        tabLayout.getTabAt(1).select();

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Guards the tab callbacks that fire before the fragments exist, and every type other than
        // DASH.
        if (antecedentes_personales_fragment != null) {
            FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragManager.beginTransaction();

            // Any tag other than ANTECEDENTES_PERSONALES falls to the else branch and shows the
            // account fragment.
            if (tab.getTag().equals(FinancieraConstants.ANTECEDENTES_PERSONALES)) {
                view1.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                view2.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
                view1.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#0072BC"));
                view2.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#FFFFFF"));
                // replace removes whichever fragment is in the container, so only one tab's
                // content is attached at a time.
                transaction.replace(R.id.main_container, antecedentes_personales_fragment);
                transaction.commit();
            } else {
                view1.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                view2.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
                view1.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#FFFFFF"));
                view2.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#0072BC"));
                transaction.replace(R.id.main_container, cuenta_financiera_fragment);
                transaction.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void removeModel() {

    }

}
