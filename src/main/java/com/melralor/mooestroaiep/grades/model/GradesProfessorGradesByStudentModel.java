/*
 * Caches downloaded grade lists per student key and saves them as one serialized object in the
 * app's private file storage. getInstance creates the single instance, whose constructor reads the
 * saved file, if any, and adopts its map. Each key maps to a small record holding the list, a
 * last-update time and a refresh flag. Every accessor first calls checkIfKeyExists, so lookups
 * never see a missing record. Callers change the map in memory and must call persistData to write
 * it back.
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

public class GradesProfessorGradesByStudentModel implements Serializable {

    private static String TAG = GradesProfessorGradesByStudentModel.class.getSimpleName();
    /**
     * Saved files are read against this value; if it changes, older files fail in readObject and
     * loadData falls back to an empty map.
     */
    private static final long serialVersionUID = -8463784005401297030L;
    private static final String FILENAME = "GradesProfessorStudentModel.fwd";
    /**
     * Holds the shared instance; persistData serializes whatever this field points to.
     */
    private static GradesProfessorGradesByStudentModel sStudentModel = null;
    /**
     * Key is the student id; each inner map holds "list" (List of GradesVO, may be null),
     * "lastUpdate" (Date) and "isRefresh" (Boolean).
     */
    private HashMap<String, HashMap<String, Object>> studentList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Model Getter that for use with singleton pattern
     *
     * @return the grades by student model bean
     */
    public static GradesProfessorGradesByStudentModel getInstance() {
        // The constructor's loadData briefly points sStudentModel at the deserialized copy, but
        // the assignment below runs after the constructor returns, so the field ends up holding
        // the new instance, which shares the loaded map.
        if (sStudentModel == null) {
            synchronized (GradesProfessorGradesByStudentModel.class) {
                sStudentModel = new GradesProfessorGradesByStudentModel();
            }
        }
        return sStudentModel;
    }

    private GradesProfessorGradesByStudentModel() {
        loadData();
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = null;

            ois = new ObjectInputStream(fis);
            // Deserializing a Serializable class does not run this private constructor, so reading
            // the file does not start another load.
            sStudentModel = (GradesProfessorGradesByStudentModel) ois.readObject();
            ois.close();
            fis.close();
            // The loaded map becomes this instance's map, so data saved in an earlier session is
            // visible at once.
            this.studentList = sStudentModel.studentList;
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
     * Persist model data into internal storage
     */
    public void persistData() {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier contents, so each save holds only the current map.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // The whole map is written, so every GradesVO in a stored list must be
                // Serializable, or the write fails and lands in the IOException branch.
                oos.writeObject(sStudentModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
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
     * Truncate the stored file and clear the in-memory data
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            // Opening the file for output empties it. The map is cleared only when the open
            // succeeds, because the clear comes after it inside the try.
            fos = Constants.CONTEXT
                    .openFileOutput(FILENAME,
                            Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            oos.close();
            studentList.clear();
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
     * @param list List of scores
     */
    public void setStudentList(String studentId, List<GradesVO> list) {
        // Replaces any earlier record for the key, stamping the time of the call and resetting the
        // refresh flag. The caller's list is stored as the same object.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("list", list);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        this.studentList.put(studentId, map);
    }

    /**
     * Return the grades list stored for a key
     *
     * @return list of grades, empty if none stored
     */
    @SuppressWarnings("unchecked")
    public List<GradesVO> getStudentList(String studentId) {
        // Guarantees the record exists, so the get below cannot return null. A placeholder holds a
        // null list, which becomes a new empty ArrayList that is not stored.
        checkIfKeyExists(studentId);
        List<GradesVO> list = (List<GradesVO>) this.studentList.get(studentId).get("list");
        if (list != null)
            return list;
        else
            return new ArrayList<GradesVO>();
    }

    private void checkIfKeyExists(String studentId) {
        if (!this.studentList.containsKey(studentId)) {
            final HashMap<String, Object> map = new HashMap<String, Object>();
            // The epoch date makes a key that was never fetched look older than any real update.
            map.put("lastUpdate", new Date(0));
            map.put("isRefresh", false);
            map.put("list", null);
            this.studentList.put(studentId, map);
        }
    }

    /**
     * Returns the last update time of list column
     *
     * @param studentId key of the stored list
     * @return last date list column was updated before persists de model
     */
    public Date getLastUpdate(String studentId) {
        checkIfKeyExists(studentId);
        return (Date) this.studentList.get(studentId).get("lastUpdate");
    }

    public void setLastUpdate(String studentId) {
        checkIfKeyExists(studentId);
        // Records the current time without touching the stored list or refresh flag.
        this.studentList.get(studentId).put("lastUpdate", new Date());
    }

    /**
     * Return a boolean indicating if the grades list needs to be download again
     *
     * @return boolean indicating if the grades list needs to be download again
     */
    public boolean getLastRefresh(String studentId) {
        checkIfKeyExists(studentId);
        // Unboxes the flag; a placeholder record returns false.
        return (Boolean) this.studentList.get(studentId).get("isRefresh");
    }

    public void setLastRefresh(String studentId, Boolean value) {
        checkIfKeyExists(studentId);
        // Value should be non-null, because getLastRefresh unboxes it.
        this.studentList.get(studentId).put("isRefresh", value);
    }
}
