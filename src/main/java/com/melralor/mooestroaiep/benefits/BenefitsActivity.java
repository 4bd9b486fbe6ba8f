/*
 * Hosts the benefits list screen: onCreate puts a BenefitsListFragment, built from the launching
 * intent's extras, into the main container, and a static context points at the live instance until
 * it is destroyed. Back presses depend on the "detailScreen" preference, which
 * BenefitsDetailFragment sets to true when its view is built. The first back press after that only
 * clears the flag. A later back press on the list screen rewrites the stored benefits filter list
 * with every entry selected and sets "isFirstTime" to true.
 */
package com.melralor.mooestroaiep.benefits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.benefits.model.BenefitsModel;
import com.melralor.mooestroaiep.filter.model.Filter;
import com.melralor.mooestroaiep.filter.model.FilterModel;

import java.util.ArrayList;
import java.util.List;

public class BenefitsActivity extends ActivityMelralor {

    public static Context context;
    SharedPreferences.Editor edit;
    private SharedPreferences user;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.main_activity);
        context = this;

        // Voy creando los fragments
        Bundle data = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        BenefitsListFragment fragment = new BenefitsListFragment();
        fragment.setArguments(data);
        ft.replace(R.id.main_container, fragment);

        ft.commit();
        // Runs the replace at once, so the list fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so a newer
        // instance keeps its own.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Registers the class in the shared activities list at most once.
        if (!activities.contains(this.getClass()))
            activities.add(this.getClass());
    }

    @Override
    public void removeModel() {
        BenefitsModel.getInstance().removeModel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        user = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The flag defaults to true when it was never written, so a back press with no stored
        // value only writes false and skips the filter reset.
        if (user.getBoolean("detailScreen", true)) {
            user = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            edit = user.edit();
            edit.putBoolean("detailScreen", false);
            edit.commit();
        } else if (BenefitsListFragment.SCREEN_NAME.contains("BENEFITS LIST")) {
            // When filters are stored, the entry is first set to null and persisted, then written
            // again with a copy whose filters are all selected, using the default refresh seconds
            // as a string.
            if (getFilterList().size() > 0) {
                FilterModel.getInstance().setFiler("filterList", null);
                FilterModel.getInstance().persistData();
                FilterModel.getInstance().setFilterList("benefits", "filterList", getFilterList(), Constants.DEFAULT_SECONDS_TO_REFRESH_LIST.toString());
                FilterModel.getInstance().persistData();
            }
            SharedPreferences sharedPref = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isFirstTime", true);
            editor.commit();
        }
    }

    /**
     * Copies each stored benefits filter into a new Filter with the same id and name and with
     * selected forced to true. For example, two stored filters, one unselected, come back as two
     * selected filters, and an empty stored list gives an empty result.
     */
    private ArrayList<Filter> getFilterList() {
        List<Filter> listFilter = FilterModel.getInstance().getFilterList("benefits", "filterList");
        ArrayList<Filter> listFilterAux = new ArrayList<>();
        if (listFilter.size() > 0) {
            for (int i = 0; i < listFilter.size(); i++) {
                Filter filter = new Filter();
                filter.setId(listFilter.get(i).getId());
                filter.setName(listFilter.get(i).getName());
                filter.setSelected(true);
                listFilterAux.add(filter);
            }
        }
        return listFilterAux;
    }

}
