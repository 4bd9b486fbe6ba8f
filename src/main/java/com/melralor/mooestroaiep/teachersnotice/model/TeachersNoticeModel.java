/*
 * Caches a teacher's notice per course code in one process-wide instance, along with a last-update
 * time and a refresh flag. It saves the whole cache to a private app file using Java
 * serialization. getInstance builds the instance, and the constructor reads the file back. Getters
 * and setters share one map of per-course maps, and changes reach storage only through persistData
 * or removeModel.
 */
package com.melralor.mooestroaiep.teachersnotice.model;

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
import java.util.Date;
import java.util.HashMap;

public class TeachersNoticeModel implements Serializable {
    private static String TAG = TeachersNoticeModel.class.getSimpleName();
    private static TeachersNoticeModel sTeachersNoticeModel;
    private static String FILENAME = "TeachersNoticeModel.fwd";

    /**
     * Keyed by course code. Each inner map holds teachersNotice, lastUpdate and isRefresh, written
     * by setTeachersNotice or by checkIfKeyExists.
     */
    private HashMap<String, HashMap<String, Object>> teachersNoticeList;

    private TeachersNoticeModel() {
        this.teachersNoticeList = new HashMap<>();
        loadData();
    }

    /**
     * Constants.CONTEXT must already be set, since construction opens the file through it.
     */
    public static TeachersNoticeModel getInstance(){
        if(sTeachersNoticeModel == null){
            synchronized (TeachersNoticeModel.class){
                sTeachersNoticeModel = new TeachersNoticeModel();
            }
        }
        return sTeachersNoticeModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // The deserialized object briefly takes the static slot, but getInstance then stores
            // the instance under construction, so only the map copied below survives.
            sTeachersNoticeModel = (TeachersNoticeModel) is.readObject();
            is.close();
            fis.close();
            this.teachersNoticeList = sTeachersNoticeModel.teachersNoticeList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e1) {
            Log.e(TAG, "Error while deserializing");
            e1.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes the shared static instance and overwrites the file. Failures are only logged, so
     * callers get no sign that nothing was saved.
     */
    public void persistData(){
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sTeachersNoticeModel);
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
     * Truncates the file to a bare object stream header, then empties the in-memory map. The map
     * is cleared only if those writes succeed.
     */
    public void removeModel()
    {
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME,Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            this.teachersNoticeList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the course's whole entry, so lastUpdate becomes now and isRefresh false whatever
     * they were before. A null notice is stored as null.
     */
    public void setTeachersNotice(String contextCourseCode, TeachersNoticeVO teachersNoticeVO) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("teachersNotice",null);
        if (teachersNoticeVO != null) {
            dataMap.put("teachersNotice",teachersNoticeVO);
        }
        dataMap.put("lastUpdate",new Date());
        dataMap.put("isRefresh",false);

        teachersNoticeList.put(contextCourseCode,dataMap);
    }

    /**
     * For an unknown course this first adds a default entry, so it returns null instead of
     * throwing.
     */
    public TeachersNoticeVO getTeachersNotice(String contextCourseCode)
    {
        checkIfKeyExists(contextCourseCode);
        return (TeachersNoticeVO) teachersNoticeList.get(contextCourseCode).get("teachersNotice");
    }

    public Date getLastUpdate(String contextCourseCode) {
        checkIfKeyExists(contextCourseCode);
        return (Date)teachersNoticeList.get(contextCourseCode).get("lastUpdate");
    }


    public void setLastUpdate(String contextCourseCode){
        checkIfKeyExists(contextCourseCode);
        teachersNoticeList.get(contextCourseCode).put("lastUpdate",new Date());
    }

    public void setLastRefresh(String contextCourseCode, Boolean refresh){
        checkIfKeyExists(contextCourseCode);
        teachersNoticeList.get(contextCourseCode).put("isRefresh", refresh);
    }

    /**
     * Unboxes the stored flag. For an unknown course the default entry yields false.
     */
    public boolean getLastRefresh(String contextCourseCode){
        checkIfKeyExists(contextCourseCode);
        return (Boolean)teachersNoticeList.get(contextCourseCode).get("isRefresh");
    }

    /**
     * Ensures every getter and setter finds an inner map. The default lastUpdate is the epoch, so
     * getLastUpdate("X") on a new code returns new Date(0), earlier than any real update.
     */
    private void checkIfKeyExists(String contextCourseCode){
        if (!teachersNoticeList.containsKey(contextCourseCode)) {
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("lastUpdate",new Date(0));
            dataMap.put("teachersNotice",null);
            dataMap.put("isRefresh", false);

            teachersNoticeList.put(contextCourseCode,dataMap);
        }
    }
}
