package com.melralor.mooestroaiep.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.zubron.ZubronFactory;
import com.melralor.zubron.api.Zubron;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.api.ZubronPushResponse;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MelralorTask implements ZubronMashupResponse,IMelralorTask,ZubronPushResponse{

	public final static String TAG = MelralorTask.class.getSimpleName();
	private static boolean LOG = true;
	
	protected Zubron zubron;
	protected JSONObject response;
	protected boolean showError = false;
	protected boolean forceToResponse = false;
	protected ProgressDialog dialog;
	protected Context context;
		
	/**
	 * Default Constructor
	 * @param context
	 */
	public MelralorTask (Context context){
		// Load Zubron
		this.context = context;
		zubron = ZubronFactory.createZubron(context,"YOUR_APP_ID","YOUR_APP_SECRET","https://api.service.example", "0.9");
	}
	
	/**
	 * Calls to the mashup
	 * @param nameMashup 	Mashup name
	 * @param parameters	Params to send
	 * @return true if it has been called
	 */
	protected boolean callMashup(String nameMashup, HashMap<String,Object> parameters){
		if(LOG)
			Log.d(TAG, "callMashup() " + nameMashup + " - " + parameters);
		
		// Checking for Network connection
		if(isConnectedToInternet()){
			// Showing progress dialog
			if(dialog!=null){
				dialog.setMessage(getContext().getString(R.string.loading));
				dialog.show();
			}
			SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
			zubron.setMashupUserName(sp.getString("userNC", ""));
			zubron.callMashup(nameMashup, parameters, this);	
			return true;
		}else{
			showToast(context.getString(R.string.networkError));
		}
		
		return false;
	}
	
	
	
	/**
	 * Get the JSON Object
	 * @param jsonObject	parent json object
	 * @param key			key json object
	 * @param nullValue		string to return if the json object does not have the value
	 * @return				string in json or nullValue if the json does not have the value
	 */
	protected String getStringFromJSON(JSONObject jsonObject, String key, String nullValue){
		String toReturn = nullValue;
		try {
			Object object = jsonObject.get(key);
			if(object.getClass().equals(String.class))
				toReturn =object.toString();
		} catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = " + e);
		}
		return toReturn;
	}

	/**
	 * Get the JSON Object
	 * @param jsonObject	parent json object
	 * @param key			key json object
	 * @param nullValue		int to return if the json object does not have the value
	 * @return				int in json or nullValue if the json does not have the value
	 */
	protected int getIntFromJSON(JSONObject jsonObject, String key, int nullValue){
		int toReturn = nullValue;
		try {
			toReturn = jsonObject.getInt(key);
		}catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = " + e);
		}
		return toReturn;
	}
	
	/**
	 * Get the JSON Object
	 * @param jsonObject	parent json object
	 * @param key			key json object
	 * @param nullValue		string to return if the json object does not have the value
	 * @return				string JSON in json or nullValue if the json does not have the value
	 */
	protected String getJSONArrayFromJSON(JSONObject jsonObject, String key, String nullValue){
		String toReturn = nullValue;
		try {
			toReturn = jsonObject.getJSONArray(key).toString();
		} catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = " + e);
		}
		return toReturn;
	}

	/**
	 * Get the JSON Object
	 * @param jsonObject	parent json object
	 * @param key			key json object
	 * @param nullValue		boolean to return if the json object does not have the value
	 * @return				boolean in json or nullValue if the json does not have the value
	 */
	protected boolean getBooleanFromJSON(JSONObject jsonObject, String key, boolean nullValue){
		boolean toReturn = nullValue;
		try {
			toReturn = jsonObject.getBoolean(key);
		} catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = " + e);
		}
		return toReturn;
	}
	
	/**
	 * Get the JSON Object
	 * @param jsonObject	parent json object
	 * @param key			key json object
	 * @return				JSON in json or null if the json does not have the value
	 */
	protected JSONObject getObjectFromJSON(JSONObject jsonObject, String key){
		JSONObject toReturn = null;
		try {
			toReturn = jsonObject.getJSONObject(key);
		} catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = " + e);
		}
		return toReturn;
	}
	
	/**
	 * Get the JSON Object
	 * @param jsonObject	parent json object
	 * @param key			key json object
	 * @param nullValue		string to return if the json object does not have the value
	 * @return				string JSON in json or nullValue if the json does not have the value
	 */
	protected String getJSONObjectFromJSON(JSONObject jsonObject, String key, String nullValue){
		String toReturn = nullValue;
		try {
			toReturn = jsonObject.getJSONObject(key).toString();
		} catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = " + e);
		}
		return toReturn;
	}
	
	/**
	 * Gets a list of hashMap from jsonArray
	 * @param jsonObject	parent json object 
	 * @param key			key json array
	 * @param values		values to get in the array
	 * @return				one map per array item read before any error
	 */
	protected ArrayList<HashMap<String,String>> getListFromArray(JSONObject jsonObject, String key,  String values[]){
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		try {
			for(int index=0; index<jsonObject.getJSONArray(key).length();index++){
				JSONObject object = jsonObject.getJSONArray(key).getJSONObject(index);
				HashMap<String,String> item = new HashMap<String, String>();
				for(String value : values)
					item.put(value, object.getString(value));				
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


    protected void showToast(String text){
        if(showError)
           Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        
     }

    protected void showToastLong(String text){
        if(showError)
           Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        
     }
	
	public boolean isConnectedToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
    
    
    /**
     * Gets the context
     * @return		Context
     */
    public Context getContext(){
    	return this.context;
    }
    
    private void dismissDialog(){
    	if (dialog != null && dialog.isShowing())
			dialog.dismiss();	
    }
    
    /**
	 * Returns if exists the time to refresh the list
	 * @param lastUpdate	Last update Time
	 * @return				true if it is time to refresh
	 */
	protected boolean isTimeToRefresh(Date lastUpdate){
		SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		Date now = new Date();
		
		long diff = now.getTime() - lastUpdate.getTime();
		if(diff>sp.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST))
			return true;
		else
			return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object response) throws MelralorException {
		if(LOG)
			Log.d(TAG, "mashupFinishedWithResponse()");
		
		this.response = null;	
		// The request has an error because the user is not login
		SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		if (!sp.getBoolean("login", false) && !forceToResponse){
			dismissDialog();
			return;
		}	
		
		try {			
			this.response = (new JSONObject(response.toString())).getJSONObject("response");
			if(LOG)
				Log.d(TAG, "RESPONSE MASHUP: " + this.response);

		} catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = "+e);
		}
		
		dismissDialog();
	}

	
	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException {
		if(LOG && error!=null)
			Log.e(TAG, "mashupFinishedWithError(): "+error);
		
		dismissDialog();
		showToast(context.getString(R.string.defaultError));
	}

	@Override
	public void mashupNetworkError(Object error) throws MelralorException {
		if(LOG && error!=null)
			Log.e(TAG, "mashupNetworkError()");
		
		dismissDialog();
		showToast(context.getString(R.string.networkError));		
	}

	
	@Override
	public void registrationResponse(Object response) throws MelralorException {	
		if(LOG && response!=null)
			Log.d(TAG, "registrationResponse() : " + response);
		
		this.response = null;	
		try {
			this.response = (new JSONObject(response.toString())).getJSONObject("response");
		} catch (JSONException e) {
			if(LOG)
				Log.d(TAG, "JSONException = " + e);
		}
			
	}

	@Override
	public void registrationError(Object error) throws MelralorException {
		if(LOG && error!=null)
			Log.d(TAG, "registrationError() : " + error);			
	}

	@Override
	public void registrationNetworkError(Object error) throws MelralorException {
		if(LOG && error!=null)
			Log.d(TAG, "registrationNetworkError() : " + error);		
	}

	@Override
	public abstract boolean executeTask(Action action, String nameMashup, HashMap<String, Object> parameters);

}
