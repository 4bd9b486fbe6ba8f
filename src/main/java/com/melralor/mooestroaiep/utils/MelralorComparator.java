/*
 * Orders JSON objects by the string values of a list of keys, compared lexicographically key by
 * key until one differs.
 */
package com.melralor.mooestroaiep.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MelralorComparator implements Comparator<JSONObject>{

	private ArrayList<String> keys;
	
	/**
	 * Constructor
	 * @param keys	json keys to order
	 */
	public MelralorComparator(ArrayList<String> keys) {
		super();
		this.keys = keys;
	}

	@Override
	public int compare(JSONObject object1, JSONObject object2) {
		
		// Starts at -1, so an empty key list ranks every pair as less; an unreadable key is logged
		// and skipped, keeping the earlier result.
		int toReturn = -1;
		for (int i = 0; i < keys.size(); i++) {
			try{
				toReturn = object1.getString(keys.get(i)).compareTo(object2.getString(keys.get(i)));
				if(toReturn!=0)
					break;
			}catch (JSONException e) {
				Log.i(this.getClass().getName(), "Cannot get the key " + keys.get(i));
				e.printStackTrace();
			}
		}
		
		return toReturn;
		
	}

}
