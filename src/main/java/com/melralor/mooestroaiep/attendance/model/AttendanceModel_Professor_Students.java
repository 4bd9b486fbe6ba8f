/*
 * Caches per-course attendance entries in a map, each holding a list of
 * Attendance_Professor_StudentsVO records, an optional "data" map of graph values, a "lastUpdate"
 * Date and an "isRefresh" flag. The cache is saved to and loaded from a private app file with Java
 * serialization. getInstance builds one shared instance whose constructor loads the file, and
 * persistData and removeModel write or wipe it. Most accessors first call checkIfKeyExists to
 * create a default entry, while setAttList replaces an entry outright and getGraphData reads it
 * without creating one.
 */
package com.melralor.mooestroaiep.attendance.model;

import android.content.Context;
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

public class AttendanceModel_Professor_Students implements Serializable {

    private static final long serialVersionUID = 1261883011787217361L;
    /**
     * volatile makes the instance written inside the lock visible to threads that take the
     * unlocked first check in getInstance.
     */
    private static volatile AttendanceModel_Professor_Students sAttendanceModel;
    private static String TAG = AttendanceModel_Professor_Students.class.getSimpleName();
    ///// Each key of the HashMap maps to a structure holding
    ///// 1- "lastUpdate" Date
    ///// 2- "isRefresh" bool
    ///// 3- "attendanceList_Professor_Students" List<Attendance_Professor_StudentsVO>
    ///// 4- "data" HashMap<String, Object> with the graph data

    private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Students = new HashMap<>();

    private AttendanceModel_Professor_Students() {
        loadData();
    }

    public static AttendanceModel_Professor_Students getInstance() {
        if (sAttendanceModel == null) {
            synchronized (AttendanceModel_Professor_Students.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance and reading the file.
                if (sAttendanceModel == null) {
                    sAttendanceModel = new AttendanceModel_Professor_Students();
                }
            }
        }

        return sAttendanceModel;
    }

    private void loadData() {
        attendanceList_Professor_Students = new HashMap<>();
        // try-with-resources closes the stream even when readObject or the cast throws.
        try (FileInputStream fis =
                    Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Students.fwd")) {
            ObjectInputStream is = new ObjectInputStream(fis);
            sAttendanceModel = (AttendanceModel_Professor_Students) is.readObject();
            is.close();
            fis.close();
            // Only the map is kept from the read object; getInstance then stores this instance in
            // sAttendanceModel.
            attendanceList_Professor_Students = sAttendanceModel.attendanceList_Professor_Students;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "Error while deserializing");
            ex.printStackTrace();
        }
    }

    /**
     * The outer catch covers failures to open the file and IOExceptions from the automatic close.
     */
    public void persistData() {
        try (FileOutputStream fos =
                    Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students.fwd",
                            Context.MODE_PRIVATE)) {
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sAttendanceModel);
                os.close();
            } catch(IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            Log.e(TAG, "Error while writing the file ");
            ex.printStackTrace();
        }
    }

    /**
     * Leaves a header-only file that loadData cannot read back, so the next load starts empty. The
     * map is cleared only when opening and writing the header succeed.
     */
    public void removeModel() {
        try (FileOutputStream fos =
                    Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students.fwd",
                            Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            attendanceList_Professor_Students.clear();
        } catch(Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * The whole entry is replaced, so passing null data drops any graph data stored earlier for
     * this courseId, and isRefresh is reset to false.
     */
    public void setAttList(String courseId, List<Attendance_Professor_StudentsVO> attendanceList, HashMap<String, Object> data) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("attendanceList_Professor_Students", null);

        if (attendanceList != null) {
            resultMap.put("attendanceList_Professor_Students", attendanceList);
        }

        if (data != null) {
            resultMap.put("data", data);
        }

        resultMap.put("isRefresh", false);
        resultMap.put("lastUpdate", new Date());
        attendanceList_Professor_Students.put(courseId, resultMap);
    }

    /**
     * Does not call checkIfKeyExists, so an unknown courseId throws NullPointerException. An entry
     * created by default or stored with null data has no "data" key and returns null.
     */
    public HashMap<String, Object> getGraphData(String courseId) {
        return (HashMap<String, Object>) attendanceList_Professor_Students.get(courseId).get("data");
    }

    public List<Attendance_Professor_StudentsVO> getAttList(String courseId) {
        checkIfKeyExists(courseId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Students.get(courseId);
        List<Attendance_Professor_StudentsVO> attendanceList = (List<Attendance_Professor_StudentsVO>) courseAttMap.get("attendanceList_Professor_Students");

        // A stored null list becomes a fresh empty ArrayList that is not put back into the map.
        if (attendanceList != null) {
            return attendanceList;
        } else {
            return new ArrayList<>();
        }
    }

    public Date getLastUpdate(String courseId) {
        checkIfKeyExists(courseId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Students.get(courseId);
        return (Date) courseAttMap.get("lastUpdate");
    }

    public void setLastUpdate(String courseId) {
        checkIfKeyExists(courseId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Students.get(courseId);
        courseAttMap.put("lastUpdate", new Date());
    }

    public void setLastRefresh(String courseId, Boolean isRefresh) {
        checkIfKeyExists(courseId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Students.get(courseId);
        courseAttMap.put("isRefresh", isRefresh);
    }

    /**
     * Throws NullPointerException if setLastRefresh stored a null Boolean, because of the unboxing
     * to boolean.
     */
    public boolean getLastRefresh(String courseId) {
        checkIfKeyExists(courseId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Students.get(courseId);
        return (Boolean) courseAttMap.get("isRefresh");
    }

    private void checkIfKeyExists(String courseId) {
        // Check if the key exists, if it doesn't so we set the default structure
        if (!attendanceList_Professor_Students.containsKey(courseId)) {
            // The default entry has no "data" key, and its epoch lastUpdate is earlier than any
            // stamp written by setAttList or setLastUpdate.
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("lastUpdate", new Date(0));
            resultMap.put("isRefresh", false);
            resultMap.put("attendanceList_Professor_Students", null);
            attendanceList_Professor_Students.put(courseId, resultMap);
        }
    }
}
