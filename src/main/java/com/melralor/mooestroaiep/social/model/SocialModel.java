/*
 * Caches social lists per key in a process-wide singleton and saves the whole object to a private
 * app file with Java serialization. Each key maps to a small map holding socialList, isRefresh and
 * lastUpdate entries. Every getter and setter except setSocialList first creates a default entry
 * for an unseen key, so reads never find the key missing. The constructor reloads the saved
 * object, and callers write changes back by calling persistData.
 */
package com.melralor.mooestroaiep.social.model;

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

public class SocialModel implements Serializable{
	
    private static final long serialVersionUID = 65848554070686305L;
    private static SocialModel instance = null;
    private static String TAG = SocialModel.class.getSimpleName();
    /**
     * Name of the file in the app's private storage that holds the serialized model.
     */
    private static String FILENAME = "SocialModel.fwd";

    /**
     * Key to {socialList: List<SocialVO>, isRefresh: Boolean, lastUpdate: Date}; values are stored
     * as Object and cast back in the getters.
     */
    private HashMap<String, HashMap<String, Object>> socialList = new HashMap<String, HashMap<String, Object>>();

    private SocialModel() {
        this.loadData();
    }

    /**
     * The first call builds the object, which loads the saved file; later calls return that same
     * object.
     */
    public static SocialModel getInstance() {
        if (instance == null) {
            synchronized (SocialModel.class) {
                instance = new SocialModel();
            }
        }
        return instance;
    }

    private void loadData() {
        this.socialList = new HashMap<String, HashMap<String, Object>>();
        FileInputStream saveFile = null;
        try {
            saveFile = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream restore = new ObjectInputStream(saveFile);
            // Reads the saved SocialModel and copies its map into this object; getInstance then
            // sets the static field to this object. If the file is absent or unreadable, the map
            // stays the empty one created above.
            instance = (SocialModel) restore.readObject();
            restore.close();
            saveFile.close();
            this.socialList = instance.socialList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (saveFile != null) {
                try {
                    saveFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        }
    }

    /**
     * Writes the static instance rather than this. The file is opened without append, so the
     * previous save is replaced, and failures are only logged.
     */
    public void persistData() {

        FileOutputStream outputStream;
        try {
        	outputStream = Constants.CONTEXT.openFileOutput(FILENAME,
        			 Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(outputStream);
                oos.writeObject(instance);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "Error while writing the file ");
            e1.printStackTrace();
        }
    }

    /**
     * Opening the file for output without append replaces its previous contents; after a
     * successful open the in-memory map is cleared, so later reads create default entries.
     */
    public void removeModel() {
        FileOutputStream outputStream = null;
        try {
            outputStream = Constants.CONTEXT.openFileOutput(FILENAME,
       			 Context.MODE_PRIVATE);
        	new ObjectOutputStream(outputStream).reset();
        	this.socialList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        }
    }
    /**
     * Replaces the whole entry: stores the list, marks the key as not refreshing and stamps
     * lastUpdate with now.
     */
    public void setSocialList(String key, List<SocialVO> socialList) {
    	HashMap<String, Object> values = new HashMap<String, Object>();
    	values.put("socialList", socialList);
    	values.put("isRefresh", false);
    	values.put("lastUpdate",  new Date());
    	this.socialList.put(key, values);
    }

    @SuppressWarnings("unchecked")
	public List<SocialVO> getSocialList(String key) {
        checkIfKeyExists(key);
    	List<SocialVO> posts = (List<SocialVO>) this.socialList.
        		get(key).get("socialList");
        // A key whose list was never stored holds null and gets a new empty list instead.
        return posts != null ? posts : new ArrayList<SocialVO>();
    }
    
    
    public void setLastUpdate(String key) {
    	checkIfKeyExists(key);
    	this.socialList.get(key).put("lastUpdate",  new Date());
    }
    
    public Date getLastUpdate(String key) {
    	checkIfKeyExists(key);
    	return (Date) this.socialList.get(key).get("lastUpdate");
    }
    
    public void setLastRefresh(String key, Boolean isRefresh) {
    	checkIfKeyExists(key);
    	this.socialList.get(key).put("isRefresh", isRefresh);
    }
    
    public boolean getLastRefresh(String key) {
    	checkIfKeyExists(key);
        // The default entry stores false here, so a new key reads as not refreshing.
        return (Boolean) this.socialList.get(key).get("isRefresh");
    }

	private void checkIfKeyExists(String key) {
	    if (!this.socialList.containsKey(key)) {
			HashMap<String, Object> values = new HashMap<String, Object>();
			// The epoch as the default date makes a never-loaded key look as old as possible to
			// any age check.
			values.put("lastUpdate", new Date(0));
			values.put("isRefresh", false);
			values.put("socialList", null);
		 this.socialList.put(key, values);
	    }
    }
}
