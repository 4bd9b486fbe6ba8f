/*
 * Holds a process-wide, file-backed cache of FinanceVO lists and their detail maps, grouped by
 * string key. getInstance creates one instance, and its constructor reads FinanceModel.fwd.
 * setFinanceList fills an entry, the getters read it, and persistData writes the whole cache back
 * with Java serialization. Reads of an unknown key add a default entry, so the cache grows with
 * every key that is asked for.
 */
package com.melralor.mooestroaiep.finance.model;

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

public class FinanceModel implements Serializable{
    /**
     * This has the same number as FinanceLocationModel, but serialization also matches the class
     * name, so neither file can be read back as the other class.
     */
    private static final long serialVersionUID = 9145632612123206465L;
    private static String TAG = FinanceModel.class.getSimpleName();
    private static String FILENAME = "FinanceModel.fwd";

    private static FinanceModel sFinanceModel = null;
    /**
     * Inner slots are financeList, detail, lastUpdate and isRefresh; default entries also carry
     * data.
     */
    private HashMap<String, HashMap<String,Object>> financeList;

    private FinanceModel () {
        financeList = new HashMap<String, HashMap<String,Object>>();
        // The empty map is in place before loading, so a failed load still leaves a usable cache.
        loadData();
    }

    public static FinanceModel getInstance() {
        if ( sFinanceModel == null ) {
            synchronized (FinanceModel.class) {
                // Rechecked under the lock so only one thread builds the instance.
                if ( sFinanceModel == null ) {
                    sFinanceModel = new FinanceModel();
                }
            }
        }
        return sFinanceModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream ( fis );
            // Deserialization skips the private constructor. getInstance later overwrites this
            // static assignment with the instance under construction.
            sFinanceModel = (FinanceModel) ois.readObject();
            ois.close();
            fis.close();
            // The new instance takes over the loaded map, and that is the only part of the loaded
            // object that is kept.
            financeList = sFinanceModel.financeList;
        } catch ( IOException e ) {
            Log.e ( TAG, "Error while reading the file " );
            e.printStackTrace ();
        } catch ( ClassNotFoundException e ) {
            Log.e ( TAG, "Error while deserializing" );
            e.printStackTrace ();
        } finally {
            closeQuietly( ois );
            closeQuietly( fis );
        }
    }

    public void persistData() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Each save truncates and rewrites the file.
            fos = Constants.CONTEXT.openFileOutput( FILENAME, Context.MODE_PRIVATE );
            try {
                oos = new ObjectOutputStream ( fos );
                // Serializes the whole cache through the static instance; FinanceVO is
                // Serializable, and the lists and maps callers pass in must be serializable too.
                oos.writeObject( sFinanceModel );
                // Closing here flushes the object stream into the file before the finally block
                // closes fos.
                oos.close();
            } catch ( IOException e ) {
                Log.e ( TAG, "Error while writing the file " );
                e.printStackTrace ();
            }
        } catch ( FileNotFoundException e ) {
            Log.e ( TAG, "Error while writing the file " );
            e.printStackTrace ();
        } finally {
            closeQuietly( oos );
            closeQuietly( fos );
        }
    }

    public void removeModel() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Truncating the file on open is what drops the saved data; the map is cleared
            // afterwards.
            fos = Constants.CONTEXT.openFileOutput( FILENAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream ( fos );
            oos.reset();
            financeList.clear();

        } catch ( Exception e ) {
            Log.e ( TAG, "Error trying delete file " );
        } finally {
            closeQuietly( oos );
            closeQuietly( fos );
        }
    }

    private static void closeQuietly ( Closeable c ) {
        // Lets the finally blocks pass streams that never got opened.
        if ( c == null ) return;
        try {
            c.close();
        } catch ( IOException e ) {
            e.printStackTrace ();
        }
    }

    /**
     * Overwrites any earlier entry for key, stamps lastUpdate with now and clears isRefresh;
     * persistData must follow for the change to survive a restart.
     */
    public void setFinanceList ( String key, List<FinanceVO> list, HashMap<String, String> map ) {

        HashMap<String, Object> innerHash = new HashMap<String, Object>();
        innerHash.put("financeList", list);
        innerHash.put("detail", map);
        innerHash.put("lastUpdate", new Date());
        innerHash.put("isRefresh", false);
        financeList.put(key, innerHash);
        // Logs the whole entry at debug level through the maps' and list's toString.
        Log.d("HASH","VALUE: ========="+financeList.get(key));
    }

    /**
     * Returns 0 when the list slot is null, which is the case for every default entry.
     */
    public int getSizeList ( String key ){
        checkIfKeyExists( key );
        List<FinanceVO> list = (List<FinanceVO>)financeList.get(key).get("financeList");

        if ( list != null ){
            return list.size();
        } else return 0;
    }

    /**
     * The cache's own list is handed out, so setIsChecked on its items changes stored data. For a
     * null slot, an unstored empty list is returned instead.
     */
    public List<FinanceVO> getFinanceList (String key) {

        checkIfKeyExists( key );
        List<FinanceVO> list = (List<FinanceVO>)financeList.get(key).get("financeList");

        if ( list != null ){
            return list;
        } else return new ArrayList<FinanceVO>();
    }

    /**
     * Returns null for default entries, whose detail slot is explicitly null.
     */
    public HashMap<String, String> getFinanceData (String key) {
        checkIfKeyExists( key );
        return (HashMap<String, String>)financeList.get(key).get("detail");
    }

    /**
     * Default entries hold Date(0), so an unknown key reports the epoch.
     */
    public Date getLastUpdate (String key) {
        checkIfKeyExists( key );
        return (Date) financeList.get(key).get("lastUpdate");
    }

    public void setLastUpdate (String key) {
        checkIfKeyExists( key );
        financeList.get(key).put("lastUpdate", new Date());
    }

    public void setLastUpdate (String key, Date date) {
        checkIfKeyExists( key );
        financeList.get(key).put("lastUpdate", date);
    }

    /**
     * The default entry marks the key as never updated (epoch) and not refreshed, with null list,
     * detail and data.
     */
    private void checkIfKeyExists ( String key ){
        if ( !financeList.containsKey( key ) ){
            HashMap<String, Object> innerHash = new HashMap<String, Object>();
            innerHash.put("lastUpdate", new Date(0));
            innerHash.put("financeList", null);
            innerHash.put("detail", null);
            innerHash.put("data", null);
            innerHash.put("isRefresh", false);
            financeList.put( key, innerHash);
        }
    }

    /**
     * Passing null would make getLastRefresh fail when it unboxes the value.
     */
    public void setLastRefresh ( String key, Boolean value ) {
        checkIfKeyExists( key );
        financeList.get( key ).put("isRefresh", value);
    }

    public boolean getLastRefresh ( String key ) {
        checkIfKeyExists( key );
        return (boolean)financeList.get( key ).get("isRefresh");
    }
}
