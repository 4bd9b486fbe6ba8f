/*
 * Keeps a process-wide cache of renegotiation entries keyed by string, and stores the whole cache
 * in an app-private file using Java serialization. Each entry is a small map holding a
 * RenegotiateVO, the time it was last updated and a refresh flag. The first getInstance call
 * builds the object, whose constructor reads the file back; persistData writes it, and removeModel
 * empties both the file and the cache. Every getter and setter that takes a key first inserts a
 * default entry for an unknown key, so reads never find a missing entry but do add entries to the
 * cache.
 */
package com.melralor.mooestroaiep.renegotiate.model;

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
import java.util.Date;
import java.util.HashMap;

public class RenegotiateModel implements Serializable {
	
	private static final long serialVersionUID = 65848554070686305L;
	
	private static RenegotiateModel sRenegotiateModel;
	private static String TAG = RenegotiateModel.class.getSimpleName();
	private static String FILENAME = "RenegotiateModel.fwd";
		
	/**
	 * Maps each key to an entry with the fields "renegotiate", "lastUpdate" and "isRefresh"; this
	 * map is what gets serialized with the instance.
	 */
	private HashMap<String, HashMap<String, Object>> objectRenegotiate = new HashMap<String, HashMap<String, Object>>();
	
	private RenegotiateModel() {
		loadData();
	}
	
	public static RenegotiateModel getInstance() {
		if (sRenegotiateModel == null) {
			synchronized (RenegotiateModel.class) {
				// This assignment replaces whatever loadData stored in sRenegotiateModel with the
				// newly built instance, which by then already holds the loaded map.
				sRenegotiateModel = new RenegotiateModel();
			}
		}
		return sRenegotiateModel;
	}
	
	private void loadData() {
    	
		FileInputStream fis = null;
		
    	try {
    		fis = Constants.CONTEXT.openFileInput(FILENAME);
    		
    		ObjectInputStream is = new ObjectInputStream(fis);
    		
    		// Deserializing does not run this class's constructor, so reading does not recurse
    		// into loadData; the object read is used only to take its map.
    		sRenegotiateModel = (RenegotiateModel)is.readObject();
            is.close();
            fis.close();
            
        	objectRenegotiate = sRenegotiateModel.objectRenegotiate;
    	}
    	catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}
		finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException e) { }
			}
		}
	}
	
	public void persistData() {
    	
		FileOutputStream fos = null;
		
		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				// Writes the singleton rather than this; the two are the same object once
				// getInstance has returned.
				os.writeObject(sRenegotiateModel);
				os.close();
			}
			catch(IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
    }
	
	public void removeModel() {
		
		FileOutputStream fos = null;
		ObjectOutputStream os;
		
		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			// The file is left holding only a stream header with no object, so a later loadData
			// fails on readObject and starts with an empty map.
			os = new ObjectOutputStream(fos);

			os.reset();
			os.close();
			
			objectRenegotiate.clear();
		}
		catch(Exception e) {
			Log.e(TAG, "Error trying delete file ");
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
	}
		
	/**
	 * Replaces any existing entry for the key, so lastUpdate is reset to now and isRefresh to
	 * false.
	 */
	public void setRenegotiate(String key, RenegotiateVO renegotiateObject){
		
		HashMap<String, Object> renegotiateEntry = new HashMap<String, Object>(); 
		
		renegotiateEntry.put("renegotiate", renegotiateObject);
		renegotiateEntry.put("lastUpdate", new Date());
		renegotiateEntry.put("isRefresh", false);
		
		objectRenegotiate.put(key, renegotiateEntry);
	}
	
	public RenegotiateVO getRenegotiate(String key) {
		
		checkIfKeyExists(key);
		
		return (RenegotiateVO)objectRenegotiate.get(key).get("renegotiate");
	}
	public void setLastUpdate(String key) {
		
		checkIfKeyExists(key); 
		
		objectRenegotiate.get(key).put("lastUpdate", new Date());
	}
	
	public Date getLastUpdate(String key) {
		
		checkIfKeyExists(key);
		
		return (Date)objectRenegotiate.get(key).get("lastUpdate");
	}

	/**
	 * isRefresh must be non-null, because getLastRefresh unboxes the stored value to a primitive.
	 */
	public void setLastRefresh(String key, Boolean isRefresh) {
		
		checkIfKeyExists(key); 
		
		objectRenegotiate.get(key).put("isRefresh", isRefresh);
	}
	
	public boolean getLastRefresh(String key) {
		
		checkIfKeyExists(key);
		
		return (boolean)objectRenegotiate.get(key).get("isRefresh");
	}
	
	private void checkIfKeyExists(String key) {
		
		if (!objectRenegotiate.containsKey(key)) {
			
			HashMap<String, Object> renegotiateEntry = new HashMap<String, Object>();
			
			// Date(0) is the epoch, so an unknown key reports a last update earlier than any real
			// one, and getRenegotiate returns null for it.
			renegotiateEntry.put("lastUpdate", new Date(0));
			renegotiateEntry.put("isRefresh", false);
			renegotiateEntry.put("renegotiate", null);
			
			objectRenegotiate.put(key, renegotiateEntry);
		}
	}
}
