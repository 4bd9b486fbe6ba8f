/*
 * Keeps a process-wide cache of survey lists keyed by string and saves it to an app-private file
 * with Java serialization. Each entry is a map holding the list, a refresh flag and a last-update
 * time. getInstance builds the single instance, whose constructor reads the file back. Callers
 * change entries through the setters, and changes reach disk only when persistData is called.
 * Getters for an unknown key first insert a default entry, so reads also grow the map that gets
 * persisted.
 */
package com.melralor.mooestroaiep.survey.model;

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

public class SurveyModel implements Serializable {
    private static final long serialVersionUID = 6365260436416413605L;
    private static String TAG = SurveyModel.class.getSimpleName();
    private static String FILENAME = "SurveyModel.fwd";
    /**
     * Holds the singleton. loadData briefly points it at the deserialized copy, and then
     * getInstance overwrites it with the instance being constructed.
     */
    private static SurveyModel sSurveyModel;

    /**
     * The outer key is the caller's list key, and the inner keys are "surveyList", "isRefresh" and
     * "lastUpdate". This is the only instance field, so it is all that serialization writes and
     * reads.
     */
    private HashMap<String, HashMap<String, Object>> surveyList = new HashMap<String, HashMap<String, Object>>();

    private SurveyModel() {
        loadData();
    }

    /**
     * Builds the instance lazily under a lock on this class object.
     * SurveyQuestionModel.getInstance locks the same object.
     */
    public static SurveyModel getInstance() {
        synchronized (SurveyModel.class) {
            if (sSurveyModel == null) {
                sSurveyModel = new SurveyModel();
            }
        }
        return sSurveyModel;
    }

    /**
     * Deserializing does not run this constructor, because the first non-serializable superclass
     * is Object, so reading the file cannot recurse into loadData. If the file is missing or the
     * read fails, the map stays the fresh empty one created on the first line.
     */
    private void loadData() {
        surveyList = new HashMap<String, HashMap<String, Object>>();
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(SurveyModel.FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                try {
                    sSurveyModel = (SurveyModel) is.readObject();
                } finally {
                    is.close();
                }
            } finally {
                fis.close();
            }
            // Adopts the stored map, so the instance under construction carries the saved data
            // once getInstance assigns it to the static field.
            surveyList = sSurveyModel.surveyList;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Serializes the static instance rather than this, which is the same object once getInstance
     * has returned. MODE_PRIVATE replaces the file on each call, and errors are only logged.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(SurveyModel.FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sSurveyModel);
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
     * Rewrites the file as an object stream holding no object, so the next loadData fails its read
     * and starts empty, and then clears the in-memory map. If opening or writing fails, the map
     * keeps its entries.
     */
    public void removeModel() {
        try {
            FileOutputStream outputStream = Constants.CONTEXT.openFileOutput(SurveyModel.FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(outputStream);
                os.reset();
                os.close();
            } finally {
                outputStream.close();
            }
            surveyList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }

    }

    /**
     * Replaces any existing entry for the key, marking it not refreshed and updated now. A null
     * list is stored as null, which getSurveyList turns into an empty list.
     */
    public void setSurveyList(String key, List<SurveyVO> surveyList) {
        HashMap<String, Object> entry = new HashMap<String, Object>();
        entry.put("surveyList", null);
        if (surveyList != null) {
            entry.put("surveyList", surveyList);
        }
        entry.put("isRefresh", false);
        entry.put("lastUpdate", new Date());
        this.surveyList.put(key, entry);
    }

    /**
     * Returns the stored list itself, so changes made by callers alter the cache. For an unknown
     * key or a null list it returns a new empty list that is not stored.
     */
    @SuppressWarnings("unchecked")
    public List<SurveyVO> getSurveyList(String key) {
        checkIfKeyExists(key);
        List<SurveyVO> tempSurvey = (List<SurveyVO>) this.surveyList.get(key).get("surveyList");
        if (tempSurvey == null) {
            return new ArrayList<SurveyVO>();
        } else {
            return tempSurvey;
        }
    }

    /**
     * A key that was never set reports new Date(0), which is earlier than any time setSurveyList
     * or setLastUpdate records.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.surveyList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.surveyList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        this.surveyList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Unboxes the stored Boolean, which is false in default entries and in entries written by
     * setSurveyList.
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) this.surveyList.get(key).get("isRefresh");
    }

    /**
     * Inserts the same three keys setSurveyList writes, so the getters never meet a missing inner
     * map. Existing entries are left as they are.
     */
    private void checkIfKeyExists(String key) {
        if (!this.surveyList.containsKey(key)) {
            HashMap<String, Object> surveyList = new HashMap<String, Object>();
            surveyList.put("lastUpdate", new Date(0));
            surveyList.put("isRefresh", false);
            surveyList.put("surveyList", null);
            this.surveyList.put(key, surveyList);
        }
    }

}
