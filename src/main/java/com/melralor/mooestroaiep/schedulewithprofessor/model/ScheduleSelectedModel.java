/*
 * Caches lists of ScheduleSelectedVO per url string in the same inner-map layout as the schedule
 * model ("list", "isRefresh", "lastUpdate"), saved to its own private file. The one instance loads
 * that file when getInstance first builds it, persistData saves the map and removeModel empties
 * file and map. Getters insert a default entry for unknown urls, so reads can add entries that get
 * persisted. All file work goes through Constants.CONTEXT, which must be set before first use.
 */
package com.melralor.mooestroaiep.schedulewithprofessor.model;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleSelectedModel implements Serializable {

    private static final long serialVersionUID = 65848554070686305L;
    private static String TAG = ScheduleSelectedModel.class.getSimpleName();
    private static String FILENAME = "ScheduleSelectedModel.fwd";
    /**
     * Not volatile; getInstance reads and writes it inside the class lock, apart from the final
     * return.
     */
    private static ScheduleSelectedModel sScheduleSelectedModel;
    private HashMap<String, HashMap<String, Object>> sScheduleWithProfessorToSendList;

    private ScheduleSelectedModel() {
        sScheduleWithProfessorToSendList = new HashMap<>();
        loadData();
    }

    /**
     * Takes the class lock on every call, not just the first, so the null check and creation never
     * interleave between threads.
     */
    public static ScheduleSelectedModel getInstance() {
        synchronized (ScheduleSelectedModel.class) {
            if (sScheduleSelectedModel == null) {
                sScheduleSelectedModel = new ScheduleSelectedModel();
            }
        }
        return sScheduleSelectedModel;
    }

    private void loadData() {
        sScheduleWithProfessorToSendList = new HashMap<>();
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            is = new ObjectInputStream(fis);
            // This stores the deserialized object here, but getInstance then overwrites the field
            // with the instance under construction, which takes over its map below.
            sScheduleSelectedModel = (ScheduleSelectedModel) is.readObject();
            is.close();
            fis.close();
            this.sScheduleWithProfessorToSendList = sScheduleSelectedModel.sScheduleWithProfessorToSendList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(fis);
        }
    }

    /**
     * Skips null and drops any IOException, so cleanup in finally blocks never masks an exception
     * already being handled and never stops the second close from running.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Serializes the static instance over any previous file content; the finally closes both
     * streams even when writeObject throws, and errors are only logged.
     */
    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(sScheduleSelectedModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                closeQuietly(os);
                closeQuietly(fos);
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Truncates the file and leaves only a stream header and reset marker, so the next load finds
     * no model. The map is cleared only if opening and reset did not throw; both streams are
     * closed in the finally either way.
     */
    public void removeModel() {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.reset();
            sScheduleWithProfessorToSendList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(os);
            closeQuietly(fos);
        }
    }

    /**
     * Replaces the url's entry with the given list reference, isRefresh false and lastUpdate set
     * to now.
     */
    public void setScheduleWithProfessorToSendList(String url, List<ScheduleSelectedVO> scheduleWithProfessorList) {

        HashMap<String, Object> hashMapInner = new HashMap<>();
        hashMapInner.put("list", scheduleWithProfessorList);
        hashMapInner.put("isRefresh", false);
        hashMapInner.put("lastUpdate", new Date());
        sScheduleWithProfessorToSendList.put(url, hashMapInner);

    }

    /**
     * Returns the stored list by reference, or a new empty list that is not stored when the url is
     * unknown or its list is null.
     */
    public List<ScheduleSelectedVO> getScheduleWithProfessorToSendList(String url) {

        this.checkIfKeyExists(url);

        List<ScheduleSelectedVO> scheduleWithProfessorList = (List<ScheduleSelectedVO>) this.sScheduleWithProfessorToSendList.get(url).get("list");

        if (scheduleWithProfessorList != null) {
            return scheduleWithProfessorList;
        } else {
            return new ArrayList<>();
        }
    }

    public void setLastUpdate(String url) {
        this.checkIfKeyExists(url);
        this.sScheduleWithProfessorToSendList.get(url).put("lastUpdate", new Date());
    }

    /**
     * Gives Date(0) for a url never set.
     */
    public Date getLastUpdate(String url) {
        this.checkIfKeyExists(url);
        return (Date) sScheduleWithProfessorToSendList.get(url).get("lastUpdate");
    }

    public void setLastRefresh(String url, Boolean isRefresh) {
        this.checkIfKeyExists(url);
        this.sScheduleWithProfessorToSendList.get(url).put("isRefresh", isRefresh);

    }

    public boolean getLastRefresh(String url) {
        this.checkIfKeyExists(url);
        // Gives false for a url never set.
        return (boolean) sScheduleWithProfessorToSendList.get(url).get("isRefresh");
    }

    /**
     * Creates a default entry for the key so the getters never hit a missing map.
     */
    private void checkIfKeyExists(String url) {
        if (!sScheduleWithProfessorToSendList.containsKey(url)) {
            HashMap<String, Object> hashMapinnerForCheck = new HashMap<>();
            hashMapinnerForCheck.put("lastUpdate", new Date(0));
            hashMapinnerForCheck.put("isRefresh", false);
            List<ScheduleSelectedVO> list = null;
            hashMapinnerForCheck.put("list", list);
            this.sScheduleWithProfessorToSendList.put(url, hashMapinnerForCheck);
        }
    }

}
