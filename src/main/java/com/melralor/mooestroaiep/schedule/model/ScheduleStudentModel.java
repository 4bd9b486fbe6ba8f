package com.melralor.mooestroaiep.schedule.model;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Model for handle the schedule Students service and all the schedule Students information
 * <p/>
 * <p>
 * When the model is create, it loads the exists model on device.
 * If the load fails, the model starts with an empty list.
 * <p/>
 * <p>
 * The model is unique, so every instance must to point in the
 * same object in memory.
 * <p/>
 * <p>
 * Every time you need to handle with the model on memory, you
 * must do it handle it with synchronized logic.
 */

// implements Serializable for persist on device.
public class ScheduleStudentModel implements Serializable {

    /**
     * Object fields to handle the schedule Students central.
     */
    private static String TAG = ScheduleStudentModel.class.getSimpleName();  // Log tag
    private static String FILENAME = "ScheduleStudentModel.fwd";             // Filename for the files
    private static volatile ScheduleStudentModel sScheduleStudentModel;
    /**
     * Object list keyed by uuid.
     * <p/>
     * The second hashMap holds the data for that key.
     * <p/>
     * - The keys for the second HashMap are:
     * lastUpdate          -->   Date, Last Update
     * dayList             -->   List<DayVO>, day list
     * moduleList          -->   List<ModuleVO>, Module List
     * scheduleStudentGrid -->   List<ScheduleStudentVO>, schedules List
     * isRefresh           -->   Boolean, refresh flag
     */
    private HashMap<String, HashMap<String, Object>> scheduleStudentList = new HashMap<>();

    /**
     * Private Constructor
     * Make it private for prevent it being instantiated.
     * Because of this, you cannot instantiate it
     * and you cannot extend it.
     */
    private ScheduleStudentModel() {
        loadData();
    }

    /**
     * Public static method getInstance
     * <p/>
     * This method creates the unique object inside a synchronized block
     * when the sScheduleStudentModel object does not exist yet.
     *
     * @return ScheduleStudentModel   The model for the schedule Students service
     */
    public static ScheduleStudentModel getInstance() {
        if (sScheduleStudentModel == null) {
            synchronized (ScheduleStudentModel.class) {
                if (sScheduleStudentModel == null) {
                    sScheduleStudentModel = new ScheduleStudentModel();
                }
            }
        }
        return sScheduleStudentModel;
    }

    /**
     * PRIVATE private loadData
     * <p/>
     * This method loadData for the ScheduleStudentModel class
     * from the file on device.
     */
    private void loadData() {
        FileInputStream fileInput = null;
        try {
            fileInput = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream objectIn = new ObjectInputStream(fileInput);
            ScheduleStudentModel loaded = (ScheduleStudentModel) objectIn.readObject();
            objectIn.close();
            fileInput.close();
            this.scheduleStudentList = loaded.scheduleStudentList;

        } catch (IOException e) {
            // for logging in Logcat
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // for logging in Logcat
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(fileInput);
        }
    }

    /**
     * PUBLIC persistData
     * <p/>
     * This method save the current ScheduleStudentModel into a fisical file for persist the data.
     */
    public void persistData() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(sScheduleStudentModel);
                objectOut.close();

            } catch (IOException e) {
                // for logging in Logcat
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                closeQuietly(fileOut);
            }
        } catch (FileNotFoundException e) {
            // for logging in Logcat
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * PUBLIC removeModel
     * <p/>
     * This method truncates the model file on the disk and clears the list in memory.
     */
    public void removeModel() {
        FileOutputStream fileOut = null;
        try {
            fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.reset();
            this.scheduleStudentList.clear();
        } catch (Exception e) {
            // for logging in Logcat
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(fileOut);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while closing the file ");
            }
        }
    }

    // ---------------------------------------------
    // GETTERS AND SETTERS FOR schedule STUDENT CENTRAL MODEL
    // ---------------------------------------------

    /**
     * PUBLIC setScheduleStudentList
     * <p/>
     * This method set the scheduleStudentGrid object.
     *
     * @param altUuid         Uuid key
     * @param scheduleStudentGrid List of ScheduleStudentVO for schedule Students Central
     */
    public void setScheduleStudentList(String altUuid, List<ScheduleStudentVO> scheduleStudentGrid) {
        HashMap<String, Object> aux = new HashMap<>();
        if (scheduleStudentGrid == null) {
            aux.put("scheduleStudentGrid", null);
        } else {
            aux.put("scheduleStudentGrid", scheduleStudentGrid);
        }
        aux.put("lastUpdate", new Date());
        aux.put("isRefresh", false);
        this.scheduleStudentList.put(altUuid, aux);
    }

    /**
     * PUBLIC setScheduleStudentGrid
     * <p/>
     * This method set the scheduleStudentGrid object.
     *
     * @param altUuid         Uuid key
     * @param scheduleStudentGrid List of ScheduleStudentVO for schedule Students Central
     * @param dayList         List of DayVO
     * @param moduleList      List of ModuleVO
     */
    public void setScheduleStudentGrid(String altUuid, List<ScheduleStudentVO> scheduleStudentGrid, List<DayVO> dayList,
                                       List<ModuleVO> moduleList) {
        HashMap<String, Object> aux = new HashMap<>();
        aux.put("scheduleStudentGrid", scheduleStudentGrid);
        aux.put("dayList", dayList);
        aux.put("moduleList", moduleList);
        aux.put("lastUpdate", new Date());
        aux.put("isRefresh", false);
        this.scheduleStudentList.put(altUuid, aux);
    }

    /**
     * PUBLIC getSizeList
     * <p/>
     * This method returns the size of the list.
     *
     * @param altUuid Uuid key
     * @return int list size
     */
    public int getSizeList(String altUuid) {
        checkIfKeyExists(altUuid);

        List<ScheduleStudentVO> aux = (List<ScheduleStudentVO>) this.scheduleStudentList.get(altUuid).get("scheduleStudentGrid");
        if (aux != null) {
            return aux.size();
        } else {
            return 0;
        }
    }

    /**
     * PUBLIC getScheduleStudentGrid
     * <p/>
     * This method returns the scheduleStudentGrid.
     *
     * @param altUuid Uuid key
     * @return List<ScheduleStudentVO> scheduleStudentGrid object
     */
    public List<ScheduleStudentVO> getScheduleStudentGrid(String altUuid) {
        checkIfKeyExists(altUuid);

        List<ScheduleStudentVO> aux = (List<ScheduleStudentVO>) this.scheduleStudentList.get(altUuid).get("scheduleStudentGrid");
        if (aux != null) {
            return aux;
        } else {
            return new ArrayList<ScheduleStudentVO>();
        }
    }

    /**
     * PUBLIC getDayList
     * <p/>
     * This method returns the dayList.
     *
     * @param altUuid Uuid key
     * @return List<DayVO> dayList object
     */
    public List<DayVO> getDayList(String altUuid) {
        checkIfKeyExists(altUuid);

        List<DayVO> aux = (List<DayVO>) this.scheduleStudentList.get(altUuid).get("dayList");
        if (aux != null) {
            return aux;
        } else {
            return new ArrayList<DayVO>();
        }
    }

    /**
     * PUBLIC getModuleList
     * <p/>
     * This method returns the moduleList.
     *
     * @param altUuid Uuid key
     * @return List<ModuleVO> moduleList object
     */
    public List<ModuleVO> getModuleList(String altUuid) {
        checkIfKeyExists(altUuid);

        List<ModuleVO> aux = (List<ModuleVO>) this.scheduleStudentList.get(altUuid).get("moduleList");
        if (aux != null) {
            return aux;
        } else {
            return new ArrayList<ModuleVO>();
        }
    }

    /**
     * PUBLIC getScheduleStudentList
     * <p/>
     * This method returns the scheduleStudentGrid.
     *
     * @param altUuid Uuid key
     * @return List<ScheduleStudentVO> scheduleStudentGrid object
     */
    public List<ScheduleStudentVO> getScheduleStudentList(String altUuid) {
        checkIfKeyExists(altUuid);

        List<ScheduleStudentVO> aux = (List<ScheduleStudentVO>) this.scheduleStudentList.get(altUuid).get("scheduleStudentGrid");
        if (aux != null) {
            return aux;
        } else {
            return new ArrayList<ScheduleStudentVO>();
        }
    }

    /**
     * PUBLIC getLastUpdate
     * <p/>
     * This method returns the lastUpdate object.
     *
     * @param altUuid Uuid key
     * @return Date last update
     */
    public Date getLastUpdate(String altUuid) {
        checkIfKeyExists(altUuid);
        return (Date) this.scheduleStudentList.get(altUuid).get("lastUpdate");
    }

    // ---------------------------------------------
    // GETTERS AND SETTERS FOR LAST UPDATE
    // ---------------------------------------------

    /**
     * PUBLIC setLastUpdate
     * <p/>
     * This method set the lastUpdate object with the current date.
     *
     * @param altUuid Uuid key
     */
    public void setLastUpdate(String altUuid) {
        checkIfKeyExists(altUuid);
        this.scheduleStudentList.get(altUuid).put("lastUpdate", new Date());
    }

    /**
     * PUBLIC setLastUpdate
     * <p/>
     * This method set the lastUpdate object with the given date.
     *
     * @param altUuid Uuid key
     * @param date    Date Object
     */
    public void setLastUpdate(String altUuid, Date date) {
        checkIfKeyExists(altUuid);
        this.scheduleStudentList.get(altUuid).put("lastUpdate", date);
    }

    /**
     * PRIVATE checkIfKeyExists
     * <p/>
     * This method test if the key exists. If this is not exist
     * then create it.
     *
     * @param altUuid Uuid key
     */
    private void checkIfKeyExists(String altUuid) {
        if (!this.scheduleStudentList.containsKey(altUuid)) {
            HashMap<String, Object> aux = new HashMap<>();
            aux.put("lastUpdate", new Date(0));
            aux.put("scheduleStudentList", null);
            aux.put("scheduleStudentGrid", null);
            aux.put("dayList", null);
            aux.put("moduleList", null);
            aux.put("isRefresh", false);
            this.scheduleStudentList.put(altUuid, aux);
        }
    }

    // ---------------------------------------------
    // GETTERS AND SETTERS FOR LAST isRefresh
    // ---------------------------------------------

    /**
     * PUBLIC setLastRefresh
     * <p/>
     * This method sets the isRefresh flag.
     *
     * @param altUuid   Uuid key
     * @param isRefresh Refresh flag
     */
    public void setLastRefresh(String altUuid, Boolean isRefresh) {
        checkIfKeyExists(altUuid);
        this.scheduleStudentList.get(altUuid).put("isRefresh", isRefresh);
    }

    /**
     * PUBLIC getLastRefresh
     * <p/>
     * This method returns the isRefresh flag.
     *
     * @param altUuid Uuid key
     */
    public boolean getLastRefresh(String altUuid) {
        checkIfKeyExists(altUuid);
        return (Boolean) this.scheduleStudentList.get(altUuid).get("isRefresh");
    }

}
