/*
 * Stores per-key lists of GradesByActivityVO, the grades of one activity, in memory and in a
 * private app file, behind a shared instance. getInstance creates an instance whenever the static
 * field is null, and its constructor restores the map from the file. An entry holds the list, the
 * last update time and an isRefresh flag. Readers and writers create a placeholder entry for a new
 * key before touching it. persistData writes the static instance to disk, and removeModel empties
 * both the file and the map.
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
 * Model of grades by activity
 */
public class GradesProfessorGradesByActivityModel implements Serializable {

    /**
     * A saved file written with a different value no longer deserializes; loadData then logs the
     * error and starts with an empty map.
     */
    private final static long serialVersionUID = -5727523362391170290L;

    /**
     * This name differs from the class name; a different name would no longer find data saved
     * under this one.
     */
    private final static String FILENAME = "GradesProfessorActivityModel.fwd";

    private static String TAG = GradesProfessorGradesByActivityModel.class.getSimpleName();

    /**
     * Checked once outside the lock in getInstance; it is not volatile.
     */
    private static GradesProfessorGradesByActivityModel sActivityModel;

    /**
     * Maps each key to an entry map with "list", "lastUpdate" and "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> activityList = new HashMap<String, HashMap<String, Object>>();

    private GradesProfessorGradesByActivityModel() {
        // While this runs, loadData points sActivityModel at the deserialized copy; getInstance
        // then replaces it with this object.
        loadData();
    }

    public static GradesProfessorGradesByActivityModel getInstance() {
        if (sActivityModel == null) {
            synchronized (GradesProfessorGradesByActivityModel.class) {
                // The lock guards only the construction; the null test is done before the lock is
                // taken.
                sActivityModel = new GradesProfessorGradesByActivityModel();
            }
        }

        return sActivityModel;
    }

    /**
     * Restores the model from its file.
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            // A first run with no file ends in the IOException handler, keeping the empty initial
            // map.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sActivityModel = (GradesProfessorGradesByActivityModel) is.readObject();
            is.close();
            fis.close();
            // Takes over only the restored map; the deserialized object is not kept after
            // getInstance returns.
            activityList = sActivityModel.activityList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            // Repeats the close for early failures; closing twice has no effect on a
            // FileInputStream.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Serializes the model.
     */
    public void persistData() {
        try {
            // MODE_PRIVATE replaces the file's previous contents.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(fos);
                // Writes the static instance, the same object as this once getInstance has
                // returned.
                os.writeObject(sActivityModel);
                os.close();
            } catch (IOException e1) {
                Log.e(TAG, "Error while writing the file ");
                e1.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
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
            // Opening in MODE_PRIVATE truncates the file; only the stream header is written after
            // it.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            // Reached only when the file was reopened and closed without error; otherwise the map
            // keeps its entries.
            activityList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void setActivityList(String key, List<GradesByActivityVO> list) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A null list is stored as null, so getActivityList later returns a fresh empty list for
        // this key.
        map.put("list", null);
        if (list != null) {
            map.put("list", list);
        }
        // A new list always gets the current time and a cleared isRefresh flag.
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        activityList.put(key, map);
    }

    /**
     * Get the list of grades by activity.
     */
    @SuppressWarnings("unchecked")
    public List<GradesByActivityVO> getActivityList(String key) {
        checkIfKeyExists(key);
        // The entry is guaranteed by checkIfKeyExists; only its list may be null.
        List<GradesByActivityVO> items = (List<GradesByActivityVO>) activityList.get(key).get("list");
        if (items != null) {
            return items;
        }
        // Not stored back, so adding to the returned list does not change the cache.
        return new ArrayList<GradesByActivityVO>();
    }

    /**
     * Checks if exists an entry for the given key, otherwise creates a new one.
     */
    private void checkIfKeyExists(String key) {
        if (!activityList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Epoch time marks a key that was never filled and is older than any real update.
            map.put("lastUpdate", new Date(0));
            map.put("isRefresh", false);
            map.put("list", null);
            activityList.put(key, map);
        }
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) activityList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        activityList.get(key).put("lastUpdate", new Date());
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes the Boolean; storing null through setLastRefresh would make this throw
        // NullPointerException.
        return (Boolean) activityList.get(key).get("isRefresh");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        activityList.get(key).put("isRefresh", isRefresh);
    }
}
