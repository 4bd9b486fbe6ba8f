package com.melralor.mooestroaiep.filter.model;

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

/**
 * The filter model
 * The model to store app static variables and data
 */
public class FilterModel implements Serializable {
	/*Constants - Variables*/
	private static FilterModel sFilterModel;
	private static final long serialVersionUID = -4047221829581088072L;
	private static String TAG = FilterModel.class.getSimpleName();
	private static String FILENAME = "FilterModel.fwd";
	
	/*Model variables*/
	private HashMap<String, HashMap<String, Object>> filterList = new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, String> savedFilters = new HashMap<String, String>();
	private HashMap<String, String> savedFiltersName = new HashMap<String, String>();
	
	/**
	 * Private Constructor
	 */
	private FilterModel() {
		loadData();
	}
	
	/**
	 * Singleton instance
	 * @return Returns the FilterModel instance
	 */
	public static FilterModel getInstance() {
		if(sFilterModel == null) {
			synchronized (FilterModel.class) {
				sFilterModel = new FilterModel();
			}
		}
		
		return sFilterModel;
	}
	
	/**
	 * Load data from the disk
	 */
	private void loadData() {
		Context context = Constants.CONTEXT;
		try (FileInputStream fis = context.openFileInput(FILENAME)) {
			
			ObjectInputStream is = new ObjectInputStream(fis);
	        sFilterModel = (FilterModel) is.readObject();
	        is.close();
	        fis.close();
	        
    		filterList = sFilterModel.filterList;
    		savedFilters = sFilterModel.savedFilters;
    		savedFiltersName = sFilterModel.savedFiltersName;
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}
	}
	
	/**
	 * Persist the current model instance
	 */
	public void persistData() {
		Context context = Constants.CONTEXT;
		try (FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
			
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(sFilterModel);	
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
	 * Reset the model 
	 */
	public void removeModel() {
		Context context = Constants.CONTEXT;
		try (FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.reset();
			os.close();
			filterList.clear();
			savedFilters.clear();
			savedFiltersName.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}
	
	/**
	 * Method to set the filter list 
	 * @param idList
	 * @param filterList
	 */
	public void setFilterList(String idList, String metadataKey, List<Filter> filterList, String secondsToRefreshTmp) {
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		metadata.put(metadataKey, filterList);
		metadata.put("lastUpdate", new Date());
		metadata.put("isRefresh", false);
		metadata.put("secondsToRefresh", secondsToRefreshTmp);
		this.filterList.put(idList, metadata);
	}
	
	/**
	 * Method to get the filter list of the specified list
	 * @param idList
	 * @return Returns the model list ( empty list if nothing is found )
	 */
	public List<Filter> getFilterList(String idList, String metadataKey) {
		checkIfKeyExists(idList, metadataKey);
		List<Filter> ls = (List<Filter>) filterList.get(idList).get(metadataKey);
		if(ls == null) {
			ls = new ArrayList<Filter>();
		}
		return ls;
	}
	
	/**
	 * get the secondToRefresh value available for the specified list
	 * @param idList
	 * @return Returns the secondsToRefresh value in milliseconds, or the default value if it can't be read
	 */
	public long getSecondsToRefresh(String idList) {
		long secondsToRefreshTmp;
		try{
			secondsToRefreshTmp = Long.parseLong(filterList.get(idList).get("secondsToRefresh")
					.toString());
		} catch(Exception e) {
			return Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;
		}
			
		return secondsToRefreshTmp;
	}
	
	/**
	 * Retrieves if the specified filterId is selected
	 * @param idList
	 * @param filterId
	 * @return Returns a flag indicating if is selected
	 */
	public boolean filterIsSelected(String idList, String metadataKey, String filterId) {
		checkIfKeyExists(idList, metadataKey);
		List<Filter> filterList = (List<Filter>) this.filterList.get(idList).get(metadataKey);
		
		if(filterList!=null){
			for(Filter filter: filterList) {
				if(filter.getId().equals(filterId))
					return filter.isSelected();
			}
		}
		
		return false;
	}
	
	/**
	 * Sets the saved filter for the specified module
	 * @param moduleId
	 * @param filterId
	 */
	public void setFiler(String moduleId, String filterId) {
		savedFilters.put(moduleId, filterId);
	}
	/**
	 * Sets the saved filter name for the specified module
	 * @param filterName
	 * @param filterId
	 */
	public void setFilerName(String filterName, String filterId) {
		savedFiltersName.put(filterId, filterName);
	}

	/**
	 * Gets the filterId for the specified module
	 * @param moduleId
	 * @return
	 */
	public String getFilter(String moduleId) {
		return savedFilters.get(moduleId);
	}
	/**
	 * Gets the filter name for the specified module
	 * @param filterId
	 * @return
	 */
	public String getFilterName(String filterId) {
		return savedFiltersName.get(filterId);
	}
	
	/**
	 * Retrieves the last update of the specified list
	 * @param idList
	 * @return Returns the last update date
	 */
	public Date getLastUpdate(String idList, String metadataKey) {
		checkIfKeyExists(idList, metadataKey);
		return (Date) filterList.get(idList).get("lastUpdate");
	}
	
	/**
	 * Sets the isRefresh value for the specified module
	 * @param moduleId
	 * @param isRefresh
	 */
	public void setIsRefresh(String moduleId, Boolean isRefresh) {
		filterList.get(moduleId).put("isRefresh", isRefresh);
	}
	
	/**
	 * Gets the isRefresh property of the specified module
	 * @param moduleId
	 * @return Returns if the view needs a refresh
	 */
	public boolean getIsRefresh(String moduleId) {
		return filterList.containsKey(moduleId) && (Boolean) filterList.get(moduleId).get("isRefresh");
	}
	
	/**
	 * Check if the key exists in the model, if not, it creates the info model
	 * @param idList
	 * @param metadataKey
	 */
	private void checkIfKeyExists(String idList, String metadataKey) {
		if(!filterList.containsKey(idList)) {
			HashMap<String, Object> metadata = new HashMap<String, Object>();
			metadata.put("lastUpdate", new Date(0));
			metadata.put(metadataKey, new ArrayList<Filter>());
			metadata.put("isRefresh", false);
			filterList.put(idList, metadata);
		}
	}
}
