/*
 * Caches, per idES key, a career list with its last-update date and a refresh flag, and saves the
 * whole object to a private app file with Java serialization. getInstance builds the object, whose
 * constructor calls loadData to read the file and adopt the stored map. persistData writes it back
 * and removeModel empties it. Each accessor first calls checkIfKeyExists, so an unknown key gets a
 * default entry instead of a null map. All file access goes through Constants.CONTEXT, which must
 * be non-null before getInstance is first called.
 */
package com.melralor.mooestroaiep.career.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CareerModel implements Serializable{
	
	private static final long serialVersionUID = 9145581238127206465L;
	private static String TAG = CareerModel.class.getSimpleName();
	private static String FILENAME = "CareerModel.fwd";
	
	private static CareerModel sCareerListModel;
	/**
	 * Maps each idES to an entry keyed careerList (List<CareerVO> or null), lastUpdate (Date) and
	 * isRefresh (Boolean).
	 */
	private HashMap<String,HashMap<String, Object>> careerList ;
	
	private CareerModel(){
		careerList = new HashMap<String,HashMap<String, Object>>(); 
		loadData();
	}
	
	public static CareerModel getInstance(){
		if(sCareerListModel == null){
			synchronized (CareerModel.class) {
					sCareerListModel = new CareerModel();
			}
		}
		return sCareerListModel;
	}
	
	private void loadData(){
	
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			// On a first run the missing file throws FileNotFoundException, an IOException, so it
			// is only logged and the empty map from the constructor stays.
			fis = Constants.CONTEXT.openFileInput(FILENAME);
			ois = new ObjectInputStream(fis);
			sCareerListModel = (CareerModel) ois.readObject();
			ois.close();
			fis.close();
			// Only the map is kept from the object read; getInstance then stores the new instance,
			// which now holds that map, as the singleton.
			careerList = sCareerListModel.careerList;
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		} finally {
			closeQuietly(ois);
			closeQuietly(fis);
		} 
	
	}
	
	public void persistData(){
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME , Context.MODE_PRIVATE);
			
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// Writes the singleton rather than this; any IOException, including one for a
				// value that cannot be serialized, is logged and not rethrown.
				oos.writeObject(sCareerListModel);
				oos.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}
			
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		} 
	
	}
	
	public void removeModel(){
		FileOutputStream fos = null;
		try {
			// Opening with MODE_PRIVATE replaces the stored file's contents, and the map is then
			// emptied, so later getters see default entries.
			fos = Constants.CONTEXT.openFileOutput(FILENAME , Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.reset();
			careerList.clear();
		} catch (Exception ex ) {
			Log.e(TAG, "Error trying delete file ");
		} finally {
			closeQuietly(fos);
		} 
	}
	
	private static void closeQuietly(Closeable c){
		// Accepts null so the finally blocks can pass streams that were never opened.
		if(c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "Error while closing the file ");
		}
	}
	
	/**
	 * Replaces the whole entry: lastUpdate becomes now and isRefresh goes back to false, whatever
	 * was set before.
	 */
	public void setCareerList(String idES,List<CareerVO> newCareerList){
		HashMap<String, Object> cList = new HashMap<String, Object>();
		if(newCareerList == null){
			cList.put("careerList", null);
		}else{
			cList.put("careerList", newCareerList);
		}
		cList.put("lastUpdate", new Date());
		cList.put("isRefresh", false);
		careerList.put(idES, cList);
	}
	
	public List<CareerVO> getCareerList(String idES) {
		checkIfKeyExists(idES);
		// Returns the stored list itself, so caller changes alter the cache; a null list gives a
		// new empty ArrayList that is not stored.
		List<CareerVO> ret = (List<CareerVO>)careerList.get(idES).get("careerList");
		if(ret != null)
			return ret;
		return new ArrayList<CareerVO>();
	}
	
	private String getMethodResult(CareerVO vo,String methodName){
		String result = null;
		try {
			Method method = vo.getClass().getMethod(methodName);
			try {
				result = (String)method.invoke(vo);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	public int getSizeList(String idES){
		checkIfKeyExists(idES);
		List<CareerVO> ret = (List<CareerVO>)careerList.get(idES).get("careerList");
		if(ret != null){
			return ret.size();
		}
		return 0;
	}
	
	
	public Date getLastUpdate(String idES){
		checkIfKeyExists(idES);
		return (Date)careerList.get(idES).get("lastUpdate");
	}
	
	public void setLastUpdate(String idES){
		checkIfKeyExists(idES);
		careerList.get(idES).put("lastUpdate", new Date());
	}
	
	public void setLastUpdate(String idES,Date date){
		checkIfKeyExists(idES);
		careerList.get(idES).put("lastUpdate", date);
	}
	
	private void checkIfKeyExists(String idES){
		// Default entry: lastUpdate is new Date(0), the epoch, so getLastUpdate never returns null
		// for an unseen key; careerList is null and isRefresh false.
		if(!careerList.containsKey(idES)){
			HashMap<String, Object> cList = new HashMap<String, Object>();
			cList.put("lastUpdate", new Date(0));
			cList.put("careerList", null);
			cList.put("isRefresh", false);
			careerList.put(idES, cList);
		}
	}
	
	public void setLastRefresh(String idES,Boolean value){
		checkIfKeyExists(idES);
		careerList.get(idES).put("isRefresh", value);
	}
	
	public boolean getLastRefresh(String idES){
		checkIfKeyExists(idES);
		// The stored value is unboxed here, so setLastRefresh must not be given null for this key.
		return (Boolean)careerList.get(idES).get("isRefresh");
	}
	
}
