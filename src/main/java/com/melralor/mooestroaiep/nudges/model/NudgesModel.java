package com.melralor.mooestroaiep.nudges.model;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Model to nudges sent
 *
 */
public class NudgesModel implements Serializable {

    private static volatile NudgesModel sNudgesModel;

    private static final long serialVersionUID = -4047227869681088072L;

    private static String TAG =  NudgesModel.class.getSimpleName();
    private static String FILENAME = "NudgesModel.fwd";
    private static final int MAX_NUDGE = 50;
    private HashMap<String, List<String>> nudgesSent = new HashMap<String,List<String>>();

    /**
     * Private constructor of the singleton, loads the stored model
     */
    private NudgesModel(){
        loadData();
    }

    /**
     *
     * Return a singleton of this class
     *
     * @return {@link NudgesModel}
     */
    public static NudgesModel getInstance(){
        if(sNudgesModel == null){
            synchronized (NudgesModel.class) {
                if(sNudgesModel == null){
                    sNudgesModel = new NudgesModel();
                }
            }
        }
        return sNudgesModel;
    }

    /**
     *
     * Read the model from the disk
     *
     */
    private void loadData(){
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            objectInputStream = new ObjectInputStream(fileInputStream);
            sNudgesModel = (NudgesModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            nudgesSent = sNudgesModel.nudgesSent;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(objectInputStream);
            closeQuietly(fileInputStream);
        }
    }

    /**
     *
     * Persist the model into the disk
     *
     */
    public void persistData(){
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(sNudgesModel);
                objectOutputStream.close();

            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                closeQuietly(fileOutputStream);
            }
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "Error while writing the file ");
            e1.printStackTrace();
        }
    }

    /**
     *
     * Add or inserted notificationId into the nudge that was send. The max space for notification is 50.
     *
     * @param senderId id of the user that send us a nudge
     * @param notificationId id of the notification
     */
    public void setNudgeReceived(String senderId, String notificationId){

        List<String> nudgeSent = getNudgeSent(senderId);

        if(!nudgeSent.contains(notificationId)) {
            if(nudgeSent.size() >= MAX_NUDGE) {
                nudgeSent.remove(0);
            }
            nudgeSent.add(notificationId);
        }

        Collections.sort(nudgeSent);

        nudgesSent.put(senderId, nudgeSent);
    }

    /**
     *
     * Get the list of id send by the {@param senderId}
     *
     * @param senderId id of the user that send us a nudge
     * @return the list of id
     */
    public List<String> getNudgeSent(String senderId){

        List<String> childListItems = new ArrayList<String>();

        if(nudgesSent.containsKey(senderId)){
            childListItems = nudgesSent.get(senderId);
        }

        return childListItems;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while closing the file");
            }
        }
    }

}
