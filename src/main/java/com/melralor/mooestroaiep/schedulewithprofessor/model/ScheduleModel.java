/*
 * Keeps one shared cache of schedule lists keyed by a url string, where each entry is an inner map
 * holding the list under "list", a refresh flag under "isRefresh" and a Date under "lastUpdate".
 * The first getInstance call builds the instance, and its constructor reads the whole map back
 * from a private app file through Java serialization. persistData writes the map out again and
 * removeModel empties both file and map. Every getter first calls checkIfKeyExists, so reading an
 * unknown url inserts a default entry that a later persistData also saves. Constants.CONTEXT must
 * be set before the first getInstance call, because load, save and remove all open files through
 * it.
 */
package com.melralor.mooestroaiep.schedulewithprofessor.model;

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

public class ScheduleModel implements Serializable {

    private static final long serialVersionUID = 65848554070686305L;
    private static String TAG = ScheduleModel.class.getSimpleName();
    private static String FILENAME = "ScheduleModelWithProfessor.fwd";
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built instance published by another thread.
     */
    private static volatile ScheduleModel sScheduleModelModel;
    /**
     * Only instance field, so it is the whole serialized state; static fields such as FILENAME are
     * not written to the file.
     */
    private HashMap<String, HashMap<String, Object>> scheduleWithProfessorModelList;

    private ScheduleModel() {
        scheduleWithProfessorModelList = new HashMap<>();
        loadData();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the inner check
     * stops two threads that both passed the outer check from each building one.
     */
    public static ScheduleModel getInstance() {
        if (sScheduleModelModel == null) {
            synchronized (ScheduleModel.class) {
                if (sScheduleModelModel == null) {
                    // The constructor's loadData may already have stored the deserialized object
                    // here; this assignment replaces it with the new instance, which already
                    // points at the loaded map.
                    sScheduleModelModel = new ScheduleModel();
                }
            }
        }
        return sScheduleModelModel;
    }

    private void loadData() {
        // The loaded map is adopted only after readObject succeeds, so on first run (openFileInput
        // throws FileNotFoundException, an IOException) or on any read failure the cache stays
        // empty.
        scheduleWithProfessorModelList = new HashMap<>();
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sScheduleModelModel = (ScheduleModel) is.readObject();
            is.close();
            fis.close();
            // Takes over the deserialized object's map instead of returning that object, since the
            // constructor is still building this instance.
            this.scheduleWithProfessorModelList = sScheduleModelModel.scheduleWithProfessorModelList;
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
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the static instance, and MODE_PRIVATE replaces any earlier file content; failures are
     * only logged, so callers get no sign that saving failed.
     */
    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os;
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(sScheduleModelModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening with MODE_PRIVATE truncates the file, which then holds only a stream header and a
     * reset marker, so a later load reads no model and starts empty. The map is cleared only if
     * all of that succeeded; any exception is logged and leaves the map as it was.
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            scheduleWithProfessorModelList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any entry for the url with a fresh one, storing the given list reference itself,
     * isRefresh false and lastUpdate set to now.
     */
    public void setScheduleWithProfessorList(String url, List<ScheduleVO> scheduleWithProfessorList) {

        HashMap<String, Object> hashMapInner = new HashMap<>();
        hashMapInner.put("list", scheduleWithProfessorList);
        hashMapInner.put("isRefresh", false);
        hashMapInner.put("lastUpdate", new Date());
        scheduleWithProfessorModelList.put(url, hashMapInner);

    }

    /**
     * For an unknown url or a null stored list, returns a new empty ArrayList that is not stored,
     * so adding to it changes nothing. A stored list is returned by reference, so edits to it
     * change the cache and the next persistData.
     */
    public List<ScheduleVO> getScheduleWithProfessorList(String url) {

        this.checkIfKeyExists(url);

        List<ScheduleVO> scheduleWithProfessorList = (List<ScheduleVO>) this.scheduleWithProfessorModelList.get(url).get("list");

        if (scheduleWithProfessorList != null) {
            return scheduleWithProfessorList;
        } else {
            return new ArrayList<>();
        }
    }

    public void setLastUpdate(String url) {
        this.checkIfKeyExists(url);
        this.scheduleWithProfessorModelList.get(url).put("lastUpdate", new Date());
    }

    /**
     * For a url never set this is Date(0), the epoch, which is earlier than any real update time.
     */
    public Date getLastUpdate(String url) {
        this.checkIfKeyExists(url);
        return (Date) scheduleWithProfessorModelList.get(url).get("lastUpdate");
    }

    public void setLastRefresh(String url, Boolean isRefresh) {
        this.checkIfKeyExists(url);
        this.scheduleWithProfessorModelList.get(url).put("isRefresh", isRefresh);

    }

    /**
     * Unboxes the stored flag; a url never set gives false.
     */
    public boolean getLastRefresh(String url) {
        this.checkIfKeyExists(url);
        return (boolean) scheduleWithProfessorModelList.get(url).get("isRefresh");
    }

    /**
     * Creates a default entry for the key so the getters never hit a missing map.
     */
    private void checkIfKeyExists(String url) {
        if (!scheduleWithProfessorModelList.containsKey(url)) {
            HashMap<String, Object> hashMapinnerForCheck = new HashMap<>();
            // These defaults are what the getters translate: Date(0) for no update, and a null
            // list that the list getter turns into an empty one.
            hashMapinnerForCheck.put("lastUpdate", new Date(0));
            hashMapinnerForCheck.put("isRefresh", false);
            List<ScheduleVO> list = null;
            hashMapinnerForCheck.put("list", list);
            this.scheduleWithProfessorModelList.put(url, hashMapinnerForCheck);
        }
    }

}
