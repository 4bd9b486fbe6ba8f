package com.melralor.mooestroaiep.offercourse;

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

public class OfferCourseModel implements Serializable {
	
	private static final long serialVersionUID = -4019864409775976800L;
	
	private static String TAG = OfferCourseModel.class.getSimpleName();	
	private static OfferCourseModel sOfferCourseModel;
	private static String FILENAME = "OfferCourseModel.fwd";
	// Lista con los datos de offer course
	private HashMap<String, HashMap<String, Object>> offerCourseList = new HashMap<>();

	
	private OfferCourseModel(){
		loadData();
	}

	/**
	 * Singleton que encapsula el OfferCourseModel, contiene el listado de cursos por key.
	 * @return OfferCourseModel
	 */
	public static OfferCourseModel getInstance(){
		
		if(sOfferCourseModel == null){
			synchronized(OfferCourseModel.class){				
				sOfferCourseModel = new OfferCourseModel();
			}
		}
		
		return sOfferCourseModel;
	}
	
	/**
	 * Retrieves the data from storage
	 */
	private void loadData(){

		try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			sOfferCourseModel = (OfferCourseModel) is.readObject();
			is.close();
			fis.close();
			offerCourseList = sOfferCourseModel.offerCourseList;

		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}

	}
	
	/**
	 * Persists the whole model to storage.
	 */
	public void persistData(){
		
		try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE)) {
			
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(sOfferCourseModel);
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
	
	public void removeModel() {
		
		try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.reset();
			os.close();
			offerCourseList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}
	
	
	/**
	 * Guarda en cache la nueva lista de cursos por key; si la lista es null se guarda null.
	 * 
	 * @param key String key
	 * @param offerCourseList List de cursos
	 */
	public void setofferCourseList(String key, List<OfferCourseVO> offerCourseList){
		
		HashMap<String, Object> map = new HashMap<>();
		map.put("offerCourseList", null);
		if(offerCourseList != null) {
			map.put("offerCourseList", offerCourseList);
		}

		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		
		// Guarda la lista de cursos por key
		this.offerCourseList.put(key, map);
	}
	
	/**
	 * Obtiene la lista de cursos por key; si no hay lista devuelve una lista vacia.
	 * 
	 * @param key String key
	 * @return List Lista de cursos {@link OfferCourseVO}
	 */
	public List<OfferCourseVO> getofferCourseList(String key){
		
		checkIfKeyExists(key);
		List<OfferCourseVO> list = new ArrayList<>();

		if(offerCourseList.get(key).get("offerCourseList" ) != null) {
			list = (List<OfferCourseVO>)offerCourseList.get(key).get("offerCourseList" ) ;
		} 
		
		return list;
	}

	/**
	 * Obtiene hora de la ultima actualizacion por key
	 * 
	 * @param key String key
	 * @return Date Hora de la ultima actualizacion de los datos
	 */
	public Date getLastUpdate(String key){
		checkIfKeyExists(key);
		return (Date) offerCourseList.get(key).get("lastUpdate");
	}
	
	/**
	* Establece ultima fecha actualizacion de los datos por key
	* 
	* @param key String key
	*/
	public void setLastUpdate(String key){
		checkIfKeyExists(key);
		offerCourseList.get(key).put("lastUpdate", new Date());
	}

	public void setLastRefresh(String key, Boolean isRefresh){
		checkIfKeyExists(key);
		offerCourseList.get(key).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String key){
		checkIfKeyExists(key);
		return (Boolean) offerCourseList.get(key).get("isRefresh");
	}
	
	/**
	 * Genera un nuevo registro (HashMap) para la key si esta no existe.
	 * 
	 * @param key String key 
	 */
	private void checkIfKeyExists(String key){
		if(!offerCourseList.containsKey(key)){
			HashMap<String, Object> map = new HashMap<>();
			map.put("lastUpdate", new Date(0));
			map.put("offerCourseList", null);
			map.put("isRefresh", false);
			offerCourseList.put(key, map);
		}
	}
}
