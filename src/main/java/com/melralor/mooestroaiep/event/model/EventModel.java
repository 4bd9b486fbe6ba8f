/*
 * Keeps one in-memory map of event lists, each under a caller-chosen id, and stores the whole
 * object in a private app file using Java serialization. getInstance builds the instance once, and
 * its constructor reads the file back so that earlier lists reappear. persistData writes the
 * current state out again. Each id maps to a small map holding "eventList", "lastUpdate" and
 * "isRefresh", and every getter first runs checkIfKeyExists, so reading an unknown id creates a
 * default entry rather than failing. Constants.CONTEXT must be set before the first getInstance
 * call, because both loading and saving open files through it.
 */
package com.melralor.mooestroaiep.event.model;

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

public class EventModel implements Serializable {

	/**
	 * Fixed so that files written earlier stay readable as long as the serialized fields still
	 * match.
	 */
	private static final long serialVersionUID = -4019864409775976800L;

	private static String TAG = EventModel.class.getSimpleName();
	/**
	 * FILENAME, TAG and the singleton are static, so they are not written into the file; only
	 * eventList is.
	 */
	private static String FILENAME = "EventModel.fwd";
	private static EventModel sEventModel;
	
	/**
	 * persistData writes this map together with the lists it holds, so every element in those
	 * lists must be serializable for the write to succeed.
	 */
	private HashMap < String, HashMap < String, Object >> eventList = new HashMap < String, HashMap < String, Object >> ();
	
	private EventModel () {
        loadData();
    }
	
	public static EventModel getInstance() {
        if (sEventModel == null) {
            synchronized (EventModel.class) {
                if (sEventModel == null) {
                    sEventModel = new EventModel();
                }
            }
        }

        return sEventModel;
    }
	
	/**
     * Obtiene los datos desde el File
     */
    private void loadData () {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(this.FILENAME);
            try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            
            // Deserializes the stored model, but getInstance later replaces sEventModel with the
            // instance being built here, so only the stored map survives, copied into this
            // instance below.
            sEventModel = (EventModel) ois.readObject();
            
            ois.close();
            } finally {
                fis.close();
            }
            
            eventList = sEventModel.eventList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Guarda los datos en el File
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(sEventModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }
    
    public void removeModel() {
		try {
			// Opening the file with MODE_PRIVATE truncates it, and clearing the map below empties
			// the in-memory copy as well.
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream objectStream = new ObjectOutputStream(fos);
				objectStream.reset();
				objectStream.close();
			} finally {
				fos.close();
			}
			eventList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}
	
    public void setEventList ( String idEventList, List<EventVO> list ) {
		// Replaces any earlier entry for the id, stamps lastUpdate with the current time and
		// resets isRefresh; a null list is stored as null, and getEventList later returns it as a
		// new empty list.
		HashMap < String, Object > child = new HashMap < String, Object > ();
		child.put( "eventList", null );
		if ( list != null ) {
			child.put( "eventList", list );
		}
		child.put( "lastUpdate", new Date() );
		child.put( "isRefresh", false );
		eventList.put( idEventList, child );		
	}

    public List<EventVO> getEventList ( String idEventList ) {
		checkIfKeyExists( idEventList );
		
		List<EventVO> list = new ArrayList<EventVO>();
		
		if ( eventList.get( idEventList ).get( "eventList" ) != null ) { 
			list = (List<EventVO>) eventList.get( idEventList ).get( "eventList" );
		}		
		return list;
	}	
    
    public Date getLastUpdate ( String idEventList ) {
		checkIfKeyExists( idEventList );
		return (Date) eventList.get( idEventList ).get( "lastUpdate" );
	}

	public void setLastUpdate ( String idEventList ) {
		checkIfKeyExists( idEventList );
		eventList.get( idEventList ).put( "lastUpdate", new Date() );
	}
	
	public void setLastRefresh ( String idEventList, Boolean isRefresh ) {
		checkIfKeyExists( idEventList );
		eventList.get( idEventList ).put( "isRefresh", isRefresh );
	}
	
	public boolean getLastRefresh ( String idEventList ) {
		checkIfKeyExists( idEventList );
		// Unboxes the stored flag, so setLastRefresh must always be given a non-null value.
		return (Boolean) eventList.get( idEventList ).get( "isRefresh" ); 
	}

	private void checkIfKeyExists ( String idEventList ) {
		if ( ! eventList.containsKey( idEventList ) ) { 
			HashMap child = new HashMap < String, Object > ();
			// The epoch date marks a new id as never updated, so any age check against it finds
			// the data stale.
			child.put( "lastUpdate", new Date( 0 ) );
			child.put( "eventList", null );
			child.put( "isRefresh", false );
			eventList.put( idEventList, child );
		}
	}
}
