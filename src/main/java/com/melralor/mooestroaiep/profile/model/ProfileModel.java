/*
 * Keeps a record for each user of a profile object, its last update time and a refresh flag, and
 * saves the whole singleton to a private app file using Java serialization. The constructor reads
 * that file back, so the first getInstance call restores any saved records, and persistData writes
 * them out again. Each user key maps to a small map with the keys "profile", "lastUpdate" and
 * "isRefresh". Every accessor except setProfile first creates a default entry for an unknown key,
 * so it never finds a missing user.
 */
package com.melralor.mooestroaiep.profile.model;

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

public class ProfileModel implements Serializable {
    /**
     * Fixed value, so a file saved earlier still matches this class when it is read back.
     */
    private static final long serialVersionUID = 5637846962633230043L;

    private static String FILENAME = "ProfileModel.fwd";

    private static String TAG = ProfileModel.class.getSimpleName();

    /**
     * The outer key is the user key. The inner map holds "profile" (a ProfileVO), "lastUpdate" (a
     * Date) and "isRefresh" (a Boolean).
     */
    private HashMap<String, HashMap<String, Object>> profileList = new HashMap<>();

    private static ProfileModel sProfileModel = null;

    private ProfileModel() {
        loadData();
    }

    public static ProfileModel getInstance() {
        if (sProfileModel == null)
            synchronized (ProfileModel.class) {
                sProfileModel = new ProfileModel();
            }

        return sProfileModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // The object read from the file is held in sProfileModel only briefly: getInstance
            // assigns this new instance to sProfileModel once the constructor returns. That is why
            // its map is copied into this object next.
            sProfileModel = (ProfileModel) is.readObject();
            is.close();
            fis.close();

            this.profileList = sProfileModel.profileList;
        } catch (IOException e) {
            // If the file is absent, as on first run, or can't be read, the map stays empty.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            // Closes the stream when reading fails before the close calls in the try block.
            if (fis != null) try { fis.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Writes sProfileModel, which getInstance sets to this same instance, over the file. Call it
     * after changes, or they exist only in memory.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sProfileModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try { fos.close(); } catch (IOException ignored) { }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * Opening with MODE_PRIVATE truncates the file, and the new ObjectOutputStream writes only a
     * stream header. A later load therefore finds no object and starts empty. The in-memory map is
     * cleared only if opening succeeds.
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            this.profileList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) try { fos.close(); } catch (IOException ignored) { }
        }

    }

    /**
     * Replaces any existing entry for the key, so lastUpdate becomes now and isRefresh is reset to
     * false.
     */
    public void setProfile(String userKey, ProfileVO profileVO) {

        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("profile", profileVO);
        userMap.put("lastUpdate", new Date());
        userMap.put("isRefresh", false);
        profileList.put(userKey, userMap);
    }

    public ProfileVO getProfile(String userKey) {
        checkIfKeyExists(userKey);
        return (ProfileVO) profileList.get(userKey).get("profile");
    }

    public Date getLastUpdate(String userKey) {
        checkIfKeyExists(userKey);
        return (Date) profileList.get(userKey).get("lastUpdate");
    }

    public void setLastUpdate(String userKey) {
        checkIfKeyExists(userKey);
        profileList.get(userKey).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String userKey, Boolean isRefresh) {
        checkIfKeyExists(userKey);
        profileList.get(userKey).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String userKey) {
        checkIfKeyExists(userKey);
        return (Boolean) profileList.get(userKey).get("isRefresh");
    }

    /**
     * An unknown key gets lastUpdate at the epoch (new Date(0)), a null profile and isRefresh
     * false. So getProfile returns null and getLastUpdate returns a date older than any real
     * update.
     */
    private void checkIfKeyExists(String userKey) {
        if (!profileList.containsKey(userKey)) {
            HashMap<String, Object> userMap = new HashMap<>();
            userMap.put("lastUpdate", new Date(0));
            userMap.put("profile", null);
            userMap.put("isRefresh", false);
            profileList.put(userKey, userMap);
        }
    }
}
