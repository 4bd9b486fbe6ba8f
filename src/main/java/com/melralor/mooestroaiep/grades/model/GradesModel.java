/*
 * Caches grade lists per string key, in memory and in a private app file, behind one shared
 * instance. getInstance creates that instance lazily with double-checked locking, and the
 * constructor reads the file and takes over the stored map. Each key maps to an entry holding the
 * list, a last-update Date and an isRefresh flag. Every accessor first creates a placeholder entry
 * for an unknown key. persistData writes the shared instance back to the file, and removeModel
 * truncates the file and empties the map.
 */
package com.melralor.mooestroaiep.grades.model;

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

/**
 * Model of grades
 */
public class GradesModel implements Serializable {

    /**
     * Must match the value in the saved file; otherwise readObject in loadData throws an
     * IOException and the model starts empty.
     */
    private final static long serialVersionUID = 4348737717602638029L;

    private final static String FILENAME = "GradesModel.fwd";

    private static String TAG = GradesModel.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GradesModel sGradesModel;

    /**
     * Maps each key to an entry map with the keys "list", "lastUpdate" and "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> gradesList = new HashMap<String, HashMap<String, Object>>();

    private GradesModel() {
        // Runs while getInstance is still building the instance, so sGradesModel briefly holds the
        // deserialized copy until getInstance replaces it with this object.
        loadData();
    }

    public static GradesModel getInstance() {
        if (sGradesModel == null) {
            synchronized (GradesModel.class) {
                if (sGradesModel == null) {
                    sGradesModel = new GradesModel();
                }
            }
        }

        return sGradesModel;
    }

    /**
     * Restores the model from its file.
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            // A missing file throws FileNotFoundException, which is caught as IOException below;
            // the model then keeps the empty map from the field initializer.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sGradesModel = (GradesModel) is.readObject();
            is.close();
            fis.close();
            // Only the loaded map is kept; this new object becomes the singleton, and the
            // deserialized one serves only to carry the map.
            gradesList = sGradesModel.gradesList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            // Closes the stream again for the case where reading failed partway; closing an
            // already closed FileInputStream does nothing.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        }
    }

    /**
     * Serializes the model.
     */
    public void persistData() {
        try {
            // MODE_PRIVATE replaces any earlier file contents.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os;
            try {
                os = new ObjectOutputStream(fos);
                // Writes the shared instance, which is this object once getInstance has returned.
                os.writeObject(sGradesModel);
                os.close();
            } catch (IOException e1) {
                Log.e(TAG, "Error while writing the file ");
                e1.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e2) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Truncates the stored file and clears the cached lists.
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            // Opening for writing in MODE_PRIVATE truncates the file; only a stream header is
            // written after that.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            fos.close();
            // The in-memory map is cleared only if opening the file and writing the header both
            // succeed.
            gradesList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        }
    }

    /**
     * Replaces the whole entry, stamping the current time and resetting isRefresh to false.
     */
    public void setGradesList(String key, List<GradesVO> list) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("list", list);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        gradesList.put(key, map);
    }

    /**
     * Get the list of grades.
     */
    @SuppressWarnings("unchecked")
    public List<GradesVO> getGradesList(String key) {
        checkIfKeyExists(key);
        // checkIfKeyExists guarantees an entry, so get(key) cannot be null here; only the list
        // inside it can be.
        List<GradesVO> items = (List<GradesVO>) gradesList.get(key).get("list");
        if (items != null) {
            return items;
        }
        // The fresh empty list is not stored, so changes made to it do not reach the model.
        return new ArrayList<GradesVO>();
    }

    /**
     * Checks if exists an entry for the given key, otherwise creates a new one.
     */
    private void checkIfKeyExists(String key) {
        if (!gradesList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The epoch date marks a key that has never been loaded, so it is older than any real
            // update.
            map.put("lastUpdate", new Date(0));
            map.put("isRefresh", false);
            map.put("list", null);
            gradesList.put(key, map);
        }
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) gradesList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        gradesList.get(key).put("lastUpdate", new Date());
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes the stored Boolean; if null was stored through setLastRefresh, this throws
        // NullPointerException.
        return (Boolean) gradesList.get(key).get("isRefresh");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        gradesList.get(key).put("isRefresh", isRefresh);
    }

}
