package com.melralor.mooestroaiep.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the stored "userData" text (a JSON object written at login) into the "userData" value of a mashup call.
 */
public class MelralorStrtoJSONObj {

	private static final MelralorStrtoJSONObj INSTANCE = new MelralorStrtoJSONObj();

	public static MelralorStrtoJSONObj getInstance() {
		return INSTANCE;
	}

	/**
	 * @param userData the pref "userData" (may be null or empty)
	 * @return the user data as JSON object text, "" when there is none
	 */
	public static String getBBuserData(String userData) {
		if (userData == null || userData.isEmpty()) {
			return "";
		}
		try {
			return new JSONObject(userData).toString();
		} catch (JSONException e) {
			return userData;
		}
	}
}
