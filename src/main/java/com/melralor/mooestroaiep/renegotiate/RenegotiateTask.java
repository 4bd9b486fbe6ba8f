/*
 * Sends the renegotiation requests to the backend and turns each reply into the next screen or an
 * error dialog. The caller sets the progress dialog, key and fragment through the setters, then
 * calls executeTask, which remembers the action, starts callMashup and shows the dialog. The
 * superclass callbacks then either dismiss the dialog on error or reach
 * mashupFinishedWithResponse, which branches on the stored action and on the reply's status ("OK",
 * "NOK", "RET" or anything else). The handlers share state with the renegotiation fragments
 * through their static fields: they read the user's inputs from them and write fee results back
 * into them.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateModel;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenegotiateTask extends MelralorTask {

    /**
     * Shown or dismissed with no null check for all five renegotiation actions, so
     * setmProgressDialog must be called before executeTask.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Slot in RenegotiateModel under which the status reply is stored and from which it is read
     * back; set it with setKey before a GET_STATUS request.
     */
    private String key;
    /**
     * Stored by executeTask so that the later response and error callbacks know which request they
     * are answering.
     */
    private Action action;
    /**
     * Host fragment whose activity is finished or whose fragment manager is used; the
     * START_TRANSACTION and VALIDATE success paths and the RET dialog need it set.
     */
    private Fragment fragment;

    public RenegotiateTask(Context mContext) {
        super(mContext);
    }

    /**
     * Enables the inherited showError flag and starts the request only for the five renegotiation
     * actions; any other action does nothing.
     */
    @Override
    public boolean executeTask(Action action, String args, HashMap<String, Object> data) {

        this.action = action;
        showError = true;
        switch (action) {
            case ACTION_RENEGOTIATE_GET_STATUS:
            case ACTION_RENEGOTIATE_CALCULATE_FEES:
            case ACTION_RENEGOTIATION_VALIDATE_START_TRANSACTION:
            case ACTION_RENEGOTIATE_GET_DOCUMENTS:
            case ACTION_RENEGOTIATE_VALIDATE:
                // A true result from callMashup means the request was started, so the progress
                // dialog stays up until a callback dismisses it; otherwise it is dismissed at
                // once.
                if(callMashup(args,data))
                    mProgressDialog.show();
                else
                    mProgressDialog.dismiss();
                break;
            default:
                break;
        }

        // Returns false for every action, whether or not a request was started.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // The superclass call runs first; the rest of this method reads this.response after it and
        // does nothing when that field is null.
        super.mashupFinishedWithResponse(response);
        if (this.response != null) {
            // Starts as "ERR" so that a reply whose status is never read falls into the default
            // branch and shows the generic error.
            String status = "ERR";
            switch (action) {
                case ACTION_RENEGOTIATE_GET_STATUS:
                    mProgressDialog.dismiss();
                    try {
                        JSONObject result = this.response.getJSONObject("renegotiationGetStatusResponse");
                        if (result != null) {
                            // A status reply without "detailData" is treated as "NOK" whatever its
                            // status says. For example, {"status":"OK"} with no detailData shows
                            // the reply's message, or the default error if the message is missing.
                            if (result.has("detailData")) {
                                status = result.getString("status");
                            } else {
                                status = "NOK";
                            }
                        }

                        switch (status) {
                            case "OK":
                                // The whole result object is stored under key and the model is
                                // persisted. The stored entry is then read back with the same key
                                // and passed as the extra to RenegotiateActivity.
                                RenegotiateVO vo = new RenegotiateVO();
                                vo.setStringObject(result.toString());
                                persistData(vo);
                                Intent i = new Intent(getContext(), RenegotiateActivity.class);
                                i.putExtra("com.melralor.mooestroaiep.content", RenegotiateModel.getInstance().getRenegotiate(key));
                                getContext().startActivity(i);
                                break;
                            case "NOK":
                                // Passes the default error text as a fallback, used when the reply
                                // has no "message".
                                showErrorRenegotiate(getStringFromJSON(result, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            default:
                                showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                                break;
                        }

                    } catch (JSONException e) {
                        // Any missing or mistyped field in the reply, such as an absent status,
                        // ends here and shows the generic error instead of crashing.
                        e.printStackTrace();
                        showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                    }
                    break;
                case ACTION_RENEGOTIATE_CALCULATE_FEES:
                    mProgressDialog.dismiss();
                    try {
                        JSONObject result = this.response.getJSONObject("renegotiationCalculateNewQuotasResponse");
                        if (result != null) {
                            status = result.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // Throws JSONException, and so shows the generic error, if
                                // "detail" or "feesArray" is absent.
                                JSONArray feesData = result.getJSONObject("detail").getJSONArray("feesArray");
                                JSONObject object = new JSONObject();
                                // The fees are rewrapped as {"feesArray":[...]} so that
                                // Renegotiate2Fragment keeps them as one JSON string.
                                object.put("feesArray", feesData);
                                // The container view may not exist yet, so it is null-checked; the
                                // adapter used below is not.
                                if(Renegotiate2Fragment.mFeesCalulatedContainer != null) Renegotiate2Fragment.mFeesCalulatedContainer.setVisibility(View.VISIBLE);
                                Renegotiate2Fragment.renegotiateResponseFeesSelected = object.toString();
                                // The list is refilled only while Renegotiate2Fragment reports
                                // itself visible; otherwise only the stored string is updated.
                                if(Renegotiate2Fragment.isVisible){
                                    Renegotiate2Fragment.mAdapter.clear();
                                    ArrayList<HashMap<String, String>> installmentFeesList = new ArrayList<>();
                                    for (int i = 0; i < feesData.length(); i++) {
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        JSONObject jsonObject = feesData.optJSONObject(i);
                                        // Each fee object becomes a flat string map holding one
                                        // entry per JSON key, which is the row format the adapter
                                        // takes.
                                        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                                            String key = it.next();
                                            hashMap.put(key, jsonObject.getString(key));
                                        }
                                        Renegotiate2Fragment.mAdapter.add(hashMap);
                                        // Runs inside the loop, so the empty view is hidden only
                                        // when at least one fee arrived. An empty array leaves the
                                        // adapter cleared and the empty view as it was.
                                        Renegotiate2Fragment.mEmptyList.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            case "NOK":
                                showErrorRenegotiate(getStringFromJSON(result, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            default:
                                showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                    }
                    break;
                case ACTION_RENEGOTIATION_VALIDATE_START_TRANSACTION:
                    mProgressDialog.dismiss();
                    try {
                        JSONObject result = this.response.getJSONObject("renegotiationStartAndUpdateTransactionResponse");
                        if (result != null) {
                            status = result.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Opens the returned redirect URL in whatever app handles a view
                                // intent, then finishes the host activity so the user does not
                                // come back to this flow.
                                String URL = result.getString("redirectURL");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                                getContext().startActivity(intent);
                                fragment.getActivity().finish();
                                break;
                            case "NOK":
                                showErrorRenegotiate(getStringFromJSON(result, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            default:
                                showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                    }
                    break;
                case ACTION_RENEGOTIATE_GET_DOCUMENTS:
                    mProgressDialog.dismiss();
                    try {
                        JSONObject result = this.response.getJSONObject("renegotiationGenerateAndGetDocumentsResponse");
                        if (result != null) {
                            status = result.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Each document object is flattened into a string map, as the fee
                                // rows are, and the resulting list is passed as the extra to
                                // RenegotiateFilesActivity.
                                JSONArray documentsData = result.getJSONObject("detail").getJSONArray("documentList");
                                JSONObject object = new JSONObject();
                                object.put("documentsJSONArray", documentsData);
                                ArrayList<HashMap<String, String>> documentList = new ArrayList<>();
                                for (int i = 0; i < documentsData.length(); i++) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    JSONObject jsonObject = documentsData.optJSONObject(i);
                                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                                        String key = it.next();
                                        hashMap.put(key, jsonObject.getString(key));
                                    }
                                    documentList.add(hashMap);
                                }
                                Intent intent = new Intent(getContext(), RenegotiateFilesActivity.class);
                                intent.putExtra("com.melralor.mooestroaiep.content", documentList);
                                getContext().startActivity(intent);
                                break;
                            case "NOK":
                                showErrorRenegotiate(getStringFromJSON(result, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            default:
                                showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                    }
                    break;
                case ACTION_RENEGOTIATE_VALIDATE:
                    mProgressDialog.dismiss();
                    try {
                        JSONObject result = this.response.getJSONObject("renegotiationValidationResponse");
                        if (result != null) {
                            status = result.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Checks the 3A fragment first, then 3B. If neither reports itself
                                // visible, an "OK" validation does nothing.
                                if(Renegotiate3AFragment.isVisible){
                                    FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    Bundle bundle = new Bundle();
                                    // Step 3A forwards the entered password as its credential; the
                                    // 3B branch below forwards the document id text instead. The
                                    // other five values are the same in both branches.
                                    bundle.putString("RENEGOTIATE_DATA", Renegotiate3AFragment.renegotiateData.toString());
                                    bundle.putString("DATA_PAYMENT_INPUT",Renegotiate3AFragment.paymentInput);
                                    bundle.putString("FEE_SELECTED",Renegotiate3AFragment.feeSelected);
                                    bundle.putString("RENEGOTIATE_FEES_SELECTED",Renegotiate3AFragment.renegotiateResponseFeesSelected);
                                    bundle.putString("PASSWORD_ENTERED",Renegotiate3AFragment.mPass.getText().toString());
                                    bundle.putString("HELP_URL",Renegotiate3AFragment.urlHelp);
                                    Renegotiate4Fragment renegotiate4 = new Renegotiate4Fragment();
                                    renegotiate4.setArguments(bundle);
                                    ft.replace(R.id.main_container, renegotiate4);
                                    // Replaces the main container with step 4 and adds it to the
                                    // back stack as "F4", so Back returns to the step-3 screen.
                                    // executePendingTransactions applies the change right away
                                    // instead of waiting for the next frame.
                                    ft.addToBackStack("F4");
                                    ft.commit();
                                    fragmentManager.executePendingTransactions();
                                } else if(Renegotiate3BFragment.isVisible){
                                    FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    Bundle bundle = new Bundle();
                                    // The 3B counterpart of the block above; it differs only in
                                    // which fragment's static fields it reads and in USER_ID_SERIE
                                    // taking the place of PASSWORD_ENTERED.
                                    bundle.putString("RENEGOTIATE_DATA", Renegotiate3BFragment.renegotiateData.toString());
                                    bundle.putString("DATA_PAYMENT_INPUT",Renegotiate3BFragment.paymentInput);
                                    bundle.putString("FEE_SELECTED",Renegotiate3BFragment.feeSelected);
                                    bundle.putString("RENEGOTIATE_FEES_SELECTED",Renegotiate3BFragment.renegotiateResponseFeesSelected);
                                    bundle.putString("USER_ID_SERIE",Renegotiate3BFragment.mDocumentId.getText().toString());
                                    bundle.putString("HELP_URL",Renegotiate3BFragment.urlHelp);
                                    Renegotiate4Fragment renegotiate4 = new Renegotiate4Fragment();
                                    renegotiate4.setArguments(bundle);
                                    ft.replace(R.id.main_container, renegotiate4);
                                    ft.addToBackStack("F4");
                                    ft.commit();
                                    fragmentManager.executePendingTransactions();
                                }
                                break;
                            case "NOK":
                                showErrorRenegotiate(getStringFromJSON(result, "message", getContext().getString(R.string.defaultError)), false);
                                break;
                            // "RET" shows the reply's message like "NOK", but pressing OK also
                            // finishes the host activity.
                            case "RET":
                                showErrorRenegotiate(getStringFromJSON(result, "message", getContext().getString(R.string.defaultError)), true);
                                break;
                            default:
                                showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorRenegotiate(getContext().getString(R.string.defaultError), false);
                    }
                    break;
            }
        }
    }

    /**
     * Runs the superclass error handling, then dismisses the progress dialog only for the actions
     * executeTask showed it for.
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        if (Action.ACTION_RENEGOTIATE_GET_STATUS.equals(action)
                || Action.ACTION_RENEGOTIATE_CALCULATE_FEES.equals(action)
                || Action.ACTION_RENEGOTIATION_VALIDATE_START_TRANSACTION.equals(action)
                || Action.ACTION_RENEGOTIATE_GET_DOCUMENTS.equals(action)
                || Action.ACTION_RENEGOTIATE_VALIDATE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        // Same dismissal rule as the error callback above, applied here to network failures.
        super.mashupNetworkError(error);
        if (Action.ACTION_RENEGOTIATE_GET_STATUS.equals(action)
                || Action.ACTION_RENEGOTIATE_CALCULATE_FEES.equals(action)
                || Action.ACTION_RENEGOTIATION_VALIDATE_START_TRANSACTION.equals(action)
                || Action.ACTION_RENEGOTIATE_GET_DOCUMENTS.equals(action)
                || Action.ACTION_RENEGOTIATE_VALIDATE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Writes the entry under the current key, then persists the whole model so that the activity
     * started next can read it back.
     */
    private void persistData(RenegotiateVO vo) {
        RenegotiateModel.getInstance().setRenegotiate(key, vo);
        RenegotiateModel.getInstance().persistData();
    }

    /**
     * Must be set before a GET_STATUS request, since both storing and reading back the reply use
     * this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. When isRET is true, pressing OK
     * finishes the host fragment's activity; otherwise the dialog only closes.
     */
    public void showErrorRenegotiate(String message, final boolean isRET) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the "RET" validation reply passes true here; every other error leaves the
                // current screen open.
                if(isRET){
                    fragment.getActivity().finish();
                }
            }
        });
        builder.show();
    }

}
