/*
 * Runs the block check call and turns its answer into a BlockMainVO holding two messages and the
 * names of blocked features. executeTask records the action and starts the mashup, and the
 * superclass then calls mashupFinishedWithResponse or mashupFinishedWithError. On an "OK" status
 * the result is saved in BlockFeatureModel under key and persisted. For "OK", "NOK" or any other
 * status, navigateToHomeActivity marks the login and opens HomeActivity. setKey must be called
 * before the response arrives, and the Context must be an Activity, because navigation finishes
 * it.
 */
package com.melralor.mooestroaiep.bloque;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.bloque.model.BlockFeatureModel;
import com.melralor.mooestroaiep.bloque.model.BlockMainVO;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.publicinfo.WelcomeActivity;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockTask extends MelralorTask {

    private Action action;

    private String key;

    /**
     * The dialog field is inherited. It is created only when requested and cannot be cancelled by
     * the user while the call runs.
     */
    public BlockTask(Context context, boolean dialog) {
        super(context);
        if (dialog) {
            this.dialog = new ProgressDialog(context);
            this.dialog.setCancelable(false);
        }
    }

    /**
     * Only GET_BLOCK_FUNCTION starts a call; the stored action picks the branch when the result
     * comes back. Returns false in every case.
     */
    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        forceToResponse = true;
        switch (action) {
            case GET_BLOCK_FUNCTION:
                showError = true;
                callMashup(mashupName, params);
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupResponse)
            throws MelralorException {
        // The superclass runs first; the response read below is an inherited field.
        super.mashupFinishedWithResponse(mashupResponse);
        switch (action) {
            case GET_BLOCK_FUNCTION:
                try {
                    // A missing key makes org.json throw JSONException. The outer catch turns it
                    // into a default error toast, with no navigation.
                    JSONObject jsonObject = response.getJSONObject(BlockConstants.BLOQUE_SERVICE_RESPONSE);
                    if (jsonObject != null) {
                        String statusString = jsonObject.getString("status");
                        switch (statusString) {

                            case "OK":
                                try {
                                    JSONObject messagesObj = jsonObject.getJSONObject(BlockConstants.BLOQUE_MESSAGES);
                                    String paymentDuesMsg = getStringFromJSON(messagesObj, BlockConstants.GENERAL_BLOQUE_MESSAGES, "");
                                    String blockFeatureMsg = getStringFromJSON(messagesObj, BlockConstants.BLOCKED_OPTION_MESSAGES, "");
                                    ArrayList<String> blockFeatureList = new ArrayList<>();

                                    // Only the first element is used. For example,
                                    // [{"blocked":[{"grades":1},{"finance":1}]}] yields ["grades",
                                    // "finance"]; the values are ignored.
                                    JSONArray jsonArray = jsonObject.getJSONArray(BlockConstants.BLOCK_ARRAY_LIST);
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        try {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                            JSONArray array = jsonObject1.getJSONArray("blocked");
                                            blockFeatureList.addAll(getBlockedFeatures(array));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    BlockMainVO blockMainVO = new BlockMainVO();
                                    blockMainVO.setPaymentDuesMessage(paymentDuesMsg);
                                    blockMainVO.setBlockFeatureMessage(blockFeatureMsg);
                                    blockMainVO.setBlockedFeature(blockFeatureList);
                                    setBlockMainVO(key, blockMainVO);
                                    navigateToHomeActivity();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            case "NOK":
                                // Shows the server's message, passing the default error text as
                                // the fallback argument.
                                showToast(getStringFromJSON(jsonObject, BlockConstants.MESSAGE, getContext().getString(R.string.defaultError)));
                                navigateToHomeActivity();
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                navigateToHomeActivity();
                                break;
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;

        }
    }

    /**
     * Shows the default error and dismisses the dialog if one was created, but does not navigate.
     */
    @Override
    public void mashupFinishedWithError(Object exceptionResponse) throws MelralorException {
        super.mashupFinishedWithError(exceptionResponse);
        showToast(getContext().getString(R.string.defaultError));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Collects the keys of each object in the array, in iteration order and keeping duplicates
     * across elements. An element that is not an object is skipped, and a null or empty array
     * gives an empty list.
     */
    ArrayList<String> getBlockedFeatures(JSONArray array1) {
        ArrayList<String> blockFeatureList = new ArrayList<>();
        if (array1 != null && array1.length() > 0) {
            for (int i = 0; i < array1.length(); i++) {
                try {
                    JSONObject blockedObj = array1.getJSONObject(i);
                    Iterator<String> features = blockedObj.keys();
                    while (features.hasNext()) {
                        blockFeatureList.add(features.next());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return blockFeatureList;
    }

    /**
     * The key set through setKey selects the slot; if setKey was never called, the key is null.
     */
    private void setBlockMainVO(String key, BlockMainVO blockMainVO) {
        BlockFeatureModel.getInstance().setBlockMainVO(key, blockMainVO);
        BlockFeatureModel.getInstance().persistData();
    }

    /**
     * Stores login=true in the preferences named after the package; commit writes synchronously
     * before navigation starts. The context is cast to Activity only after HomeActivity and the
     * WelcomeActivity finish have been triggered, so a non-Activity context throws once the new
     * screen is already launched.
     */
    void navigateToHomeActivity() {

        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("login", true);
        edit.commit();

        Context context = getContext();
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        WelcomeActivity.finishActivity();
        ((Activity) getContext()).finish();
    }
}
