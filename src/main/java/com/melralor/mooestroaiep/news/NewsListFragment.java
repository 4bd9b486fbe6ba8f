/*
 * Fragment listing news for a key taken from its arguments: it shows the cached list from the
 * NewsModel singleton at once, then starts a NewsTask whose service name depends on the stored
 * profile. Swipe-to-refresh repeats the fetch with forceRefresh set, and tapping a row swaps in a
 * NewsDetailFragment with a back-stack entry. Key, adapter, empty view, refresh layout and action
 * bar are static fields.
 */
package com.melralor.mooestroaiep.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.news.model.NewsModel;
import com.melralor.mooestroaiep.news.model.NewsVO;

import java.util.HashMap;
import java.util.List;

public class NewsListFragment extends FragmentMelralor implements
		AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	
	private static final String SCREEN_NAME = "NEWS LIST";
	
	/**
	 * True from view creation and each resume until pause; being static, it reflects the latest
	 * instance.
	 */
	public static boolean isVisible;
	/**
	 * Kept from an earlier instance when there are no arguments, since it is only overwritten when
	 * a Bundle is present.
	 */
	public static String key;
	public static ActionBar mActionBar; 
	public static NewsListAdapter mAdapter;
	public static TextView mEmptyList;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.news_list_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		
		Bundle args = getArguments();
		if (args != null) {
			key = args.getString("com.melralor.mooestroaiep.key");
		}
		
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.news_title);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_news));		
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
	    mSwipeRefreshLayout.setColorSchemeResources(
	             android.R.color.holo_blue_bright,
	             android.R.color.holo_green_light,
	             android.R.color.holo_orange_light,
	             android.R.color.holo_purple);
	    
	    // Moves the refresh spinner 24dp down, converted to pixels for the screen density.
	    mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
	    
	    mEmptyList = (TextView) rootView.findViewById(R.id.news_list_empty_view);
	    
	    List<NewsVO> newsVOs = NewsModel.getInstance().getNewsList(key);
	    
	    
	    mAdapter = new NewsListAdapter(getActivity(),newsVOs);
	    
	    // Shows or hides the empty message for the cached count before any fetch finishes.
	    setVisibilityEmptyList(mEmptyList, newsVOs.size());
		
	    ListView modulesListView = (ListView) rootView.findViewById(R.id.news_list_view);
		modulesListView.setAdapter(mAdapter);
		modulesListView.setOnItemClickListener(this);
		
		isVisible = true;
		// Fetches without forcing a refresh every time the view is built.
		executeTask(false);
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
    }

	private void executeTask(boolean forceRefresh) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
	
		// Missing ids are sent as the text "null", not left out.
		params.put("userId", preferences.getString("userId", "null"));
		params.put("userNC", preferences.getString("userNC", "null"));
		
		String profile = preferences.getString("profile", "public");
		params.put("roleId", profile);
		params.put("lang", "es");
	
		NewsTask task = new NewsTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		
		// The "alumni" profile uses its own service; any other profile, including the "public"
		// default, uses the standard one.
		if ( profile.equals("alumni") ) {
			task.executeTask(null, NewsConstants.NEWS_GET_NEWS_CLIENT_ALUMINI, params);
		} else {
			task.executeTask(null, NewsConstants.NEWS_GET_NEWS_CLIENT, params);
		}
	}
	
	@Override
	public void onRefresh() {
		
	   	 executeTask(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// Reads from the model, not the adapter, so the position matches only while both hold the
		// same items in the same order.
		NewsVO newsVO = NewsModel.getInstance().getNewsList(key).get(position);
		
		Bundle args = new Bundle();  
        args.putSerializable("NEWS", newsVO);
		
		NewsDetailFragment nextFrag= new NewsDetailFragment(); 
		nextFrag.setArguments(args);
				
		fragmentTransaction.replace(R.id.main_container, nextFrag);
		// The back-stack entry lets Back return to this list.
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    
	    // Refreshes the update time and empty view on every resume, for example when returning
	    // from the detail screen.
	    updateLastUpdate(NewsModel.getInstance().getLastUpdate(key), mActionBar);
	   	setVisibilityEmptyList(mEmptyList, NewsModel.getInstance().getNewsList(key).size());

		isVisible = true;
	}
	
	@Override
	public void onPause(){
	    super.onPause();
	    
	    isVisible = false;
	}

	@Override
	public void onDestroyView() {
		View root = getView();
		// Statics are cleared only while they still belong to this view; if a newer instance
		// replaced them, they are left alone.
		if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.news_container)) {
			mSwipeRefreshLayout = null;
			mAdapter = null;
			mEmptyList = null;
			mActionBar = null;
		}
		super.onDestroyView();
	}
}
