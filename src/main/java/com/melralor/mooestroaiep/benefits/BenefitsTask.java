/*
 * Runs the remote calls of the benefits screens and turns their JSON replies into model data and
 * on-screen views. executeTask stores the action and decides, from the in-flight flag and
 * last-update time that BenefitsModel keeps per key, whether to call the service. The mashup
 * callbacks then parse the reply, store it in BenefitsModel under the same key, and either refresh
 * the static views of BenefitsListFragment or open BenefitsDetailFragment. setKey, setForceRefresh
 * and, for details, setmProgressDialog must be called before executeTask. For list actions,
 * executeTask sets the in-flight flag after a call is accepted, and each callback path for those
 * actions clears and persists it again.
 */
package com.melralor.mooestroaiep.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.benefits.model.BenefitDetailVO;
import com.melralor.mooestroaiep.benefits.model.BenefitsModel;
import com.melralor.mooestroaiep.benefits.model.BenefitsVO;
import com.melralor.mooestroaiep.benefits.model.CategoryVO;
import com.melralor.mooestroaiep.filter.model.FilterModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task implementation for Benefits module
 */
@SuppressWarnings({"unused"})
public class BenefitsTask extends MelralorTask {
    // Used to build the list adapters and cast to AppCompatActivity in loadBenefitDetail, so a
    // detail run needs an activity context.
    private Context context;

    /**
     * forceRefresh to force call the service without process to refresh the value
     */
    private boolean forceRefresh;

    // Used only on the GET_ALL_LIST path, to write the isFirstTime flag into the package-named
    // preferences.
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor edit;

    /**
     * key to storage the Event in the hash map
     */
    private String key;

    /**
     * action executed in the fragment
     */
    private Action action;

    // Shown while a GET_DETAILS call runs and dismissed when it ends. The GET_DETAILS branches
    // call it without a null check, so it must be set through setmProgressDialog before such a
    // run.
    private ProgressDialog mProgressDialog;

    // Passed, with subCategoryName, into the arguments of the detail fragment that
    // loadBenefitDetail opens.
    private String categoryName;

    private String subCategoryName;

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }



    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * benefitsListFragment to benefits list
     */
    BenefitsListFragment benefitsListFragment;

    public BenefitsTask(Context context) {
        super(context);
        this.context = context;
    }

    // Stores the given dialog in the inherited dialog field, which is separate from
    // mProgressDialog.
    public BenefitsTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
        this.context = context;
    }


    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        // The rest of this method reads the inherited response field and the action stored by the
        // last executeTask.
        super.mashupFinishedWithResponse(o);
        // The list spinner is hidden before any parsing, so it stops whatever the reply holds.
        showSwipeRefresh(false);
        if (response != null) {
            switch (action) {
                case GET_LIST:
                    try {
                        JSONObject benefitsSubGetBenefitsListResponse = response.getJSONObject("benefitsSubGetBenefitsListResponse");
                        // On Android's org.json, getJSONObject throws when the wrapper is missing,
                        // so a reply without it goes to the catch below and shows the default
                        // error.
                        final String status = benefitsSubGetBenefitsListResponse != null ? benefitsSubGetBenefitsListResponse.getString("status") : "ERR";
                        switch (status) {
                            case "OK":
                                // A missing list gives getListBenefits null, which yields an empty
                                // list and shows the empty view.
                                ArrayList<CategoryVO> categoryVO = getListBenefits(benefitsSubGetBenefitsListResponse.has("list") ? benefitsSubGetBenefitsListResponse.getJSONArray("list") : null);
                                BenefitsListFragment.mAdapter = new BenefitsListAdapter();
                                // The adapter is kept in a static field of the fragment. It is set
                                // on the list view only when that view exists, but the model is
                                // updated either way, so later views can read it.
                                BenefitsListFragment.mAdapter = new BenefitsListAdapter(context, categoryVO,false);
                                if (BenefitsListFragment.mList != null)
                                    BenefitsListFragment.mList.setAdapter(BenefitsListFragment.mAdapter);
                                BenefitsListFragment.mAdapter.notifyDataSetChanged();
                                BenefitsModel.getInstance().setCategoryList(key, categoryVO);
                                break;
                            case "NOK":
                                // For NOK, the server's message is shown when present, with the
                                // generic error string passed as the fallback.
                                this.showToast(getStringFromJSON(benefitsSubGetBenefitsListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                this.showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.showToast(getContext().getString(R.string.defaultError));
                    }
                    // The in-flight flag is cleared and persisted after every parse outcome,
                    // including errors, so the next executeTask can call again. The last-update
                    // label is then redrawn if the fragment shows this key.
                    BenefitsModel.getInstance().setLastRefresh(this.key, false);
                    BenefitsModel.getInstance().persistData();
                    this.updateLastUpdate();
                    break;

                case GET_ALL_LIST:

                    try {
                        JSONObject benefitsSubGetBenefitsListResponse = response.getJSONObject("benefitsSubGetBenefitsListResponse");
                        final String status = benefitsSubGetBenefitsListResponse != null ? benefitsSubGetBenefitsListResponse.getString("status") : "ERR";
                        switch (status) {
                            case "OK":
                                ArrayList<CategoryVO> categoryVO = getListBenefits(benefitsSubGetBenefitsListResponse.has("list") ? benefitsSubGetBenefitsListResponse.getJSONArray("list") : null);
                                BenefitsListFragment.mAdapter = new BenefitsListAdapter();
                                // Identical to GET_LIST except for the true third adapter
                                // argument, the extra copy stored under the fixed key "test" and
                                // the isFirstTime write below.
                                BenefitsListFragment.mAdapter = new BenefitsListAdapter(context, categoryVO,true);
                                if (BenefitsListFragment.mList != null)
                                    BenefitsListFragment.mList.setAdapter(BenefitsListFragment.mAdapter);
                                BenefitsListFragment.mAdapter.notifyDataSetChanged();
                                BenefitsModel.getInstance().setCategoryList(key, categoryVO);

                                BenefitsModel.getInstance().setCategoryList("test", categoryVO);

                                break;
                            case "NOK":
                                this.showToast(getStringFromJSON(benefitsSubGetBenefitsListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                this.showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.showToast(getContext().getString(R.string.defaultError));
                    }

                    // Runs after success and failure alike. commit writes synchronously, so the
                    // flag is on disk before the model is persisted.
                    sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                    edit = sharedPref.edit();
                    edit.putBoolean("isFirstTime", false);
                    edit.commit();
                    BenefitsModel.getInstance().setLastRefresh(this.key, false);
                    BenefitsModel.getInstance().persistData();
                    this.updateLastUpdate();
                    break;

                case GET_DETAILS:
                    // If the wrapper is missing, the exception is only printed and detailResponse
                    // stays null. The status read then relies on the NOK value passed as fallback.
                    JSONObject detailResponse = null;
                    try {
                        detailResponse = response.getJSONObject("benefitsGetBenefitsDetailResponse");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String status = this.getStringFromJSON(detailResponse, "status", "NOK");
                    switch (status) {
                        case "OK":
                            // Each branch dismisses the dialog. On OK, the parsed detail is stored
                            // and persisted under key before loadBenefitDetail reads it back from
                            // the model.
                            mProgressDialog.dismiss();
                            this.persistData(getBenefitDetail(detailResponse));
                            loadBenefitDetail();
                            break;
                        case "NOK":
                            mProgressDialog.dismiss();
                            this.showToast(getStringFromJSON(detailResponse, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            mProgressDialog.dismiss();
                            this.showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (Action.GET_LIST.equals(action) || Action.GET_ALL_LIST.equals(action)) {
            BenefitsModel.getInstance().setLastRefresh(this.key, false);
            BenefitsModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object o) throws MelralorException {
        // Hides the spinner, dismisses the dialog when one is set, and clears the in-flight flag
        // for this key whatever the action was, so a later executeTask is not blocked.
        super.mashupFinishedWithError(o);
        showSwipeRefresh(false);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        BenefitsModel.getInstance().setLastRefresh(this.key, false);
        BenefitsModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object o) throws MelralorException {
        // Same cleanup as for a service error, so a dropped connection does not leave the key
        // marked as refreshing.
        super.mashupNetworkError(o);
        showSwipeRefresh(false);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        BenefitsModel.getInstance().setLastRefresh(this.key, false);
        BenefitsModel.getInstance().persistData();
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> request) {

        // Read before any state changes. True means an earlier list call for this key has not
        // finished yet.
        boolean lastRefresh = BenefitsModel.getInstance().getLastRefresh(this.key);
        // Errors are shown only for forced refreshes, so background reloads fail quietly.
        this.showError = this.forceRefresh;
        this.forceToResponse = true;
        this.action = action;
        switch (action) {
            case GET_LIST:
            case GET_ALL_LIST:
                // While a call for this key is in flight, only the spinner is shown again and no
                // second call is made.
                if (lastRefresh) {
                    showSwipeRefresh(true);
                    break;
                }
                // Skips the call when isTimeToRefresh rejects the stored last-update time and the
                // user did not force a refresh. The cached list stays on screen.
                if (!isTimeToRefresh(BenefitsModel.getInstance().getLastUpdate(this.key)) && !this.forceRefresh) {
                    break;
                }
                // The flag is set and persisted only when callMashup accepted the call. If it
                // refused, the spinner is hidden and nothing is marked in flight.
                if (callMashup(mashupName, request)) {
                    showSwipeRefresh(true);
                    this.updateIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
                break;
            case GET_DETAILS:
                // cached detail is still fresh: show it without calling the service
                if (!isTimeToRefresh(BenefitsModel.getInstance().getLastUpdate(this.key)) && !this.forceRefresh) {
                    loadBenefitDetail();
                    break;
                }
                // The dialog is shown only if the call was accepted. Otherwise it is dismissed, so
                // no spinner is left waiting for a reply.
                if (callMashup(mashupName, request)) {
                    mProgressDialog.show();
                } else {
                    mProgressDialog.dismiss();
                }
                break;

            default:
                break;
        }
        return false;
    }

    // Looks up the display name of a category id in FilterModel. getListBenefits treats null as an
    // unknown id.
    private String getCatName(String showCategoryId) {

        return FilterModel.getInstance().getFilterName(showCategoryId);
    }


    // Flattens the reply into one CategoryVO per subcategory. Only the first subcategory of a
    // category gets show set and a non-empty red name, so the category header appears once.
    // Example: a category with three subcategories yields three entries, the first holding the
    // category name and the other two an empty red name. A category with an empty subCategoryList
    // adds nothing. A JSON error drops the rest of that category, but entries already added from
    // it stay.
    private ArrayList<CategoryVO> getListBenefits(JSONArray list) {
        ArrayList<CategoryVO> categoryvo = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject categoryList = list.getJSONObject(i);
                    // category_Id and subCategoryList are required. If one is missing, getString
                    // or getJSONArray throws and the category is skipped.
                    String id = categoryList.getString("category_Id");

                    String name = "";

                    if (categoryList.has("name"))
                        name = categoryList.getString("name");


                    JSONArray subCategoryList = categoryList.getJSONArray("subCategoryList");
                    if (subCategoryList!=null) {
                        if(subCategoryList.length()>0){
                            for (int j = 0; j < subCategoryList.length(); j++) {
                                CategoryVO filterVO = new CategoryVO();

                                if(j == 0){
                                    filterVO.setShow(true);
                                }

                                filterVO.setShowCategoryId(id);
                                filterVO.setSubCategoryId(subCategoryList.getJSONObject(j).getString("subCategoryId"));

                                filterVO.setGrayCategoryname(subCategoryList.getJSONObject(j).getString("name"));
                                // The name from FilterModel wins. The name in the reply, or an
                                // empty string when it is absent, is used only when FilterModel
                                // has none for this id.
                                if(j==0 && ((getCatName(id))!=null)) {
                                    filterVO.setRedCategoryName(getCatName(id));

                                }else if(j==0 && ((getCatName(id))==null)){
                                    filterVO.setRedCategoryName(name);
                                }
                                else {
                                    filterVO.setRedCategoryName("");
                                }

                                ArrayList<BenefitsVO> benefitsList = new ArrayList<>();
                                // Each subcategory must have categoryList. Without it the
                                // exception skips this and the later subcategories of the
                                // category.
                                JSONArray jArray = subCategoryList.getJSONObject(j).getJSONArray("categoryList");
                                if (jArray!=null) {
                                    if(jArray.length()>0){
                                        for(int k=0;k<jArray.length();k++){
                                            BenefitsVO benefit = new BenefitsVO();
                                            JSONObject benefitObj = jArray.getJSONObject(k);
                                            // benefitId, categoryId and title are required.
                                            // parentName defaults to an empty string.
                                            benefit.setBenefitId(benefitObj.getString("benefitId"));
                                            benefit.setCategoryId(benefitObj.getString("categoryId"));
                                            benefit.setTitle(benefitObj.getString("title"));

                                            if (benefitObj.has("parentName"))
                                                benefit.setParentName(benefitObj.getString("parentName"));
                                            else benefit.setParentName("");

                                            // A place given as the literal "{}" is stored as an
                                            // empty string. If place is absent, the setter is not
                                            // called at all.
                                            if(benefitObj.has("place")){
                                                if(benefitObj.getString("place").equals("{}"))
                                                    benefit.setPlace("");
                                                else benefit.setPlace(benefitObj.getString("place"));
                                            }
                                            benefitsList.add(benefit);
                                        }
                                    }
                                }
                                filterVO.setBenefitsVO(benefitsList);
                                categoryvo.add(filterVO);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("", "");
            }
        }

        // The empty view is driven by the number of subcategory entries, not the number of
        // benefits, so a subcategory with no benefits still counts as content.
        updateVisibilityList(categoryvo.size());
        return categoryvo;

    }



    private void updateLastUpdate() {
        // The list fragment's views are static, so they are touched only when the visible fragment
        // shows this task's key. Otherwise a task for another key would overwrite them.
        if (BenefitsListFragment.key.equals(this.key) && BenefitsListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(BenefitsModel.getInstance().getLastUpdate(this.key), BenefitsListFragment.mActionBar);
        }
    }

    /**
     * updateVisibilityList update visibility of the list.
     *
     * @param sizeOfTheList int size of the list
     */
    private void updateVisibilityList(int sizeOfTheList) {
        if (BenefitsListFragment.key.equals(this.key) && BenefitsListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(BenefitsListFragment.mEmptyList, sizeOfTheList);
        }
    }

    /**
     * showSwipeRefresh show or hide the swipe refresh
     *
     * @param show pass true if you want to show it, false to hide.
     */
    private void showSwipeRefresh(boolean show) {
        if (BenefitsListFragment.isVisible && BenefitsListFragment.key.equals(this.key) && BenefitsListFragment.mSwipeRefreshLayout != null) {
            BenefitsListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    /**
     * updateIsRefresh update the lastRefresh
     *
     * @param refresh current value of the event
     */
    private void updateIsRefresh(boolean refresh) {
        // Persisted at once so the in-flight state survives a restart of the model.
        BenefitsModel.getInstance().setLastRefresh(this.key, refresh);
        BenefitsModel.getInstance().persistData();
    }

    /**
     * setForceRefresh
     *
     * @param forceRefresh is a boolean to set the value of the flag
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * setKey set key from other place
     *
     * @param key contains the key of the Event
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * setBenefitsListFragment set the benefits list fragment from other place
     *
     * @param benefitsListFragment benefitsListFragment
     */
    public void setBenefitsListFragment(BenefitsListFragment benefitsListFragment) {
        this.benefitsListFragment = benefitsListFragment;
    }

    /**
     * getBenefitsListFragment return the benefits list fragment
     *
     * @return benefits list fragment
     */
    public BenefitsListFragment getBenefitsListFragment() {
        return benefitsListFragment;
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    private void loadBenefitDetail() {
        // Needs an activity context, because the cast fails for any other Context.
        FragmentManager fm = ((AppCompatActivity) this.context).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle args = new Bundle();
        // Each value goes in under two names: the literal keys and the BenefitsConstants keys. The
        // detail is read from the model under key, so persistData or an earlier cached call must
        // have stored it.
        args.putSerializable("com.melralor.mooestroaiep.content", BenefitsModel.getInstance().getBenefitDetail(key));
        args.putSerializable("com.melralor.mooestroaiep.key", key);
        args.putSerializable("catName", getCategoryName());
        args.putSerializable("subCatName", getSubCategoryName());
        args.putString(BenefitsConstants.KEY_BENEFITS_ID, key);
        args.putString(BenefitsConstants.KEY_BENEFITS_CATEGORY, getCategoryName());
        args.putString(BenefitsConstants.KEY_BENEFITS_SUB_CATEGORY, getSubCategoryName());
        BenefitsDetailFragment benefitsDetailFragment = new BenefitsDetailFragment();
        benefitsDetailFragment.setArguments(args);
        transaction.replace(R.id.main_container, benefitsDetailFragment);
        // Commit the transaction
        transaction.addToBackStack("DETAIL");
        transaction.commit();
        fm.executePendingTransactions();
    }

    /**
     * getBenefitDetail parse the benefit detail response
     *
     * @param detailResponse detail response object, may be null
     * @return BenefitDetailVO filled from the response
     */
    private BenefitDetailVO getBenefitDetail(JSONObject detailResponse) {
        // A null response gives an empty VO. Otherwise each text field is read with "-" passed as
        // the fallback, and link with an empty string.
        final BenefitDetailVO bnd = new BenefitDetailVO();
        if (detailResponse != null) {
            bnd.setTitle(this.getStringFromJSON(detailResponse, "title", "-"));
            bnd.setBenefits(this.getStringFromJSON(detailResponse, "benefits", "-"));
            bnd.setDescription(this.getStringFromJSON(detailResponse, "description", "-"));
            bnd.setLink(this.getStringFromJSON(detailResponse, "link", ""));
            bnd.setPlace(this.getStringFromJSON(detailResponse, "place", "-"));

        }
        return bnd;
    }

    /**
     * persistData the object in the model and persist it
     *
     * @param vo benefit detail VO
     */
    private void persistData(BenefitDetailVO vo) {
        // Stored under the same key that loadBenefitDetail and the freshness check in executeTask
        // use.
        BenefitsModel.getInstance().setBenefitDetail(this.key, vo);
        BenefitsModel.getInstance().persistData();
    }
}
