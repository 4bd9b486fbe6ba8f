/*
 * Shows benefits grouped by category in an expandable list and fetches them through BenefitsTask
 * requests built from the user's shared preferences. onCreateView reads the key, type, origin and
 * filter key from the arguments, builds the adapter from BenefitsModel and starts a non-forced
 * list request. Swipe-to-refresh and a result from FilterActivity start forced requests, and
 * tapping a row requests that benefit's details. The views, adapter, items and key are kept in
 * static fields that the static helpers read, and onDestroyView clears the view fields.
 */
package com.melralor.mooestroaiep.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.benefits.model.BenefitsModel;
import com.melralor.mooestroaiep.benefits.model.CategoryVO;
import com.melralor.mooestroaiep.filter.FilterActivity;
import com.melralor.mooestroaiep.filter.model.FilterModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment to have the benefits list.
 */
public class BenefitsListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Static, so it outlives a single instance. It is set from the arguments and read by
	 * setAdapter, executeTask, updateLastUpdate and the filter intent.
	 */
	public static String key;
	private String type;
    private String filter;
    public static BenefitsListAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ExpandableListView mList;
	public static List<CategoryVO> mItems;
	public static ActionBar mActionBar;
	public static ActivityMelralor activity;
	public static TextView mEmptyList;
    /**
     * True from onCreateView, onResume or a filter result until onPause sets it false.
     */
    public static boolean isVisible;
    private TextView filterTitleTextView;
	private ProgressDialog mProgressDialog;
	public static String SCREEN_NAME = "BENEFITS LIST";
	private String screenListName;
	private String screenListNameGA;
	private String screenDetailName;
	private String screenDetailNameGA;
	private boolean fromMinidash;
	SharedPreferences.Editor edit;
	private String filterKey ;
	private String comeFrom;
	private MenuItem menuItem;
	private SharedPreferences user;

	/**
	 * The label stays visible for a count of zero or less and is hidden only when count > 0. The
	 * method does nothing once onDestroyView has nulled the label.
	 */
	public static void setVisibilityEmptyList(int count){
		if (mEmptyList == null) {
			return;
		}
		      mEmptyList.setVisibility(View.VISIBLE);
		    if (count >0){
		        	 mEmptyList.setVisibility(View.GONE);
		    }

	}

	public static void updateLastUpdate(Context context) {

		String lastUpdate = context.getString(R.string.never);

		// A last-update date equal to Date(0) means the key has never been fetched, so the
		// subtitle keeps the "never" text. Any other date is shown as a relative time.
		if (!BenefitsModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
			lastUpdate = MelralorDate.getTimeAgo(BenefitsModel.getInstance().getLastUpdate(key).getTime());
		}

		if (mActionBar != null) {
			mActionBar.setSubtitle(context.getText(R.string.last_update)
					+ " " + lastUpdate);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.benefits_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName	= SCREEN_NAME;
		activity = (ActivityMelralor) getActivity();
        this.fromMinidash = false;

		String title = getString(R.string.benefits_title);

		// The subtitle is cleared here and filled in later by the last-update helpers.
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(title);
		mActionBar.setSubtitle(null);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_benefits));

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.benefits_result_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Converts 24dp to pixels for the spinner's end offset. For example, at a density of 2.0
		// this gives 48px.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
								getResources().getDisplayMetrics()));

		filterTitleTextView = (TextView) view.findViewById(R.id.filterTitle);


		mEmptyList = (TextView) view
				.findViewById(R.id.benefits_result_list_empty);
		// setAdapter and executeTask read this preferences file, so it must be assigned before
		// setAdapter runs.
		user=  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		Bundle content = getArguments();
		// Each entry is copied only when it is present. Because key is static, an absent key keeps
		// the value left by an earlier instance.
		if (content != null) {

			HashMap<String, String> conextMap = (HashMap<String, String>) content
					.getSerializable("com.melralor.mooestroaiep.content");

			if (conextMap.containsKey("com.melralor.mooestroaiep.key")) {
				key = conextMap.get("com.melralor.mooestroaiep.key");
			}

			if (conextMap.containsKey("com.melralor.mooestroaiep.type")) {
				type = conextMap.get("com.melralor.mooestroaiep.type");
			}
			if (conextMap.containsKey("comeFrom")) {
				comeFrom = conextMap.get("comeFrom");
			}
			if (conextMap.containsKey("filterKey")) {

				filterKey = conextMap
						.get("filterKey");

			}

		}

		String loadingMsg = getString(R.string.loading);
		// The dialog cannot be cancelled by the user and is handed only to the detail request.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(loadingMsg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		setHasOptionsMenu(true);




		// mList must be assigned before setAdapter, which attaches the adapter to it.
		mList = (ExpandableListView) view.findViewById(R.id.benefits_result_list);
		setAdapter();
		mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, final long id) {
				// This local key is the tapped benefit's id and shadows the static list key.
				final String key = mItems.get(groupPosition).getBenefitsVO().get(childPosition).getBenefitId();
				String subCategoryName = mItems.get(groupPosition).getGrayCategoryname();
				String categoryName;

				// The category name comes first from the benefit's parent name, then from the
				// group's red category name, then from FilterModel by category id. For example,
				// with an empty parent name and a red name "Health", the result is "Health".
				if (mItems.get(groupPosition).getBenefitsVO().get(childPosition).getParentName().equals("")){
					categoryName = mItems.get(groupPosition).getRedCategoryName();
				}else{
					categoryName = mItems.get(groupPosition).getBenefitsVO().get(childPosition).getParentName();
				}

				// No category name yet: look it up from the benefit's category id
				if (categoryName.equals("")){
					categoryName = getCatName(mItems.get(groupPosition).getBenefitsVO().get(childPosition).getCategoryId());
				}
				SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

				// These are the same session fields as the list request, plus the benefit id.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", user.getString("userId", null));
				params.put("userNC", user.getString("userNC", null));
				params.put("roleId", user.getString("profile", null));
				params.put("lang", "es");
				params.put("sessionId", user.getString("sessionId", ""));
				params.put("benefitId", key);

				BenefitsTask task = new BenefitsTask(getActivity());
				task.setKey(key);
				task.setForceRefresh(false);
				task.setmProgressDialog(mProgressDialog);
				task.setCategoryName(categoryName);
				task.setSubCategoryName(subCategoryName);
				task.executeTask(Action.GET_DETAILS,"benefitsGetBenefitsDetailClientV7", params);

				// Returning false reports the click as not consumed.
				return false;
			}
		});




		// mItems was filled by setAdapter just above.
		setVisibilityEmptyList(mEmptyList, mItems.size());
		isVisible=true;
		executeTask(false);

		return view;
	}

	/**
	 * While the isFirstTime preference is true (it defaults to true when absent), the items come
	 * from the category list under "test". Otherwise they come from the list under the current
	 * key. The flag is also passed to the adapter.
	 */
	private void setAdapter() {

        boolean isFristTime = user.getBoolean("isFirstTime" , true);

        boolean isFristTimeDetail= user.getBoolean("detailScreen" , true);
        if (isFristTime){
			if (isFristTimeDetail){
				mItems= BenefitsModel.getInstance().getCategoryList("test");
			}else{
				mItems= BenefitsModel.getInstance().getCategoryList("test");
			}
        }else{
			if (isFristTimeDetail){
				mItems= BenefitsModel.getInstance().getCategoryList(key);
			}else{
				mItems= BenefitsModel.getInstance().getCategoryList(key);
			}
        }
		mAdapter = new BenefitsListAdapter(getActivity(), mItems, isFristTime);
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.benefits_menu, menu);

		menuItem = menu.findItem(R.id.menu_search_more);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Opens FilterActivity with the current key and filter key, using request code 200. Every
		// other item goes to the superclass.
		if (item.getItemId() == R.id.menu_search_more) {
			Intent intent = new Intent(getActivity(), FilterActivity.class);
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("com.melralor.mooestroaiep.key", key);
			extras.put("KEY_FILTER", filterKey);
			intent.putExtra("com.melralor.mooestroaiep.content", extras);
			startActivityForResult(intent, 200);
		}else{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Because the request code is compared with the result code, only a result code of 200
		// triggers a reload. The list shows an empty adapter until the forced request completes.
		if (requestCode == resultCode) {
            isVisible = true;
            mAdapter = new BenefitsListAdapter(getActivity(),new ArrayList<CategoryVO>(), false);
            mList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            executeTask(true);
        }
	}
	private String getCatName(String catId){
		return FilterModel.getInstance().getFilterName(catId);
	}
	/**
	 * The endpoint is chosen from the saved filter. Checked case by case, a null filter always
	 * sends GET_ALL_LIST with an empty categoryId, and a non-null filter sends GET_LIST with that
	 * filter as categoryId.
	 */
	private void executeTask(final boolean forceUpdate) {
		boolean isFristTime = user.getBoolean("isFirstTime" , true);
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("userId", user.getString("userId", null));
		args.put("userNC", user.getString("userNC", null));
		args.put("roleId", user.getString("profile", null));
		args.put("lang", "es");
		args.put("sessionId", user.getString("sessionId", ""));
		// Storing the result in the field makes it available to onRefresh.
		filter=FilterModel.getInstance().getFilter(filterKey);
		if (filter!=null) {
			args.put("categoryId", filter);
		}else{
			args.put("categoryId", "");
		}

		BenefitsTask task = new BenefitsTask(getActivity());
		task.setForceRefresh(forceUpdate);
		task.setKey(key);
		if(isFristTime && filter==null){
			task.executeTask(Action.GET_ALL_LIST,"benefitGetAllListClientV7",args);
		}else {
			if (filter!= null){
				task.executeTask(Action.GET_LIST, "benefitsGetSubBenefitsListClientV7", args);
			}else{
				task.executeTask(Action.GET_ALL_LIST, "benefitGetAllListClientV7", args);
			}
		}
	}

	@Override
	public void onRefresh() {
		// When the last request found no filter, the "filterList" entry is cleared and persisted
		// before refreshing.
		if (filter==null){
			filter="";
			FilterModel.getInstance().setFiler("filterList", null);
			FilterModel.getInstance().persistData();
		}
		user =  getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		edit=user.edit();
		// commit writes synchronously, so later setAdapter calls see isFirstTime as false and
		// build the list from the key.
		edit.putBoolean("isFirstTime", false);
		edit.commit();
		executeTask(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the subtitle from the key's last-update date and recomputes the empty label.
		FragmentMelralor.updateLastUpdate(BenefitsModel.getInstance()
				.getLastUpdate(key), mActionBar);
		setVisibilityEmptyList(mEmptyList, mItems.size());
		isVisible=true;
	}


	@Override
	public void onPause() {
		super.onPause();
        isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// The static fields are cleared only if mList still belongs to this fragment's view, so a
		// newer instance that has already replaced them keeps its own. mItems and key are left as
		// they are.
		if (getView() != null && mList == getView().findViewById(R.id.benefits_result_list)) {
			mAdapter = null;
			mSwipeRefreshLayout = null;
			mList = null;
			mActionBar = null;
			activity = null;
			mEmptyList = null;
		}
		super.onDestroyView();
	}





}
