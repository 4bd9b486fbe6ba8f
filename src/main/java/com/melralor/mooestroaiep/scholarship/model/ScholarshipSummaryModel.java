/*
 * Process-wide cache of scholarship summaries grouped by cellId, kept in memory and saved to a
 * private app file. Each cellId maps to a small map with four keys: "list" (the summaries), "info"
 * (a text), "lastUpdate" (a Date) and "isRefresh" (a boolean). The first getInstance call builds
 * the object and loadData reads back any saved copy. Callers change entries through the setters,
 * then call persistData to write the whole object out. removeModel empties both the file and the
 * memory cache. Constants.CONTEXT must be set before first use, because loading and saving both
 * open files through it.
 */
package com.melralor.mooestroaiep.scholarship.model;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScholarshipSummaryModel implements Serializable {

  private static final long serialVersionUID = 4813841257638387558L;
  /**
   * File in the app's private storage that holds the whole serialized model, map included.
   */
  private static final String FILENAME = "ScholarshipModel.fwd";
  private static ScholarshipSummaryModel sScholarshipSummaryModel = null;
  private static String TAG = ScholarshipSummaryModel.class.getSimpleName();
  /**
   * Outer key is cellId; the inner maps always carry the four keys listed above, filled in by
   * setScholarshipList or checkIfKeyExists.
   */
  private HashMap<String, HashMap<String, Object>> scholarshipList;

  private ScholarshipSummaryModel() {
    this.scholarshipList = new HashMap<>();

    // Loading inside the constructor means the first getInstance call returns data saved by an
    // earlier run, if the file can be read.
    loadData();
  }

  public static ScholarshipSummaryModel getInstance() {
    if (sScholarshipSummaryModel == null) {
      synchronized (ScholarshipSummaryModel.class) {
        // The constructor's loadData may already have assigned a deserialized copy to this field;
        // this assignment replaces it with the new object, which keeps the loaded map.
        sScholarshipSummaryModel = new ScholarshipSummaryModel();
      }
    }
    return sScholarshipSummaryModel;
  }

  private void loadData() {
    try {
      FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
      try {
        ObjectInputStream ois = new ObjectInputStream(fis);

        // The saved file holds a complete ScholarshipSummaryModel, not just the map, so only its
        // scholarshipList is taken over below.
        sScholarshipSummaryModel = (ScholarshipSummaryModel) ois.readObject();

        ois.close();
      } finally {
        fis.close();
      }

      scholarshipList = sScholarshipSummaryModel.scholarshipList;
    } catch (IOException e) {
      Log.e(TAG, "Error while reading the file ");
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "Error while deserializing");
      e.printStackTrace();
    }
  }

  public void persistData() {
    try {
      // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
      FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

      try {
        ObjectOutputStream os = new ObjectOutputStream(fos);
        // Writes the static instance and, with it, every cached list, Date, Boolean and String;
        // each stored list must be serializable or this throws and the error is only logged.
        os.writeObject(sScholarshipSummaryModel);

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

  public void removeModel() {
    FileOutputStream fos = null;
    try {
      // Opening in MODE_PRIVATE truncates the saved file; the stream and reset only write a stream
      // header, no model.
      fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      ObjectOutputStream os = new ObjectOutputStream(fos);
      os.reset();

      // The memory cache is cleared only if the file could be opened, because any exception skips
      // this line.
      scholarshipList.clear();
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
   * Replaces the whole entry for cellId; a null list or info is stored as null, the timestamp
   * becomes now and isRefresh is reset to false.
   */
  public void setScholarshipList(String cellId, List<ScholarshipSummaryVO> scholarshipList,
      String info) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("list", null);
    map.put("info", null);

    if (scholarshipList != null) {
      map.put("list", scholarshipList);
    }

    if (info != null) {
      map.put("info", info);
    }

    map.put("lastUpdate", new Date());
    map.put("isRefresh", false);

    this.scholarshipList.put(cellId, map);
  }

  public List<ScholarshipSummaryVO> getScholarshipList(String cellId) {
    // Asking about an unknown cellId creates a default entry, so the lookup below never works on a
    // missing key.
    checkIfKeyExists(cellId);

    List<ScholarshipSummaryVO> list = (List<ScholarshipSummaryVO>) this.scholarshipList.get(cellId)
        .get("list");

    if (list != null) {
      return list;
    } else {
      // The empty list is not stored in the cache, so items added to it are lost.
      return new ArrayList<>();
    }
  }

  /**
   * Unlike the other accessors this does not create a default entry, so cellId must already have
   * one.
   */
  public String getScholarshipInfo(String cellId) {
    return (String) this.scholarshipList.get(cellId).get("info");
  }

  private void checkIfKeyExists(String cellId) {
    if (!scholarshipList.containsKey(cellId)) {
      HashMap<String, Object> map = new HashMap<>();
      // The epoch is earlier than any real update time, so a new entry counts as never updated.
      map.put("lastUpdate", new Date(0));
      map.put("isRefresh", false);
      map.put("list", null);
      map.put("info", null);

      scholarshipList.put(cellId, map);
    }
  }

  public Date getLastUpdate(String cellId) {
    checkIfKeyExists(cellId);
    return (Date) this.scholarshipList.get(cellId).get("lastUpdate");
  }

  public void setLastUpdate(String cellId) {
    checkIfKeyExists(cellId);
    this.scholarshipList.get(cellId).put("lastUpdate", new Date());
  }

  public boolean getLastRefresh(String cellId) {
    checkIfKeyExists(cellId);
    // The cast unboxes the stored Boolean, so isRefresh must never be set to null.
    return (boolean) this.scholarshipList.get(cellId).get("isRefresh");
  }

  public void setLastRefresh(String cellId, Boolean isRefresh) {
    checkIfKeyExists(cellId);
    this.scholarshipList.get(cellId).put("isRefresh", isRefresh);
  }
}
