/*
 * Keeps a process-wide cache of benefit data keyed by a type string, and saves it to an
 * app-private file with Java serialization. Each type maps to a small map holding a list of
 * CategoryVO, a BenefitDetailVO, a last-update Date and the isFirstTime and isRefresh flags. The
 * first getInstance call loads the file through the constructor. Setters change only memory until
 * persistData writes the singleton back, and removeModel empties both the file and the map. Most
 * getters call checkIfKeyExists first, so reading an unknown type creates a default entry instead
 * of returning null.
 */
package com.melralor.mooestroaiep.benefits.model;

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

public class BenefitsModel implements Serializable {

    private static String TAG = BenefitsModel.class.getSimpleName();

    private static final long serialVersionUID = -4019864409775976800l;

    /**
     * loadData also assigns the deserialized copy here; getInstance then replaces it with the new
     * object, which shares that copy's map.
     */
    private static BenefitsModel sBenefitsModel;
    private static String FILENAME = "BenefitsModel.fwd";
    /**
     * The outer key is the type. The inner keys are "eventList", "benefitDetailVO", "lastUpdate",
     * "isRefresh" and "isFirstTime".
     */
    private HashMap<String, HashMap<String, Object>> eventList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Constants.CONTEXT must be set before the first call, because the constructor opens the file
     * through it.
     */
    public static BenefitsModel getInstance() {
        if (sBenefitsModel == null) {
            synchronized (BenefitsModel.class) {
                sBenefitsModel = new BenefitsModel();
            }
        }
        return sBenefitsModel;
    }

    private BenefitsModel() {
        loadData();
    }

    /**
     * Deserialization does not run this private constructor, so reading the saved object does not
     * recurse into loadData. A missing, empty or unreadable file is only logged, and eventList
     * stays a new empty map.
     */
    private void loadData() {

        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(
                    fis);
            sBenefitsModel = (BenefitsModel) ois.readObject();
            ois.close();
            fis.close();
            // This instance adopts the loaded map, so it shares the same data with the
            // deserialized copy.
            this.eventList = sBenefitsModel.eventList;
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
     * Writes the whole singleton, with every type, over the previous file contents. Open and write
     * failures are only logged.
     */
    public void persistData() {

        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);

            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sBenefitsModel);
                os.close();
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
     * Truncates the file to a bare stream header with no object, so the next load fails to read it
     * and starts empty. The in-memory map is cleared only if the file opened and the header was
     * written.
     */
    public void removeModel() {

        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);

            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            eventList.clear();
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
     * Replaces any existing entry for the type, which drops a stored BenefitDetailVO. A null list
     * is kept as null and is read back as an empty list.
     */
    public void setCategoryList(String type, List<CategoryVO> list) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("eventList", null);
        if (list != null) {
            map.put("eventList", list);
        }
        map.put("isFirstTime", false);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        eventList.put(type, map);
    }

    /**
     * Returns the stored list object itself, so changes to it alter the cached data. Only when no
     * list is stored does it return a fresh empty list.
     */
    @SuppressWarnings("unchecked")
    public List<CategoryVO> getCategoryList(String type) {
        checkIfKeyExists(type);
        List<CategoryVO> localList = new ArrayList<CategoryVO>();
        if (eventList.get(type).get("eventList") != null) {
            localList = (List<CategoryVO>) eventList.get(type).get("eventList");
        }
        return localList;
    }

    public Date getLastUpdate(String type) {
        checkIfKeyExists(type);
        return (Date) eventList.get(type).get("lastUpdate");
    }

    public void setLastUpdate(String type) {
        checkIfKeyExists(type);
        eventList.get(type).put("lastUpdate", new Date());
    }

    /**
     * Pass a non-null value, because getLastRefresh unboxes it to a primitive boolean.
     */
    public void setLastRefresh(String type, Boolean value) {
        checkIfKeyExists(type);
        eventList.get(type).put("isRefresh", value);
    }

    public boolean getLastRefresh(String type) {
        checkIfKeyExists(type);
        return (Boolean) eventList.get(type).get("isRefresh");
    }

    public void setFirstTime(String type, Boolean value) {
        checkIfKeyExists(type);
        eventList.get(type).put("isFirstTime", value);
    }

    /**
     * Unlike getLastRefresh, this tolerates a missing flag and answers false. That case arises for
     * an entry made by setBenefitDetail.
     */
    public boolean getFirstTime(String type) {
        checkIfKeyExists(type);
        boolean firstTime = false;
        Boolean temp = (Boolean) eventList.get(type).get("isFirstTime");
        if (temp != null)
            firstTime = temp;
        return firstTime;
    }

    /**
     * The default lastUpdate is new Date(0), the epoch, so an entry that was never saved looks
     * older than any real update.
     */
    private void checkIfKeyExists(String type) {
        if (!eventList.containsKey(type)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("lastUpdate", new Date(0));
            map.put("eventList", null);
            map.put("isRefresh", false);
            map.put("isFirstTime", false);
            eventList.put(type, map);
        }
    }

    /**
     * This also replaces the whole entry, dropping any stored category list and the isFirstTime
     * flag.
     */
    public void setBenefitDetail(String type, BenefitDetailVO benefitDetail) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("benefitDetailVO", benefitDetail);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        eventList.put(type, map);
    }

    /**
     * Returns null when no detail was stored for the type.
     */
    public BenefitDetailVO getBenefitDetail(String type) {
        checkIfKeyExists(type);
        return (BenefitDetailVO) eventList.get(type).get("benefitDetailVO");
    }
}
