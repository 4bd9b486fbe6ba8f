/*
 * Routes a nudge action URI to a destination chosen by the URI host. Two host values start finance
 * or auto-enrollment background tasks, and every other host is turned into an activity class name
 * and launched with the nudge attached. Callers build an instance with a context and URI,
 * optionally call setNudge, then call load. The four-argument constructor also supplies the
 * progress dialog used by the finance task and the fragment handed to the auto-enrollment task.
 * User data for both tasks is read from the app's private SharedPreferences file named after the
 * package.
 */
package com.melralor.mooestroaiep.nudges;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.finance.FinanceTask;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;

/**
** Nudge Actions
**
** A class responsible for processing nudge
** url and redirecting accordingly to the
** enrolled destination
*/
public class NudgeActions {


    //
    // Private variables
    // ---------------------------------------------------------------------------------------------

    private Context context;
    /**
     * Action URI whose host alone selects the branch in load; its path and query are not read by
     * this class.
     */
    private Uri androidUrl;
    /**
     * Only set by the four-argument constructor; with the two-argument one it stays null and is
     * passed as-is to the finance task.
     */
    private ProgressDialog progressDialog;
    /**
     * Handed to the auto-enrollment task, and also as its dialog fragment when it is a
     * DialogFragment; null with the two-argument constructor.
     */
    private Fragment fragment;
    /**
     * Optional; when it is null, loadRegularFunctionality leaves the nudge extra off the intent.
     */
    private NotificationVO nudge;


    //
    // Public / Initialize
    // ---------------------------------------------------------------------------------------------

    /**
    ** Constructor
    ** @param context
    ** @param androidUrl
    */
    public NudgeActions(Context context, Uri androidUrl) {
        this.context = context;
        this.androidUrl = androidUrl;
    }

    /**
    ** Constructor
    ** @param context
    ** @param androidUrl
    */
    public NudgeActions(Context context, Uri androidUrl, ProgressDialog progressDialog,Fragment fragment) {
        this.context = context;
        this.androidUrl = androidUrl;
        this.progressDialog = progressDialog;
        this.fragment = fragment;
    }

    /** Set nudge
     * @param nudge
     */
    public void setNudge(NotificationVO nudge) {this.nudge = nudge;}

    //
    // Public / Methods
    // ---------------------------------------------------------------------------------------------

    /**
    ** Load
    */
    public void load() {

        // Guard before the switch, because switching on a null String throws NullPointerException;
        // a URI without a host does nothing.
        if (androidUrl.getHost() == null) {
            return;
        }
        // Host matching is exact and case-sensitive, so "finance.finance" falls to the default
        // branch and is treated as an activity name.
        switch (androidUrl.getHost()) {
            case "autoenrollment.AutoEnrollment":
                loadAutoEnrollment();
                break;
            case "finance.Finance":

                loadPayment();
                break;
            default:
                loadRegularFunctionality();
                break;
        }

    }

    //
    // Private / Executors
    // ---------------------------------------------------------------------------------------------

    /**
    ** Load regular functionality
    */
    private void loadRegularFunctionality() {
        // Builds a fully qualified class name from the host: with package p and host
        // "profile.Profile" it gives "p.profile.ProfileActivity", so the host names a subpackage
        // plus a class prefix.
        String _activity = context.getPackageName() + "." + androidUrl.getHost() + "Activity";
        Class<?> class_ = null;


        try {
            // Reflection lookup: an unknown name throws ClassNotFoundException, and the catch
            // below only logs it, so nothing visible happens for the user.
            class_ = Class.forName(_activity);
            Intent _intent = new Intent(context, class_);

            // Map sent as the content extra; the nudge goes both into it and directly onto the
            // intent, so the target can read it either way.
            HashMap<String, Object> _parameter = new HashMap<>();


            if (nudge!=null) {
                _parameter.put("com.melralor.mooestroaiep.nudges",nudge);
                _intent.putExtra("com.melralor.mooestroaiep.nudges", nudge);
            }
            _parameter.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
            _parameter.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);

            _intent.putExtra("com.melralor.mooestroaiep.content", _parameter);
            _intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");

            // No FLAG_ACTIVITY_NEW_TASK is added, so context has to be an Activity for this start
            // to work.
            context.startActivity(_intent);

        } catch (ClassNotFoundException e) {
            Log.e(NudgeActions.class.getSimpleName(), "Cannot start activity " + _activity + ", " + e.getException());
        }



    }

    /**
    ** Load Payment
    */
    private void loadPayment() {

        FinanceTask financeTask = new FinanceTask(context);
        financeTask.setForceRefresh(true);
        financeTask.setmProgressDialog(progressDialog);
        financeTask.setKey("com.melralor.mooestroaiep.dashStudent");

        HashMap<String, Object> _parameter = new HashMap<>();


        // Credentials come from the private preferences file named after the package; missing
        // entries become null values in the map rather than being left out.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        _parameter.put("roleId", sp.getString("roleId", null));
        _parameter.put("userId", sp.getString("userId", null));
        _parameter.put("userNC", sp.getString("userNC", null));
        _parameter.put( "userToken", sp.getString("userToken", null));
        // userData is stored as a string and converted through the shared MelralorStrtoJSONObj
        // instance before it is sent.
        _parameter.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(sp.getString("userData", null)));

        // The action and request name select the pending-fees call; load returns nothing, so no
        // result comes back to this class.
        financeTask.executeTask(Action.GET_FINANCE_LIST, "feesGetPendingFeesClientV5", _parameter);

    }



    /**
    ** Load Auto Enrollment
    */
    private void loadAutoEnrollment() {

            // The task is configured with the fragment and nudge before the status check, so it is
            // built even when no branch below runs.
            AutoEnrollmentTask taskNudge = new AutoEnrollmentTask(context);
            taskNudge.setForceRefresh(true);
            taskNudge.setKey("com.melralor.mooestroaiep.dashStudent");
            taskNudge.setFragment(fragment);
            taskNudge.setNudge(nudge);
            // A dialog-hosted caller such as NudgeDetailDialogFragment is also registered as the
            // nudge dialog; other fragments only get setFragment.
            if(fragment instanceof DialogFragment)
            {
                taskNudge.setNudgeDialogFragment((DialogFragment)fragment);
            }
            // Branch chosen by the static status string shared through AutoEnrollmentTask: "1"
            // validations, "2" summary, "4" additional-agreements data, "5" additional-agreements
            // document, "6" an alert; null, "3" or any other value does nothing.
            if (AutoEnrollmentTask.enrollmentStatus != null) {

                    if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("1")) {
                        taskNudge.executeTask(Action.GET_DATA, "autoEnrollmentGetValidationsClientV5", getParameters());
                    } else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("2")) {
                        taskNudge.executeTask(Action.GET_SUMMARY, "autoEnrollmentGetSummaryClientV4", getParameters());
                    } else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("4")) {
                        taskNudge.executeTask(Action.AA_GET_DATA, "additionalAgreementsGetDataClient", getParameters());
                    } else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("5")) {
                        taskNudge.executeTask(Action.AA_GET_DOCUMENT, "additionalAgreementsGetDocumentClient", getParameters());
                    }else if (AutoEnrollmentTask.enrollmentStatus.equalsIgnoreCase("6")) {
                            showAlertErollmnet(context.getString(R.string.autoenrollment_not_requeriments));

                    }
            }

    }


    //
    // Private / Utils
    // ---------------------------------------------------------------------------------------------

    private HashMap<String, Object> getParameters()
    {

        // Built fresh for each auto-enrollment request from the package-named private preferences;
        // absent entries become null values.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("userId", sp.getString("userId", null));
        parameter.put("userNC", sp.getString("userNC", null));
        parameter.put("userData",MelralorStrtoJSONObj.getInstance().getBBuserData(sp.getString("userData", null)));
        // roleId is read from the "profile" key here, unlike loadPayment, which reads "roleId".
        parameter.put("roleId", sp.getString("profile", null));
        // The language is fixed rather than taken from the device locale.
        parameter.put("lang", "es");

        return parameter;
    }

    /**
     * Show alert
     * @param message      the message
     */
    private void showAlertErollmnet(String message) {

        // Built on context, which must be able to host a window (an Activity) for show to succeed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        // A null listener means the OK button simply dismisses the dialog.
        builder.setNeutralButton(context.getString(R.string.ok), null);

        // Back presses and outside taps are ignored, so OK is the only way to close it.
        builder.setCancelable(false);

        builder.show();

    }

}
