/*
 * Gets the library URL for a key, either from the LibraryModel cache or from a mashup service
 * call, and then opens LibraryActivity with it. Callers must set the key and progress dialog
 * through the setters before executeTask, because both are used there. executeTask checks whether
 * the cached entry is due for a refresh, or whether a refresh is forced. If so, it calls the
 * service and shows the dialog; otherwise it opens the activity straight from the cache. The
 * response callback parses "libraryResponse" and caches the URL on "OK", shows a toast for other
 * statuses, and the error callbacks only dismiss the dialog.
 */
package com.melralor.mooestroaiep.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.library.model.LibraryModel;
import com.melralor.mooestroaiep.library.model.LibraryVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryTask extends MelralorTask {

    private Action action;
    private String key;
    private boolean forceToRefresh = false;
    private ProgressDialog mProgressDialog;

    public LibraryTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String urlService, HashMap<String, Object> params) {

        this.action = action;
        showError = true;
        switch (action) {
            case GET_LIBRARY_URL:
                // An unseen key gets a default entry dated at the epoch, so its last update is as
                // old as possible when isTimeToRefresh judges it.
                if (isTimeToRefresh(LibraryModel.getInstance().getLastUpdate(key)) || forceToRefresh) {
                    // The dialog is shown only when callMashup reports true; otherwise it is
                    // dismissed.
                    if (callMashup(urlService, params)) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                    }
                }else{
                    loadLibraryFragment();
                }
                break;

        }
       // Returns false from every path.
       return false;
    }


    private void loadLibraryFragment() {
        SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences(getContext().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String profile = prefs.getString("profile", "public");

        // The "library" extra key must match the one LibraryActivity reads in onCreate.
        Intent intent = new Intent(getContext(), LibraryActivity.class);

        intent.putExtra("library", LibraryModel.getInstance().getLibrary(key));
        getContext().startActivity(intent);

    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        if (this.response != null) {
           switch (action) {
                case GET_LIBRARY_URL:
                    mProgressDialog.dismiss();
                    // Saves the model before parsing; on "OK" it is saved again after the new URL
                    // is stored.
                    LibraryModel.getInstance().persistData();
                    try {
                         String url = null;
                         // Status starts as "ERR" so that a missing status lands in the default
                         // branch; getJSONObject throws JSONException rather than returning null
                         // when "libraryResponse" is absent, which reaches the catch.
                         String libraryStatus = "ERR";
                         JSONObject jsonResponse = this.response.getJSONObject("libraryResponse");

                        if(jsonResponse != null) {
                            url = jsonResponse.getString("url");
                            libraryStatus = jsonResponse.getString("status");
                        }

                        switch (libraryStatus) {
                            case "OK":
                                // setLibrary then replaces the whole entry with a fresh date and
                                // refresh flag, so the entry ends up dated now either way.
                                LibraryModel.getInstance().setLastUpdate(key);
                                persistData(getLibrary(url));
                                loadLibraryFragment();

                                break;
                            case "NOK":
                                // Shows the server's "message" when present, else the generic
                                // error text.
                                showToast(getStringFromJSON(jsonResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;


            }
        }

    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);
        // The dialog belongs only to the library URL request, so it is dismissed only for that
        // action.
        if (Action.GET_LIBRARY_URL.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);
        if (Action.GET_LIBRARY_URL.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    /****** INICIO Helpers  ******/

    private LibraryVO getLibrary(String url) {
        // A null URL still yields a LibraryVO, whose URL is then null.
        LibraryVO libUrl = new LibraryVO();
        if(url != null ) {
            libUrl.setURL(url);
        }
        return libUrl;
    }

    private void persistData(LibraryVO library) {

        // Overwrites any earlier entry for the key and writes the whole model to disk at once.
        LibraryModel.getInstance().setLibrary(key, library);

        LibraryModel.getInstance().persistData();
    }


    /****** Fin Helpers  ******/


    /****** Inicio Setters ******/

    public void setKey(String key) {
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }
    /****** Fin Setters ******/

}
