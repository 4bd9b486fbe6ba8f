/*
 * Keeps a cache of attendance entries keyed by a string, each a small map holding a list of
 * Attendance_Professor_Session_DetailVO records, a "lastUpdate" Date and an "isRefresh" flag, and
 * saves it to a private app file with Java serialization. getInstance builds the one shared
 * instance, and its constructor reads the file back. persistData writes the cache out, and
 * removeModel empties both the file and the cache. Every accessor except setAttList first calls
 * checkIfKeyExists, so the key has a default entry before it is read or changed. Changes stay in
 * memory until persistData is called.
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

/**
 * Only the map instance field goes into the file; the static fields are not serialized.
 */
public class AttendanceModel_Professor_Session_Detail implements Serializable {

    /**
     * Kept fixed so saved files still load; a different value makes readObject throw
     * InvalidClassException, an IOException that loadData logs, leaving an empty cache.
     */
    private static final long serialVersionUID = 4641826691903108844L;
    /**
     * loadData points this at the object it deserialized, and getInstance then replaces it with
     * the instance being constructed, which is the object persistData later writes.
     */
    private static AttendanceModel_Professor_Session_Detail sAttendanceModel;
    private static String TAG = AttendanceModel_Professor_Session_Detail.class.getSimpleName();

    ///// Each key of the HashMap maps to a structure holding
    ///// 1- "lastUpdate" Date
    ///// 2- "isRefresh" bool
    ///// 3- "attendanceList_Professor_Session_Detail" List<Attendance_Professor_Session_DetailVO>
    private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Session_Detail = new HashMap<>();

    private AttendanceModel_Professor_Session_Detail() {
        loadData();
    }

    /**
     * Constants.CONTEXT must be set before the first call, because the constructor opens the file
     * through it and loadData does not catch a NullPointerException.
     */
    public static AttendanceModel_Professor_Session_Detail getInstance() {
        if (sAttendanceModel == null) {
            synchronized (AttendanceModel_Professor_Session_Detail.class) {
                sAttendanceModel = new AttendanceModel_Professor_Session_Detail();
            }
        }

        return sAttendanceModel;
    }

    /**
     * The map is reset first, so a missing, empty or unreadable file leaves an empty cache rather
     * than an error.
     */
    private void loadData() {
        attendanceList_Professor_Session_Detail = new HashMap<>();
        FileInputStream fis = null;
        try {
            fis =
                    Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Session_Detail.fwd");
            ObjectInputStream is = new ObjectInputStream(fis);
            sAttendanceModel = (AttendanceModel_Professor_Session_Detail) is.readObject();
            is.close();
            fis.close();
            // Only the map of the deserialized object is kept; that object itself is dropped once
            // getInstance stores the new instance.
            attendanceList_Professor_Session_Detail = sAttendanceModel.attendanceList_Professor_Session_Detail;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "Error while deserializing");
            ex.printStackTrace();
        } finally {
            // Closes the stream when readObject threw before the close calls in the try block ran.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Every value placed in the map must be serializable; otherwise writeObject throws
     * NotSerializableException, which is logged like any other write error.
     */
    public void persistData() {
        try {
            // MODE_PRIVATE opens the file in overwrite mode, so each save replaces the previous
            // contents instead of appending.
            FileOutputStream fos =
                    Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session_Detail.fwd",
                            Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sAttendanceModel);
                os.close();
            } catch(IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "Error while writing the file ");
            ex.printStackTrace();
        }
    }

    /**
     * Truncates the file and writes only a stream header, so a later loadData fails on readObject,
     * logs an error and starts with an empty cache. If the file cannot be opened, the exception
     * skips the clear, and the in-memory entries stay.
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            fos =
                    Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Session_Detail.fwd",
                            Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            attendanceList_Professor_Session_Detail.clear();
        } catch(Exception e) {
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

    /**
     * Replaces the whole entry, so isRefresh goes back to false and lastUpdate becomes now. A null
     * list is stored as null, and getAttList turns that into an empty list.
     */
    public void setAttList(String courseSessionId, List<Attendance_Professor_Session_DetailVO> attendanceList) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("attendanceList_Professor_Session_Detail", null);

        if (attendanceList != null) {
            resultMap.put("attendanceList_Professor_Session_Detail", attendanceList);
        }

        resultMap.put("isRefresh", false);
        resultMap.put("lastUpdate", new Date());
        attendanceList_Professor_Session_Detail.put(courseSessionId, resultMap);
    }

    /**
     * Returns the stored list itself, so a caller's edits change the cache and are saved by the
     * next persistData. For an unknown key the new empty ArrayList is not put in the map.
     */
    public List<Attendance_Professor_Session_DetailVO> getAttList(String courseSessionId) {
        checkIfKeyExists(courseSessionId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Session_Detail.get(courseSessionId);
        List<Attendance_Professor_Session_DetailVO> attendanceList = (List<Attendance_Professor_Session_DetailVO>) courseAttMap.get("attendanceList_Professor_Session_Detail");

        if (attendanceList != null) {
            return attendanceList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Builds new VO objects carrying only studentAttended, studentId, studentImage and
     * studentName, so edits to the result never reach the cache. It reads the same map as
     * getAttList, keyed the same way.
     */
    public List<Attendance_Professor_Session_DetailVO> getAttListCopied(String courseId) {
        checkIfKeyExists(courseId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Session_Detail.get(courseId);
        List<Attendance_Professor_Session_DetailVO> attendanceList = (List<Attendance_Professor_Session_DetailVO>) courseAttMap.get("attendanceList_Professor_Session_Detail");
        List<Attendance_Professor_Session_DetailVO> copyList = new ArrayList<>();

        if (attendanceList != null) {
            Attendance_Professor_Session_DetailVO item;
            for (int i=0; i < attendanceList.size(); i++) {
                item = new Attendance_Professor_Session_DetailVO();
                item.setStudentAttended(attendanceList.get(i).getStudentAttended());
                item.setStudentId(attendanceList.get(i).getStudentId());
                item.setStudentImage(attendanceList.get(i).getStudentImage());
                item.setStudentName(attendanceList.get(i).getStudentName());
                copyList.add(item);
            }
        }

        return copyList;
    }

    /**
     * An unknown key returns new Date(0), which checkIfKeyExists has just stored.
     */
    public Date getLastUpdate(String courseSessionId) {
        checkIfKeyExists(courseSessionId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Session_Detail.get(courseSessionId);
        return (Date) courseAttMap.get("lastUpdate");
    }

    public void setLastUpdate(String courseSessionId) {
        checkIfKeyExists(courseSessionId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Session_Detail.get(courseSessionId);
        courseAttMap.put("lastUpdate", new Date());
    }

    /**
     * A null isRefresh is stored as is, and getLastRefresh then throws NullPointerException when
     * it unboxes it.
     */
    public void setLastRefresh(String courseSessionId, Boolean isRefresh) {
        checkIfKeyExists(courseSessionId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Session_Detail.get(courseSessionId);
        courseAttMap.put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String courseSessionId) {
        checkIfKeyExists(courseSessionId);
        HashMap<String, Object> courseAttMap = attendanceList_Professor_Session_Detail.get(courseSessionId);
        return (Boolean) courseAttMap.get("isRefresh");
    }

    private void checkIfKeyExists(String courseSessionId) {
        // Check if the key exists, if it doesn't so we set the default structure
        if (!attendanceList_Professor_Session_Detail.containsKey(courseSessionId)) {
            HashMap<String, Object> resultMap = new HashMap<>();
            // Epoch time, earlier than any stamp set by setAttList or setLastUpdate, so a default
            // entry reads as never updated.
            resultMap.put("lastUpdate", new Date(0));
            resultMap.put("isRefresh", false);
            resultMap.put("attendanceList_Professor_Session_Detail", null);
            // The default entry stays in the map and is written out by the next persistData.
            attendanceList_Professor_Session_Detail.put(courseSessionId, resultMap);
        }
    }
}
