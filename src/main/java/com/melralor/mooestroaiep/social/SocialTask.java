/*
 * Loads the social-network link list for one key through a remote call and keeps the list screen,
 * its swipe spinner and SocialModel's cached copy in step. The caller sets the key and force flag,
 * then calls executeTask. executeTask starts a request only when no refresh is flagged for that
 * key and either the refresh interval has passed or a refresh was forced. After a social-list
 * request, the finishing callback hides the spinner and clears the model's isRefresh flag, and a
 * good response also replaces the visible adapter contents and stores the parsed list. The screen
 * is reached only through static fields of SocialListFragment.
 */
package com.melralor.mooestroaiep.social;

import android.content.Context;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.social.model.SocialModel;
import com.melralor.mooestroaiep.social.model.SocialVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialTask extends MelralorTask {
    /**
     * Kept from executeTask so the finish callbacks know which kind of request they are handling.
     */
    private Action action;
    /**
     * When true, executeTask calls even if the refresh interval has not passed, and showError is
     * enabled for that call.
     */
    private boolean forceRefresh;
    /**
     * Selects the SocialModel entry and is compared with SocialListFragment.key, so setKey must be
     * called before executeTask.
     */
    private String key;
    private SocialListFragment socialListFragment;

    public SocialTask(Context context) {
        super(context);
    }


    @Override
    public boolean executeTask(Action action, String serviceName,
                               HashMap<String, Object> parameters) {
        this.action = action;
        this.showError = this.forceRefresh;
        this.forceToResponse = true;
        switch (action) {
        	case GET_SOCIAL_LIST:
                // Reading lastUpdate first also creates the model entry for a new key, with the
                // epoch as its date, so a key never seen before carries the oldest possible
                // lastUpdate.
                Date lastUpdate = SocialModel.getInstance().getLastUpdate(key);
                // A refresh still flagged for this key only shows the spinner again; no second
                // request is made.
                if (SocialModel.getInstance().getLastRefresh(key)) {
                    this.showSwipeRefresh(true);
                } else if (this.isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // callMashup's result decides the spinner: on a started call the spinner shows
                    // and the key stays flagged as refreshing until a callback clears it;
                    // otherwise the spinner is hidden.
                    if (this.callMashup(serviceName, parameters)) {
                        this.showSwipeRefresh(true);
                        this.updateIsRefresh(true);
                    } else {
                        this.showSwipeRefresh(false);
                    }
                }
                break;
                
            default:
                break;
        }
        // This task returns false whichever branch ran above.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object responseObject)
            throws MelralorException {
        // The response field checked next is an inherited field, read only after the superclass
        // has handled the response object.
        super.mashupFinishedWithResponse(responseObject);
        if (this.response != null) {
            switch (this.action) {
                case GET_SOCIAL_LIST:
                	try {
                        List<SocialVO> list;
                        // Expected shape is a socialResponse object with a required status string
                        // and an optional list array; a missing object or status throws and ends
                        // in the catch below with the default error toast.
                        JSONObject jsonSocialResponse = response.getJSONObject("socialResponse");
                        JSONArray socialArray = null;
                        
                        String status;
                        if (jsonSocialResponse != null) {
                            if (jsonSocialResponse.has("list")) {
                                socialArray = jsonSocialResponse.getJSONArray("list");
                            }
                            status = jsonSocialResponse.getString("status");
                        } else {
                            status = "ERR";
                        }
                        
                		// "OK" shows and stores the list, "NOK" shows the server's message or the
                		// default error when it has none, and any other status, including the
                		// "ERR" set above, shows the default error.
                		switch (status) {
							case "OK":
								list = this.getListSocial(socialArray);
								//notify Social List
								if (SocialListFragment.key.equals(key) && SocialListFragment.isVisible) {
									SocialListFragment.mAdapter.clear();
					        		for (SocialVO item : list) {
					        			SocialListFragment.mAdapter.add(item);
					        		}
					        		SocialListFragment.mAdapter.notifyDataSetChanged();
					        	}
		                	    // persist data
		                	    this.persistData(list);
								break;
							case "NOK":
								this.showToast(this.getStringFromJSON(jsonSocialResponse, "message", this.getContext().getString(R.string.defaultError)));
								break;
							default:
								this.showToast(this.getContext().getString(R.string.defaultError));
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						this.showToast(this.getContext().getString(R.string.defaultError));
					}
                	
                	// hide progress
                	this.showSwipeRefresh(false);
                	// Change flag for isRefresh 
                    SocialModel.getInstance().setLastRefresh(key, false);
                    // Clearing the flag and saving it keeps the file from holding isRefresh true,
                    // which executeTask would read as a refresh still running and then start no
                    // call.
                    SocialModel.getInstance().persistData();
                    break;
                default:
                    break;
            }
        } else if (Action.GET_SOCIAL_LIST.equals(this.action)) {
            // A social-list request that produced no usable response still hides the spinner and
            // clears the refreshing flag, so the next executeTask can start a new call.
            this.showSwipeRefresh(false);
            SocialModel.getInstance().setLastRefresh(key, false);
            SocialModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object responseObject)
            throws MelralorException {
        // Error paths do the same cleanup whatever the action, so a failed call does not leave the
        // key flagged as refreshing.
        super.mashupFinishedWithError(responseObject);
        //hide progress
        this.showSwipeRefresh(false);
        // Change flag for isRefresh 
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object responseObject) throws MelralorException {
        super.mashupNetworkError(responseObject);
        //hide progress
        this.showSwipeRefresh(false);
        // Change flag for isRefresh 
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }
    
    /**
     * Builds one SocialVO per array index, taking each field by name with "" as the fallback; the
     * Android app link comes from the appUrlAndroid key. A null or empty array gives an empty
     * list.
     */
    private List<SocialVO> getListSocial(JSONArray socialArray) {
        List<SocialVO> list = new ArrayList<>();
        if (socialArray != null && socialArray.length() >0) {
            for (int i = 0; i < socialArray.length(); i++) {
            	SocialVO item = new SocialVO();
                JSONObject jsonItem = null;
                try {
                    // A failure here is only logged; jsonItem stays null and is still passed to
                    // getStringFromJSON for every field.
                    jsonItem = socialArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setIcon(this.getStringFromJSON(jsonItem, "icon", ""));
                item.setName(this.getStringFromJSON(jsonItem, "name", ""));
                item.setNetwork(this.getStringFromJSON(jsonItem, "network", ""));
                item.setUrl(this.getStringFromJSON(jsonItem, "url", ""));
                item.setAppUrl(this.getStringFromJSON(jsonItem, "appUrlAndroid", ""));
                item.setPackageNameApp(this.getStringFromJSON(jsonItem, "packageNameApp", ""));
                list.add(item);
            }
        } 
        // The list size drives the empty-list view of the visible fragment; an empty array, for
        // example, passes 0.
        this.updateVisibilityList(list.size());
        return list;
    }

    private void persistData(List<SocialVO> socialList) {
        // setSocialList also resets isRefresh to false and stamps lastUpdate with the current
        // time, which is the date the next executeTask hands to isTimeToRefresh.
        SocialModel.getInstance().setSocialList(this.key, socialList);
        SocialModel.getInstance().persistData();
    }
    
    private void updateLastUpdate() {
    	 if(SocialListFragment.key.equals(this.key) && SocialListFragment.isVisible) {
         	FragmentMelralor.updateLastUpdate(SocialModel.getInstance().getLastUpdate(this.key), SocialListFragment.mActionBar);
         }
    }
    
    private void updateVisibilityList(int sizeList) {
    	if (SocialListFragment.key.equals(this.key) && SocialListFragment.isVisible) {
        	FragmentMelralor.setVisibilityEmptyList(SocialListFragment.mEmptyList, sizeList);
        }
    }
    
    private void updateIsRefresh(boolean isRefresh) {
    	SocialModel.getInstance().setLastRefresh(this.key, isRefresh);
    }
    
    private void showSwipeRefresh(boolean isRefresh) {
    	// Writes straight to the static layout of SocialListFragment, so it affects whichever list
    	// screen currently holds that field.
    	SocialListFragment.mSwipeRefreshLayout.setRefreshing(isRefresh);
    	
    }

    public void setKey(String key) {
        this.key = key;
    }

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
}
