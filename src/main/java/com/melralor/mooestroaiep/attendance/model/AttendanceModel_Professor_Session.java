/*
 * Caches professor session lists per key, in memory and in its own private file, with Java
 * serialization. Each key maps to a sub-map holding attendanceList_Professor_Session, lastUpdate
 * and isRefresh, with no data entry. File access goes through Constants.CONTEXT, which must be set
 * before the first getInstance call. The first getInstance builds the instance and reads the file;
 * persistData writes it back.
 */
package com.melralor.mooestroaiep.attendance.model;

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

public class AttendanceModel_Professor_Session implements Serializable {
    private static AttendanceModel_Professor_Session sAttendanceModel;
    private static String TAG = AttendanceModel_Professor_Session.class.getSimpleName();
    private static final long serialVersionUID = 7090676084639897767L;

    /**
     * Key to a sub-map with "attendanceList_Professor_Session", "lastUpdate" and "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Session = new HashMap<String, HashMap<String, Object>>();

    /**
     * Singleton pattern
     */
    private AttendanceModel_Professor_Session() {
        this.loadData();
    }

    public static AttendanceModel_Professor_Session getInstance() {
        if (sAttendanceModel == null) {
            synchronized (AttendanceModel_Professor_Session.class) {
                sAttendanceModel = new AttendanceModel_Professor_Session();
            }
        }
        return sAttendanceModel;
    }

    /**
     * Starts from an empty map and swaps in the saved one; on a read or class error the empty map
     * stays. The deserialized object briefly becomes sAttendanceModel until getInstance assigns
     * this instance, which keeps the loaded map.
     */
    private void loadData() {
        this.attendanceList_Professor_Session = new HashMap<String, HashMap<String, Object>>();
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Session.fwd");
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                sAttendanceModel = (AttendanceModel_Professor_Session) is.readObject();
                is.close();
            } finally {
                fis.close();
            }
            this.attendanceList_Professor_Session = sAttendanceModel.attendanceList_Professor_Session;
        } catch (IOException io) {
            Log.e(TAG, "Error while reading the file ");
            io.printStackTrace();
        } catch (ClassNotFoundException cnf) {
            Log.e(TAG, "Error while deserializing");
            cnf.printStackTrace();
        }
    }

    /**
     * Writes the shared instance over the file; errors are logged and swallowed.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session.fwd", Context.MODE_PRIVATE);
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
     * Reopening the file without append drops its earlier contents; the in-memory map is then
     * cleared, and any failure is only logged.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session.fwd", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.reset();
                attendanceList_Professor_Session.clear();
                os.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG,"Error trying delete file ");
        }
    }

    /**
     * Replaces the whole entry: a null list is stored as null, lastUpdate becomes now and
     * isRefresh resets to false.
     */
    public void setAttList(String key, List<Attendance_Professor_SessionVO> attendanceVOs_Professor_Session) {
        HashMap<String, Object> subMap = new HashMap<String, Object>();
        subMap.put("attendanceList_Professor_Session", null);
        if (attendanceVOs_Professor_Session != null) {
            subMap.put("attendanceList_Professor_Session", attendanceVOs_Professor_Session);
        }
        subMap.put("lastUpdate", new Date());
        subMap.put("isRefresh", false);
        attendanceList_Professor_Session.put(key, subMap);
    }

    /**
     * Returns the stored list itself, or a new empty list when the entry has none.
     */
    public List<Attendance_Professor_SessionVO> getAttList(String key) {
        checkIfKeyExists(key);
        List<Attendance_Professor_SessionVO> result = (List<Attendance_Professor_SessionVO>) attendanceList_Professor_Session.get(key).get("attendanceList_Professor_Session");
        return (result != null) ? result : new ArrayList<Attendance_Professor_SessionVO>();
    }

    public Date getLastUpdate(String key) {
        this.checkIfKeyExists(key);
        return (Date) attendanceList_Professor_Session.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        this.checkIfKeyExists(key);
        attendanceList_Professor_Session.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean value) {
        this.checkIfKeyExists(key);
        attendanceList_Professor_Session.get(key).put("isRefresh", value);
    }

    /**
     * Unlike the student model, this creates a default entry first, so an unknown key yields
     * false.
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) attendanceList_Professor_Session.get(key).get("isRefresh");
    }

    /**
     * An unknown key gets lastUpdate at the epoch (Date(0)), isRefresh false and a null list;
     * existing entries are not touched.
     */
    private void checkIfKeyExists(String key) {
        if (!attendanceList_Professor_Session.containsKey(key)) {
            HashMap<String, Object> submap = new HashMap<String, Object>();
            submap.put("lastUpdate", new Date(0l));
            submap.put("isRefresh", false);
            submap.put("attendanceList_Professor_Session", null);
            attendanceList_Professor_Session.put(key, submap);
        }
    }
}
