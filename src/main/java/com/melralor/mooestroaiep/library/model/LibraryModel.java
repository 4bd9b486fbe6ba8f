/*
 * Keeps a process-wide cache of library entries keyed by string, saved whole to a private app
 * file. Each entry is a map holding "library" (a LibraryVO or null), "lastUpdate" (a Date) and
 * "isRefresh" (a Boolean). Creating the singleton loads the file, persistData writes the current
 * singleton, and removeModel empties the map and truncates the file. Every per-key getter and
 * setter first calls checkIfKeyExists, so an unknown key gets a default entry instead of a null
 * lookup. Constants.CONTEXT must be set before first use.
 */
package com.melralor.mooestroaiep.library.model;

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

public class LibraryModel implements Serializable  {

    private static String TAG = LibraryModel.class.getSimpleName();

    private static String FILENAME = "LibraryModel.fwd";

    private static LibraryModel sLibraryModel;

    /**
     * Maps a key to that key's entry map; it is serialized together with the singleton.
     */
    private HashMap<String, HashMap<String, Object>> libraryList = new HashMap<>();

    private LibraryModel() {

        loadData();
    }

    public static LibraryModel getInstance() {
        if (sLibraryModel == null) {
            synchronized (LibraryModel.class) {
                // The constructor reads the saved file before this assignment completes.
                sLibraryModel = new LibraryModel();
            }
        }
        return sLibraryModel;
    }

    private void loadData() {

        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // The file's object briefly becomes the singleton and its map is adopted here; the
            // assignment in getInstance then replaces it with this new instance, which keeps the
            // loaded map.
            sLibraryModel = (LibraryModel) ois.readObject();
            libraryList = sLibraryModel.libraryList;
        } catch (IOException e) {
            // On first run there is no file, so FileNotFoundException lands here and the cache
            // starts empty.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try (FileOutputStream out = fos;
                 ObjectOutputStream oos = new ObjectOutputStream(out)) {
                // Writes the singleton with every entry in it, not just one key.
                oos.writeObject(sLibraryModel);
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        // Opening in MODE_PRIVATE truncates the file, so only a fresh stream header is left; the
        // map is cleared only if opening succeeds.
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.reset();
            libraryList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /******* Library *******/

    public void setLibrary(String key, LibraryVO library) {
        HashMap<String, Object> libraryDataMap = new HashMap<>();
        // A null library is stored as null; either way the date resets to now and the refresh flag
        // to false.
        libraryDataMap.put("library", null);

        if (library != null) {
            libraryDataMap.put("library", library);
        }
        libraryDataMap.put("lastUpdate", new Date());
        libraryDataMap.put("isRefresh", false);
        libraryList.put(key, libraryDataMap);
    }

    public LibraryVO getLibrary(String key) {

        checkIfKeyExists(key);

        // Returns null for a key that has never been filled.
        return (LibraryVO) libraryList.get(key).get("library");
    }

    /** Latest updated date **/

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) libraryList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        libraryList.get(key).put("lastUpdate", new Date());
    }

    /** Is refresh **/

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        libraryList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // The flag is always filled in by checkIfKeyExists or setLibrary, so the unboxing has a
        // value to read.
        return (Boolean) libraryList.get(key).get("isRefresh");
    }

    //region helpers
    private void checkIfKeyExists(String key) {
        if (!libraryList.containsKey(key)) {
            HashMap<String, Object> libraryDataMap = new HashMap<>();
            // Date(0) is the epoch, the oldest possible last update for a new key.
            libraryDataMap.put("lastUpdate", new Date(0));
            libraryDataMap.put("library", null);
            libraryDataMap.put("isRefresh", false);
            libraryList.put(key, libraryDataMap);
        }
    }
    //endregion

}
