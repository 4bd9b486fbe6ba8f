package com.melralor.mooestroaiep.certificate.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.certificate.CertificateConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The Certificate model is used as storage for all the certificate data. Each list is stored
 * under its own key and persisted to a file.
 *
 */
public class CertificateModel implements Serializable {

    private static String TAG = CertificateModel.class.getSimpleName();
    private static String FILENAME = "CertificateModel.fwd";
    private static final long serialVersionUID = 5637846962633230043L;
    /** Instance of this class. */
    private static CertificateModel sCertificateModel;
    /**
     * Hashmap with the stored lists for a given key. Each key points to its own list together with
     * its last update date and refresh flag.
     */
    private HashMap<String, HashMap<String, Object>> certificateList = new HashMap<>();

    /**
     * Load previous data if exists
     */
    private CertificateModel() {
        loadData();
    }

    /**
     * Gets the instance of the CertificateList. If exists deserializes the CertificateModel.
     *
     * @return Instance of <code>CertificateModel</code> for use.
     */
    public static CertificateModel getInstance() {
        if(sCertificateModel == null) {
            synchronized(CertificateModel.class) {
                //if instance is null, initialize
                sCertificateModel = new CertificateModel();
            }
        }

        return sCertificateModel;
    }

    /**
     * Load data from file when exist any.
     */
    private void loadData() {
        try (FileInputStream fileIn =
                    Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            sCertificateModel = (CertificateModel) in.readObject();

            certificateList = sCertificateModel.certificateList;
        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
            c.printStackTrace();
        }
    }

    /**
     * Store the data into a file for later
     */
    public void persistData() {
        try {
            FileOutputStream fileOut =
                    Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try (FileOutputStream fos = fileOut;
                 ObjectOutputStream out = new ObjectOutputStream(fos)) {
                out.writeObject(sCertificateModel);
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Empty the data on this model
     */
    public void removeModel() {
        try (FileOutputStream fileOut =
                    Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fileOut)) {

            oos.reset();

            certificateList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Stores the certificate list internally. This list is saved by a unique key, each key will be
     * linked to a new list.
     *
     * @param key  Unique key for identifying the list.
     * @param list List of certificates that wants to be store
     */
    public void setCertificateList(String key, List<CertificateVO> list) {
        HashMap<String, Object> tempList = new HashMap<>();

        tempList.put("list", list);
        tempList.put("lastUpdate", new Date());
        tempList.put("isRefresh", false);

        certificateList.put(key, tempList);
    }

    public void setProgramList(String key, List<ProgramVO> list){
        HashMap<String, Object> tempList = new HashMap<>();

        tempList.put("list", list);
        tempList.put("lastUpdate", new Date());
        tempList.put("isRefresh", false);

        certificateList.put(key, tempList);
    }
    public List<ProgramVO> getProgramList(String key){
        checkIfKeyExists(key);

        Object result = certificateList.get(key).get("list");

        if (result != null) {
            return (List<ProgramVO>) result;
        }

        return new ArrayList<>();
    }

    public void setInstitutionList(String key, List<InstitutionVO> list){
        HashMap<String, Object> tempList = new HashMap<>();

        tempList.put("list", list);
        tempList.put("lastUpdate", new Date());
        tempList.put("isRefresh", false);

        certificateList.put(key, tempList);
    }

    public List<InstitutionVO> getInstitutionList(String key){
        checkIfKeyExists(key);

        Object result = certificateList.get(key).get("list");

        if (result != null) {
            return (List<InstitutionVO>) result;
        }

        return new ArrayList<>();
    }

    public int getSizeProgramList(String key) {
        return getProgramList(key).size();
    }
    public ProgramVO getProgramVO(String key, int position){
        return getProgramList(key).get(position);
    }

    /**
     * Gets the certificate list, the list will be linked to the key we are passing.
     *
     * @param key Unique key for identifying the needed list.
     * @return List of certificates for the given key.
     */
    public List<CertificateVO> getCertificateList(String key) {
        checkIfKeyExists(key);

        Object result = certificateList.get(key).get("list");

        if (result != null) {
            return (List<CertificateVO>) result;
        }

        return new ArrayList<>();
    }

    /**
     * Last time we have updated our list.
     *
     * @return Date with the last update, or a date of 0 if the list was never stored for this key.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);

        return (Date) certificateList.get(key).get("lastUpdate");
    }

    /**
     * Sets the last update date of the list to now.
     * @param key Unique key for identifying the needed list.
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);

        certificateList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh){
        checkIfKeyExists(key);
        certificateList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Gets the refresh flag of the list.
     * @param key Unique key for identifying the needed list.
     * @return last refresh value
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) certificateList.get(key).get("isRefresh");
    }

    /**
     * Using reflection we call the method for institutionVO so we can get the info by the method
     * name.
     *
     * @param institutionVO Object that we will use to get the value from
     * @param methodName    String with the method name
     * @return Element value coming from the method invoke in the object.
     */
    private String getMethodResult(InstitutionVO institutionVO, String methodName) {
        String result = null;
        try {
            Method method = institutionVO.getClass().getMethod(methodName);
            try {
                result = (String) method.invoke(institutionVO);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Using the givenList we will populate the institution list with the levels that we want to have
     * on it.
     *
     * @param key     unique key for identifying the needed list.
     * @param listvo  List of values, if NULL we will use the institution list
     * @return institution list grouped by the levels that we passed.
     */
    public List<InstitutionVO> getInstitutionGroupedList(String key, List<InstitutionVO> listvo) {
        if (listvo == null) {
            listvo = getInstitutionList(key);
        }

        List<InstitutionVO> institutionGroupedList = new ArrayList<>();
        if (listvo.size() != 0 && !listvo.isEmpty()) {
            // Keep track of the last added level value.
            ArrayList<String> lastGroup = new ArrayList<>();

            // Level counter
            int level = 0;
            // We are reading the first element, in this way we just need to make the compare
            // with our values and not with the empty values from the lastValues list.
            String instType;
            for (String group : CertificateConstants.METHOD_TO_GROUP) {
                instType = getMethodResult(listvo.get(0), group);

                // We add the last used method
                lastGroup.add(instType);

                // We add the group previous title
                InstitutionVO headerItem = new InstitutionVO();
                headerItem.setLevel(level);
                headerItem.setType(instType);
                institutionGroupedList.add(headerItem);

                level += 1;
            }
            // With our current list we will add the to the new populated list.
            for (InstitutionVO institutionVO : listvo) {
                for (int i = 0; i < CertificateConstants.METHOD_TO_GROUP.length; i++) {
                    instType = getMethodResult(institutionVO, CertificateConstants.METHOD_TO_GROUP[i]);

                    if (!lastGroup.get(i).equals(instType)) {
                        for (int j = i; j < CertificateConstants.METHOD_TO_GROUP.length; j++) {
                            String levelType = getMethodResult(institutionVO, CertificateConstants.METHOD_TO_GROUP[j]);
                            InstitutionVO headerItem = new InstitutionVO();
                            headerItem.setLevel(j);
                            headerItem.setType(levelType);
                            institutionGroupedList.add(headerItem);

                            lastGroup.set(j, levelType);
                        }
                    }
                }

                institutionGroupedList.add(institutionVO);
            }
        }

        return institutionGroupedList;
    }

    /**
     * We will make sure that the given key exists, otherwise we will create a new list with his key.
     *
     * @param key Unique key that identifies the needed list.
     */
    private void checkIfKeyExists(String key) {
        if (!certificateList.containsKey(key)) {
            HashMap<String, Object> tempList = new HashMap<>();

            tempList.put("lastUpdate", new Date(0));
            tempList.put("list", new ArrayList<>());

            tempList.put("isRefresh", false);

            certificateList.put(key, tempList);
        }
    }
}
