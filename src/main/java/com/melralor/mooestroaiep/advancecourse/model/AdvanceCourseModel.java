/*
 * Caches the advance-course list for each user key, together with its last update time and a flag
 * for a call in progress. One process-wide instance is serialized whole to a private app file.
 * Each key maps to a small map with the entries "list", "lastUpdate" and "isRefresh". Every
 * accessor first creates a default entry, so lookups for unknown keys still work. Setters change
 * only memory, so callers must call `persistData` to write to disk. The file is read back once,
 * when `getInstance` first builds the model.
 */
package com.melralor.mooestroaiep.advancecourse.model;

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

public class AdvanceCourseModel implements Serializable {

    private static final long serialVersionUID = -4047227889881088072L;

    private static String TAG = AdvanceCourseModel.class.getSimpleName();
    private static AdvanceCourseModel sAdvanceCourseModel;
    private static String FILENAME = "AdvanceCourseModel.fwd";

    /**
     * Outer key is the user key; the inner map holds "list" (List<AdvanceCourseVO> or null),
     * "lastUpdate" (Date) and "isRefresh" (Boolean).
     */
    private HashMap<String, HashMap<String, Object>> AdvanceCourseList;

    private AdvanceCourseModel() {
        AdvanceCourseList = new HashMap<>();
        loadData();
    }

    public static AdvanceCourseModel getInstance() {
        if (sAdvanceCourseModel == null) {
            synchronized (AdvanceCourseModel.class) {
                sAdvanceCourseModel = new AdvanceCourseModel();
            }
        }

        return sAdvanceCourseModel;
    }

    /**
     * The constructor calls this before `getInstance` assigns the new object. The constructed
     * instance therefore adopts the map read from the file. A missing or unreadable file is logged
     * and leaves the map empty.
     */
    private void loadData() {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            sAdvanceCourseModel = (AdvanceCourseModel) is.readObject();
            is.close();
            fis.close();
            AdvanceCourseList = sAdvanceCourseModel.AdvanceCourseList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Writes the static instance, together with its whole map, over the previous file contents.
     */
    public void persistData() {
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Constants.CONTEXT.MODE_PRIVATE)) {
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sAdvanceCourseModel);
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
     * Opening the file for output truncates it, so only an empty object-stream header remains. The
     * next load then hits the end of the stream, the `IOException` handler catches it, and the
     * model starts empty. The in-memory map is cleared as well.
     */
    public void removeModel() {
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Constants.CONTEXT.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.reset();
            AdvanceCourseList.clear();
        }
        catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the key's whole entry. It stamps the current time and resets the call-in-progress
     * flag to false.
     */
    public void setAdvanceCourseList(String keyUser, List<AdvanceCourseVO> advanceCourseList) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("list", advanceCourseList);
        item.put("lastUpdate", new Date());
        item.put("isRefresh", false);
        AdvanceCourseList.put(keyUser, item);
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public List<AdvanceCourseVO> getAdvanceCourseList(String keyUser) {
        checkIfKeyExists(keyUser);
        List<AdvanceCourseVO> list = (List<AdvanceCourseVO>) AdvanceCourseList.get(keyUser).get("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @SuppressWarnings("ConstantConditions")
    public Date getLastUpdate(String keyUser) {
        checkIfKeyExists(keyUser);
        return (Date) AdvanceCourseList.get(keyUser).get("lastUpdate");
    }

    public void setLastUpdate(String keyUser) {
        checkIfKeyExists(keyUser);
        AdvanceCourseList.get(keyUser).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String keyUser, Boolean isRefresh) {
        checkIfKeyExists(keyUser);
        AdvanceCourseList.get(keyUser).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String keyUser) {
        checkIfKeyExists(keyUser);
        return (Boolean) AdvanceCourseList.get(keyUser).get("isRefresh");
    }

    /**
     * A new entry uses `Date(0)` for the last update, so an unknown key's time is the epoch,
     * earlier than any real update.
     */
    private void checkIfKeyExists(String keyUser) {
        if (!AdvanceCourseList.containsKey(keyUser)) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("lastUpdate", new Date(0));
            item.put("list", null);
            item.put("isRefresh", false);
            AdvanceCourseList.put(keyUser, item);
        }
    }
}
