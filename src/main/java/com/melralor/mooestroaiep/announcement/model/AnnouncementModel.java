/*
 * Keeps a cache of announcement lists per key, where each key maps to a small map holding
 * "annList", "lastUpdate" and "isRefresh". The whole singleton is saved to a private app file with
 * Java serialization. getInstance builds it on first use, and the constructor at once loads the
 * saved copy through Constants.CONTEXT, which must already be set. Setters change memory only, so
 * callers must call persistData to write changes out. Every getter first creates a default entry
 * for an unknown key.
 */
package com.melralor.mooestroaiep.announcement.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AnnouncementModel implements Serializable
{
	/**
	 * Must stay unchanged for files saved earlier to deserialize.
	 */
	private static final long serialVersionUID = 5637846962633230043L;
	private static String TAG = AnnouncementModel.class.getSimpleName();
	private static String FILENAME = "AnnouncementModel.fwd";
	private static AnnouncementModel sAnnouncementModel;
	private HashMap<String, HashMap<String, Object>> annList;

	// ------
	// Singleton
	// ------
	private AnnouncementModel (){
		annList = new HashMap<String, HashMap<String,Object>>();
		loadData();
	}

	public static synchronized AnnouncementModel getInstance(){
		if (sAnnouncementModel == null) {
			synchronized (AnnouncementModel.class) {
				sAnnouncementModel = new AnnouncementModel();
			}
		}
		return sAnnouncementModel;
	}

	// ------
	//  Persistence
	// ------
	private void loadData(){
		/*
		 * Reading the Serialized file
		 * */
		FileInputStream fis = null;
		try {
			fis = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Only the loaded object's annList is kept: getInstance then assigns the instance
			// under construction to sAnnouncementModel, and that instance shares the map.
			sAnnouncementModel = (AnnouncementModel) ois.readObject();
			ois.close();
			fis.close();
			annList = sAnnouncementModel.annList;
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing the file ");
				}
			}
		}
	}

	public void persistData(){
		FileOutputStream fos = null;
		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(fos);
				// Writes the singleton; static fields are not serialized, so only annList reaches
				// the file.
				oos.writeObject(sAnnouncementModel);
				oos.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing the file ");
				}
			}
		}
	}

	public void removeModel(){
		FileOutputStream fos = null;
		try {
			// Opening with MODE_PRIVATE truncates any existing file; annList is then cleared in
			// memory.
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.reset();
			annList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing the file ");
				}
			}
		}
	}

	/*
	 * Gets And Sets for the model attribute
	 *
	 */
	public void setAnnList (String key, List<AnnouncementVO> list){
		// Builds a fresh entry, so storing a list also stamps lastUpdate with now and ends any
		// refresh. A null list is stored as null.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("annList", null);
		if (list != null) {
			item.put("annList", list);
		}

		item.put("lastUpdate", new Date());
		item.put("isRefresh", false);

		annList.put(key, item);
	}

	@SuppressWarnings("unchecked")
	public List<AnnouncementVO> getAnnList (String key){
		checkIfKeyExists(key);

		List<AnnouncementVO> list = (List<AnnouncementVO>) annList.get(key).get("annList");

		if (list != null) {
			return list;
		}

		// A new empty list is returned for a null entry but is not stored.
		return new ArrayList<AnnouncementVO>();
	}

	public Date getLastUpdate (String key) {
		checkIfKeyExists(key);
		return (Date) annList.get(key).get("lastUpdate");
	}

	public void setLastUpdate (String key) {
		checkIfKeyExists(key);
		annList.get(key).put("lastUpdate", new Date());
	}

	public void setLastRefresh (String key, Boolean refresh) {
		checkIfKeyExists(key);
		annList.get(key).put("isRefresh", refresh);
	}

	public boolean getLastRefresh (String key){
		checkIfKeyExists(key);
		return (Boolean) annList.get(key).get("isRefresh");
	}

	private void checkIfKeyExists(String key)
	{
		if (annList.containsKey(key) == false) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// Date(0) makes an unknown key look as old as possible.
			item.put("lastUpdate", new Date(0));
			item.put("annList", null);
			item.put("isRefresh",false);

			annList.put(key, item);
		}
	}
}
