/*
 * Keeps news lists in memory under keys the caller chooses, each with a last-update date and a
 * refresh flag. It saves the whole object to the private file NewsModel.fwd with Java
 * serialization. getInstance builds the single instance lazily, and its constructor reloads that
 * file, so what persistData last wrote comes back after a restart. Each getter and setLastRefresh
 * first calls checkIfKeyExists, so keys that were never set still return values. Only persistData
 * and removeModel write to the file.
 */
package com.melralor.mooestroaiep.news.model;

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

public class NewsModel implements Serializable {

    /**
     * The saved file holds this class's serialized form, so changing this number makes the old
     * file unreadable; loadData then logs the error and starts with an empty map.
     */
    private static final long serialVersionUID = -1865032740934912575L;
    /**
     * volatile makes sure the unsynchronized first check in getInstance sees a fully built object.
     */
    private static volatile NewsModel instance = null;
    private static String TAG = NewsModel.class.getSimpleName();
    private static String FILENAME = "NewsModel.fwd";

    private HashMap<String, HashMap<String, Object>> newsList = new HashMap<String, HashMap<String, Object>>();

    private NewsModel() {
        // Java deserialization does not run this constructor, so reading the saved object from
        // inside it does not recurse.
        this.loadData();
    }

    public static NewsModel getInstance() {
        if (instance == null) {
            synchronized (NewsModel.class) {
                if (instance == null) {
                    instance = new NewsModel();
                }
            }
        }
        return instance;
    }

    private void loadData() {
        this.newsList = new HashMap<String, HashMap<String, Object>>();
        FileInputStream saveFile = null;
        ObjectInputStream restore = null;
        try {
            // Constants.CONTEXT must already hold a context before the first getInstance call,
            // because the file is opened through it.
            saveFile = Constants.CONTEXT.openFileInput(FILENAME);
            restore = new ObjectInputStream(saveFile);
            // The loaded object is stored in instance only briefly: its map is kept, and
            // getInstance then overwrites instance with the object being constructed.
            instance = (NewsModel) restore.readObject();
            restore.close();
            saveFile.close();
            this.newsList = instance.newsList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(restore);
            closeQuietly(saveFile);
        }
    }

    public void persistData() {
        FileOutputStream outputStream;
        try {
            outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(outputStream);
                oos.writeObject(instance);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                closeQuietly(outputStream);
            }
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "Error while writing the file ");
            e1.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream outputStream = null;
        try {
            outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // Opening with MODE_PRIVATE truncates the file, and the new ObjectOutputStream writes
            // only a stream header. The next loadData therefore finds no object and starts empty.
            new ObjectOutputStream(outputStream).reset();
            this.newsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(outputStream);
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

    public void setNewsList(String key, List<NewsVO> list) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("newsList", list);
        values.put("isRefresh", false);
        values.put("lastUpdate", new Date());
        // The list is stored as passed in, with isRefresh set to false and lastUpdate set to now.
        this.newsList.put(key, values);
    }

    @SuppressWarnings("unchecked")
    public List<NewsVO> getNewsList(String key) {
        checkIfKeyExists(key);
        List<NewsVO> news = (List<NewsVO>) this.newsList.get(key).get("newsList");
        // An entry created by checkIfKeyExists holds null, and that null is returned as a new
        // empty list.
        return news != null ? news : new ArrayList<NewsVO>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.newsList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        this.newsList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) this.newsList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!this.newsList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            // For example, getLastUpdate on a key that was never set returns Date(0), the epoch,
            // which is older than any real update.
            values.put("lastUpdate", new Date(0));
            values.put("isRefresh", false);
            values.put("newsList", null);
            this.newsList.put(key, values);
        }
    }
}
