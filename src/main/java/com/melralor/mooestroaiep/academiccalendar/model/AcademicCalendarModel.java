/*
 * Keeps a per-id cache of academic calendar lists, each with its year, last update time and
 * refresh flag, and saves it to a private app file with Java serialization. getInstance creates
 * the single instance, whose constructor reads any saved copy and keeps only its map; persistData
 * writes the instance back, and removeModel empties both the file and the map.
 * getAcademicCalendarGroupedList turns a cached or given list into a flat list that mixes header
 * rows with the items, reading the grouping values through getters named in
 * AcademicCalendarConstants.METHOD_TO_GROUP. Constants.CONTEXT must be set before the first call
 * to getInstance.
 */
package com.melralor.mooestroaiep.academiccalendar.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.academiccalendar.AcademicCalendarConstants;
import com.melralor.mooestroaiep.app.Constants;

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

public class AcademicCalendarModel implements Serializable {
    private static final long serialVersionUID = -4047221825571088072L;
    private static final String TAG = AcademicCalendarModel.class.getSimpleName();
    private static final String FILENAME = "AcademicCalendarModel.fwd";
    private static AcademicCalendarModel sAcademicCalendarModel;

    /**
     * Maps each id to a small map with the keys "list", "year", "lastUpdate" and "isRefresh", so
     * every getter below casts the value it reads.
     */
    private HashMap<String, HashMap<String,Object>> academicCalendarList = new HashMap<>();

    private AcademicCalendarModel() {
        loadData();
    }

    public static AcademicCalendarModel getInstance() {
        if (sAcademicCalendarModel == null) {
            synchronized (AcademicCalendarModel.class) {
                sAcademicCalendarModel = new AcademicCalendarModel();
            }
        }
        return sAcademicCalendarModel;
    }

    /**
     * readObject rebuilds the saved object without running this private constructor, so loading
     * does not recurse. The loaded object is stored in sAcademicCalendarModel only briefly,
     * because getInstance then assigns the new instance, so only its map is carried over. A
     * missing or unreadable file is logged and leaves the map empty.
     */
    private void loadData() {
        // Trying to get cache object
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            is = new ObjectInputStream(fis);
            sAcademicCalendarModel = (AcademicCalendarModel) is.readObject();
            is.close();
            fis.close();
            academicCalendarList = sAcademicCalendarModel.academicCalendarList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes sAcademicCalendarModel, not this, so it is meant to be called on the instance
     * returned by getInstance. Failures are only logged.
     */
    public void persistData() {
        // saving object
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(sAcademicCalendarModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header rows carry a level (the index into METHOD_TO_GROUP) and a grouped name, and every
     * item follows its headers. With getters [year, month] and the items (2023, Jan) and (2023,
     * Feb), the result is L0 "2023", L1 "Jan", item1, L1 "Feb", item2. A null list falls back to
     * the cached list for key. An empty list gives a new empty list.
     */
    public List<AcademicCalendarVO> getAcademicCalendarGroupedList(String key, List<AcademicCalendarVO> list) {
        if(list == null) {
            list = getAcademicCalendarList(key);
        }
        List<AcademicCalendarVO> groupedList = new ArrayList<>();
        if(list.size() != 0 && !list.isEmpty()) {
            // Holds the last value seen at each level. When a level changes, the values for that
            // level and every deeper level are refreshed, so the later levels of the same item
            // match and emit no second header.
            ArrayList<String> listA = new ArrayList<>();
            for(int i = 0; i < AcademicCalendarConstants.METHOD_TO_GROUP.length; i++) {
                String result = getMethodResult(list.get(0), AcademicCalendarConstants.METHOD_TO_GROUP[i]);
                listA.add(result);
                AcademicCalendarVO groupingVo = new AcademicCalendarVO();
                groupingVo.setLevel(i);
                groupingVo.setGroupedName(result);
                groupedList.add(groupingVo);
            }
            for(AcademicCalendarVO calendarItem: list){
                int count = 0;
                for(int i = 0; i < AcademicCalendarConstants.METHOD_TO_GROUP.length; i++){
                    String result = getMethodResult(calendarItem, AcademicCalendarConstants.METHOD_TO_GROUP[i]);
                    Log.d("==result==", "===result===" + result);
                    // A null getter result never starts a new group.
                    if(result != null && !listA.get(count).equals(result)) {
                        for(int j = i; j < AcademicCalendarConstants.METHOD_TO_GROUP.length; j++) {
                            AcademicCalendarVO groupingVo = new AcademicCalendarVO();
                            groupingVo.setLevel(j);
                            groupingVo.setGroupedName(getMethodResult(calendarItem, AcademicCalendarConstants.METHOD_TO_GROUP[j]));
                            groupedList.add(groupingVo);
                            listA.set(j, getMethodResult(calendarItem, AcademicCalendarConstants.METHOD_TO_GROUP[j]));

                        }
                    }
                    count += 1;
                }
                groupedList.add(calendarItem);
            }
            Log.d("====groupedList==","====groupedList" + groupedList.toString());

            return groupedList;
        } else {
            return new ArrayList<>();
        }
    }
        /**
         * Calls a public getter that takes no arguments, looked up by name, and casts its result
         * to String. A missing getter or a failed call is printed and gives null.
         */
        private String getMethodResult(AcademicCalendarVO calendarVO, String methodName) {
            Method method;
            String result = null;
        try {
            method = calendarVO.getClass().getMethod(methodName);

            try {
                result = (String) method.invoke(calendarVO);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * openFileOutput with MODE_PRIVATE truncates the saved file, so a later loadData fails to read
     * an object and starts from an empty map. Any exception is logged, and in that case the map is
     * not cleared.
     */
    public void removeModel() {

        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            academicCalendarList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAcademicCalendarList(String id, List<AcademicCalendarVO> list, String studentYear) {
        HashMap<String,Object> academicCalendarListForID = new HashMap<String,Object>();
        academicCalendarListForID.put("list", list);
        academicCalendarListForID.put("year", studentYear);
        academicCalendarListForID.put("lastUpdate", new Date());
        academicCalendarListForID.put("isRefresh", false);
        this.academicCalendarList.put(id, academicCalendarListForID);
    }

    /**
     * Missing ids are first created with an empty list, so this never returns null.
     */
    public List<AcademicCalendarVO> getAcademicCalendarList(String id) {
        checkIfKeyExists(id);
        List<AcademicCalendarVO> toReturn = (List<AcademicCalendarVO>) this.academicCalendarList.get(id).get("list");
        if(toReturn != null){
            return toReturn;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Entries created by checkIfKeyExists have no "year" key, so this returns null for them.
     */
    public String getYear(String id) {
        checkIfKeyExists(id);
        return (String) this.academicCalendarList.get(id).get("year");
    }

    public Date getLastUpdate(String id) {
        checkIfKeyExists(id);
        return (Date) this.academicCalendarList.get(id).get("lastUpdate");
    }

    /**
     * Does not call checkIfKeyExists, so the id must already have an entry. Otherwise get returns
     * null and put throws NullPointerException.
     */
    public void setIsRefresh(String id, Boolean isRefresh){
        this.academicCalendarList.get(id).put("isRefresh", isRefresh);
    }

    /**
     * Unboxes the stored Boolean, so an unknown id throws NullPointerException.
     */
    public boolean getIsRefresh(String id){
        return (boolean) this.academicCalendarList.get(id).get("isRefresh");
    }

    /**
     * Writes the same "isRefresh" key as setIsRefresh.
     */
    public void setLastRefresh(String id, Boolean isRefresh){
        this.academicCalendarList.get(id).put("isRefresh", isRefresh);
    }

    /**
     * A new entry gets lastUpdate set to the epoch (Date(0)), so it looks older than any real
     * update.
     */
    private void checkIfKeyExists (String id){
        if(!this.academicCalendarList.containsKey(id)){
            HashMap<String,Object> academicCalendarListForID = new HashMap<String,Object>();
            academicCalendarListForID.put("lastUpdate", new Date(0));
            academicCalendarListForID.put("list", new ArrayList<AcademicCalendarVO>());
            academicCalendarListForID.put("isRefresh", false);
            this.academicCalendarList.put(id, academicCalendarListForID);
        }
    }
}
