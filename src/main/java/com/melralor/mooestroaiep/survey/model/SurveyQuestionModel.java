/*
 * Caches survey questions per survey id and keeps the cache in an app-private file by Java
 * serialization. Each entry is a map of the question list, an extra data map, a sync flag and a
 * last-update time. getInstance builds one instance whose constructor loads the file, and the
 * setters and getters work on the in-memory map. persistData writes the map out, and removeModel
 * empties both the file and the map. Reading an unknown id inserts a default entry, which is later
 * persisted with the rest.
 */
package com.melralor.mooestroaiep.survey.model;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SurveyQuestionModel implements Serializable {
    private static final long serialVersionUID = 5637846962633230043L;
    /**
     * Log messages go out under SurveyModel's simple name, not this class's.
     */
    private static String TAG = SurveyModel.class.getSimpleName();
    private static String FILENAME = "SurveyModelQuestion.fwd";
    /**
     * Declared volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile SurveyQuestionModel sSurveyQuestionModel;

    private HashMap<String, HashMap<String, Object>> surveyQuestionList = new HashMap<String, HashMap<String, Object>>();

    private SurveyQuestionModel() {
        loadData();
    }

    /**
     * Uses double-checked locking, so only the first calls take the lock. The lock is the
     * SurveyModel class object and is shared with SurveyModel.getInstance.
     */
    public static SurveyQuestionModel getInstance() {
        if (sSurveyQuestionModel == null) {
            synchronized (SurveyModel.class) {
                if (sSurveyQuestionModel == null) {
                    sSurveyQuestionModel = new SurveyQuestionModel();
                }
            }
        }
        return sSurveyQuestionModel;
    }

    /**
     * A missing file or a failed read is logged and leaves the empty map from the field
     * initializer. The finally block closes whatever was opened, and closing streams that were
     * already closed above has no further effect.
     */
    private void loadData() {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = Constants.CONTEXT.openFileInput(SurveyQuestionModel.FILENAME);
            is = new ObjectInputStream(fis);
            // Deserialization skips this constructor, so loadData is not called again. The static
            // field holds the copy only until getInstance stores the instance under construction.
            sSurveyQuestionModel = (SurveyQuestionModel) is.readObject();
            is.close();
            fis.close();
            surveyQuestionList = sSurveyQuestionModel.surveyQuestionList;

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
     * Closes the stream if there is one and swallows any close error, so cleanup in finally blocks
     * cannot throw.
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
     * Writes the static instance rather than this, replacing the file. A write error is logged,
     * and the file stream is still closed.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(SurveyQuestionModel.FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sSurveyQuestionModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file with an object stream that holds no object, then clears the map. If
     * opening or writing fails, the exception is logged and the map keeps its entries.
     */
    public void removeModel() {
        FileOutputStream outputStream = null;
        ObjectOutputStream os = null;
        try {
            outputStream = Constants.CONTEXT.openFileOutput(SurveyQuestionModel.FILENAME, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(outputStream);
            os.reset();
            surveyQuestionList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(os);
            closeQuietly(outputStream);
        }

    }

    /**
     * Replaces the whole entry for surveyId, so an earlier sync flag is reset to false and
     * lastUpdate is set to now. Null questions or data are stored as null.
     */
    public void setQuestionList(String surveyId, List<SurveyQuestionVO> questions, HashMap<String, Object> data) {
        HashMap<String, Object> surveyQuestionList = new HashMap<String, Object>();
        surveyQuestionList.put("surveyQuestionList", null);
        surveyQuestionList.put("data", null);
        if (questions != null) {
            surveyQuestionList.put("surveyQuestionList", questions);
        }
        if (data != null) {
            surveyQuestionList.put("data", data);
        }
        surveyQuestionList.put("sync", false);
        surveyQuestionList.put("lastUpdate", new Date());
        this.surveyQuestionList.put(surveyId, surveyQuestionList);
    }

    /**
     * Unlike SurveyModel.getSurveyList, this returns null when no list is stored. A stored list is
     * returned by reference.
     */
    @SuppressWarnings("unchecked")
    public List<SurveyQuestionVO> getQuestionList(String key) {
        checkIfKeyExists(key);
        return (List<SurveyQuestionVO>) this.surveyQuestionList.get(key).get("surveyQuestionList");
    }

    /**
     * Returns 0 both for an unknown id and for an entry stored with a null list, for example after
     * setQuestionList(id, null, data).
     */
    @SuppressWarnings("unchecked")
    public int getSizeList(String key) {
        checkIfKeyExists(key);
        if (this.surveyQuestionList.get(key).get("surveyQuestionList") != null) {
            return ((List<SurveyQuestionVO>) this.surveyQuestionList.get(key).get("surveyQuestionList")).size();
        } else {
            return 0;
        }
    }

    /**
     * An id with no entry reports new Date(0).
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.surveyQuestionList.get(key).get("lastUpdate");
    }

    public void setSync(String key, Boolean sync) {
        checkIfKeyExists(key);
        this.surveyQuestionList.get(key).put("sync", sync);
    }

    /**
     * Unboxes the stored flag, which stays false in default and freshly set entries until setSync
     * changes it.
     */
    public boolean isSync(String key) {
        checkIfKeyExists(key);
        return (Boolean) this.surveyQuestionList.get(key).get("sync");
    }

    /**
     * Default entries carry every key setQuestionList writes, so entries have the same shape
     * however they were created.
     */
    private void checkIfKeyExists(String key) {
        if (!this.surveyQuestionList.containsKey(key)) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("lastUpdate", new Date(0));
            entry.put("sync", false);
            entry.put("data", null);
            entry.put("surveyQuestionList", null);
            this.surveyQuestionList.put(key, entry);
        }
    }

}
