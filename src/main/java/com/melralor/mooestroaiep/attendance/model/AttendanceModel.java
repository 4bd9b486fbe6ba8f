/*
 * Caches attendance results per key, both in memory and in a private file, using Java
 * serialization. Each key maps to a sub-map with attendanceList, data, lastUpdate and isRefresh.
 * The single instance is made on the first getInstance call and its constructor reads the file;
 * persistData writes the shared instance back, so changes are only kept on disk after it is
 * called. Most getters first create a default entry for an unknown key.
 */
package com.melralor.mooestroaiep.attendance.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.MelralorApp;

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

public class AttendanceModel implements Serializable {
    private static volatile AttendanceModel sAttendanceModel;
    private static String TAG = AttendanceModel.class.getSimpleName();
    /**
     * Static, so it is never part of the serialized state.
     */
    private static transient Context CONTEXT = MelralorApp.getAppContext();
    private static final long serialVersionUID = 5637846962633230043L;

    /**
     * Key to a sub-map with the entries "attendanceList", "data", "lastUpdate" and "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> attendanceList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Singleton pattern
     */
    private AttendanceModel() {
        this.loadData();
    }

    public static AttendanceModel getInstance() {
        if (sAttendanceModel == null) {
            synchronized (AttendanceModel.class) {
                if (sAttendanceModel == null) {
                    sAttendanceModel = new AttendanceModel();
                }
            }
        }
        return sAttendanceModel;
    }

    /**
     * Starts from an empty map and swaps in the saved one; on any read or class error the empty
     * map stays, so a missing file means an empty cache. Reading sets sAttendanceModel to the
     * deserialized object, but getInstance then overwrites it with this instance, which keeps the
     * loaded map.
     */
    private void loadData() {
        this.attendanceList = new HashMap<String, HashMap<String, Object>>();
        FileInputStream fis = null;
        try {
            fis = CONTEXT.openFileInput("AttendanceModel.fwd");
            ObjectInputStream is = new ObjectInputStream(fis);
            sAttendanceModel = (AttendanceModel) is.readObject();
            is.close();
            fis.close();
            this.attendanceList = sAttendanceModel.attendanceList;
        } catch (IOException io) {
            Log.e(TAG, "Error while reading the file ");
            io.printStackTrace();
        } catch (ClassNotFoundException cnf) {
            Log.e(TAG, "Error while deserializing");
            cnf.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes the shared instance, replacing the file contents; errors are logged, not thrown.
     */
    public void persistData() {
        try {
            FileOutputStream fos = CONTEXT.openFileOutput("AttendanceModel.fwd", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sAttendanceModel);
                os.close();
            } catch (IOException io) {
                Log.e(TAG, "Error while writing the file ");
                io.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException fe) {
            Log.e(TAG, "Error while writing the file ");
            fe.printStackTrace();
        }
    }

    /**
     * The file is reopened without append, which drops its earlier contents, and the in-memory map
     * is cleared; failures are only logged.
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            fos = CONTEXT.openFileOutput("AttendanceModel.fwd", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            attendanceList.clear();
        } catch (Exception e) {
            Log.e(TAG,"Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Replaces the whole entry for key: a null list or data is stored as null, isRefresh resets to
     * false and lastUpdate becomes now.
     */
    public void setAttList(String key, List<AttendanceVO> attendanceVOs, HashMap<String, Object> data) {
        HashMap<String, Object> subMap = new HashMap<String, Object>();
        subMap.put("attendanceList", null);
        subMap.put("data", null);
        if (attendanceVOs != null) {
            subMap.put("attendanceList", attendanceVOs);
        }
        if (data != null){
            subMap.put("data", data);
        }
        subMap.put("isRefresh", false);
        subMap.put("lastUpdate", new Date());
        attendanceList.put(key, subMap);
    }

    /**
     * Creates no default entry, so key must already exist; returns null when the entry holds no
     * data.
     */
    public HashMap<String, Object> getAttFragmetData(String key) {
        return (HashMap<String, Object>) this.attendanceList.get(key).get("data");
    }


    /**
     * Returns the stored list itself, or a fresh empty list when none is stored.
     */
    public List<AttendanceVO> getAttList(String key) {
        this.checkIfKeyExists(key);
        List<AttendanceVO> result = (List<AttendanceVO>) attendanceList.get(key).get("attendanceList");
        return (result != null) ? result : new ArrayList<AttendanceVO>();
    }

    public Date getLastUpdate(String key) {
        this.checkIfKeyExists(key);
        return (Date) attendanceList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        this.checkIfKeyExists(key);
        attendanceList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean value) {
        this.checkIfKeyExists(key);
        attendanceList.get(key).put("isRefresh", value);
    }

    /**
     * Creates no default entry, so key must already exist.
     */
    public boolean getLastRefresh(String key) {
        return (Boolean) attendanceList.get(key).get("isRefresh");
    }

    /**
     * An unknown key gets lastUpdate at the epoch (Date(0)), isRefresh false and null list and
     * data; an existing entry is left untouched.
     */
    private void checkIfKeyExists(String key) {
        if (!attendanceList.containsKey(key)) {
            HashMap<String, Object> subMap = new HashMap<String, Object>();
            subMap.put("lastUpdate", new Date(0l));
            subMap.put("isRefresh", false);
            subMap.put("attendanceList", null);
            subMap.put("data", null);
            attendanceList.put(key, subMap);
        }
    }
}
