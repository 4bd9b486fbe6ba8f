package com.melralor.mooestroaiep.beneficios.model;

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
import java.util.List;

public  class BeneficiosModel implements Serializable {

    // Necessary serial version UID
    private static final long serialVersionUID = 9145581238127206465L;

    // Log identifier
    private static String TAG = BeneficiosModel.class.getSimpleName();

    // Unique instance
    private static BeneficiosModel sbeneficiosListModel = null;

    // Attributes
    private static String FILENAME = "BeneficiosModel.fwd";
    private HashMap<String, HashMap<String, Object>> beneficiosList= new HashMap<String, HashMap<String, Object>>();

    /**
     * Private constructor
     */
    private  BeneficiosModel(){
        loadData();
    }

    /**
     * Return the unique instance
     *
     * @return sbeneficiosListModel
     */
    public static BeneficiosModel getInstance(){
        if(sbeneficiosListModel == null) {
            synchronized(BeneficiosModel.class) {
                sbeneficiosListModel = new BeneficiosModel();
            }
        }
        return sbeneficiosListModel;
    }

    /**
     * Retrieve the serialized data from file
     */
    private void loadData() {
        FileInputStream fileInput = null;
        try{
            fileInput = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream objectInput = new ObjectInputStream (fileInput);
            sbeneficiosListModel = (BeneficiosModel) objectInput .readObject();
            objectInput .close();
            fileInput .close();

            beneficiosList = sbeneficiosListModel.beneficiosList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "Error while deserializing");
            ex.printStackTrace();
        } finally {
            if (fileInput != null) {
                try { fileInput.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Stores the data to file
     */
    public void persistData()
    {
        try{
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try{
                ObjectOutputStream os = new ObjectOutputStream (fos);
                os.writeObject(sbeneficiosListModel);
                os.close();
            }
            catch(IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            } finally {
                try { fos.close(); } catch (IOException ignored) { }
            }
        }catch(FileNotFoundException ex){
            Log.e(TAG, "Error while writing the file ");
            ex.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream fos = null;
        try{
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream outputStream = new ObjectOutputStream(fos);
            outputStream.reset();
            outputStream.close();
            beneficiosList.clear();
        }catch(Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException ignored) { }
            }
        }
    }
    /**
     * Save the YearMainVO data
     * @param key Saves inside the data association
     * @param year YearMainVO object to save
     */
    public void setYear(String key, YearMainVO year) {
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put("beneficiosList", year);
        value.put("lastUpdate", new Date());
        value.put("isRefresh", false);
        beneficiosList.put(key,value);
    }

    /**
     * Returns the YearMainVO data
     * @param key Searches inside the data association
     * @return YearMainVO object
     */
    public YearMainVO getYear(String key) {
        checkIfKeyExists(key);
        return (YearMainVO) beneficiosList.get(key).get("beneficiosList");
    }

    /**
     * Save the BenefinitFinance data
     * @param key Saves inside the data association
     * @param benefits BenefinitFinance object to save
     */
    public void setBenefits(String key, BenefitsFinanceVO benefits) {
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put("beneficiosList", benefits);
        value.put("lastUpdate", new Date());
        value.put("isRefresh", false);
        beneficiosList.put(key,value);
    }

    /**
     * Returns the BenefinitFinance data
     * @param key Searches inside the data association
     * @return BenefinitFinance object
     */
    public BenefitsFinanceVO getBenefits(String key) {
        checkIfKeyExists(key);
        return (BenefitsFinanceVO) beneficiosList.get(key).get("beneficiosList");
    }

    /**
     * Return the size of the list
     * @param key Searches inside the data association
     * @return Size of the list; a stored year or benefits object counts as one
     */
    public int getSizeList(String key) {
        checkIfKeyExists(key);
        Object object = beneficiosList.get(key).get("beneficiosList");
        if (object instanceof List) {
            return ((List) object).size();
        }
        return object != null ? 1 : 0;
    }

    /**
     * Return the date of the last update
     * @param key Searches inside the data association
     * @return Date
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) beneficiosList.get(key).get("lastUpdate");
    }

    /**
     * Set the date of the last update
     * @param key Searches inside the data association
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        beneficiosList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Set the date of the last update
     * @param key Searches inside the data association
     * @param date The date where the element has been updated
     */
    public void setLastUpdate(String key, Date date) {
        checkIfKeyExists(key);
        beneficiosList.get(key).put("lastUpdate", date);
    }

    /**
     * Set the last refresh status
     * @param key Searches inside the data association
     * @param refresh True if it is a forced refresh
     */
    public void setLastRefresh(String key, Boolean refresh) {
        checkIfKeyExists(key);
        beneficiosList.get(key).put("isRefresh", refresh);
    }

    /**
     * Return the status of the property isRefresh
     * @param key Searches inside the data association
     * @return True if it is a forced refresh
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) beneficiosList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!beneficiosList.containsKey(key)) {
            HashMap<String, Object> tempValue = new HashMap<String, Object>();
            tempValue.put("lastUpdate", new Date(0));
            tempValue.put("beneficiosList", null);
            tempValue.put("isRefresh", false);
            beneficiosList.put(key, tempValue);
        }
    }

}
