/*
 * Caches message lists in memory under string keys and saves them to app-private files. It keeps
 * two maps, one of MessageVO lists and one of MessageDetailVO lists. In each map a key leads to an
 * entry holding the list, an isRefresh flag and a lastUpdate date. The single instance reads both
 * files when getInstance first builds it; persistData writes both maps back, and removeModel
 * empties both files and maps.
 */
package com.melralor.mooestroaiep.message.model;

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

public class MessageModel implements Serializable {

    private static final long serialVersionUID = -1952489156131482640L;

    private static String     TAG              = MessageModel.class.getSimpleName();
    /**
     * Both files live in the app's private storage, opened through Constants.CONTEXT, which must
     * be set before the first getInstance call.
     */
    private static String     FILENAME         = "MessageModel.fwd";
    private static String     FILENAME_USER    = "MessageModelByUser.fwd";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MessageModel sMessageModel;

    /**
     * Each key leads to an entry with "messageList", "isRefresh" and "lastUpdate"; every value
     * must be Serializable for persistData to write it.
     */
    private HashMap<String, HashMap<String, Object>> messageList = new HashMap<>();

    private HashMap<String, HashMap<String, Object>> messageListByUser = new HashMap<>();


    private MessageModel() {

        loadData();

    }

    public static MessageModel getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building one.
        if (sMessageModel == null) {
            synchronized (MessageModel.class) {
                if (sMessageModel == null) {
                    sMessageModel = new MessageModel();
                }
            }
        }
        return sMessageModel;
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        // Starts from empty maps so a missing or unreadable file leaves an empty cache rather than
        // null fields.
        messageList      = new HashMap<>();
        messageListByUser = new HashMap<>();
        FileInputStream   fis     = null;
        ObjectInputStream ois     = null;
        FileInputStream   fisUser = null;
        ObjectInputStream oisUser = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            this.messageList = (HashMap<String, HashMap<String, Object>>) ois.readObject();
            ois.close();
            fis.close();
            // The user file is read only after the first file succeeds; if the first read throws,
            // both maps stay empty even when the user file is intact.
            fisUser = Constants.CONTEXT.openFileInput(FILENAME_USER);
            oisUser = new ObjectInputStream(fisUser);
            this.messageListByUser = (HashMap<String, HashMap<String, Object>>) oisUser.readObject();
            oisUser.close();
            fisUser.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
            closeQuietly(oisUser);
            closeQuietly(fisUser);
        }
    }

    public void persistData() {
        FileOutputStream fos     = null;
        FileOutputStream fosUser = null;
        try {
            // MODE_PRIVATE truncates each file on open, so the old contents are gone once both
            // opens succeed, even if a later write fails.
            fos     = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fosUser = Constants.CONTEXT.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sMessageModel.messageList);
                os.close();
                ObjectOutputStream osUser = new ObjectOutputStream(fosUser);
                osUser.writeObject(sMessageModel.messageListByUser);
                osUser.close();

            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(fosUser);
        }
    }

    public void removeModel() {
        FileOutputStream fos     = null;
        FileOutputStream fosUser = null;
        try {
            // Opening with MODE_PRIVATE truncates the file, which erases the stored map; each map
            // is cleared only after its own file opened.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            new ObjectOutputStream(fos).reset();
            messageList.clear();

            fosUser = Constants.CONTEXT.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
            new ObjectOutputStream(fosUser).reset();
            messageListByUser.clear();

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(fos);
            closeQuietly(fosUser);
        }
    }

    /**
     * Logs close errors instead of throwing, so cleanup in finally blocks does not replace an
     * earlier exception.
     */
    private static void closeQuietly(Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while closing the file ");
            }
        }
    }

    /**
     * Replaces the whole entry for pKey: a null list is stored as null, isRefresh resets to false
     * and lastUpdate becomes now.
     */
    public void setMessageList(String pKey,
                               List<MessageVO> pMessageList) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("messageList", null);
        if (pMessageList != null) {
            hashMap.put("messageList", pMessageList);
        }
        hashMap.put("isRefresh", false);
        hashMap.put("lastUpdate", new Date());
        messageList.put(pKey, hashMap);


    }

    public void setMessageListByUser(String pKey,
                                     List<MessageDetailVO> pMessageListByUser) {
        checkIfKeyExistsByUser(pKey);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("messageListByUser", null);
        if (pMessageListByUser != null) {
            hashMap.put("messageListByUser", pMessageListByUser);
        }
        hashMap.put("isRefresh", false);
        hashMap.put("lastUpdate", new Date());
        messageListByUser.put(pKey, hashMap);
    }

    @SuppressWarnings("unchecked")
    public List<MessageVO> getMessageList(String pKey) {
        checkIfKeyExists(pKey);
        // Returns the stored list itself, so caller changes alter the cache; a null list yields a
        // fresh empty list that is not stored.
        List<MessageVO> messages = (List<MessageVO>) messageList.get(pKey).get("messageList");
        if (messages != null) {
            return messages;
        }
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public List<MessageDetailVO> getMessageListByUser(String pKey) {
        checkIfKeyExistsByUser(pKey);
        List<MessageDetailVO> messages = (List<MessageDetailVO>) messageListByUser.get(pKey).get("messageListByUser");
        if (messages != null) {
            return messages;
        }
        return new ArrayList<>();
    }

    /**
     * For a key never set this is the epoch, Date(0), from the default entry, so any real update
     * time compares as later.
     */
    public Date getLastUpdate(String pKey) {
        checkIfKeyExists(pKey);
        return (Date) messageList.get(pKey).get("lastUpdate");
    }

    public Date getLastUpdateByUser(String pKey) {
        checkIfKeyExistsByUser(pKey);
        return (Date) messageListByUser.get(pKey).get("lastUpdate");
    }

    public void setLastUpdate(String pKey) {
        checkIfKeyExists(pKey);
        messageList.get(pKey).put("lastUpdate", new Date());
    }

    public void setLastUpdateByUser(String pKey) {
        checkIfKeyExistsByUser(pKey);
        messageListByUser.get(pKey).put("lastUpdate", new Date());
    }

    private void checkIfKeyExists(String pKey) {
        if (!messageList.containsKey(pKey)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // Date(0) marks the entry as never updated; a null messageList makes getMessageList
            // return an empty list.
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put("messageList", null);
            hashMap.put("isRefresh", false);
            messageList.put(pKey, hashMap);
        }
    }

    private void checkIfKeyExistsByUser(String pKey) {
        if (!messageListByUser.containsKey(pKey)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put("messageListByUser", null);
            hashMap.put("isRefresh", false);
            messageListByUser.put(pKey, hashMap);
        }
    }

    /**
     * pRefresh should be non-null, because getLastRefresh unboxes the stored value into a boolean.
     */
    public void setLastRefresh(String pKey,
                               Boolean pRefresh) {
        checkIfKeyExists(pKey);
        messageList.get(pKey).put("isRefresh", pRefresh);
    }

    public boolean getLastRefresh(String pKey) {
        checkIfKeyExists(pKey);
        return (Boolean) messageList.get(pKey).get("isRefresh");
    }

    public void setLastRefreshByUser(String pKey,
                                     Boolean pRefresh) {
        checkIfKeyExistsByUser(pKey);
        messageListByUser.get(pKey).put("isRefresh", pRefresh);
    }

    public boolean getLastRefreshByUser(String pKey) {
        checkIfKeyExistsByUser(pKey);
        return (Boolean) messageListByUser.get(pKey).get("isRefresh");
    }


}
