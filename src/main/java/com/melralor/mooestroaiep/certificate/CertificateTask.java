/*
 * Runs the certificate screens' network requests and applies each response to the shared
 * CertificateModel singleton and to the static fields of the certificate list fragments.
 * executeTask records the action and, for list actions, decides from connectivity, the cached
 * last-update date, a persisted in-flight flag and forceRefresh whether to call the mashup.
 * mashupFinishedWithResponse then parses the JSON shape that belongs to that stored action. It
 * updates the model under the current key, and refreshes the visible fragment's adapter, spinner
 * and last-update label when that fragment shows the same key. The key, fragment and forceRefresh
 * setters feed both phases, so they are read at the time executeTask and the callbacks run.
 */
package com.melralor.mooestroaiep.certificate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.certificate.model.CertificateModel;
import com.melralor.mooestroaiep.certificate.model.CertificateVO;
import com.melralor.mooestroaiep.certificate.model.InstitutionVO;
import com.melralor.mooestroaiep.certificate.model.ProgramVO;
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
 * One instance serves one request: the action saved by executeTask selects how the later callbacks
 * parse the response, and key selects which cached entry in CertificateModel is read and written.
 */
public class CertificateTask extends MelralorTask {

    /**
     * Set on every executeTask call; the response, error and spinner helpers all switch on it, so
     * it must not change between the request and its callback.
     */
    private Action action;

    /**
     * Read only when handling certificate data and certificate generation responses, where it is
     * type-checked or cast to the screen that receives the result.
     */
    private Fragment fragment;

    /**
     * For the three list refresh actions, this skips the staleness test and also turns on the
     * inherited showError flag.
     */
    private boolean forceRefresh;

    /**
     * Model key for the cached lists, dates and refresh flag. It is also compared with each
     * fragment's static key so that only the screen showing this same data is updated.
     */
    private String key;

    public CertificateTask(final Context context) {
        super(context);
    }

    /**
     * Keeps the given progress dialog in the inherited dialog field so the base task can use it.
     */
    public CertificateTask(final Context context, final ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    /**
     * Always returns false, whether or not a request was sent; the outcome arrives later through
     * the mashup callbacks.
     */
    @Override
    public boolean executeTask(final Action action, final String url,
                                  final HashMap<String, Object> requestData) {
        this.action = action;
        // Silent background refreshes only report errors when forced; the programs lookup below
        // overrides this to true because the user is waiting to open a screen.
        showError = forceRefresh;
        switch (action) {
            case ACTION_GET_TYPE_CERTIFICATE:
            case ACTION_UPDATE_CERTIFICATE_PROGRAMS:
            case ACTION_GET_CERTIFICATE_INSITUTION:
                // When there is no connection, none of these actions does anything, not even
                // resetting the spinner.
                if (isConnectedToInternet()) {
                    final Date date =
                        CertificateModel.getInstance().getLastUpdate(key);
                    final boolean isRefresh = CertificateModel.getInstance()
                                                .getLastRefresh(key);
                    // A true refresh flag means an earlier request for this key has not finished
                    // yet, so only the spinner is shown and no duplicate call is sent.
                    if (isRefresh) {
                        showSwipeRefresh(true);
                    } else {
                        // Example: data loaded recently and no forced refresh leaves the cache as
                        // it is, sends no request and leaves the spinner untouched.
                        if (isTimeToRefresh(date) || forceRefresh) {
                            // callMashup reports whether the request went out; only then is the
                            // spinner left on and the in-flight flag persisted, otherwise both are
                            // cleared at once so the next attempt is not blocked.
                            if (callMashup(url, requestData)) {
                                showSwipeRefresh(true);
                                updateIsRefresh(true);
                            } else {
                                showSwipeRefresh(false);
                                updateIsRefresh(false);
                            }
                        }
                    }
                }
                break;
            case ACTION_GET_CERTIFICATE_PROGRAMS:
                if (isConnectedToInternet()) {
                    showError = true;
                    final Date date =
                            CertificateModel.getInstance().getLastUpdate(key);
                    final boolean isRefresh = CertificateModel.getInstance()
                            .getLastRefresh(key);
                    // The programs are fetched only when stale and no request is pending; in every
                    // other case the activity opens straight from the cached program list. The
                    // flag is set without checking callMashup's result.
                    if (!isRefresh && isTimeToRefresh(date)) {
                        callMashup(url, requestData);
                        updateIsRefresh(true);
                    }
                    else {
                        loadCertificateList();
                    }
                }
                break;
            // Certificate data and generation are never cached, so they call the service whenever
            // connected and leave the refresh flag alone.
            case ACTION_GET_CERTIFICATE_DATA:
            case ACTION_GENERATE_CERTIFICATE:
                if (isConnectedToInternet()) {
                    callMashup(url, requestData);
                }
                break;
        }

        return false;
    }

    /**
     * Uses the number of programs cached under key to choose which screen to open.
     */
    private void loadCertificateList() {
        loadCertificateList(CertificateModel.getInstance()
                .getSizeProgramList(key));
    }

    /**
     * Exactly one program opens the certificate screen for it directly. Any other count, zero
     * included, opens the program chooser on the shared key.
     */
    private void loadCertificateList(int size) {
        Intent intent = new Intent(context, CertificateActivity.class);
        if (size == 1) {
            ProgramVO program = CertificateModel.getInstance()
                    .getProgramVO(key, 0);
            // The per-program key is key with the program id appended, so each program's
            // certificates are cached separately from the program list itself.
            intent.putExtra("com.melralor.mooestroaiep.key", key + program.getProgramId());
            intent.putExtra("com.melralor.mooestroaiep.type", CertificateActivity.TYPE.CERTIFICATE);
            intent.putExtra("PROGRAM", program);
        }
        else {
            intent.putExtra("com.melralor.mooestroaiep.key", key);
            intent.putExtra("com.melralor.mooestroaiep.type", CertificateActivity.TYPE.PROGRAMS);
        }

        context.startActivity(intent);
    }

    @Override
    public void mashupFinishedWithResponse(final Object response)
        throws MelralorException {
        // The branches below read the inherited this.response field, not the parameter, after the
        // base class has handled the response.
        super.mashupFinishedWithResponse(response);

        List<CertificateVO> certificateList;
        List<InstitutionVO> institutionList;
        List<InstitutionVO> groupedInstitutionList;
        List<ProgramVO> programList;
        JSONArray jsonArray = null;
        JSONObject jsonObject = new JSONObject();
        // Starts as "ERR" so a JSON failure before the status is read falls through to the default
        // error toast.
        String status = "ERR";

        if (this.response != null) {
            switch (action) {
                case ACTION_GET_TYPE_CERTIFICATE:
                    try {

                        jsonObject = this.response
                            .getJSONObject("certificateGetTypesResponse");
                        if (jsonObject != null) {
                            // The list is optional. Without detail.list, jsonArray stays null and
                            // an OK status yields an empty certificate list, which clears the
                            // adapter and is persisted as empty.
                            if (jsonObject.has("detail")
                                && jsonObject.getJSONObject("detail")
                                        .has("list")) {
                                jsonArray = jsonObject
                                    .getJSONObject("detail")
                                    .getJSONArray("list");
                            }
                            status = jsonObject.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                certificateList = getListCertificate(jsonArray);
                                //Update
                                if (CertificateListFragment.key.equals(key) &&
                                        CertificateListFragment.isVisible) {
                                    CertificateListFragment.mAdapter.clear();
                                    for (CertificateVO certificate : certificateList) {
                                        CertificateListFragment.mAdapter
                                            .add(certificate);
                                    }
                                    FragmentMelralor.setVisibilityEmptyList(
                                            CertificateListFragment.mEmptyList,
                                            certificateList.size());
                                }

                                persistData(certificateList);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Runs after OK, NOK and parse failures alike, so the spinner, label and
                    // in-flight flag are always reset for this action.
                    showSwipeRefresh(false);
                    updateLastUpdate();
                    updateIsRefresh(false);

                    break;
                case ACTION_UPDATE_CERTIFICATE_PROGRAMS:
                case ACTION_GET_CERTIFICATE_PROGRAMS:
                    try {

                        jsonObject = this.response
                            .getJSONObject("certificateProgramListResponse");
                        // The status is read before the array, so a missing detail still leaves
                        // the real status; the catch below then decides whether it can be used.
                        status = getStringFromJSON(jsonObject, "status", "ERR");
                        jsonArray = jsonObject.getJSONObject("detail")
                            .getJSONArray("programArray");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An OK status with no readable programArray is downgraded to an error,
                        // because getProgramList does not accept a null array.
                        if ("OK".equals(status)) {
                            status = "ERR";
                        }
                    }

                    switch (status) {
                        case "OK":
                            programList = getProgramList(jsonArray);
                            CertificateModel.getInstance()
                                .setProgramList(key, programList);
                            CertificateModel.getInstance().persistData();
                            // A programs lookup opens the activity sized by the fresh list. An
                            // update instead refreshes the visible program fragment, its spinner
                            // and its label.
                            if (action == Action.ACTION_GET_CERTIFICATE_PROGRAMS) {
                                loadCertificateList(programList.size());
                            }
                            else {
                                if (CertificateProgramListFragment.key.equals(key) &&
                                        CertificateProgramListFragment.isVisible) {
                                    CertificateProgramListFragment.mAdapter.clear();
                                    for (ProgramVO program : programList) {
                                        CertificateProgramListFragment.mAdapter
                                                .add(program);
                                    }
                                    FragmentMelralor.setVisibilityEmptyList(
                                            CertificateProgramListFragment.mEmptyList,
                                            programList.size());
                                }
                                showSwipeRefresh(false);
                                updateLastUpdate();
                            }
                            break;
                        case "NOK":
                            showToast(getStringFromJSON(jsonObject, "message",
                                getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                    // The in-flight flag for both program actions is cleared whatever the status
                    // was.
                    updateIsRefresh(false);


                    break;
                case ACTION_GET_CERTIFICATE_INSITUTION:
                    try {

                        jsonObject = this.response
                                .getJSONObject("certificateInstitutionResponse");
                        status = getStringFromJSON(jsonObject, "status", "ERR");
                        jsonArray = jsonObject.getJSONObject("detail")
                                .getJSONArray("list");

                    } catch (JSONException e) {
                        // If the status was read as OK but detail.list is missing, jsonArray stays
                        // null and getListInstitution returns an empty list.
                        e.printStackTrace();
                    }

                    switch (status) {
                        case "OK":
                            institutionList = getListInstitution(jsonArray);
                            CertificateModel.getInstance()
                                    .setInstitutionList(key, institutionList);

                            // The adapter receives the grouped list, while the empty-list
                            // indicator below is driven by the ungrouped list's size.
                            groupedInstitutionList = CertificateModel.getInstance()
                                    .getInstitutionGroupedList(key, institutionList);
                            //Update
                            if (CertificateInstitutionListFragment.key.equals(key) &&
                                    CertificateInstitutionListFragment.isVisible) {
                                CertificateInstitutionListFragment.mAdapter.clear();
                                for (InstitutionVO institution : groupedInstitutionList) {
                                    CertificateInstitutionListFragment.mAdapter
                                            .add(institution);
                                }
                                FragmentMelralor.setVisibilityEmptyList(
                                        CertificateInstitutionListFragment.mEmptyList,
                                        institutionList.size());
                            }
                            break;
                        case "NOK":
                            showToast(getStringFromJSON(jsonObject, "message",
                                getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                    // These resets run for OK, NOK and other statuses, and the model is then
                    // persisted with the new list and flag.
                    showSwipeRefresh(false);
                    updateLastUpdate();
                    updateIsRefresh(false);
                    CertificateModel.getInstance().persistData();


                    break;
                case ACTION_GET_CERTIFICATE_DATA:
                    try {

                        jsonObject = this.response
                                .getJSONObject("certificateDataResponse");
                        status = getStringFromJSON(jsonObject, "status", "ERR");
                        // From here jsonObject is the detail object, so a NOK message is looked up
                        // in detail when it exists, and in the response object otherwise.
                        jsonObject = jsonObject.getJSONObject("detail");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    switch (status) {
                        case "OK":
                            // fragment.isVisible() is evaluated first, so a fragment must have
                            // been set for this action. An institution list fragment is accepted
                            // on its static visibility and key alone.
                            if ((fragment.isVisible()
                                            && fragment instanceof CertificateListFragment
                                            && CertificateListFragment.isVisible &&
                                            CertificateListFragment.key.equals(key))
                                || (fragment instanceof CertificateInstitutionListFragment
                                            && CertificateInstitutionListFragment.isVisible &&
                                            CertificateInstitutionListFragment.key.equals(key)))
                            {
                                //Program data
                                JSONObject data = new JSONObject();

                                //Dropdown data
                                List<String> listPeriodTypes = new ArrayList<>();
                                List<String> listAnualPeriods = new ArrayList<>();
                                List<String> listSemestralPeriods = new ArrayList<>();
                                List<HashMap<String, String>> listCodes1 = new ArrayList<>();
                                List<HashMap<String, String>> listCodes2 = new ArrayList<>();

                                //Load data model
                                try {
                                    // If data cannot be parsed, the exception skips every later
                                    // list as well, leaving an empty data object and empty lists
                                    // in info.
                                    data = new JSONObject(getJSONObjectFromJSON(
                                            jsonObject, "data", ""));
                                    // Each dropdown source is optional; an absent key leaves its
                                    // list empty rather than holding the single blank entry
                                    // getPeriodList adds.
                                    if (jsonObject.has("periodTypeList")) {
                                        JSONArray periodTypeList = new JSONArray(
                                                getJSONArrayFromJSON(
                                                        jsonObject, "periodTypeList", ""));
                                        listPeriodTypes =
                                            getPeriodList(periodTypeList, "periodTypeName");
                                    }
                                    if (jsonObject.has("anualPeriodList")) {
                                        JSONArray anualPeriodList = new JSONArray(
                                                getJSONArrayFromJSON(
                                                        jsonObject, "anualPeriodList", ""));
                                        listAnualPeriods =
                                            getPeriodList(anualPeriodList, "period");
                                    }
                                    if (jsonObject.has("semestralPeriodList")) {
                                        JSONArray semestralPeriodList = new JSONArray(
                                                getJSONArrayFromJSON(
                                                        jsonObject, "semestralPeriodList", ""));
                                        listSemestralPeriods =
                                            getPeriodList(semestralPeriodList, "period");
                                    }
                                    // The area code arrays are taken from detail directly as
                                    // JSONArray, unlike the period lists, which go through
                                    // getJSONArrayFromJSON.
                                    if (jsonObject.has("areaCodePhone1List")) {
                                        listCodes1 = getAreaCodeList(
                                                jsonObject.getJSONArray("areaCodePhone1List"));
                                    }
                                    if (jsonObject.has("areaCodePhone2List")) {
                                        listCodes2 = getAreaCodeList(
                                                jsonObject.getJSONArray("areaCodePhone2List"));
                                    }
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }

                                //Load info
                                HashMap<String, Object> info = new HashMap<>();
                                // These keys are what loadGenerateCertificate receives; a field
                                // absent from data becomes an empty string.
                                info.put("programId", getStringFromJSON(data, "programId", ""));
                                info.put("email", getStringFromJSON(data, "email", ""));
                                info.put("phone1", getStringFromJSON(data, "phone1", ""));
                                info.put("phone2", getStringFromJSON(data, "phone2", ""));
                                info.put("areaCodePhone1", getStringFromJSON(
                                        data, "areaCodePhone1", ""));
                                info.put("areaCodePhone2", getStringFromJSON(
                                        data, "areaCodePhone2", ""));

                                //Load period and code list
                                info.put("periodTypeList", listPeriodTypes);
                                info.put("anualPeriodList", listAnualPeriods);
                                info.put("semestralPeriodList", listSemestralPeriods);
                                info.put("areaCodePhone1List", listCodes1);
                                info.put("areaCodePhone2List", listCodes2);

                                //Load index area code
                                info.put("indexAreaCode1", getStringFromJSON(
                                        jsonObject, "indexAreaCode1", "0"));
                                info.put("indexAreaCode2", getStringFromJSON(
                                        jsonObject, "indexAreaCode2", "0"));

                                // The same info map is passed to whichever list screen started the
                                // request.
                                if (fragment instanceof CertificateListFragment) {
                                    ((CertificateListFragment)fragment)
                                            .loadGenerateCertificate(info);
                                } else if (fragment instanceof CertificateInstitutionListFragment) {
                                    ((CertificateInstitutionListFragment)fragment)
                                            .loadGenerateCertificate(info);
                                }
                            }

                            break;
                        case "NOK":
                            showToast(getStringFromJSON(jsonObject, "message",
                                    getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                    break;
                case ACTION_GENERATE_CERTIFICATE:
                    try {

                        jsonObject = this.response
                            .getJSONObject("generateAndSendCertificateResponse");
                        status = getStringFromJSON(jsonObject, "status", "ERR");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    switch (status) {
                        case "OK":
                            // On success the stored fragment is cast to the generation screen and
                            // shown the server message, or an empty one if none is given, but only
                            // while it is visible.
                            if  (fragment.isVisible()) {
                                ((CertificateGenerateFragment)fragment).showAlert(
                                    getStringFromJSON(jsonObject, "message", ""));
                            }
                            break;
                        case "NOK":
                            showToast(getStringFromJSON(jsonObject, "message",
                                getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }

                    break;
            }
        } else if (Action.ACTION_GET_TYPE_CERTIFICATE.equals(action)
                || Action.ACTION_UPDATE_CERTIFICATE_PROGRAMS.equals(action)
                || Action.ACTION_GET_CERTIFICATE_INSITUTION.equals(action)
                || Action.ACTION_GET_CERTIFICATE_PROGRAMS.equals(action)) {
            // A missing response still clears the spinner and in-flight flag for the list actions;
            // otherwise isRefresh would stay true and later executeTask calls would only show the
            // spinner.
            showSwipeRefresh(false);
            updateIsRefresh(false);
        }
    }

    @Override
    public void mashupFinishedWithError(final Object response)
        throws MelralorException {
        super.mashupFinishedWithError(response);
        // Both failure callbacks reset for every action; showSwipeRefresh ignores actions it has
        // no fragment for, and the flag is simply persisted as false.
        showSwipeRefresh(false);
        updateIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(final Object response)
        throws MelralorException {
        super.mashupNetworkError(response);
        showSwipeRefresh(false);
        updateIsRefresh(false);
    }

    /**
     * A null or empty array gives an empty list. An entry that is not an object still adds a
     * certificate whose fields are all empty strings, because parent stays an empty JSONObject.
     */
    private List<CertificateVO> getListCertificate(final JSONArray jsonArray) {
        CertificateVO certificate;
        List<CertificateVO> certificateList = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                certificate = new CertificateVO();
                JSONObject parent = new JSONObject();
                try {
                    parent = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                certificate.setId(getStringFromJSON(parent, "id", ""));
                certificate.setName(getStringFromJSON(parent, "name", ""));
                certificate.setHasOptions(getStringFromJSON(parent, "hasOptions", ""));

                certificateList.add(certificate);
            }
        }
        return certificateList;
    }

    /**
     * Maps each entry to an institution with its id taken from institutionTypeId. Every item gets
     * level TOTAL_GROUPED - 1, the level the model's grouping receives for raw entries.
     */
    private List<InstitutionVO> getListInstitution(final JSONArray jsonArray) {
        InstitutionVO institution;
        List<InstitutionVO> institutionList = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                institution = new InstitutionVO();
                JSONObject parent = new JSONObject();
                try {
                    parent = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                institution.setId(getStringFromJSON(parent, "institutionTypeId", ""));
                institution.setName(getStringFromJSON(parent, "name", ""));
                institution.setType(getStringFromJSON(parent, "institutionType", ""));
                institution.setLevel(CertificateConstants.TOTAL_GROUPED - 1);

                institutionList.add(institution);
            }
        }
        return institutionList;
    }

    /**
     * Unlike the other parsers, an entry that is not an object is skipped instead of added blank.
     * The array is non-null because callers fetch it with getJSONArray after a has check.
     */
    private List<HashMap<String, String>> getAreaCodeList(final JSONArray jsonArray) {
        List<HashMap<String, String>> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject parent = jsonArray.getJSONObject(i);
                HashMap<String, String> area = new HashMap<>();
                area.put("code", getStringFromJSON(parent, "code", ""));
                area.put("length", getStringFromJSON(parent, "length", ""));
                list.add(area);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * There is no null check here; the programs handler only reaches this with status OK after
     * programArray was read successfully.
     */
    private List<ProgramVO> getProgramList(final JSONArray jsonArray) {
        ProgramVO program;
        List<ProgramVO> programList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            program = new ProgramVO();
            JSONObject parent = new JSONObject();
            try {
                parent = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            program.setHasPeriods(getStringFromJSON(parent, "hasPeriods", ""));
            program.setProgramId(getStringFromJSON(parent, "programId", ""));
            program.setProgramName(getStringFromJSON(parent, "programName", ""));

            programList.add(program);
        }
        return programList;
    }

    /**
     * Index 0 is always a blank choice. Example: two entries, one lacking field, give ["", value,
     * "-"]. An entry that is not an object is skipped.
     */
    private List<String> getPeriodList(final JSONArray jsonArray, final String field) {
        List<String> periodList = new ArrayList<>();

        periodList.add("");

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                periodList.add(getStringFromJSON(jsonObject, field, "-"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return periodList;
    }

    /**
     * Stores the parsed certificates under key and writes the model out in one step.
     */
    private void persistData(final List<CertificateVO> certificates) {
        CertificateModel.getInstance().setCertificateList(key, certificates);
        CertificateModel.getInstance().persistData();
    }

    /**
     * Shows the model's last-update date on the matching fragment's action bar; actions other than
     * the three list refreshes do nothing.
     */
    private void updateLastUpdate() {
        switch (action)
        {
            case ACTION_GET_TYPE_CERTIFICATE:
                if (CertificateListFragment.isVisible
                        && CertificateListFragment.key.equals(key)) {
                    FragmentMelralor.updateLastUpdate(CertificateModel.getInstance()
                            .getLastUpdate(key), CertificateListFragment.mActionBar);
                }
                break;
            case ACTION_UPDATE_CERTIFICATE_PROGRAMS:
                if (CertificateProgramListFragment.isVisible
                        && CertificateProgramListFragment.key.equals(key)) {
                    FragmentMelralor.updateLastUpdate(CertificateModel.getInstance()
                            .getLastUpdate(key), CertificateProgramListFragment.mActionBar);
                }
                break;
            case ACTION_GET_CERTIFICATE_INSITUTION:
                if (CertificateInstitutionListFragment.isVisible
                        && CertificateInstitutionListFragment.key.equals(key)) {
                    FragmentMelralor.updateLastUpdate(CertificateModel.getInstance()
                            .getLastUpdate(key), CertificateInstitutionListFragment.mActionBar);
                }
                break;
        }
    }

    /**
     * Persisted at once so the in-flight flag that executeTask checks survives until a callback
     * clears it.
     */
    private void updateIsRefresh(boolean isRefresh) {
        CertificateModel.getInstance().setLastRefresh(key, isRefresh);
        CertificateModel.getInstance().persistData();
    }

    /**
     * The layout may be null before the fragment builds its views, hence the extra check; actions
     * outside these three cases leave every spinner alone.
     */
    private void showSwipeRefresh(final boolean b) {
        switch (action)
        {
            case ACTION_GET_TYPE_CERTIFICATE:
                if (CertificateListFragment.isVisible
                    && CertificateListFragment.mSwipeRefreshLayout != null
                    && CertificateListFragment.key.equals(key)) {
                    CertificateListFragment.mSwipeRefreshLayout.setRefreshing(b);
                }
                break;
            case ACTION_UPDATE_CERTIFICATE_PROGRAMS:
                if (CertificateProgramListFragment.isVisible
                        && CertificateProgramListFragment.mSwipeRefreshLayout != null
                        && CertificateProgramListFragment.key.equals(key)) {
                    CertificateProgramListFragment.mSwipeRefreshLayout.setRefreshing(b);
                }
                break;
            case ACTION_GET_CERTIFICATE_INSITUTION:
                if (CertificateInstitutionListFragment.isVisible
                        && CertificateInstitutionListFragment.mSwipeRefreshLayout != null
                        && CertificateInstitutionListFragment.key.equals(key)) {
                    CertificateInstitutionListFragment.mSwipeRefreshLayout.setRefreshing(b);
                }
                break;
        }
    }

    /**
     * Needed before certificate data or generation responses arrive, since those handlers
     * dereference it.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Should be set before executeTask, which reads the cached date and flag under this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read by executeTask, so it must be set before that call to take effect.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
