package com.melralor.mooestroaiep.schedule.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.schedule.ScheduleConstants;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Model for handle the schedule service and all the schedule information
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
public class ScheduleModel implements Serializable {

    /**
     * Object fields to handle the schedule central.
     */
    private static final long serialVersionUID = 9145238612123206465L;
    private static String TAG = ScheduleModel.class.getSimpleName();    // Log tag
    private static String FILENAME = "ScheduleModel.fwd";               // Filename for the files

    /**
     * Object list keyed by uuid.
     * <p/>
     * The second hashMap holds the data for that key.
     * - The keys for the second hashmap are:
     * lastUpdate   -->   Date, Last Update
     * scheduleGrid -->   List<ScheduleVO>, schedule list
     * dayList      -->   List<DayVO>, day list
     * moduleList   -->   List<ModuleVO>, module list
     * data         -->   HashMap<String, String>, extra data
     * isRefresh    -->   Boolean, refresh flag
     */
    private HashMap<String, HashMap<String, Object>> scheduleList = new HashMap<>();

    private static volatile ScheduleModel sScheduleModel;

    /**
     * Private Constructor
     * Make it private for prevent it being instantiated.
     * Because of this, you cannot instantiate it
     * and you cannot extend it.
     */
    private ScheduleModel() {
        loadData();
    }

    /**
     * Public static method getInstance
     * <p/>
     * This method creates the unique object inside a synchronized block
     * when the sScheduleModel object does not exist yet.
     *
     * @return ScheduleModel   The model for the schedule service
     */
    public static ScheduleModel getInstance() {
        if (sScheduleModel == null) {
            synchronized (ScheduleModel.class) {
                if (sScheduleModel == null) {
                    sScheduleModel = new ScheduleModel();
                }
            }
        }
        return sScheduleModel;
    }

    /**
     * PRIVATE private loadData
     * <p/>
     * This method loadData for the ScheduleModel class
     * from the file on device.
     */
    private void loadData() {
        FileInputStream fileInput = null;
        ObjectInputStream objectIn = null;
        try {
            fileInput = Constants.CONTEXT.openFileInput(FILENAME);
            objectIn = new ObjectInputStream(fileInput);
            ScheduleModel loaded = (ScheduleModel) objectIn.readObject();
            this.scheduleList = loaded.scheduleList;

        } catch (IOException e) {
            // for logging in Logcat
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // for logging in Logcat
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(objectIn);
            closeQuietly(fileInput);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * PUBLIC persistData
     * <p/>
     * This method save the current ScheduleModel into a fisical file for persist the data.
     */
    public void persistData() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(sScheduleModel);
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
            this.scheduleList.clear();
        } catch (Exception e) {
            // for logging in Logcat
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(fileOut);
        }
    }

    // ---------------------------------------------
    // GETTERS AND SETTERS FOR schedule CENTRAL MODEL
    // ---------------------------------------------

    /**
     * PUBLIC setScheduleList
     * <p/>
     * This method set the scheduleList object.
     *
     * @param altUuid      Uuid key
     * @param scheduleGrid List of ScheduleVO for schedule Central
     */
    public void setScheduleList(String altUuid, List<ScheduleVO> scheduleGrid) {
        HashMap<String, Object> aux = new HashMap<>();
        if (scheduleGrid == null) {
            aux.put("scheduleGrid", null);
        } else {
            aux.put("scheduleGrid", scheduleGrid);
        }
        aux.put("lastUpdate", new Date());
        aux.put("isRefresh", false);
        this.scheduleList.put(altUuid, aux);
    }

    /**
     * PUBLIC setScheduleGrid
     * <p/>
     * This method set the scheduleGrid object.
     *
     * @param altUuid      Uuid key
     * @param scheduleGrid List of ScheduleVO for schedule Central
     * @param dayList      List of DayVO
     * @param moduleList   List of ModuleVO
     * @param data         Extra data
     */
    public void setScheduleGrid(String altUuid, List<ScheduleVO> scheduleGrid, List<DayVO> dayList,
                                List<ModuleVO> moduleList, HashMap<String, String> data) {
        HashMap<String, Object> aux = new HashMap<>();
        aux.put("scheduleGrid", scheduleGrid);
        aux.put("dayList", dayList);
        aux.put("moduleList", moduleList);
        aux.put("data", data);
        aux.put("lastUpdate", new Date());
        aux.put("isRefresh", false);
        this.scheduleList.put(altUuid, aux);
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

        List<ScheduleVO> aux = (List<ScheduleVO>) this.scheduleList.get(altUuid).get("scheduleGrid");
        if (aux != null) {
            return aux.size();
        } else {
            return 0;
        }
    }

    /**
     * PUBLIC getData
     * <p/>
     * This method returns the Data to check if need to confirm.
     *
     * @param altUuid Uuid key
     * @return HashMap<String, String> Data to check
     */
    public HashMap<String, String> getData(String altUuid) {
        checkIfKeyExists(altUuid);

        if (this.scheduleList.get(altUuid).containsKey("data")) {
            return (HashMap<String, String>) this.scheduleList.get(altUuid).get("data");
        } else {
            return null;
        }
    }

    /**
     * PUBLIC setDataFlag
     * <p/>
     * This method sets the confirm flag in the Data.
     *
     * @param altUuid Uuid key
     * @param flag    Flag
     */
    public void setDataFlag(String altUuid, String flag) {
        checkIfKeyExists(altUuid);

        if (this.scheduleList.get(altUuid).containsKey("data")) {
            HashMap<String, String> aux = (HashMap<String, String>) this.scheduleList.get(altUuid).get("data");
            if (aux != null) {
                aux.put("confirm", flag);
                this.scheduleList.get(altUuid).put("data", aux);
            }
        }
    }

    /**
     * PUBLIC getScheduleGrid
     * <p/>
     * This method returns the scheduleGrid.
     *
     * @param altUuid Uuid key
     * @return List<ScheduleVO> scheduleGrid object
     */
    public List<ScheduleVO> getScheduleGrid(String altUuid) {
        checkIfKeyExists(altUuid);

        List<ScheduleVO> aux = (List<ScheduleVO>) this.scheduleList.get(altUuid).get("scheduleGrid");
        if (aux != null) {
            return aux;
        } else {
            return new ArrayList<ScheduleVO>();
        }
    }

    /**
     * PUBLIC getScheduleGroupedList
     * <p/>
     * This method returns the list of ScheduleVO grouped by the getters
     * in ScheduleConstants.METHOD_TO_GROUP.
     *
     * @param altUuid    Uuid key
     * @param moduleList list of ScheduleVO to group
     * @param method     not used
     * @return List<ScheduleVO> grouped
     */
    public List<ScheduleVO> getScheduleGroupedList(String altUuid, List<ScheduleVO> moduleList, String method) {
        List<ScheduleVO> scheduleList = moduleList;

        // If the module list is null, then use the data on model.
        if (scheduleList == null) {
            scheduleList = getScheduleGrid(altUuid);
        }

        // If there is not elements, then return an empty list.
        List<ScheduleVO> grouped = new ArrayList<>();
        if (scheduleList.size() != 0 && !scheduleList.isEmpty()) {

            // Create the checker array to group the modules
            List<String> groupedList = new ArrayList<>();
            int level = 0;

            // Create one group per level from the first element
            for (String key : ScheduleConstants.METHOD_TO_GROUP) {
                // Create the element for group the element.
                if (scheduleList.iterator().hasNext()) {

                    // Get the module for create the group
                    ScheduleVO moduleAux = scheduleList.iterator().next();

                    // get the name for compare.
                    String name = getMethodResult(moduleAux, key);
                    groupedList.add(name);

                    // Create the group element.
                    ScheduleVO groupBy = null;
                    try {
                        groupBy = (ScheduleVO) moduleAux.clone();
                        groupBy.setLevel(level);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    grouped.add(groupBy);
                    level++;
                }
            }

            for (ScheduleVO module : scheduleList) {

                // Check when it needs to create the group.
                for (int i = 0; i < ScheduleConstants.METHOD_TO_GROUP.length; i++) {

                    // Check the next group if it needs to be created.
                    String nextMethodName = ScheduleConstants.METHOD_TO_GROUP[i];
                    String nextGroupValue = getMethodResult(module, nextMethodName);

                    if (!groupedList.get(i).equals(nextGroupValue)) {

                        // Create the element for group the element.
                        for (int j = i; j < ScheduleConstants.METHOD_TO_GROUP.length; j++) {
                            level = j;

                            // Create the group element.
                            ScheduleVO groupBy = null;
                            try {
                                groupBy = (ScheduleVO) module.clone();
                                groupBy.setLevel(level);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            // Add the group to the list.
                            grouped.add(groupBy);

                            // Update the current value of this group level.
                            groupedList.set(j, getMethodResult(module, ScheduleConstants.METHOD_TO_GROUP[j]));
                        }
                    }
                }
                // Add always the element.
                grouped.add(module);
            }
        }
        return grouped;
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

        List<DayVO> aux = (List<DayVO>) this.scheduleList.get(altUuid).get("dayList");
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

        List<ModuleVO> aux = (List<ModuleVO>) this.scheduleList.get(altUuid).get("moduleList");
        if (aux != null) {
            return aux;
        } else {
            return new ArrayList<ModuleVO>();
        }
    }

    /**
     * PUBLIC getScheduleList
     * <p/>
     * This method returns the scheduleList.
     *
     * @param altUuid Uuid key
     * @return List<ScheduleVO> scheduleList object
     */
    public List<ScheduleVO> getScheduleList(String altUuid) {
        checkIfKeyExists(altUuid);

        List<ScheduleVO> aux = (List<ScheduleVO>) this.scheduleList.get(altUuid).get("scheduleGrid");
        if (aux != null) {
            return aux;
        } else {
            return new ArrayList<ScheduleVO>();
        }
    }

    /**
     * PRIVATE getMethodResult
     * <p/>
     * This method invokes the named getter on the given object
     * and returns its String result, or null on failure.
     *
     * @param moduleSubject moduleSubject to process
     * @param method        method to return String
     * @return String method applied
     */
    private String getMethodResult(ScheduleVO moduleSubject, String method) {
        String getGrouped = null;
        try {
            Method m = moduleSubject.getClass().getMethod(method);
            try {
                getGrouped = (String) m.invoke(moduleSubject);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return getGrouped;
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
        return (Date) this.scheduleList.get(altUuid).get("lastUpdate");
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
        this.scheduleList.get(altUuid).put("lastUpdate", new Date());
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
        this.scheduleList.get(altUuid).put("lastUpdate", date);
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
        if (!this.scheduleList.containsKey(altUuid)) {
            HashMap<String, Object> aux = new HashMap<>();
            aux.put("lastUpdate", new Date(0));
            aux.put("scheduleList", null);
            aux.put("scheduleGrid", null);
            aux.put("dayList", null);
            aux.put("moduleList", null);
            aux.put("isRefresh", false);
            aux.put("data", null);
            this.scheduleList.put(altUuid, aux);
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
        this.scheduleList.get(altUuid).put("isRefresh", isRefresh);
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
        return (Boolean) this.scheduleList.get(altUuid).get("isRefresh");
    }

}
