/*
 * Caches student lists per course key and saves the whole cache as one serialized object in the
 * app's private files. getInstance builds the single instance, and its constructor restores the
 * saved map when the file can be read. Every key holds a list, a last-update time and a refresh
 * flag. The accessors create a default record for unknown keys before reading. Changes stay in
 * memory until persistData rewrites the file.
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

public class GradesProfessorStudentsModel implements Serializable {

    private static String TAG = GradesProfessorStudentsModel.class.getSimpleName();
    /**
     * Must match the value in previously saved files, or deserialization throws and the cache
     * starts empty.
     */
    private static final long serialVersionUID = -6799247319639138738L;
    private static final String FILENAME = "GradesProfessorStudentsModel.fwd";
    /**
     * Shared instance; it is also the object persistData writes out.
     */
    private static GradesProfessorStudentsModel sStudentsModel = null;
    /**
     * Key is the course id; inner keys are "list" (List of StudentsVO or null), "lastUpdate"
     * (Date) and "isRefresh" (Boolean).
     */
    private HashMap<String, HashMap<String, Object>> studentsList = new HashMap<String, HashMap<String, Object>>();

    public static GradesProfessorStudentsModel getInstance() {
        // The field is assigned after the constructor finishes, overwriting the deserialized copy
        // that loadData stored there; both objects share the same map.
        if (sStudentsModel == null) {
            synchronized (GradesProfessorStudentsModel.class) {
                sStudentsModel = new GradesProfessorStudentsModel();
            }
        }
        return sStudentsModel;
    }

    private GradesProfessorStudentsModel() {
        loadData();
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = null;

            ois = new ObjectInputStream(fis);
            // readObject builds the object without calling this constructor, so no nested loadData
            // happens.
            sStudentsModel = (GradesProfessorStudentsModel) ois.readObject();
            ois.close();
            fis.close();
            // Adopts the saved map so earlier sessions' lists are available right away.
            this.studentsList = sStudentsModel.studentsList;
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
            // MODE_PRIVATE overwrites the previous file instead of appending.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Every StudentsVO in the map must be Serializable; otherwise writeObject throws
                // and only a log entry results.
                oos.writeObject(sStudentsModel);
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
            // The open empties the stored file; studentsList is cleared only if that open does not
            // throw.
            fos = Constants.CONTEXT
                    .openFileOutput(FILENAME,
                            Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            studentsList.clear();
            oos.close();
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
     * @param list List of students
     */
    public void setStudentsList(String courseId, List<StudentsVO> list) {
        // Builds a fresh record, so any earlier flag and time for this course are discarded; the
        // list object is kept as passed, not copied.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("list", list);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        this.studentsList.put(courseId, map);
    }

    /**
     * Return the students list stored for a key
     *
     * @return list of students, empty if none stored
     */
    @SuppressWarnings("unchecked")
    public List<StudentsVO> getStudentsList(String courseId) {
        // Ensures a record exists; its null list yields a new empty ArrayList that is not stored
        // back.
        checkIfKeyExists(courseId);
        List<StudentsVO> list = (List<StudentsVO>) this.studentsList.get(courseId).get("list");
        if (list != null)
            return list;
        else
            return new ArrayList<StudentsVO>();
    }

    private void checkIfKeyExists(String courseId) {
        if (!this.studentsList.containsKey(courseId)) {
            final HashMap<String, Object> map = new HashMap<String, Object>();
            // Epoch time marks a course as never updated, so it looks older than any fetched one.
            map.put("lastUpdate", new Date(0));
            map.put("isRefresh", false);
            map.put("list", null);
            this.studentsList.put(courseId, map);
        }
    }

    /**
     * Returns the last update time of list column
     *
     * @param courseId key of the stored list
     * @return last date list column was updated before persists de model
     */
    public Date getLastUpdate(String courseId) {
        checkIfKeyExists(courseId);
        return (Date) this.studentsList.get(courseId).get("lastUpdate");
    }

    public void setLastUpdate(String courseId) {
        checkIfKeyExists(courseId);
        // Only the timestamp changes; list and flag keep their values.
        this.studentsList.get(courseId).put("lastUpdate", new Date());
    }

    /**
     * Return a boolean indicating if the students list needs to be download again
     *
     * @return boolean indicating if the students list needs to be download again
     */
    public boolean getLastRefresh(String courseId) {
        checkIfKeyExists(courseId);
        // Unboxes the stored flag, which is false for a default record.
        return (Boolean) this.studentsList.get(courseId).get("isRefresh");
    }

    public void setLastRefresh(String courseId, Boolean value) {
        checkIfKeyExists(courseId);
        // Pass a non-null value, because getLastRefresh unboxes what is stored here.
        this.studentsList.get(courseId).put("isRefresh", value);
    }
}
