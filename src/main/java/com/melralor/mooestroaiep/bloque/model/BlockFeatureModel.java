/*
 * Keeps, per string key, a BlockMainVO with payment-dues and blocked-feature messages plus a list
 * of blocked features, and saves it to a private app file by Java serialization. The instance is
 * built on the first getInstance call, and its constructor reads the file back through loadData.
 * getBlockMainVO creates a default entry for an unknown key, setBlockMainVO replaces an entry, and
 * nothing reaches disk until persistData is called. removeModel empties both the file and the
 * in-memory map. Constants.CONTEXT must be set before the first getInstance call.
 */
package com.melralor.mooestroaiep.bloque.model;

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
import java.util.HashMap;

/**
 * Stores the blocked feature information per key, persisted to a local file.
 */
public class BlockFeatureModel implements Serializable{

    //Singleton class
    private static BlockFeatureModel sBlockFeatureModel;
    private static String TAG = BlockFeatureModel.class.getSimpleName();
    private static String FILENAME = "BlockFeatureModel.fwd";

    /**
     * The outer key is the caller's key; each inner map holds its BlockMainVO under "blockMainVO".
     */
    private HashMap<String, HashMap<String, Object>> blockFeatureList;

    /**
     * The empty map is created before loadData, so a missing or unreadable file leaves an empty
     * model.
     */
    private BlockFeatureModel(){
        blockFeatureList = new HashMap<>();
        loadData();
    }

    /**
     * Creates the instance on the first call; later calls return that same object without entering
     * the lock.
     */
    public static BlockFeatureModel getInstance(){
        if(sBlockFeatureModel == null){
            synchronized (BlockFeatureModel.class){
                sBlockFeatureModel = new BlockFeatureModel();
            }
        }
        return sBlockFeatureModel;
    }

    /**
     * Load the current lists from a local file
     */
    private void loadData(){
        // A missing file raises FileNotFoundException, which is an IOException, so it is only
        // logged. A null Constants.CONTEXT throws NullPointerException, which neither catch
        // handles.
        try (FileInputStream inputStream = Constants.CONTEXT.openFileInput(FILENAME)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            // readObject does not run this class's constructor, so loading does not recurse.
            // getInstance later overwrites the field set here with the instance under
            // construction, which has taken over the loaded map in the step below.
            sBlockFeatureModel = (BlockFeatureModel) objectInputStream.readObject();
            objectInputStream.close();
            inputStream.close();
            blockFeatureList = sBlockFeatureModel.blockFeatureList;
        } catch (IOException e) {
            Log.e(TAG,"Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Persist the lists to a local file
     */
    public void persistData(){
        // MODE_PRIVATE replaces any earlier contents. The whole object graph is written, so every
        // stored value must stay Serializable; errors are logged and not rethrown.
        try (FileOutputStream outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(sBlockFeatureModel);
                objectOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG,"Error while writing the file ");
                e.printStackTrace();
            }
        } catch (IOException e) {
            Log.e(TAG,"Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * Remove the Current lists and clear the file
     */
    public void removeModel(){
        // Opening in MODE_PRIVATE truncates the file, and only the stream header is written, so a
        // later loadData fails on readObject and starts empty. If opening fails, the map is not
        // cleared.
        try (FileOutputStream outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream)) {
            objectOutputStream.reset();
            blockFeatureList.clear();
        }catch(Exception e){
            Log.e(TAG,"Error trying delete file ");
        }
    }

    /**
     * @param key key of the entry
     * @param blockMainVO BlockMainVO
     */
    public void setBlockMainVO(String key, BlockMainVO blockMainVO) {
        // Each call replaces the key's whole inner map. A null argument stores a new BlockMainVO
        // with its fields left null, unlike the empty strings and empty list that checkIfKeyExists
        // sets.
        HashMap<String, Object> infoBlockFeature = new HashMap<>();
        if(blockMainVO == null)
            infoBlockFeature.put("blockMainVO", new BlockMainVO());
        else
            infoBlockFeature.put("blockMainVO", blockMainVO);
        blockFeatureList.put(key, infoBlockFeature);
    }

    /**
     * @param key key of the entry
     * @return BlockMainVO BlockMainVO
     */
    public BlockMainVO getBlockMainVO(String key){
        // Guarantees an entry for the get below, so a plain lookup adds the key, and that entry is
        // saved on the next persistData.
        checkIfKeyExists(key);
        return (BlockMainVO) blockFeatureList.get(key).get("blockMainVO");
    }

    /**
     * Example: an unseen key "k" gets a BlockMainVO with "" for both messages and an empty blocked
     * list; an existing key is left untouched.
     */
    private void checkIfKeyExists(String key){
        if(!blockFeatureList.containsKey(key)){
            HashMap<String, Object> infoBlockFeature = new HashMap<>();
            BlockMainVO blockMainVO = new BlockMainVO();
            blockMainVO.setPaymentDuesMessage("");
            blockMainVO.setBlockFeatureMessage("");
            blockMainVO.setBlockedFeature(new ArrayList<String>());
            infoBlockFeature.put("blockMainVO", blockMainVO);
            blockFeatureList.put(key, infoBlockFeature);
        }
    }
}
