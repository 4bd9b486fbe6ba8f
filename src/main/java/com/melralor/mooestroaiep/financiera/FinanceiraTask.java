/*
 * Fetches finance data through a mashup call and routes the reply by the Action saved in
 * executeTask: account dues, payment detail for one fee, or the list of years. executeTask decides
 * from FinanceiraModel's last-update time, the force flag and a per-key refresh flag whether to
 * call the server or open the screen from stored data. The response callbacks parse the JSON into
 * value objects, store them in the FinanceiraModel singleton under key and persist them. They then
 * either update static views of Cuenta_Financiera_Fragment and Antecedentes_Personales_Fragment or
 * start FinancieraActivity or FinancieraDetailleActivity. Callers set key, the force flag and the
 * progress dialog before calling executeTask.
 */
package com.melralor.mooestroaiep.financiera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.financiera.model.DetailleMainVO;
import com.melralor.mooestroaiep.financiera.model.DetailleVO;
import com.melralor.mooestroaiep.financiera.model.DuesMainVO;
import com.melralor.mooestroaiep.financiera.model.DuesVO;
import com.melralor.mooestroaiep.financiera.model.FinanceiraModel;
import com.melralor.mooestroaiep.financiera.model.YearMainVO;
import com.melralor.mooestroaiep.financiera.model.YearVO;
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

/**
 * MelralorTask subclass whose state is set through its setters before executeTask and then read by
 * the inherited mashup callbacks.
 */
public class FinanceiraTask extends MelralorTask{

    /**
     * Entry key in FinanceiraModel for the last-update time, the refresh-in-progress flag and the
     * stored data. It is also passed to the activities this task starts.
     */
    private String key;
    private boolean forceRefresh;
    private String filter;
    private ProgressDialog mProgressDialog;
    private Fragment fragment;
    /**
     * Saved by executeTask so the response and error callbacks know which JSON wrapper to parse.
     */
    private Action action;
    /**
     * Passed as the "DuesVO" extra to FinancieraDetailleActivity. It is set from outside and never
     * changed here.
     */
    DuesVO duesVO;

    public FinanceiraTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> kwArgs) {
        this.action = action;
        // The inherited showError takes the force flag's value again on every call.
        showError = forceRefresh;
        Date lastUpdate = FinanceiraModel.getInstance().getLastUpdate(getKey());
        switch (action) {
            case ACTION_FINANCE_ACCOUNT_DETAIL:
                // A true refresh flag means an account request for this key is already pending, so
                // only the spinner is shown and no second call is made. The flag goes back to
                // false in the response, error and network-error callbacks.
                if(FinanceiraModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh();
                }else if ((isTimeToRefresh(lastUpdate) || isForceRefresh())) {
                    if(doGetList(mashupName, kwArgs)) {
                        showSwipeRefresh();
                        // Marks the key as refreshing. The check above reads this flag to stop
                        // overlapping requests.
                        updateIsRefresh(true);
                        if(mProgressDialog != null) mProgressDialog.show();
                    }else{
                        hideSwipeRefresh();
                    }
                }
                break;
            case ACTION_FINANCE_PAYMENT_FEE_DETAIL:
                // The progress dialog is used here without a null check, so setmProgressDialog
                // must be called before this action runs. The same holds for ACTION_DAYS_LIST.
                if(isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(mashupName, kwArgs)) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                        // If the call could not be made, the detail screen opens with whatever
                        // payment data is already stored.
                        loadFinanceiraDetaille();
                    }
                }else{
                    loadFinanceiraDetaille();
                }
                break;
            case ACTION_DAYS_LIST:
                if(isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(mashupName, kwArgs)) {
                        mProgressDialog.show();
                    }else{
                        mProgressDialog.dismiss();
                        // Same fallback as above. FinancieraActivity opens on stored data.
                        loadFinanceiraActivity();
                    }
                }else{
                    loadFinanceiraActivity();
                }
                break;
        }
        return false;
    }

    private boolean doGetList(String mashupName, HashMap<String, Object> args){
        return callMashup(mashupName, args);
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // this.response is the inherited field checked after super has handled the reply. When it
        // is null, only the account action gets cleanup, in the else branch at the end.
        if(this.response != null) {
            String status = "ERR";
            switch (action){
                case ACTION_FINANCE_ACCOUNT_DETAIL:
                    try {
                        JSONObject financeAccountDetailResponse = this.response.getJSONObject("financeAccountDetailResponse");
                        if(financeAccountDetailResponse != null) {
                            status = financeAccountDetailResponse.getString("status");
                        }
                        switch (status){
                            case "OK":
                                // getJSONArray throws when a list key is absent. All three lists
                                // must be present, or the whole OK branch ends in the catch.
                                JSONArray lstBeneficios = financeAccountDetailResponse.getJSONArray("LstBeneficios");
                                JSONArray lstCuotasPagadas = financeAccountDetailResponse.getJSONArray("LstCuotasPagadas");
                                JSONArray lstCuotasVigentes = financeAccountDetailResponse.getJSONArray("LstCuotasVigentes");

                                String totalCuotaBeneficios = getStringFromJSON(financeAccountDetailResponse,"totalCuotaBeneficios", "-");
                                String totalCuotaPagada = getStringFromJSON(financeAccountDetailResponse,"totalCuotaPagada", "-");
                                String totalCuotaVigente = getStringFromJSON(financeAccountDetailResponse,"totalCuotaVigente", "-");

                                DuesMainVO header = new DuesMainVO();
                                header.setCarrera(getStringFromJSON(financeAccountDetailResponse,"carrera", "-"));
                                header.setMessage(getStringFromJSON(financeAccountDetailResponse,"message",""));
                                header.setRutTutor(getStringFromJSON(financeAccountDetailResponse,"rutTutor","-"));
                                // Runs of whitespace in the tutor name are collapsed to one space,
                                // so "A   B" becomes "A B".
                                header.setNombreTutor(getStringFromJSON(financeAccountDetailResponse,"nombreTutor","-").replaceAll("\\s+"," "));
                                header.setStatus(getStringFromJSON(financeAccountDetailResponse,"status",""));
                                header.setSede(getStringFromJSON(financeAccountDetailResponse,"sede","-"));
                                header.setTotalCuotaBeneficios(getStringFromJSON(financeAccountDetailResponse,"totalCuotaBeneficios","-"));
                                header.setTotalCuotaPagada(getStringFromJSON(financeAccountDetailResponse,"totalCuotaPagada","-"));
                                header.setTotalCuotaVigente(getStringFromJSON(financeAccountDetailResponse,"totalCuotaVigente","-"));
                                header.setBotonPago(getStringFromJSON(financeAccountDetailResponse,"BotonPago","-"));
                                header.setUrl(getStringFromJSON(financeAccountDetailResponse,"url",""));
                                // getDues adds a trailing total row to each list. For example, two
                                // paid fees with totalCuotaPagada "5000" give three items, and the
                                // last one holds only the total.
                                header.setLstBeneficios(getDues(lstBeneficios, totalCuotaBeneficios));
                                header.setLstCuotasPagadas(getDues(lstCuotasPagadas, totalCuotaPagada));
                                header.setLstCuotasVigentes(getDues(lstCuotasVigentes, totalCuotaVigente));

                                if(Cuenta_Financiera_Fragment.isVisible) {
                                    Cuenta_Financiera_Fragment.mAdapter.clear();
                                    // Builds the paid list again with fresh items for the adapter.
                                    // Each getDues call resets the empty-list view, so the size of
                                    // this last list decides it. That size is at least 1 because
                                    // of the total row.
                                    for (DuesVO item : getDues(lstCuotasPagadas, totalCuotaPagada)) {

                                        Cuenta_Financiera_Fragment.mAdapter.add(item);
                                    }
                                    Cuenta_Financiera_Fragment.mAdapter.notifyDataSetChanged();
                                    Cuenta_Financiera_Fragment.setExpandableListDues(header);
                                }
                                // The header is stored in the model only while the fragment's list
                                // view exists. persistData is still called either way.
                                if(Cuenta_Financiera_Fragment.mList != null) {
                                    FinanceiraModel.getInstance().setAccountDetailsDues(key, header);
                                }
                                FinanceiraModel.getInstance().persistData();
                                if(mProgressDialog != null) mProgressDialog.dismiss();
                                // Runs after the model has been updated and persisted.
                                Antecedentes_Personales_Fragment.setPersonalesData();
                                break;
                            case "NOK":
                                // Shows the server's message, or the default error text when there
                                // is none.
                                showToast(getStringFromJSON(financeAccountDetailResponse,"message", getContext().getString(R.string.defaultError)));
                                updateVisibilityList(0);
                                Cuenta_Financiera_Fragment.mAdapter.clear();
                                Cuenta_Financiera_Fragment.mAdapter.notifyDataSetChanged();
                                hideSwipeRefresh();
                                // A NOK reply discards the whole model and resets the personal
                                // fields to "-". The fields are reset only if the carrera view
                                // exists, because the other three views are used without their own
                                // null checks.
                                FinanceiraModel.getInstance().removeModel();
                                if(mProgressDialog != null) mProgressDialog.dismiss();
                                if(Antecedentes_Personales_Fragment.carrera != null) {
                                    Antecedentes_Personales_Fragment.carrera.setText("-");
                                    Antecedentes_Personales_Fragment.tutorRUT.setText("-");
                                    Antecedentes_Personales_Fragment.campusNaMe.setText("-");
                                    Antecedentes_Personales_Fragment.tutorName.setText("-");
                                }
                                break;
                            // Same cleanup as NOK, except the adapter is not cleared and the toast
                            // is always the generic error.
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                updateVisibilityList(0);
                                hideSwipeRefresh();
                                FinanceiraModel.getInstance().removeModel();
                                if(mProgressDialog != null) mProgressDialog.dismiss();
                                if(Antecedentes_Personales_Fragment.carrera != null) {
                                    Antecedentes_Personales_Fragment.carrera.setText("-");
                                    Antecedentes_Personales_Fragment.tutorRUT.setText("-");
                                    Antecedentes_Personales_Fragment.campusNaMe.setText("-");
                                    Antecedentes_Personales_Fragment.tutorName.setText("-");
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                        if(mProgressDialog != null) mProgressDialog.dismiss();
                    }
                    // Runs for every outcome of the account branch, including parse failures. It
                    // clears the refresh flag so the next executeTask can call again, persists,
                    // and refreshes the last-update label.
                    hideSwipeRefresh();
                    FinanceiraModel.getInstance().setLastRefresh(key,false);
                    FinanceiraModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case ACTION_FINANCE_PAYMENT_FEE_DETAIL:
                    // The dialog is dismissed before parsing. Only an OK reply opens the detail
                    // screen, and NOK or unknown replies just show a toast.
                    mProgressDialog.dismiss();
                    try {
                        JSONObject financePaymentFeeDetailResponse = this.response.getJSONObject("financePaymentFeeDetailResponse");
                        if(financePaymentFeeDetailResponse != null) {
                            status = financePaymentFeeDetailResponse.getString("status");
                        }
                        switch (status){
                            case "OK":
                                JSONArray lstPagos = financePaymentFeeDetailResponse.getJSONArray("LstPago");
                                DetailleMainVO detalleHeader = new DetailleMainVO();
                                detalleHeader.setMessage(getStringFromJSON(financePaymentFeeDetailResponse,"message",""));
                                detalleHeader.setRutTutor(getStringFromJSON(financePaymentFeeDetailResponse,"rutTutor",""));
                                detalleHeader.setLstPago(getPayment(lstPagos));
                                // Stored under key before the detail activity starts.
                                FinanceiraModel.getInstance().setPayment(key, detalleHeader);
                                FinanceiraModel.getInstance().persistData();
                                loadFinanceiraDetaille();
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(financePaymentFeeDetailResponse,"message", getContext().getString(R.string.defaultError)));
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
                case ACTION_DAYS_LIST:
                    // Same pattern as the payment branch. Only an OK reply stores the years and
                    // opens FinancieraActivity.
                    mProgressDialog.dismiss();
                    try {
                        JSONObject yearResponse = this.response.getJSONObject("financeYearResponse");
                        if(yearResponse != null) {
                            status = yearResponse.getString("status");
                        }
                        switch (status){
                            case "OK":
                                JSONArray lstYears = yearResponse.getJSONArray("LstAnios");
                                // The year data is kept in a static field of
                                // Antecedentes_Personales_Fragment and also persisted under key.
                                // Its message comes from "descripcion", while the NOK toast reads
                                // "message".
                                Antecedentes_Personales_Fragment.yearMainVO = new YearMainVO();
                                Antecedentes_Personales_Fragment.yearMainVO.setMessage(getStringFromJSON(yearResponse,"descripcion",""));
                                Antecedentes_Personales_Fragment.yearMainVO.setStatus(getStringFromJSON(yearResponse,"status",""));
                                Antecedentes_Personales_Fragment.yearMainVO.setNroMatricula(getStringFromJSON(yearResponse,"nroMatricula","-"));
                                Antecedentes_Personales_Fragment.yearMainVO.setNombreAlumno(getStringFromJSON(yearResponse,"nombreAlumno","-").replaceAll("\\s+"," "));
                                Antecedentes_Personales_Fragment.yearMainVO.setRutAlumno(getStringFromJSON(yearResponse,"rutAlumno","-"));
                                Antecedentes_Personales_Fragment.yearMainVO.setLstAnios(getYear(lstYears));
                                persistData(Antecedentes_Personales_Fragment.yearMainVO);
                                loadFinanceiraActivity();
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(yearResponse,"message", getContext().getString(R.string.defaultError)));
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
        } else if (Action.ACTION_FINANCE_ACCOUNT_DETAIL.equals(action)) {
            hideSwipeRefresh();
            if(mProgressDialog != null) mProgressDialog.dismiss();
            FinanceiraModel.getInstance().setLastRefresh(key,false);
            FinanceiraModel.getInstance().persistData();
        }
    }

    /**
     * Starts FinancieraActivity. A HashMap with the dashboard type and the key goes into the
     * "content" extra, and HashMap is Serializable, so it fits the intent.
     */
    private void loadFinanceiraActivity(){
        Intent intent = new Intent(getContext(), FinancieraActivity.class);
        HashMap mContent = new HashMap();
        mContent.put("com.melralor.mooestroaiep.type",EventConstants.TYPE.DASH);
        mContent.put("com.melralor.mooestroaiep.key",key);
        intent.putExtra("com.melralor.mooestroaiep.content",mContent);
        getContext().startActivity(intent);
    }

    /**
     * Starts the detail screen with the key and the DuesVO set through setDuesVO.
     */
    private void loadFinanceiraDetaille(){
        Intent intent = new Intent(getContext(), FinancieraDetailleActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key",key);
        intent.putExtra("DuesVO",getDuesVO());
        getContext().startActivity(intent);
    }

    @Override
    public void mashupFinishedWithError(Object erro) throws MelralorException {
        super.mashupFinishedWithError(erro);
        if(mProgressDialog != null) mProgressDialog.dismiss();
        FinanceiraModel.getInstance().setLastRefresh(key,false);
        FinanceiraModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object erro) throws MelralorException {
        super.mashupNetworkError(erro);
        if(mProgressDialog != null) mProgressDialog.dismiss();
        FinanceiraModel.getInstance().setLastRefresh(key,false);
        FinanceiraModel.getInstance().persistData();
    }

    /**
     * Stores the year list under key and writes the model out.
     */
    private void persistData(YearMainVO years) {
        FinanceiraModel.getInstance().setYear(key,years);
        FinanceiraModel.getInstance().persistData();
    }

    /**
     * Only touches the action bar while the account fragment is showing and its action bar exists.
     */
    private void updateLastUpdate(){
        if(Cuenta_Financiera_Fragment.mActionBar != null && Cuenta_Financiera_Fragment.isVisible) {
            FragmentMelralor.updateLastUpdate(FinanceiraModel.getInstance().getLastUpdate(key), Cuenta_Financiera_Fragment.mActionBar);
        }
    }

    /**
     * Maps each element's "anio" and "marca" fields. A null or empty array gives an empty list. An
     * element that fails to read is still added, built from a null JSONObject.
     */
    private List<YearVO> getYear(JSONArray array){
        List<YearVO> years = new ArrayList<>();
        if(array != null && array.length() > 0){
            for(int i = 0; i < array.length(); i++) {
                YearVO item = new YearVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setAnio(getStringFromJSON(jsonObject,"anio",""));
                item.setMarca(getStringFromJSON(jsonObject,"marca",""));
                years.add(item);
            }
        }
        return years;
    }

    /**
     * Same mapping scheme as getYear, for the payment fields of one fee. The list keeps the
     * array's order.
     */
    private List<DetailleVO> getPayment(JSONArray array){
        List<DetailleVO> payment = new ArrayList<>();
        if(array != null && array.length() > 0){
            for(int i = 0; i < array.length(); i++) {
                DetailleVO item = new DetailleVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setFechaPago(getStringFromJSON(jsonObject,"fechaPago",""));
                item.setGastoCobranza(getStringFromJSON(jsonObject,"gastoCobranza",""));
                item.setModalidadPago(getStringFromJSON(jsonObject,"modalidadPago",""));
                item.setGastosIntereses(getStringFromJSON(jsonObject,"gastosIntereses",""));
                item.setTotalPagado(getStringFromJSON(jsonObject,"totalPagado",""));
                item.setValorCuota(getStringFromJSON(jsonObject,"valorCuota",""));
                item.setNroCuota(getStringFromJSON(jsonObject,"nroCuota",""));
                payment.add(item);
            }
        }
        return payment;
    }

    /**
     * Unlike the other mappers, this always appends one extra DuesVO carrying only total. An empty
     * or null array therefore gives a one-item list. It also updates the empty-list view with the
     * final size on every call.
     */
    private List<DuesVO> getDues(JSONArray array, String total){
        List<DuesVO> dues = new ArrayList<>();
        if(array != null && array.length() > 0){
            for(int i = 0; i < array.length(); i++) {
                DuesVO item = new DuesVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setCod1(getStringFromJSON(jsonObject ,"cod1",""));
                item.setCod2(getStringFromJSON(jsonObject ,"cod2",""));
                item.setEstadoCuota(getStringFromJSON(jsonObject ,"estadoCuota",""));
                item.setRutTutor(getStringFromJSON(jsonObject ,"rutTutor",""));
                item.setFechaVencimiento(getStringFromJSON(jsonObject , "fechaVencimiento",""));
                // The operation type is read from the "groupName" key.
                item.setTipoOperacion(getStringFromJSON(jsonObject , "groupName",""));
                item.setValorCuota(getStringFromJSON(jsonObject , "valorCuota",""));
                item.setNroCuota(this.getStringFromJSON(jsonObject , "nroCuota", ""));
                dues.add(item);
            }
        }
        DuesVO item = new DuesVO();
        item.setTotal(total);
        dues.add(item);
        updateVisibilityList(dues.size());
        return dues;
    }

    private void updateIsRefresh(boolean isRefresh){
        // Sets the per-key pending flag that executeTask checks for the account action.
        FinanceiraModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private void updateVisibilityList(int size){
        // Does nothing unless Cuenta_Financiera_Fragment reports that it is visible.
        if(Cuenta_Financiera_Fragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(Cuenta_Financiera_Fragment.mEmptyList, size);
        }
    }

    private void hideSwipeRefresh(){
        // Uses the fragment's static swipe layout directly, so that layout must exist whenever any
        // branch reaches this method.
        Cuenta_Financiera_Fragment.mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showSwipeRefresh(){
        // Same precondition as hideSwipeRefresh.
        Cuenta_Financiera_Fragment.mSwipeRefreshLayout.setRefreshing(true);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read by executeTask for the account action and copied into showError.
     */
    public boolean isForceRefresh() {
        return forceRefresh;
    }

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

    /**
     * Must be set for the payment-fee and year actions, since they show and dismiss the dialog
     * without a null check.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public DuesVO getDuesVO() {
        return duesVO;
    }

    public void setDuesVO(DuesVO duesVO) {
        this.duesVO = duesVO;
    }
}
