/*
 * Keeps a queue of offline requests that outlives the process. getInstance creates the single
 * instance on first use and loads the saved list from an app-private file through
 * Constants.CONTEXT, which must be set by then. addRequest changes only memory, so callers follow
 * it with persistData. executeRequests empties and saves the queue, then resends each request with
 * the current access token; any HTTP answer drops it, and a request that fails again is added back
 * and saved.
 */
package com.melralor.mooestroaiep.office365.network;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the Office 365 requests (mark read/unread, delete) made while offline. They are persisted,
 * and executeRequests sends them with the current token; a request that again gets no answer is kept.
 */
public class PendingRequestManager implements Serializable {

    private static final long serialVersionUID = -8113470295237364160L;
    private static final String TAG = PendingRequestManager.class.getSimpleName();
    private static final String FILENAME = "PendingRequestManager.fwd";
    /**
     * Null until the first getInstance, which creates it and loads the saved list.
     */
    private static PendingRequestManager sPendingRequestManager = null;

    /**
     * The only state that is written; the whole object is serialized, so this list and its entries
     * must stay Serializable.
     */
    private List<RequestEnqueue> requests = new ArrayList<>();

    private PendingRequestManager() {
    }

    public static PendingRequestManager getInstance() {
        if (sPendingRequestManager == null) {
            synchronized (PendingRequestManager.class) {
                sPendingRequestManager = new PendingRequestManager();
                sPendingRequestManager.loadData();
            }
        }
        return sPendingRequestManager;
    }

    /**
     * Takes just the list from the saved object; a missing or unreadable file is logged and leaves
     * the empty list in place.
     */
    private void loadData() {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            requests = ((PendingRequestManager) is.readObject()).requests;
            is.close();
            fis.close();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error while reading the file ");
        }
    }

    /**
     * Rewrites the whole file with the current list each time.
     */
    public void persistData() {
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(this);
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
        }
    }

    public void addRequest(RequestEnqueue request) {
        requests.add(request);
    }

    public void executeRequests() {
        // Working from a copy lets onError add requests back to the live list without touching the
        // loop, and saves an empty queue while the sends are in flight.
        List<RequestEnqueue> toSend = new ArrayList<>(requests);
        requests.clear();
        persistData();
        for (final RequestEnqueue request : toSend) {
            // The token is read when the requests are sent, not when they were queued.
            request.toBuilder(AuthenticationManager.getInstance().getAccessToken())
                    .setListener(new Office365NetworkResponse() {
                        @Override
                        public void onResponse(String body, int statusCode) {
                        }

                        @Override
                        public void onError(Exception e) {
                            // Runs on the main thread, so the re-add and the save happen one at a
                            // time.
                            addRequest(request);
                            persistData();
                        }
                    })
                    .build().execute();
        }
    }

    /**
     * Empties the queue and deletes its file; the instance itself stays in use.
     */
    public void removeModel() {
        requests.clear();
        Constants.CONTEXT.deleteFile(FILENAME);
    }
}
