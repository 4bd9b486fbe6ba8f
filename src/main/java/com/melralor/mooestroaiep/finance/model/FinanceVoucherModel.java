/*
 * Caches lists of FinanceVoucherVO by string key and saves the whole cache to an app-private file
 * with Java serialization. getInstance creates the instance, and its constructor loads
 * FinanceVoucherModel.fwd if present. Callers store a list with setFinanceVoucherList, read it
 * back by key, track lastUpdate and isRefresh per key, and call persistData to save. An unknown
 * key gets a default entry on first read, and that entry is saved as well.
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

public class FinanceVoucherModel implements Serializable{

    private static final long serialVersionUID = -4047227889881088072L;
    private static String TAG = FinanceVoucherModel.class.getSimpleName();
    private static String FILENAME = "FinanceVoucherModel.fwd";

    private static FinanceVoucherModel sFinanceVoucherModel = null;
    /**
     * Each inner map holds the slots list, lastUpdate and isRefresh, and has no detail map.
     */
    private HashMap<String, HashMap<String,Object>> newsList;

    private FinanceVoucherModel () {
        newsList = new HashMap<String, HashMap<String,Object>>();
        // The map is set before loading, so a failed read leaves an empty cache.
        loadData();
    }

    /**
     * The first call builds the instance, and that reads the saved file; later calls return the
     * cached one.
     */
    public static FinanceVoucherModel getInstance() {
        if ( sFinanceVoucherModel == null ) {
            synchronized (FinanceVoucherModel.class) {
                sFinanceVoucherModel = new FinanceVoucherModel();
            }
        }
        return sFinanceVoucherModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream ( fis );
            // readObject creates the instance without calling this constructor; only its map is
            // kept below.
            sFinanceVoucherModel = (FinanceVoucherModel) ois.readObject();
            ois.close();
            fis.close();
            newsList = sFinanceVoucherModel.newsList;
        } catch ( IOException e ) {
            Log.e ( TAG, "Error while reading the file " );
            e.printStackTrace ();
        } catch ( ClassNotFoundException e ) {
            Log.e ( TAG, "Error while deserializing" );
            e.printStackTrace ();
        } finally {
            closeQuietly ( ois );
            closeQuietly ( fis );
        }
    }

    public void persistData() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // The file is replaced on each save, not appended to.
            fos = Constants.CONTEXT.openFileOutput( FILENAME, Context.MODE_PRIVATE );
            try {
                oos = new ObjectOutputStream ( fos );
                // Writes the static instance with every stored list. The lists callers pass in
                // must be serializable, or the IOException is logged and nothing useful is
                // written.
                oos.writeObject( sFinanceVoucherModel );
                oos.close();
            } catch ( IOException e ) {
                Log.e ( TAG, "Error while writing the file " );
                e.printStackTrace ();
            }
        } catch ( FileNotFoundException e ) {
            Log.e ( TAG, "Error while writing the file " );
            e.printStackTrace ();
        } finally {
            closeQuietly ( oos );
            closeQuietly ( fos );
        }
    }

    public void removeModel() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Truncating the file on open discards the saved vouchers; the map is cleared once the
            // open succeeds.
            fos = Constants.CONTEXT.openFileOutput( FILENAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream ( fos );
            oos.reset();
            newsList.clear();

        } catch ( Exception e ) {
            Log.e ( TAG, "Error trying delete file " );
        } finally {
            closeQuietly ( fos );
        }
    }

    /**
     * Tolerates null so the finally block can run whether or not the stream opened.
     */
    private static void closeQuietly ( Closeable c ) {
        if ( c == null ) return;
        try {
            c.close();
        } catch ( IOException e ) {
            e.printStackTrace ();
        }
    }

    /**
     * Replaces the entry for key by reference, stamps lastUpdate with now and resets isRefresh;
     * saving still needs persistData.
     */
    public void setFinanceVoucherList ( String key, List<FinanceVoucherVO> financeList ) {

        HashMap<String, Object> innerHash = new HashMap<String, Object>();
        innerHash.put("list", financeList);
        innerHash.put("lastUpdate", new Date());
        innerHash.put("isRefresh", false);
        newsList.put(key, innerHash);

    }

    /**
     * Gives back the stored list, which callers can mutate in place. For an unknown key or a null
     * list, an empty list that is not kept is returned.
     */
    public List<FinanceVoucherVO> getFinanceVoucherList (String key) {
        checkIfKeyExists ( key );

        List<FinanceVoucherVO> list = (List<FinanceVoucherVO>)newsList.get(key).get("list");

        if ( list != null ){
            return list;
        } else return new ArrayList<FinanceVoucherVO>();
    }

    /**
     * An unknown key reports Date(0), the epoch.
     */
    public Date getLastUpdate (String key) {
        checkIfKeyExists ( key );
        return (Date) newsList.get(key).get("lastUpdate");
    }

    public void setLastUpdate (String key) {
        checkIfKeyExists( key );
        newsList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Must not be null, since getLastRefresh unboxes the stored value.
     */
    public void setLastRefresh ( String key, Boolean value ) {
        checkIfKeyExists( key );
        newsList.get( key ).put("isRefresh", value);
    }

    public boolean getLastRefresh ( String key ) {
        checkIfKeyExists( key );
        return (boolean)newsList.get( key ).get("isRefresh");
    }

    /**
     * The default entry means never updated, not refreshed and no list; it stays in the map and is
     * saved.
     */
    private void checkIfKeyExists ( String key ){
        if ( !newsList.containsKey( key ) ){
            HashMap<String, Object> innerHash = new HashMap<String, Object>();
            innerHash.put("lastUpdate", new Date(0));
            innerHash.put("list", null);
            innerHash.put("isRefresh", false);
            newsList.put( key, innerHash);
        }
    }

    /**
     * An unknown key or a null list counts as 0.
     */
    public int getSizeList ( String key ){
        checkIfKeyExists( key );
        List<FinanceVoucherVO> list = (List<FinanceVoucherVO>)newsList.get(key).get("list");

        if ( list != null ){
            return list.size();
        } else return 0;
    }
}
