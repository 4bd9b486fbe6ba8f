package com.melralor.mooestroaiep.historicalcourse.model;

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
 * Singleton class with all the user's  historical courses.
 * This class is used so that when the user move to a different screen the data persists without the necessity
 * of making a new call.
 */

public class HistoricalCourseModel implements Serializable {

    private static final long serialVersionUID = 5637846967453230043L;

    private static String TAG = HistoricalCourseModel.class.getSimpleName();

    private static String FILENAME = "HistoricalCourseModel.fwd";

    private static HistoricalCourseModel sHistoricalCourseModel;

    private HashMap<String, HashMap<String, Object>> historicalCourseList =
            new HashMap<String, HashMap<String, Object>>();


    /**
     * Constructor method. It handles almost all the necessary work for the singleton.
     */
    private HistoricalCourseModel() {
        loadData();
    }

    /**
     * Returns a singleton instance for this class.
     *
     * @return HistoricalCourseModel
     */
    public static HistoricalCourseModel getInstance() {
        if (sHistoricalCourseModel == null) {
            synchronized (HistoricalCourseModel.class) {
                sHistoricalCourseModel = new HistoricalCourseModel();
            }
        }
        return sHistoricalCourseModel;
    }


    /**
     * Load the data from disk.
     */
    private void loadData() {
        try {
            Context context = Constants.CONTEXT;
            FileInputStream fileInputStream = context.openFileInput(FILENAME);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(fileInputStream);
                sHistoricalCourseModel = (HistoricalCourseModel) objectInputStream.readObject();
            } finally {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                fileInputStream.close();
            }
            //Necessary Deserialize
            historicalCourseList = sHistoricalCourseModel.historicalCourseList;
        } catch (IOException ioException){
            Log.e(TAG, "Error while reading the file ");
            ioException.printStackTrace();
        } catch (ClassNotFoundException cnfException) {
            Log.e(TAG, "Error while deserializing");
            cnfException.printStackTrace();
        }
    }

    /**
     * Persist the data in disk.
     */
    public void persistData() {
        try {
            Context context = Constants.CONTEXT;
            FileOutputStream fileOutputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(sHistoricalCourseModel);
                objectOutputStream.close();
            } catch (IOException ioException){
                Log.e(TAG, "Error while writing the file ");
                ioException.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } catch (FileNotFoundException fnfException) {
            Log.e(TAG, "Error while writing the file ");
            fnfException.printStackTrace();
        }
    }

    public void removeModel(){
        try {
            Context context = Constants.CONTEXT;
            FileOutputStream fileOutputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.reset();
                objectOutputStream.close();
            } finally {
                fileOutputStream.close();
            }
            historicalCourseList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Set the list historical courses in the dashboard map.
     *
     * @param mapName
     * @param listHistoricalCourse
     */
    public void setHistoricalCourseList(String mapName, List<HistoricalCourseVO> listHistoricalCourse) {
        HashMap<String, Object> historicalCourseMap = new HashMap<>();
        historicalCourseMap.put("historicalCourseList", null);
        if(listHistoricalCourse != null) {
            historicalCourseMap.put("historicalCourseList", listHistoricalCourse);
        }
        historicalCourseMap.put("lastUpdate", new Date());
        historicalCourseMap.put("isRefresh", false);

        this.historicalCourseList.put(mapName, historicalCourseMap);
    }

    /**
     * Get the historical course list.
     *
     * @return
     */
    public List<HistoricalCourseVO> getHistoricalCourseList(String mapName) {
        checkIfKeyExists(mapName);
        List<HistoricalCourseVO> list = (List<HistoricalCourseVO>)
                historicalCourseList.get(mapName).get("historicalCourseList");

        return (list != null) ? list : new ArrayList<HistoricalCourseVO>();
    }

    /**
     * Set the course in the dashboard map.
     *
     * @param mapName
     * @param course
     */
    public void setHistoricalCourseInfo(String mapName, HistoricalCourseInfoVO course) {
        HashMap<String, Object> historicalCourseMap = new HashMap<>();
        historicalCourseMap.put("info", course);
        historicalCourseMap.put("lastUpdate", new Date());
        historicalCourseMap.put("isRefresh", false);

        this.historicalCourseList.put(mapName, historicalCourseMap);
    }

    /**
     * Get the Course Info.
     *
     * @return
     */
    public HistoricalCourseInfoVO getHistoricalCourseInfo(String mapName) {
        checkIfKeyExists(mapName);
        return (HistoricalCourseInfoVO)historicalCourseList.get(mapName).get("info");
    }

    /**
     * Get the last date which the course map was updated.
     *
     * @param mapName
     * @return
     */
    public Date getLastUpdate(String mapName) {
        checkIfKeyExists(mapName);
        return (Date)historicalCourseList.get(mapName).get("lastUpdate");
    }

    /**
     * Set the last date which the course map was updated.
     *
     * @param mapName
     */
    public void setLastUpdate(String mapName) {
        checkIfKeyExists(mapName);
        historicalCourseList.get(mapName).put("lastUpdate", new Date());
    }

    /**
     * Set if the course was refreshed.
     *
     * @param mapName
     * @param isRefresh
     */
    public void setLastRefresh(String mapName, Boolean isRefresh) {
        checkIfKeyExists(mapName);
        historicalCourseList.get(mapName).put("isRefresh", isRefresh);
    }

    /**
     * Get if the course was refreshed.
     *
     * @param mapName
     * @return
     */
    public boolean getLastRefresh(String mapName) {
        checkIfKeyExists(mapName);
        return (Boolean)historicalCourseList.get(mapName).get("isRefresh");
    }


    /**
     * Check if exists the obj in the map
     *
     * @param mapName
     */
    private void checkIfKeyExists(String mapName) {
        if(!historicalCourseList.containsKey(mapName)) {
            HashMap<String, Object> historicalCourseMap = new HashMap<>();
            historicalCourseMap.put("lastUpdate", new Date(0));
            historicalCourseMap.put("historicalCourseList", null);
            historicalCourseMap.put("isRefresh", false);

            this.historicalCourseList.put(mapName, historicalCourseMap);
        }
    }
}
