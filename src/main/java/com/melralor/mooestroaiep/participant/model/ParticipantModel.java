/*
 * Keeps a single process-wide cache of participant lists and saves it to an app-private file with
 * Java serialization. Each list sits under a string key together with a last-update date and a
 * refresh flag. getInstance builds the object on first use, and the constructor reads any saved
 * copy back in. persistData writes the current singleton out, and removeModel empties both the
 * file and the map. Every accessor except setParticipantList first makes sure its key has a
 * default entry, so reads never meet a missing key.
 */
package com.melralor.mooestroaiep.participant.model;

import android.content.Context;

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

public class ParticipantModel implements Serializable {

    private static final long serialVersionUID = -6537372145602247960L;
    private static String FILENAME = "ParticipantList.fwd";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile ParticipantModel sParticipantListModel;
    /**
     * Maps each key to an inner map holding "participantList" (a List of ParticipantVO or null),
     * "lastUpdate" (a Date) and "isRefresh" (a Boolean). These string keys must match the ones
     * used in every accessor and in checkIfKeyExists.
     */
    private HashMap<String,HashMap<String,Object>> participantList;

    private ParticipantModel() {
        loadData();
    }

    /**
     * Use this method to get the model instance
     *
     * @return The ParticipantModel instance
     */
    public static ParticipantModel getInstance() {

        if (sParticipantListModel == null) {
            synchronized(ParticipantModel.class) {
                if (sParticipantListModel == null) {
                    sParticipantListModel = new ParticipantModel();
                }
            }
        }
        return sParticipantListModel;
    }

    private void loadData() {
        participantList = new HashMap<>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            // On success the static field briefly points to the deserialized object. getInstance
            // then replaces it with this new instance, which keeps only the deserialized map. Any
            // read failure, including a missing file, is logged and leaves the empty map created
            // above.
            sParticipantListModel = (ParticipantModel)ois.readObject();
            ois.close();
            fis.close();

            participantList =  sParticipantListModel.participantList;

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // These closes cover the path where an exception skipped the explicit close calls.
            closeQuietly(ois);
            closeQuietly(fis);
        }

    }

    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(fos);
                // Writes the static singleton, not necessarily this object, so the saved data is
                // whatever the singleton holds.
                os.writeObject(sParticipantListModel);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(os);
                closeQuietly(fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void removeModel() {

        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // Opening in MODE_PRIVATE replaces the existing file, so the saved map is discarded
            // before the in-memory one is cleared.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.reset();
            participantList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
            closeQuietly(fos);
        }
    }


    public void setParticipantList(String key, List<ParticipantVO> list) {
        HashMap<String,Object> values = new HashMap<>();
        // The "participantList" entry is always present. It stays null when no list is given, and
        // getParticipantList turns that null into a fresh empty list.
        values.put("participantList",null);
        if(list!=null)
             values.put("participantList",list);
        // Storing a list stamps it with the current time and resets the refresh flag to false.
        values.put("lastUpdate",new Date());
        values.put("isRefresh",false);
        this.participantList.put(key,values);
    }

    public List<ParticipantVO> getParticipantList(String key) {
        checkIfKeyExists(key);
        List<ParticipantVO> list = (List<ParticipantVO>) this.participantList.get(key).get("participantList");
        if(list!=null)
          return list;
        // The empty list is not stored, so adding to it changes nothing in the cache.
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.participantList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.participantList.get(key).put("lastUpdate",new Date());
    }

    public void setLastRefresh(String key,Boolean value) {
        checkIfKeyExists(key);
        this.participantList.get(key).put("isRefresh",value);
    }

    public boolean getLastRefresh (String key) {
        checkIfKeyExists(key);
        // Unboxes the stored Boolean, so a key that was given null through setLastRefresh makes
        // this throw a NullPointerException.
        return (boolean) this.participantList.get(key).get("isRefresh");
    }
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkIfKeyExists(String key) {
        if(!this.participantList.containsKey(key)) {
            HashMap<String,Object> values = new HashMap<>();
            // Date(0) is the epoch, so a key that was never stored reports the oldest possible
            // last update.
            values.put("lastUpdate",new Date(0));
            values.put("participantList",null);
            values.put("isRefresh",false);
            this.participantList.put(key,values);
        }
    }
}
