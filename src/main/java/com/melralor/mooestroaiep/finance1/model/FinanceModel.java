/*
 * Keeps one process-wide cache of finance lists, grouped by a string key, and saves it to a
 * private app file with Java serialization. The first getInstance call builds the model, whose
 * constructor reads the file and adopts the stored map; later calls return that same object. Each
 * entry is a small map holding a list, a detail map, a last-update date and a refresh flag, and
 * every getter and setter first makes sure the entry exists. Changes stay in memory until
 * persistData writes the whole model back.
 */
package com.melralor.mooestroaiep.finance1.model;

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
 * Modify the list of financial accounts
 */
public class FinanceModel  implements Serializable {

    /**
     * Must match the value in the saved file; a different value makes loadData's read fail, so the
     * model starts empty.
     */
    private static final long serialVersionUID = 9145632612123206465L;

    /**
     * volatile so the double-checked locking in getInstance hands out a fully built instance to
     * any thread.
     */
    private static volatile FinanceModel sFinanceModel;

    private static String TAG = FinanceModel.class.getSimpleName();

    private static String FILENAME = "FinanceModel1.fwd";


    /**
     * Per key: "financeList" (List<FinanceVO>, may be null), "detail" (HashMap<String,String>,
     * absent until setFinanceList), "lastUpdate" (Date) and "isRefresh" (Boolean).
     */
    private HashMap<String, HashMap<String, Object>> financeList = new HashMap<>();

    private FinanceModel() {

        loadData();

    }

    /**
     *
     * @return the shared FinanceModel
     */
    public static FinanceModel getInstance(){
        if(sFinanceModel== null){
            synchronized (FinanceModel.class){
                if(sFinanceModel== null){
                    sFinanceModel = new FinanceModel();
                }
            }
        }
        return sFinanceModel;
    }

    /**
     * Reads the saved model and copies its map into this instance; on a missing, empty or
     * unreadable file the exception is logged and the map stays empty. Needs Constants.CONTEXT set
     * before the first getInstance call.
     */
    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                // The deserialized object sits in sFinanceModel only briefly: getInstance then
                // assigns the instance under construction, which keeps the copied map.
                sFinanceModel = (FinanceModel) is.readObject();
                is.close();
                financeList = sFinanceModel.financeList;
            } finally {
                fis.close();
            }

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }
    /**
     * Serializes the singleton with its whole map over the previous file contents; errors are
     * logged, not thrown.
     */
    public void persistData(){
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try{
                ObjectOutputStream os = new ObjectOutputStream(fos);

                os.writeObject(sFinanceModel);
                os.close();
            } catch(IOException e){
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch(FileNotFoundException e){
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Truncates the file to just a serialization header and empties the map in memory, so a later
     * load finds no object and starts empty. If anything fails before clear(), the map is kept and
     * the error logged.
     */
    public void removeModel(){
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.reset();
                oos.close();
                financeList.clear();
            } finally {
                fos.close();
            }
        }catch (Exception e){
            Log.e(TAG, "Error trying delete file ");
        }
    }


    /**
     * Replaces any entry for the key with a fresh one stamped with the current time and isRefresh
     * false.
     */
    public void setFinanceList(String key,List<FinanceVO> mFinanceList,HashMap<String,String>mDetail){
        HashMap<String, Object> mValues = new HashMap<>();
        mValues.put("financeList",mFinanceList);
        mValues.put("detail",mDetail);
        mValues.put("lastUpdate",new Date());
        mValues.put("isRefresh",false);
        financeList.put(key,mValues);
    }

    /**
     *
     * @return the size of list
     */
    public int getSizeList(String key){
        // Reading an unknown key inserts a default entry, so even lookups add keys to the map.
        checkIfKeyExists(key);
        List<FinanceVO> list = (List<FinanceVO>)financeList.get(key).get("financeList");
        if(list != null)
            return list.size();
        else
            return 0;
    }

    /**
     *
     * @return financesList
     */
    public List<FinanceVO> getFinanceList(String key){
        checkIfKeyExists(key);
        // A default entry has a null list, so callers get a new empty list that is not stored
        // back.
        List<FinanceVO> list = (List<FinanceVO>)financeList.get(key).get("financeList");
        if(list != null)
            return list;
        else
            return new ArrayList<>();
    }

    /**
     *
     * @return financesDetail
     */
    public HashMap<String,String> getFinanceDetail(String key){
        checkIfKeyExists(key);
        // Null for entries made by checkIfKeyExists, since only setFinanceList stores a detail
        // map.
        return (HashMap<String,String>)financeList.get(key).get("detail");
    }


    public Date getLastUpdate(String key){
        checkIfKeyExists(key);
        return (Date) financeList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        financeList.get(key).put("lastUpdate",new Date());
    }
    public void setLastUpdate(String key,Date date){
        checkIfKeyExists(key);
        financeList.get(key).put("lastUpdate",date);
    }
    /**
     * Default entry: lastUpdate is the epoch (new Date(0)), so it reads as older than any real
     * update time; the list is null and isRefresh false.
     */
    private void checkIfKeyExists(String key){
        if(!financeList.containsKey(key)){
            HashMap<String, Object> mValues = new HashMap<>();
            mValues.put("lastUpdate",new Date(0));
            mValues.put("financeList",null);
            mValues.put("isRefresh",false);
            financeList.put(key,mValues);
        }
    }
    @SuppressWarnings("unused")
    public void setLastRefresh(String key,Boolean isRefresh){
        checkIfKeyExists(key);
        financeList.get(key).put("isRefresh",isRefresh);
    }
    /**
     * Unboxes the stored Boolean, so setLastRefresh must be given a non-null value.
     */
    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        return (Boolean)financeList.get(key).get("isRefresh");
    }

}
