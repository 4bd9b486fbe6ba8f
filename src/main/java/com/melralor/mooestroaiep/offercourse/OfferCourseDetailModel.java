package com.melralor.mooestroaiep.offercourse;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This class is responsible to serialize the OfferCourse data list
 */
public class OfferCourseDetailModel implements Serializable{
    	// tag for debugging
        private static String TAG = OfferCourseDetailModel.class.getSimpleName();
    	// serial id
        private static final long serialVersionUID = -4019864409775976800L;
    	// singleton instance
        private static OfferCourseDetailModel sOfferCourseDetailModel;
    	// file name for persistence
        private static String FILENAME = "OfferCourseDetailModel.fwd";
    	// offer course details per key
        private HashMap<String, HashMap<String, Object>> offerCourseDetail = new HashMap<String, HashMap<String, Object>>();
        /**
         * Construct and loads data from disk
         */
        private OfferCourseDetailModel() {
            loadData();
        }
        /**
         * Get the model instance
         * @return model
         */
        public static OfferCourseDetailModel getInstance() {
            if (sOfferCourseDetailModel == null) {
                synchronized (OfferCourseDetailModel.class) {
                    sOfferCourseDetailModel = new OfferCourseDetailModel();
                }
            }
            return sOfferCourseDetailModel;
        }
        /**
         * Recovers serializable data from disk
         */
        private void loadData() {
            FileInputStream fis = null;
            try {
    	// opens the file
                fis = Constants.CONTEXT.openFileInput(FILENAME);

                ObjectInputStream ois = new ObjectInputStream(fis);
                sOfferCourseDetailModel = (OfferCourseDetailModel) ois.readObject();
                ois.close();
                fis.close();

                offerCourseDetail = sOfferCourseDetailModel.offerCourseDetail;
            } catch (IOException e) {
                Log.e(TAG, "Error while reading the file ");
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Error while deserializing");
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        /**
         * Persists data on phones disk
         */
        public void persistData() {
            try {
                FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,android.content.Context.MODE_PRIVATE);
                try {
                    // serializes data
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(sOfferCourseDetailModel);
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while writing the file ");
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        }
        /**
         * This method empties the serializable file and clears the data
         */
        public void removeModel() {
            FileOutputStream fos = null;
            try {
    	        // opens output streams
                fos = Constants.CONTEXT.openFileOutput(FILENAME,android.content.Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                //deletes
                os.reset();
                offerCourseDetail.clear();
            } catch (Exception e) {
                Log.e(TAG, "Error trying delete file ");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        /**
         * Set the offer course list on the hash
         * @param key string user identifier
         * @param list1 the actual offer course list
         */
        public void setofferCourseDetail(String key, List<OfferCourseVO> list1) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("offerCourseDetail", null);
            if (list1 != null) {
                map.put("offerCourseDetail", list1);
            }
            map.put("lastUpdate", new Date());
            map.put("isRefresh", false);
    	// sets on a hash
            offerCourseDetail.put(key, map);
        }

    public void setOfferCourseDetailVO(String key, OfferCourseDetailVO detail) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("offerCourseDetailVO", detail);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        // sets on a hash
        offerCourseDetail.put(key, map);
    }

    public OfferCourseDetailVO getOfferCourseDetailVO(String key) {
        checkIfKeyExists(key);
        return (OfferCourseDetailVO) offerCourseDetail.get(key).get("offerCourseDetailVO");
    }

    /**
         * Get the offer course list
         * @param key string user identifier
         * @return list of offer courses
         */
        public List<OfferCourseVO> getofferCourseDetail(String key) {
            checkIfKeyExists(key);
            List<OfferCourseVO> list1 = new ArrayList<OfferCourseVO>();
            return offerCourseDetail.get(key).get("offerCourseDetail") != null ? (List<OfferCourseVO>) offerCourseDetail.get(key).get("offerCourseDetail") : list1;
        }
        /**
         * Gets the date last updated
         * @param key string user identifier
         * @return last update
         */
        public Date getLastUpdate(String key) {
            checkIfKeyExists(key);
            return (Date) offerCourseDetail.get(key).get("lastUpdate");
        }
        /**
         * Sets the last update to now
         * @param key string user identifier
         */
        public void setLastUpdate(String key) {
            checkIfKeyExists(key);
            offerCourseDetail.get(key).put("lastUpdate", new Date());
        }
        /**
         * Sets refresh situation
         * @param key String user identifier
         * @param isRefresh refresh situation
         */
        public void setLastRefresh(String key, Boolean isRefresh) {
            checkIfKeyExists(key);
            offerCourseDetail.get(key).put("isRefresh", isRefresh);
        }
        /**
         * Gets the refresh situation
         * @param key String user identifier
         * @return refresh situation
         */
        public boolean getLastRefresh(String key) {
            checkIfKeyExists(key);
            return (Boolean) offerCourseDetail.get(key).get("isRefresh");
        }
        /**
         * key exists verification
         * @param key user identifier
         */
        private void checkIfKeyExists(String key) {
            if (!offerCourseDetail.containsKey(key)) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("lastUpdate", new Date(0));
                map.put("offerCourseDetail", null);
                map.put("isRefresh", false);
                offerCourseDetail.put(key, map);
            }
        }
}
