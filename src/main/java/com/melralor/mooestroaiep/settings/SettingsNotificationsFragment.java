/*
 * Shows a checklist of notification categories passed in through the fragment arguments, and lets
 * the user toggle each one by tapping its row. A tap flips the row's check box and copies the new
 * state into the matching item, so the item list holds the selection rather than the views.
 * Choosing the select menu entry collects the ids of the checked items into a JSON object. It
 * hands that object, with user and profile values from shared preferences, to a SettingsTask for
 * saving. The loading dialog is kept in a static field so the task can show and dismiss it while
 * the save runs.
 */
package com.melralor.mooestroaiep.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.settings.model.SettingsNotificationVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotificationsFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS NOTIFICATIONS";
    private SettingsNotificationsAdapter mAdapter;
    private List<SettingsNotificationVO> mItems;
    /**
     * Static; cleared in onDestroyView so it does not keep a view alive after the fragment's view
     * is gone.
     */
    public static TextView mEmpty;
    /**
     * Shared with SettingsTask, which shows it when a save call starts and dismisses it when the
     * call ends; it is null between onDestroyView and the next onCreateView.
     */
    public static ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_notifications_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.notif_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_settings));

        // Expects a list of SettingsNotificationVO under this key; the adapter, the click handler
        // and the save loop all work on this same list.
        mItems        = (List<SettingsNotificationVO>) getArguments().get("com.melralor.mooestroaiep.content");
        mAdapter      = new SettingsNotificationsAdapter(getActivity(), R.layout.settings_notifications_list_cell_item_normal_p_style1, mItems);
        String message = getString(R.string.loading);
        // Not cancelable, so the user cannot dismiss it while a save is running; it is only shown
        // later, by SettingsTask.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        ListView list = (ListView) view.findViewById(R.id.settings_notif_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check box is toggled first and its new state is then read back into the item
                // at the same position, e.g. an unchecked row becomes checked and
                // setIsChecked(true) is stored.
                if (view != null) {
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.settings_notification_check_box);
                    checkbox.setChecked(!checkbox.isChecked());
                    mItems.get(position).setIsChecked(checkbox.isChecked());
                }
            }
        });

        mEmpty = (TextView) view.findViewById(R.id.settings_notif_list_empty);
        // The empty message is visible by default and is hidden only when at least one item
        // exists.
        if (mItems.size() > 0) {
            mEmpty.setVisibility(View.GONE);
        }

        // Without this, onCreateOptionsMenu is not called and the select entry handled below never
        // appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing before dropping the reference stops a showing dialog from outliving the view;
        // SettingsTask checks for null before dismissing, so a response arriving after this point
        // skips the dismiss.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mEmpty = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings_select) {
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> params = new HashMap<>();
            JSONArray jitems = new JSONArray();
            JSONObject jobj = new JSONObject();

            // Only checked items are sent; with two checked items whose ids are "3" and "7" the
            // payload becomes {"categories":[{"id":"3"},{"id":"7"}]}, and with none checked it is
            // {"categories":[]}.
            for (SettingsNotificationVO settingsVo: mItems){
                if (settingsVo.getIsChecked()){
                    JSONObject jid = new JSONObject();
                    try {
                        jid.put("id", settingsVo.getNotificationId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added even if the put above failed, in which case it has no
                    // id.
                    jitems.put(jid);
                }
            }
            try {
                jobj.put("categories", jitems);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Missing preferences fall back to empty strings rather than null.
            params.put("userNC", preferences.getString("userNC",""));
            params.put("roleId", preferences.getString("profile",""));
            params.put("itemsSel", jobj);
            SettingsTask task = new SettingsTask(getActivity());
            task.executeTask(Action.SAVE_NOTIFICATION_PREFERENCES, "notifSaveUserPreference", params);
        }
        // The super call runs for every menu item, including the select entry handled above.
        return super.onOptionsItemSelected(item);
    }
}
