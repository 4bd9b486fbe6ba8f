/*
 * Caches job data in memory under string keys and saves it as a Java-serialized file in the app's
 * private storage. Each key maps to a small map holding lists, a string, a lastUpdate Date and an
 * isRefresh flag. The data is read once, when the single instance is first created, and is written
 * only when persistData is called. Getters first create a default entry, so lastUpdate and
 * isRefresh are never null. Constants.CONTEXT must be set before the first getInstance call.
 */
package com.melralor.mooestroaiep.jobsearch.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JobModel implements Serializable {

	private static final long serialVersionUID = -1853950904898817317L;

	/**
	 * The single instance returned by getInstance, and the object that persistData writes.
	 */
	private static JobModel sJobModel;
	
	private static String FILENAME = "JobModel.fwd";

	
	
	/**
	 * Maps each key to its own entry map, which holds regionList, workingDayList, frq, list,
	 * lastUpdate and isRefresh.
	 */
	private HashMap<String, HashMap<String, Object>> directoryMap;

	private JobModel() {
		loadData();
	}

	/**
	 * Created lazily; the first call reads the file from disk.
	 */
	public static JobModel getInstance() {
		if (sJobModel == null) {
			synchronized (JobModel.class) {
				sJobModel = new JobModel();
			}
		}
		return sJobModel;
	}

	/**
	 * Starts with an empty map, so a missing or unreadable file, as on a first run, leaves an
	 * empty cache. On success it takes the map from the deserialized object; getInstance then
	 * stores this new instance in sJobModel, which replaces the deserialized one.
	 */
	@SuppressWarnings("unchecked")
	private void loadData() {
		directoryMap = new HashMap<>();
		try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
				ObjectInputStream is = new ObjectInputStream(fis)) {
			sJobModel = (JobModel) is.readObject();
			is.close();
			fis.close();

			directoryMap = sJobModel.directoryMap;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every value in directoryMap must be serializable; otherwise writeObject throws and the error
	 * is only printed.
	 */
	public void persistData() {
		try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
			ObjectOutputStream os;
			try {
				os = new ObjectOutputStream(fos);
				os.writeObject(sJobModel);
				os.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Truncates the file so that it holds only a stream header. A later loadData then gets an
	 * EOFException and starts empty. The in-memory map is cleared only if opening the file
	 * succeeded.
	 */
	public void removeModel() {
		try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.reset();
			directoryMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the whole entry for the key, so any workingDayList or list stored under the same
	 * key is dropped.
	 */
	public void setRegionList(String key, List<HashMap<String, String>> regionList) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("regionList", regionList);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		directoryMap.put(key, map);
		Log.d("=directoryMapKEY===", "===directoryMapKEy==" + key);
		Log.d("=directoryMap===", "===directoryMap==" + directoryMap.toString());

	}

	public ArrayList<HashMap<String, String>> getRegionList(String key) {
		checkIfKeyExists(key);
		Log.d("====KEY1212===", "======KEy1212==" + key);
		Log.d("===", "====11" + directoryMap.get(key));
		Log.d("===", "====" + (ArrayList<HashMap<String, String>>) directoryMap.get(key).get("workingDayList"));
		// Returns null for an entry that was built by setWorkingDayList or setOfferList, because
		// those entries have no regionList.
		return (ArrayList<HashMap<String, String>>) directoryMap.get(key).get("regionList");
	}

	public void setWorkingDayList(String key, List<HashMap<String, String>> workingDayList) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("workingDayList", workingDayList);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		directoryMap.put(key, map);

	}

	/**
	 * This is the only setter that keeps region and working-day lists together under one key.
	 */
	public void setRegionListAndWorkingDayList(String key, List<HashMap<String, String>> regionList, List<HashMap<String, String>> workingDayList, String faqUrl) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("regionList", regionList);
		map.put("workingDayList", workingDayList);
		map.put("frq", faqUrl);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		directoryMap.put(key, map);

	}

	public ArrayList<HashMap<String, String>> getWorkingDayList(String key) {
		checkIfKeyExists(key);
		return (ArrayList<HashMap<String, String>>) directoryMap.get(key).get("workingDayList");
	}

	public String getFrequtelyASKQ(String key) {
		checkIfKeyExists(key);
		// Null unless the entry was written by setRegionListAndWorkingDayList.
		return (String) directoryMap.get(key).get("frq");
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) directoryMap.get(key).get("lastUpdate");

	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		directoryMap.get(key).put("lastUpdate", new Date());

	}

	public void setIsRefresh(String key, Boolean isRefresh) {
		checkIfKeyExists(key);
		directoryMap.get(key).put("isRefresh", isRefresh);

	}

	public boolean getIsRefresh(String key) {
		checkIfKeyExists(key);
		return (Boolean) directoryMap.get(key).get("isRefresh");
	}

	public void setOfferList(String key, List<JobVO> offerList) {

		HashMap<String, Object> map = new HashMap<>();
		map.put("list", offerList);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		directoryMap.put(key, map);


	}

	@SuppressWarnings("unchecked")
	public List<JobVO> getOfferList(String key) {
		checkIfKeyExists(key);

		List<JobVO> list = (List<JobVO>) directoryMap.get(key).get("list");
		if (list != null) {
			return (List<JobVO>) directoryMap.get(key).get("list");
		} else {
			return new ArrayList<JobVO>();

		}
	}

	/**
	 * New entries are dated at epoch 0 so they look stale, but they get no "list" or "frq" value.
	 */
	private void checkIfKeyExists(String key) {
		if (!directoryMap.containsKey(key)) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("regionList", new ArrayList<HashMap<String, String>>());
			map.put("workingDayList", new ArrayList<HashMap<String, String>>());
			map.put("isRefresh", false);
			map.put("lastUpdate", new Date(0));
			directoryMap.put(key, map);
		}
	}

	
	/**
	 * Writes the same isRefresh slot as setIsRefresh.
	 */
	public void setLastRefresh(String key, Boolean lastRefresh) {
		checkIfKeyExists(key);
		directoryMap.get(key).put("isRefresh", lastRefresh);
		
		
	}

	
	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		return (Boolean) directoryMap.get(key).get("isRefresh");
	}
}
