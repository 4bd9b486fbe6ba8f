/*
 * Caches job offer detail objects under string keys and saves them as a Java-serialized file in
 * private storage, following the same pattern as JobModel. Each entry holds the detail object, a
 * lastUpdate Date and an isRefresh flag. Getters create a default entry first, dated at epoch 0
 * with a null detail. Read and write errors are logged under TAG, and the cache then starts empty.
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
import java.util.Date;
import java.util.HashMap;

public class JobOfferDetailModel implements Serializable {

	private static JobOfferDetailModel sJobOfferDetailModel;

	private static final long serialVersionUID = 5637846962633230043L;

	private static String TAG = JobOfferDetailModel.class.getSimpleName();

	private static String FILENAME = "JobOfferDetailModel.fwd";

	private HashMap<String, HashMap<String, Object>> profileList;


	/**
	 * The map is set before loadData, so a failed read still leaves an empty, usable map.
	 */
	private JobOfferDetailModel() {
		profileList = new HashMap<>();
		loadData();
	}

	public static JobOfferDetailModel getInstance() {

		if (sJobOfferDetailModel == null) {
			synchronized (JobOfferDetailModel.class) {
				sJobOfferDetailModel = new JobOfferDetailModel();
			}
		}

		return sJobOfferDetailModel;
	}

	@SuppressWarnings("unchecked")
	private void loadData() {

		// The ObjectInputStream is outside the resource list and is closed explicitly after
		// reading.
		try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			sJobOfferDetailModel = (JobOfferDetailModel) is.readObject();
			is.close();
			fis.close();

			profileList = sJobOfferDetailModel.profileList;

		} catch (IOException e) {

			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();

		} catch (ClassNotFoundException e) {

			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();

		}

	}

	public void persistData() {

		// What gets written is sJobOfferDetailModel; after getInstance this is the instance in
		// use, and every stored JobOfferDetailVO must stay serializable.
		try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {

			ObjectOutputStream os;
			try {

				os = new ObjectOutputStream(fos);
				os.writeObject(sJobOfferDetailModel);
				os.close();

			} catch (IOException e) {

				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}

		} catch (IOException e) {

			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}

	}

	/**
	 * Leaves a header-only file behind, so the next load fails with an EOFException and starts
	 * empty; the exception is logged without a stack trace.
	 */
	public void removeModel() {

		try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {

			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.reset();
			oos.close();
			profileList.clear();

		} catch (Exception e) {

			Log.e(TAG, "Error trying delete file ");

		}

	}

	public void setJobOfferDetail(String key, JobOfferDetailVO offerDetailVO) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("offerDetail", offerDetailVO);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		profileList.put(key, map);

	}

	/**
	 * Returns null until setJobOfferDetail has stored a value for the key.
	 */
	public JobOfferDetailVO getJobOfferDetail(String key) {
		checkIfKeyExists(key);
		return (JobOfferDetailVO) profileList.get(key).get("offerDetail");
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) profileList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		profileList.get(key).put("lastUpdate", new Date());

	}

	private void checkIfKeyExists(String key) {
		if (!profileList.containsKey(key)) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("lastUpdate", new Date(0));
			map.put("offerDetail", null);
			map.put("isRefresh", false);
			profileList.put(key, map);
		}
	}

	public void setLastRefresh(String key, Boolean lastRefresh) {
		checkIfKeyExists(key);
		profileList.get(key).put("isRefresh", lastRefresh);
		
		
	}

	/**
	 * The same isRefresh slot is written by setJobOfferDetail (as false) and by setLastRefresh.
	 */
	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		return (Boolean) profileList.get(key).get("isRefresh");
	}

}
