/*
 * Shows a year dropdown above two tabs that swap fragments inside main_container. onCreate reads
 * the key and type from the intent extras, loads the year list cached in BeneficiosModel under
 * that key, and picks the starting year. The static yearSelected and context fields are shared, so
 * the fragments and other classes can read them directly. When the user changes the year, the new
 * year is written into the personal-data fragment's static year view and a reload starts through
 * MIS_Beneficios_Fragment.executeTask. Tab changes do nothing until onCreate has built the
 * fragments.
 */
package com.melralor.mooestroaiep.beneficios;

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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.beneficios.model.BeneficiosModel;
import com.melralor.mooestroaiep.beneficios.model.YearVO;
import com.melralor.mooestroaiep.event.EventConstants;

import java.util.HashMap;
import java.util.List;

public class BeneficiosActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener {
    /**
     * Static, so every instance shares one value; onCreate resets it to null before picking the
     * starting year.
     */
    public static String yearSelected;
    private Bundle extra;
    private String key;
    private EventConstants.TYPE type;
    private Beneficios_Antecedentes_Personales_Fragment beneficios_antecedentes_personales_fragment;
    private MIS_Beneficios_Fragment mis_beneficios_fragment;
    private View view1;
    private View view2;
    /**
     * Set by any touch on the dropdown and cleared once a selection is handled, so selections
     * fired by setSelection or by the first layout pass don't start a reload.
     */
    boolean userSelect = false;
    /**
     * Points at the live activity so other code can reach it statically; onDestroy clears it.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.financiera_activity);
        getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_financeira));
        getSupportActionBar().setTitle(R.string.actionbar_title2);
        context = BeneficiosActivity.this;

        extra = getIntent().getExtras();
        if (extra != null) {
            // The extras carry one serializable HashMap; key and type stay null when their entries
            // are absent.
            HashMap<String, Object> map = (HashMap<String, Object>) extra.getSerializable("com.melralor.mooestroaiep.content");
            if(map.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) map.get("com.melralor.mooestroaiep.key");
            }
            if(map.containsKey("com.melralor.mooestroaiep.type")) {
                type = (EventConstants.TYPE) map.get("com.melralor.mooestroaiep.type");
            }
        }

        Spinner dropdown = (Spinner)findViewById(R.id.daysSpinner);
        // The list comes from the model's cache for this key, so the year data must be stored
        // before the activity starts, as BeneficiosTask does before launching it.
        List<YearVO> listAnios = BeneficiosModel.getInstance().getYear(key).getLstAnios();
        dropdown.setAdapter(new YearSpinnerAdapter(this,R.layout.spinner_item,R.id.title, listAnios));
        yearSelected = null;
        // The loop doesn't stop at a match, so when several years have marca "1" the last one
        // wins; e.g. 2022 with "0" and 2023 with "1" selects index 1 and sets yearSelected to
        // 2023.
        for(int i = 0; i < listAnios.size(); i++) {
            if(listAnios.get(i).getMarca().equalsIgnoreCase("1")) {
                dropdown.setSelection(i);
                yearSelected = listAnios.get(i).getAnio();
            }
        }

        // With no marked year the first entry is used, which matches the dropdown's default first
        // position.
        if(null == yearSelected) {
            yearSelected = listAnios.get(0).getAnio();
        }

        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only touch-driven selections get through; the flag is cleared first so the next
                // programmatic callback is ignored again.
                if(userSelect){
                    userSelect = false;
                    if(listAnios!=null) {
                        yearSelected = listAnios.get(position).getAnio();
                    }
                    Log.i("year####",yearSelected);
                    // The fragment's year view is static and may not exist yet, hence the null
                    // check.
                    if (Beneficios_Antecedentes_Personales_Fragment.year != null) {
                        Beneficios_Antecedentes_Personales_Fragment.year.setText(yearSelected);
                    }
                    // Reloads the benefits for the chosen year; the task's reply later refreshes
                    // both fragments.
                    MIS_Beneficios_Fragment.executeTask(false, true, BeneficiosActivity.this, yearSelected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        dropdown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                return false;
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);

        // Registered before the tabs are added: adding the first tab to an empty TabLayout selects
        // it and calls onTabSelected, which does nothing here because the fragments don't exist
        // yet.
        tabLayout.addOnTabSelectedListener(this);
        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view1 = li.inflate(R.layout.event_tab, null);
        view2 = li.inflate(R.layout.event_tab, null);
        // Both tabs start in the style for the first tab being selected; onTabSelected repaints
        // them on every change.
        view1.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
        view2.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Seteando titulo a pestaña
        ((TextView)view1.findViewById(R.id.text1)).setText(getString(R.string.tab1_financiera));
        ((TextView)view2.findViewById(R.id.text1)).setText(getString(R.string.tab3_financiera));
        //Seteando color a texto de la pestaña
        ((TextView)view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
        ((TextView)view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
        //Seteando color indicador de pestaña.
        view1.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#0072BC"));
        view2.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#FFFFFF"));

        // The custom views are kept in view1 and view2 so onTabSelected can restyle them later.
        tab1.setCustomView(view1);
        tab2.setCustomView(view2);

        // Tag identificador para las pestañas
        tab1.setTag(BeneficiosConstants.ANTECEDENTES_PERSONALES);
        // onTabSelected compares these tags, so each tab must keep one of these two values.
        tab2.setTag(BeneficiosConstants.MIS_BENEFICIOS);

        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#0072BC"));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // One Bundle instance goes to both fragments, carrying the chosen year, the key and the
        // type.
        Bundle bundle = new Bundle();
        bundle.putString("Year", yearSelected);
        bundle.putSerializable("com.melralor.mooestroaiep.key", key);
        bundle.putSerializable("com.melralor.mooestroaiep.type", type);

        // Only DASH creates the fragments; for any other type they stay null and tab changes do
        // nothing.
        switch (type) {
            case DASH: {
                beneficios_antecedentes_personales_fragment = new Beneficios_Antecedentes_Personales_Fragment();
                mis_beneficios_fragment = new MIS_Beneficios_Fragment();
                beneficios_antecedentes_personales_fragment.setArguments(bundle);
                mis_beneficios_fragment.setArguments(bundle);
                fragmentTransaction.add(R.id.main_container, beneficios_antecedentes_personales_fragment);
                fragmentTransaction.commit();
                // Runs the add at once so the personal-data fragment is in place before the tab
                // selection below replaces it.
                fragmentManager.executePendingTransactions();
            }
        }
        Log.i("tabpos", String.valueOf(tabLayout.getSelectedTabPosition()));

        // Selecting the second tab fires onTabSelected, which swaps in the benefits fragment, so
        // that is the first view the user sees.
        tabLayout.getTabAt(1).select();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer instance created
        // meanwhile keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Null until onCreate builds the fragments, which makes the automatic selection during
        // addTab a no-op.
        if(null != beneficios_antecedentes_personales_fragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The selected tab gets dark text and the coloured indicator, the other gets grey text
            // and a white indicator; the matching fragment then replaces whatever main_container
            // holds.
            if (tab.getTag().equals(BeneficiosConstants.ANTECEDENTES_PERSONALES)) {
                view1.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                view2.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                //Seteando color a texto de la pestaña
                ((TextView)view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
                ((TextView)view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
                //Seteando color indicador de pestaña.
                view1.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#0072BC"));
                view2.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#FFFFFF"));

                fragmentTransaction.replace(R.id.main_container, beneficios_antecedentes_personales_fragment);
                fragmentTransaction.commit();
            } else {
                // Mirror of the branch above for the benefits tab; any tag other than
                // ANTECEDENTES_PERSONALES lands here.
                view1.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                view2.findViewById(R.id.tab).setBackgroundColor(Color.parseColor("#FFFFFF"));
                //Seteando color a texto de la pestaña
                ((TextView)view1.findViewById(R.id.text1)).setTextColor(Color.parseColor("#9B9B9B"));
                ((TextView)view2.findViewById(R.id.text1)).setTextColor(Color.parseColor("#000000"));
                //Seteando color indicador de pestaña.
                view1.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#FFFFFF"));
                view2.findViewById(R.id.viewIndicator).setBackgroundColor(Color.parseColor("#0072BC"));

                fragmentTransaction.replace(R.id.main_container, mis_beneficios_fragment);
                fragmentTransaction.commit();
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
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
