/*
 * Sends a privacy-policy status without any UI. executeTask builds a PolicyTask and sets only its
 * status, then sends the stored userId and userNC with the status as the policySaveStatusClient
 * request. Unlike the dialog, it sets no key, item or progress dialog, and missing identifiers are
 * sent as empty strings.
 */
package com.melralor.mooestroaiep.policy;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class SyncPrivacyPolicy {

    private Context context;

    public SyncPrivacyPolicy(Context context) {
        this.context = context;
    }

    public void executeTask(String status) {
        PolicyTask task = new PolicyTask(context);
        task.setStatus(status);

        HashMap params = getParameters();
        params.put("status", status);

        task.executeTask(Action.PRIVACY_POLICY_UPDATE,
                "policySaveStatusClient", params);

    }

    private HashMap getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        parameters.put("userId", pref.getString("userId", ""));
        parameters.put("userNC", pref.getString("userNC", ""));

        return parameters;
    }


}
