package com.melralor.mooestroaiep.observationroom.model;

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

/**
 * This class is responsible to control the observation room lists and the lastUpdate persistence
 */
public class ObservationRoomModel implements Serializable {
        // tag for debugging
    private static String TAG = ObservationRoomModel.class.getSimpleName();
        // serial id
    private static final long serialVersionUID = -4047227889881088072L;
        // singleton instance
    private static ObservationRoomModel sObservationRoomModel;
        // file name for persistence
    private static String FILENAME = "ObservationRoomModel.fwd";
        // observation room lists per key
    private HashMap<String, HashMap<String, Object>> observationRoomList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Construct and loads data from disk
     */
    private ObservationRoomModel() {
        loadData();
    }

    /**
     * Get the model instance
     * @return model
     */
    public static ObservationRoomModel getInstance() {
        if (sObservationRoomModel == null) {
            synchronized (ObservationRoomModel.class) {
                sObservationRoomModel = new ObservationRoomModel();
            }
        }
        return sObservationRoomModel;
    }

    /**
     * Recovers serializable data from disk
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            // opens the file
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            // deserializes
            ObjectInputStream ois = new ObjectInputStream(fis);
            sObservationRoomModel = (ObservationRoomModel) ois.readObject();
            // closes streams
            ois.close();
            fis.close();
            // assigns class variables
            observationRoomList = sObservationRoomModel.observationRoomList;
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
                    Log.e(TAG, "Error while reading the file ");
                }
            }
        }
    }

    /**
     * Persists data on phones disk
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,android.content.Context.MODE_PRIVATE);
            try {
                // serializes data
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sObservationRoomModel);
                // close output stream
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while writing the file ");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * This method empties the serializable file and clears the data
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME,android.content.Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            observationRoomList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error trying delete file ");
                }
            }
        }
    }

    /**
     * Set the observation room list on the hash
     * @param key string user identifier
     * @param list1 the actual observation room list
     */
    public void setObservationRoomList(String key, List<ObservationRoomVO> list1) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("list", list1);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        observationRoomList.put(key, map);
    }

    /**
     * Get the observation room list
     * @param key string user identifier
     * @return list of observation rooms
     */
    public List<ObservationRoomVO> getObservationRoomList(String key) {
        checkIfKeyExists(key);
        List<ObservationRoomVO> list1 = (List<ObservationRoomVO>) observationRoomList.get(key).get("list");
        if (list1 != null) {
            return list1;
        }
        return new ArrayList<ObservationRoomVO>();
    }

    /**
     * Gets the date last updated
     * @param key string user identifier
     * @return last update
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) observationRoomList.get(key).get("lastUpdate");
    }

    /**
     * Sets the last update to now
     * @param key string user identifier
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        observationRoomList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Sets refresh situation
     * @param key String user identifier
     * @param isRefresh refresh situation
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        observationRoomList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Gets the refresh situation
     * @param key String user identifier
     * @return refresh situation
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) observationRoomList.get(key).get("isRefresh");
    }

    /**
     * key exists verification
     * @param key user identifier
     */
    private void checkIfKeyExists(String key) {
        if (!observationRoomList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("lastUpdate", new Date(0));
            map.put("list", null);
            map.put("isRefresh", false);
            observationRoomList.put(key, map);
        }
    }
}
