/*
 * Shows one benefit's details, reading every value from the fragment's arguments rather than from
 * the network. The fragment sets the "detailScreen" preference to true so the host's back handling
 * knows a detail view was shown. It also stores the activity and most of its text views in static
 * fields, which onDestroyView clears again. executeTask builds a detail request from the stored
 * session values and the benefit id taken from the arguments.
 */
package com.melralor.mooestroaiep.benefits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.benefits.model.BenefitDetailVO;
import com.melralor.mooestroaiep.benefits.model.BenefitsVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class BenefitsDetailFragment extends FragmentMelralor {

    /**
     * Copied into the inherited screenName in onCreate.
     */
    private static final String SCREEN_NAME = "DETAIL";
    private String benefitsId = "";
    private String key = "";
    public String categoryName = "";
    public String subCategoryName = "";

    private BenefitsVO eventSelected;

    /**
     * Static, so it refers to the activity of the most recently created detail view until
     * onDestroyView sets it to null.
     */
    public static ActivityMelralor activity;

    public TextView benefitsCategory;

	/*
     * Campos usados para el rececho
	 */

    public static TextView benefitsSubcategory;
    /**
     * These static view references are shared by every instance and point at the views of the
     * latest onCreateView.
     */
    public static TextView benefitsTitle;
    public static TextView descriptionDetail;
    public static TextView beneficialDetail;
    public static TextView beneficialMoreInfo;
    public static TextView benefitsPlace;

    public static ProgressBar loading;
    SharedPreferences.Editor edit;
    private SharedPreferences user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.benefits_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));

        activity = (ActivityMelralor) getActivity();

        // Writes detailScreen as true with a synchronous commit, so the next back press in
        // BenefitsActivity sees the flag and only clears it.
        user = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        edit = user.edit();
        edit.putBoolean("detailScreen", true);
        edit.commit();

        String title = getString(R.string.benefits_title);
        AppCompatActivity compatActivity = ((AppCompatActivity) getActivity());

        ActionBar actionBar = compatActivity.getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_image_benefits));
        actionBar.setSubtitle(null);

        // The detail object must be in the arguments under this key; its fields fill the title,
        // description, benefits, link and place texts.
        BenefitDetailVO currentBenefitsDetail = (BenefitDetailVO) getArguments().getSerializable("com.melralor.mooestroaiep.content");

        // The shown category and subcategory come from "catName" and "subCatName", not from the
        // categoryName and subCategoryName keys stored in fields below.
        String currentBenefitsCategory = getArguments().getString("catName");
        String currentBenefitsSubCategory = getArguments().getString("subCatName");

        Bundle data = getArguments();
        // Each optional key replaces its empty-string default only when present; benefitsId and
        // key are used later by executeTask.
        if (data != null) {
            if (data.containsKey("benefitsID")) {
                benefitsId = (String) data.getSerializable("benefitsID");
            }

            if (data.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) data.get("com.melralor.mooestroaiep.key");
            }

            if (data.containsKey("categoryName")) {
                categoryName = (String) data.get("categoryName");
            }

            if (data.containsKey("subCategoryName")) {
                subCategoryName = (String) data.get("subCategoryName");
            }

        }

		/*
         * Seteo los datos del Benefits Detail Vo
		 */

        benefitsSubcategory = ((TextView) view.findViewById(R.id.benefits_subcategory));

        benefitsCategory = ((TextView) view.findViewById(R.id.benefits_category));

        benefitsTitle = ((TextView) view.findViewById(R.id.benefits_title));

        descriptionDetail = ((TextView) view.findViewById(R.id.description_detail));

        beneficialDetail = ((TextView) view.findViewById(R.id.beneficial_detail));

        beneficialMoreInfo = ((TextView) view.findViewById(R.id.beneficial_more_info));

        benefitsPlace = ((TextView) view.findViewById(R.id.benefits_place_text_view));

        benefitsCategory.setText(currentBenefitsCategory);
        benefitsTitle.setText(currentBenefitsDetail.getTitle());
        descriptionDetail.setText(currentBenefitsDetail.getDescription());

        // An empty benefits text is shown as "-" so the field is never blank.
        if (currentBenefitsDetail.getBenefits().equals(""))
            beneficialDetail.setText("-");

        else
            beneficialDetail.setText(currentBenefitsDetail.getBenefits());

        beneficialMoreInfo.setText(currentBenefitsDetail.getLink());

        benefitsPlace.setText(currentBenefitsDetail.getPlace());

        benefitsSubcategory.setText(currentBenefitsSubCategory);

        // Lets this fragment take part in the host activity's options menu.
        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the superclass's
        // onCreate runs.
        screenName = BenefitsDetailFragment.SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the static references so they do not outlive this view; benefitsCategory is an
        // instance field and is not part of this list.
        activity = null;
        benefitsSubcategory = null;
        benefitsTitle = null;
        descriptionDetail = null;
        beneficialDetail = null;
        beneficialMoreInfo = null;
        benefitsPlace = null;
    }

    /**
     * Builds the request from the session values saved in shared preferences plus this benefit's
     * id, with the language fixed to "es". It hands the request to a BenefitsTask tagged with the
     * key from the arguments, and passes forceUpdate on as the task's force-refresh flag.
     */
    private void executeTask(boolean forceUpdate) {
        //get the user info in the shared preferences
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Maps for params of the http command
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A missing user id, user NC or profile is sent as null, while a missing session id is
        // sent as an empty string.
        params.put("userId", user.getString("userId", null));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("lang", "es");
        params.put("sessionId", user.getString("sessionId", ""));
        params.put("benefitId", benefitsId);

        BenefitsTask task = new BenefitsTask(getActivity());
        task.setForceRefresh(forceUpdate);
        task.setKey(key);
        task.executeTask(Action.GET_DETAILS, "benefitsGetBenefitsDetailClientV7", params);
    }

}
