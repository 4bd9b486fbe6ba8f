/*
 * Process-wide cache of finance value objects keyed by string, saved to and restored from an
 * app-private file with Java serialization. Each key maps to a small map holding the payload under
 * "financeiraList", a Date under "lastUpdate" and a Boolean under "isRefresh". getInstance builds
 * the singleton, and its constructor loads the file. Set methods replace an entry and getters read
 * it; persistData must run afterwards for changes to survive a restart.
 */
package com.melralor.mooestroaiep.financiera.model;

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
import java.util.List;

public class FinanceiraModel implements Serializable {


    private static final long serialVersionUID = 9145581238127206465L;


    private static String TAG = FinanceiraModel.class.getSimpleName();


    /**
     * Shared instance; loadData briefly points it at the deserialized object before getInstance
     * overwrites it with the newly built one.
     */
    private static FinanceiraModel sfinanceiraListModel;

    private static String FILENAME = "FinanceiraModel.fwd";


    /**
     * This field is not transient, so it is what persistData actually saves; TAG and FILENAME are
     * static and are not serialized.
     */
    private HashMap<String, HashMap<String, Object>> financeiraList = new HashMap<String, HashMap<String, Object>>();


    private FinanceiraModel() {
        loadData();
    }


    public static FinanceiraModel getInstance() {
        if (sfinanceiraListModel == null) {
            synchronized (FinanceiraModel.class) {
                sfinanceiraListModel = new FinanceiraModel();
            }
        }
        return sfinanceiraListModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream inputStream = new ObjectInputStream(fis);
            // When the file reads, the deserialized instance only hands its map to this one. On
            // any failure, including a missing file on first run, the map stays empty and the
            // error is logged.
            sfinanceiraListModel = (FinanceiraModel) inputStream.readObject();
            inputStream.close();
            fis.close();
            financeiraList = sfinanceiraListModel.financeiraList;
        } catch (IOException ioe) {
            Log.e(TAG, "Error while reading the file ");
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "Error while deserializing");
            cnfe.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);

                // Writes the singleton with every stored payload, so each payload must be
                // Serializable; otherwise NotSerializableException, an IOException, is logged and
                // the write stops.
                os.writeObject(sfinanceiraListModel);

                os.close();
            } catch (IOException ioe) {
                Log.e(TAG, "Error while writing the file ");
                ioe.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException fne) {
            Log.e(TAG, "Error while writing the file ");
            fne.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream fos = null;
        try {
            // Opening the file in private mode truncates it, so the next load fails and starts
            // empty. Clearing the map makes every key fall back to placeholder entries right away.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();

            financeiraList.clear();
        } catch (Exception ioe) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /**
     * All three set methods share one key space and reset lastUpdate to now and isRefresh to
     * false. Storing a YearMainVO under a key later read by getAccountDetailsDues makes that
     * getter's cast throw ClassCastException.
     */
    public void setAccountDetailsDues(String key, DuesMainVO fv) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("financeiraList", fv);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        financeiraList.put(key, map);
    }

    public DuesMainVO getAccountDetailsDues(String key) {
        checkIfKeyExists(key);
        return (DuesMainVO) financeiraList.get(key).get("financeiraList");
    }

    public void setYear(String key, YearMainVO fv) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("financeiraList", fv);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        financeiraList.put(key, map);
    }

    public YearMainVO getYear(String key) {
        checkIfKeyExists(key);
        return (YearMainVO) financeiraList.get(key).get("financeiraList");
    }

    public void setPayment(String key, DetailleMainVO fv) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("financeiraList", fv);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        financeiraList.put(key, map);
    }

    public DetailleMainVO getPayment(String key) {
        checkIfKeyExists(key);
        return (DetailleMainVO) financeiraList.get(key).get("financeiraList");
    }


    /**
     * Returns 0 while the key has no payload, because a placeholder entry holds null; a stored
     * dues, year or payment object counts as one.
     */
    public int getSizeList(String key) {
        checkIfKeyExists(key);
        Object payload = financeiraList.get(key).get("financeiraList");
        if (payload instanceof List) return ((List) payload).size();
        return payload != null ? 1 : 0;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) (financeiraList.get(key).get("lastUpdate"));
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        financeiraList.get(key).put("lastUpdate", new Date());
    }

    public void setLastUpdate(String key, Date date) {
        checkIfKeyExists(key);
        financeiraList.get(key).put("lastUpdate", date);
    }

    /**
     * Placeholders get Date(0), the epoch, as lastUpdate, so any age check treats an unseen key as
     * long out of date; the payload is null and isRefresh is false.
     */
    private void checkIfKeyExists(String key) {
        if (!financeiraList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("lastUpdate", new Date(0));
            map.put("financeiraList", null);
            map.put("isRefresh", false);
            financeiraList.put(key, map);
        }
    }

    public void setLastRefresh(String key, Boolean refresh) {
        checkIfKeyExists(key);
        financeiraList.get(key).put("isRefresh", refresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes the stored Boolean, so after setLastRefresh(key, null) this call throws
        // NullPointerException.
        return (boolean) (financeiraList.get(key).get("isRefresh"));
    }
}
