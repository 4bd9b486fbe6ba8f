/*
 * Fragment showing one news item received in its arguments: it sets the action bar title and
 * background, loads the image through Picasso, fills the title and date, and renders the item's
 * HTML detail in a WebView. Its options menu opens the item's URL in an external viewer and then
 * reports the visit to the application tracker. WebView pause and resume follow the fragment's
 * lifecycle.
 */
package com.melralor.mooestroaiep.news;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.news.model.NewsVO;
import com.squareup.picasso.Picasso;

public class NewsDetailFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "NEWS DETAIL";
	
	WebView mNewsDetail;
	private NewsVO newsVO;
	/**
	 * Static, and cleared in onDestroyView only while it still matches the activity's current
	 * action bar.
	 */
	public static ActionBar mActionBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.news_detail_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.news_title_detail);
		mActionBar.setSubtitle(null);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_news));
		
		// Expects a Serializable NewsVO under the "NEWS" key, as NewsListFragment's onItemClick
		// supplies.
		newsVO = (NewsVO) getArguments().get("NEWS");
		
		ImageView img = (ImageView) rootView.findViewById(R.id.news_detail_img_list_view);
		TextView title = (TextView) rootView.findViewById(R.id.news_detail_title_list_text_view);
		TextView date = (TextView) rootView.findViewById(R.id.news_detail_date_list_text_view);
		mNewsDetail = (WebView) rootView.findViewById(R.id.news_detail_detail_text_view);

		// An empty image string skips the network and loads the bundled no-image drawable; any
		// other value is fetched with that drawable as placeholder and error image.
		if ( newsVO.getImg().equals("") )
			Picasso.with(getActivity()).load(R.drawable.news_noimg_img)
					.error(R.drawable.news_noimg_img).placeholder(R.drawable.news_noimg_img)
					.into(img);
		else
			Picasso.with(getActivity())
					.load(newsVO.getImg())
					.error(R.drawable.news_noimg_img)
					.placeholder(R.drawable.news_noimg_img)
					.into(img);
		
		title.setText(newsVO.getTitle());
		date.setText(newsVO.getDate());
		String dataP = newsVO.getDetail();

		mNewsDetail.getSettings().setDefaultTextEncodingName("utf-8");
		// A null base URL plus explicit utf-8 renders the detail as an HTML string.
		mNewsDetail.loadDataWithBaseURL(null, dataP, "text/html", "utf-8",null);
		
		setHasOptionsMenu(true);
				
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
	    super.onCreateOptionsMenu(menu, menuInflater);
	    menuInflater.inflate(R.menu.menu_news, menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){    	
		
    	int id = item.getItemId();
    	
    	if (id == R.id.menu_news_more) {
        	
    		SharedPreferences preferences = getActivity().getSharedPreferences(
    				getActivity().getPackageName(), Context.MODE_PRIVATE);
    		// Falls back to "public" when no profile is saved; here it only labels the tracker
    		// event.
    		String profile = preferences.getString("profile", "public");
    		
        	Uri uri = Uri.parse(newsVO.getUrl());
        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        	try {
        		startActivity(intent);
        	} catch (ActivityNotFoundException e) {
        		return true;
        	}
        	
        	// The guarded cast skips tracking when the application context is not a MelralorApp.
        	if (MelralorApp.getAppContext() instanceof MelralorApp) {
				MelralorApp application = (MelralorApp) MelralorApp.getAppContext();
				application.sendTracker(getActivity(), "NEWS WEB", profile);
			}
        	return true;
        }
        return super.onOptionsItemSelected(item); 
	}
	
	@Override
	public void onPause(){
	    super.onPause();
	    // Pauses the WebView along with the fragment; onResume below undoes it.
	    mNewsDetail.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		mNewsDetail.onResume();
	}

	@Override
	public void onDestroyView() {
		if (mActionBar == ((AppCompatActivity)getActivity()).getSupportActionBar()) {
			mActionBar = null;
		}
		super.onDestroyView();
	}
}
