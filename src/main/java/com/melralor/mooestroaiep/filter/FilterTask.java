/*
 * Loads the filter list from the server for one key and keeps FilterModel and the visible
 * FilterListFragment in step with it. executeTask first reads FilterModel's persisted refresh
 * flag. If a request is already marked in flight, it only shows the spinner; otherwise it calls
 * the mashup when the cached list is old enough or a refresh is forced, and then marks the flag.
 * The callbacks parse the response, refill the adapter, cache the list and clear the flag. Callers
 * must call setKey, and setForceRefresh if needed, before executeTask.
 */
package com.melralor.mooestroaiep.filter;

import android.content.Context;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.filter.model.Filter;
import com.melralor.mooestroaiep.filter.model.FilterModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MelralorTask de validaciones del componente
 * 
 */
public class FilterTask extends MelralorTask
{
	private boolean forceRefresh;
	private String key;
	private String listKey;
	
	/**
	 * @param context Contexto del MelralorTask
	 * @param listKey Key de la lista
	 */
	public FilterTask(Context context, String listKey) {
		super( context );
		
		this.listKey = listKey;
	}
	
	/**
     * @param lastUpdate Ultima actualizacion de la informacion
     */
	@Override	
    protected boolean isTimeToRefresh(Date lastUpdate) {
        Date currentDate = new Date();

        long secondsToRefresh = FilterModel.getInstance().getSecondsToRefresh(key);
        // Subtracts the two getTime values, which are in milliseconds, and compares the difference
        // directly with the value from getSecondsToRefresh; a lastUpdate 90000 ms ago measured
        // against 60000 returns true.
        long secondsTo = currentDate.getTime() - lastUpdate.getTime();

        return secondsTo > secondsToRefresh;
    }
	
	/**
	 * Actualiza los datos cuando se obtuvo una respuesta 
	 * @param result Respuesta del proceso
	 * @throws MelralorException se lanza en caso que exista un error en el proceso
	 */
	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);
		
		showSwipeRefresh(false);
		
		// Starts as "ERR" so that a response that fails to parse falls to the default branch and
		// shows the generic error.
		String status = "ERR";
	   	JSONObject jsonMashupEvent = new JSONObject();
	   	// This default interval is what gets cached with the list, because the response does not
	   	// supply one here.
	   	String secondsToRefresh = Constants.DEFAULT_SECONDS_TO_REFRESH_LIST.toString();
	   	JSONArray jsonList = null; 
	   	
	    try {
	    	jsonMashupEvent = response.getJSONObject( "benefitsGetBenefitsListResponse" );
	        status = jsonMashupEvent.getString( "status" );	       
	        jsonList = jsonMashupEvent.getJSONArray( "list" );
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    	if ( "OK".equals( status ) ) {
	    		status = "ERR";
	    	}
	    }
	    
	    switch ( status ) {
		    case "OK":{
		    	List<Filter> array = getFilterList( jsonList );
		    	
		    	// The adapter is refilled only when the fragment on screen is showing this task's
		    	// key, but the model is updated either way.
		    	if ( FilterListFragment.key.equals( key ) && FilterListFragment.isVisible ) {		    		
		    		FilterListFragment.mAdapter.clear();		    		
		    		for ( Filter item : array ) {
		    			FilterListFragment.mAdapter.add( item );
		    		}
		    		FilterListFragment.mAdapter.notifyDataSetChanged();
		    	}
		    	
		    	updateVisibilityList( array.size() );
		        FilterModel.getInstance().setFilterList( key, listKey, array, secondsToRefresh );
		        break;
		    }
	        case "NOK":{
	        	// Shows the server's "message" if present and the default error text otherwise.
	        	showToast( getStringFromJSON(jsonMashupEvent, "message", getContext().getString(R.string.defaultError)));
	        	break;
	        }
	        default:{
	        	showToast(getContext().getString( R.string.defaultError));
	        }
	    }
	    
	    // Clears the in-flight flag after every response status, so the next executeTask can call
	    // the server again.
	    setIsRefresh (false);
	}
	
	/**
	 * Muestra el error cuando la respuesta fue un error
	 * @param result Respuesta del proceso
	 * @throws MelralorException se lanza en caso que exista un error en el proceso
	 */
	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {
		super.mashupFinishedWithError(result);
		
		showSwipeRefresh(false);
		setIsRefresh(false);
	}
	
	/**
	 * Muestra el error de red 
	 * @param result Respuesta del proceso
	 * @throws MelralorException se lanza en caso que exista un error en el proceso
	 */
	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		super.mashupNetworkError(result);
		
		showSwipeRefresh(false);
		setIsRefresh(false);
	}
	
	@Override
	public boolean executeTask( Action action, String mashup, HashMap<String, Object> params ) {
		boolean isRefresh = FilterModel.getInstance().getIsRefresh(key);
		// Ties the inherited showError flag to forceRefresh.
		showError = forceRefresh;
		
        // A request already marked in flight is not sent again unless forced; only the spinner is shown.
        if (isRefresh && !forceRefresh) {
        	showSwipeRefresh(true);
        } else {
        	Date lastUpdate = FilterModel.getInstance().getLastUpdate(key, listKey);
        	if ( isTimeToRefresh(lastUpdate) || forceRefresh ) {
        		// The flag is set only when callMashup reports that the request was sent;
        		// otherwise the spinner is hidden and nothing is marked.
        		if (callMashup(mashup, params)) {        			
        			showSwipeRefresh(true);
        			setIsRefresh(true);
        		} else {
        			showSwipeRefresh(false);
        		}
        	} else {
        		showSwipeRefresh(false);
        	}
        }       
        
        return false;
	}

	/**
	 * Actualiza la vista englobando la información 
	 * @param jsonArray json obtenido del Mashup
	 * @return arreglo de category con información actualizada.
	 */
	private ArrayList<Filter> getFilterList (JSONArray jsonArray) {
		final int size = FilterModel.getInstance().getFilterList( key, listKey ).size();
		// An empty cache means this is the first load, so every filter is marked selected; after
		// that, each filter keeps the selection that FilterModel recorded for its id.
		final boolean noFilters = ( size > 0 ? false : true );

		ArrayList<Filter> array = new ArrayList<Filter>();
		
		int lenght = jsonArray.length();
		for (int i = 0; i < lenght; i++) {
			JSONObject jsonValue = null;
			try {
				jsonValue = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
					e.printStackTrace();
			}
	
			Filter item = new Filter();    		
			item.setId(getStringFromJSON( jsonValue, "categuryId", "" ));
			item.setName(getStringFromJSON( jsonValue, "glosa", "" ));
			
			if ( noFilters ) {
				item.setSelected( noFilters );
			} else {
				item.setSelected( FilterModel.getInstance().filterIsSelected( key, listKey, item.getId() ) );
			}
			
			array.add( item );
		}
		
		return array;
	}
	
	/**
	 * Actualiza la ultima actualizacion
	 */
    private void updateLastUpdate() {
    	if ( FilterListFragment.key.equals( key ) && FilterListFragment.isVisible ) {
	    	Date lastUpdate = FilterModel.getInstance().getLastUpdate(key, listKey);
	    	FragmentMelralor.updateLastUpdate( lastUpdate, FilterListFragment.mActionBar );
    	}
    }
    
    /**
     * Cambia la visibilidad de la lista
     * @param size Tamaño de la lista
     */
    private void updateVisibilityList (int size) {
    	if ( FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
    		FragmentMelralor.setVisibilityEmptyList( FilterListFragment.mEmptyList, size );
    	}
    }
    
    /**
     * Muestra el SwipeRefresh
     * @param isShow Verdadero en caso de mostrar el SwipeRefresh 
     */
    private void showSwipeRefresh ( boolean isShow ) {
    	if ( FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {    	
    		FilterListFragment.mSwipeRefreshLayout.setRefreshing(isShow);
    	}
    }
   		    
    /**
     * Ingresa si se debe realizar el refresh de la información
     * @param isRefresh Verdadero en caso de actualizar la información
     */
    private void setIsRefresh(boolean isRefresh) {
    	FilterModel.getInstance().setIsRefresh(key, isRefresh);
    	// Written to the file immediately, so the flag is kept in the stored model and not only in
    	// memory.
    	FilterModel.getInstance().persistData();
    }

    /**
     * @param forceRefresh Verdadero en caso de actualizar la informacion
     */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * @param key Key a setear
	 */
	public void setKey(String key) {
		this.key = key;
	}    
}
