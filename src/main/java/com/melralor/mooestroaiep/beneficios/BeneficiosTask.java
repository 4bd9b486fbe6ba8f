/*
 * Runs the server calls for the benefits screens and turns their JSON replies into model objects.
 * A caller sets the key, the force flag, the progress dialog and, for the balance request, the
 * fragment. It then calls executeTask with an Action, which calls the mashup only when the cached
 * data for the key is due for refresh or a refresh is forced. The reply reaches
 * mashupFinishedWithResponse, which branches on the stored action. The year list is stored before
 * BeneficiosActivity is launched, the benefits are stored and pushed into the two fragments, and
 * the balance request opens the next payment step. The error callbacks dismiss the dialog and mark
 * the key as not refreshed.
 */
package com.melralor.mooestroaiep.beneficios;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.beneficios.model.BeneficiosModel;
import com.melralor.mooestroaiep.beneficios.model.BenefitsFinanceVO;
import com.melralor.mooestroaiep.beneficios.model.YearMainVO;
import com.melralor.mooestroaiep.beneficios.model.YearVO;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeneficiosTask extends MelralorTask {

    /**
     * Must be set through setmProgressDialog before executeTask, which shows or dismisses it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Saved by executeTask so the reply and error callbacks know which call they are finishing.
     */
    private Action action;

    private String key;

    private String filter;

    private boolean forceRefresh;

    /**
     * Needed only for ACTION_BALANCE_REQUEST, whose OK branch uses its arguments and its activity
     * to open the next step.
     */
    private Fragment fragment;

    public BeneficiosTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action mAction, String methodID, HashMap<String, Object> parameters) {
        action = mAction;
        // showError follows the force flag, so error reporting is tied to forced refreshes.
        showError = forceRefresh;

        // The age of the cache for this key decides, together with forceRefresh, whether any call
        // is made.
        Date lastUpdate = BeneficiosModel.getInstance().getLastUpdate(getKey());
        switch (action) {
            case ACTION_DAYS_LIST: {
                // When no call is made, either because the data is fresh or because callMashup
                // returned false, the activity opens on the cached year list.
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(methodID ,parameters)) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                        loadBeneficiosActivity();
                    }
                } else {
                    loadBeneficiosActivity();
                }
                break;
            }
            // No activity launch here; without a call the fragments keep what they already show.
            case ACTION_BENEFITS: {
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(methodID, parameters)) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                    }
                }
                break;
            }

            case ACTION_BALANCE_REQUEST: {
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(methodID, parameters)) {
                        // Shown only if it isn't already on screen.
                        if(!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    } else {
                        mProgressDialog.dismiss();
                    }
                }
                break;
            }
        }

        // Returns false on every path; results arrive through the callbacks.
        return false;
    }

    private boolean doGetList (String methodID, HashMap<String, Object> parameters) {
        // Delegates to callMashup; the boolean it returns decides whether executeTask shows or
        // dismisses the dialog.
        return callMashup(methodID, parameters);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // With a null response nothing below runs, including the dialog dismissal.
        if (response != null) {
            // Defaults to ERR, so any status other than OK and NOK ends in the generic error
            // toast; a missing container object throws JSONException, which ends the same way.
            String status = "ERR";
            switch (action) {
                case ACTION_DAYS_LIST: {
                    // Dismissed before parsing, so a parse failure also leaves no dialog on
                    // screen.
                    mProgressDialog.dismiss();
                    try {
                        JSONObject yearResponse = response.getJSONObject("financeYearResponse");
                        if (yearResponse != null)
                            status = yearResponse.getString("status");

                        switch (status) {
                            case "OK": {
                                final JSONArray jsonListYears = yearResponse.getJSONArray("LstAnios");

                                YearMainVO yearsModel = new YearMainVO();
                                yearsModel.setMessage(getStringFromJSON(yearResponse, "message", ""));
                                yearsModel.setStatus(getStringFromJSON(yearResponse, "status", ""));
                                yearsModel.setNroMatricula(getStringFromJSON(yearResponse, "nroMatricula", ""));
                                // Runs of whitespace collapse to one space, e.g. "A  B\tC" becomes
                                // "A B C".
                                yearsModel.setNombreAlumno(getStringFromJSON(yearResponse, "nombreAlumno", "").replaceAll("\\s+", " "));
                                yearsModel.setRutAlumno(getStringFromJSON(yearResponse, "rutAlumno", ""));
                                yearsModel.setLstAnios(getYear(jsonListYears));

                                // Stored before the launch because BeneficiosActivity reads the
                                // year list from the model in onCreate.
                                persistData(yearsModel);

                                loadBeneficiosActivity();
                                break;
                            }
                            case "NOK":
                                showToast(getStringFromJSON(yearResponse, "message", getContext().getString(R.string.defaultError)));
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
                case ACTION_BENEFITS: {
                    mProgressDialog.dismiss();
                    try {
                        final JSONObject dataBenefits = response.getJSONObject("responseFinanceBenefitsDetail");
                        if (dataBenefits != null)
                            status = dataBenefits.getString("status");

                        switch (status) {
                            case "OK": {
                                BenefitsFinanceVO personalBenefits = new BenefitsFinanceVO();
                                personalBenefits.setMontoSaldoAFavor(getStringFromJSON(dataBenefits, "montoSaldoAFavor", ""));
                                personalBenefits.setMontoBeca(getStringFromJSON(dataBenefits, "montoBeca", ""));
                                personalBenefits.setTotalCuota(getStringFromJSON(dataBenefits, "totalCuota", ""));
                                personalBenefits.setRutTutor(getStringFromJSON(dataBenefits, "rutTutor", "-"));
                                personalBenefits.setStatus(getStringFromJSON(dataBenefits, "status", ""));
                                personalBenefits.setSede(getStringFromJSON(dataBenefits, "sede", "-"));
                                personalBenefits.setMsjSolicitudDevolucion(getStringFromJSON(dataBenefits, "msjSolicitudDevolucion", ""));
                                // Stored lowercased, e.g. "SI" becomes "si".
                                personalBenefits.setBtnSolicita(getStringFromJSON(dataBenefits, "btnSolicita", "").toLowerCase());
                                personalBenefits.setEstadoSolicitudFUC(getStringFromJSON(dataBenefits, "estadoSolicitudFUC", ""));
                                personalBenefits.setMessage(getStringFromJSON(dataBenefits, "message", ""));
                                personalBenefits.setCarrera(getStringFromJSON(dataBenefits, "carrera", "-"));
                                personalBenefits.setNombreTutor(getStringFromJSON(dataBenefits, "nombreTutor", "-").replaceAll("\\s+", " "));
                                personalBenefits.setMontoCae(getStringFromJSON(dataBenefits, "montoCae", ""));
                                personalBenefits.setDescripcionEstadoFUC(getStringFromJSON(dataBenefits, "descripcionEstadoFUC", ""));
                                personalBenefits.setMsjTransferencia(getStringFromJSON(dataBenefits, "msjTransferencia", ""));
                                personalBenefits.setMsjSinBeneficios(getStringFromJSON(dataBenefits, "msjSinBeneficios", ""));

                                // optJSONObject gives null when messages is absent or not an
                                // object; the empty object used instead makes all five entries
                                // default to "--".
                                JSONObject jsonMessages = dataBenefits.optJSONObject("messages");
                                personalBenefits.setDevuelveMensajes(getMessagesFromMashup(jsonMessages != null ? jsonMessages : new JSONObject()));

                                // The model is updated and saved first, then both fragments are
                                // refreshed through their static methods.
                                BeneficiosModel.getInstance().setBenefits(key, personalBenefits);
                                BeneficiosModel.getInstance().persistData();

                                MIS_Beneficios_Fragment.setData(context);
                                Beneficios_Antecedentes_Personales_Fragment.setPersonalesData();
                                break;
                            }
                            case "NOK":
                                // On NOK the benefits fragment hides its data before the server
                                // message is shown.
                                MIS_Beneficios_Fragment.hideData();
                                showToast(getStringFromJSON(dataBenefits, "message", getContext().getString(R.string.defaultError)));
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

                case ACTION_BALANCE_REQUEST: {
                    mProgressDialog.dismiss();
                    try {
                        final JSONObject dataBalanceRequest = response.getJSONObject("financeBalanceRequestResponse");
                        if (dataBalanceRequest != null)
                            status = dataBalanceRequest.getString("status");

                        switch (status) {
                            case "OK": {
                                // The message is put into the calling fragment's own arguments
                                // Bundle, which the next fragment then receives.
                                Bundle bundle = fragment.getArguments();
                                bundle.putString("message", getStringFromJSON(dataBalanceRequest, "message", getContext().getString(R.string.defaultError)));

                                FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                PagoSaldoAFavor_Four_Fragment pagoSaldoAFavor_Four_Fragment = new PagoSaldoAFavor_Four_Fragment();
                                pagoSaldoAFavor_Four_Fragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.main_container, pagoSaldoAFavor_Four_Fragment);
                                // Added to the back stack so Back returns to the fragment that
                                // started the request.
                                fragmentTransaction.addToBackStack("PAGO SALDO FAVOR THREE");
                                fragmentTransaction.commit();
                                // Runs the replace at once instead of on a later main-loop pass.
                                fm.executePendingTransactions();
                                break;
                            }
                            case "NOK":
                                showToast(getStringFromJSON(dataBalanceRequest, "message", getContext().getString(R.string.defaultError)));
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
    }

    /**
     * Builds the extras in the shape BeneficiosActivity reads: one HashMap under the content key,
     * holding type DASH, the only type for which the activity creates its fragments, and this
     * task's key.
     */
    private void loadBeneficiosActivity() {
        Intent intent = new Intent(getContext(), BeneficiosActivity.class);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
        map.put("com.melralor.mooestroaiep.key", key);

        intent.putExtra("com.melralor.mooestroaiep.content", map);
        getContext().startActivity(intent);
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        // The dialog is dismissed only for the three actions this task handles; in every case the
        // key is marked as not refreshed and saved.
        if(Action.ACTION_DAYS_LIST.equals(action) || Action.ACTION_BENEFITS.equals(action) || Action.ACTION_BALANCE_REQUEST.equals(action)) {
            mProgressDialog.dismiss();
        }
        BeneficiosModel.getInstance().setLastRefresh(key, false);
        BeneficiosModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        // Handled the same way as mashupFinishedWithError.
        super.mashupNetworkError(error);
        if(Action.ACTION_DAYS_LIST.equals(action) || Action.ACTION_BENEFITS.equals(action) || Action.ACTION_BALANCE_REQUEST.equals(action)) {
            mProgressDialog.dismiss();
        }
        BeneficiosModel.getInstance().setLastRefresh(key, false);
        BeneficiosModel.getInstance().persistData();
    }

    private void persistData(YearMainVO mainYear) {
        BeneficiosModel.getInstance().setYear(key, mainYear);
        BeneficiosModel.getInstance().persistData();
    }

    /**
     * A null or empty array gives an empty list; otherwise each element becomes a YearVO whose
     * anio and marca default to "" when missing. Order is kept, so dropdown positions match array
     * indexes.
     */
    private List<YearVO> getYear(JSONArray lstYear) {
        List<YearVO> lst = new ArrayList<YearVO>();
        if(null != lstYear) {
            if(lstYear.length() > 0) {
                for(int i = 0; i < lstYear.length(); i++) {
                    YearVO year = new YearVO();
                    JSONObject yearObject = null;
                    try {
                        yearObject = lstYear.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    year.setAnio(getStringFromJSON(yearObject, "anio", ""));
                    year.setMarca(getStringFromJSON(yearObject, "marca", ""));
                    lst.add(year);
                }
            }
        }
        return lst;
    }

    private void updateIsRefresh(boolean isRefresh){
        BeneficiosModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Read by the next executeTask, where it forces the call and sets showError.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Maps the server keys message_ide1 to message_ide5 onto message01 to message05, with "--" for
     * any key that is missing, so the map always holds exactly five entries.
     */
    public HashMap<String, String> getMessagesFromMashup(JSONObject messages) {
        HashMap<String, String> mapMessages = new HashMap<String, String>();

        mapMessages.put("message01", getStringFromJSON(messages, "message_ide1", "--"));
        mapMessages.put("message02", getStringFromJSON(messages, "message_ide2", "--"));
        mapMessages.put("message03", getStringFromJSON(messages, "message_ide3", "--"));
        mapMessages.put("message04", getStringFromJSON(messages, "message_ide4", "--"));
        mapMessages.put("message05", getStringFromJSON(messages, "message_ide5", "--"));

        return mapMessages;
    }
}
