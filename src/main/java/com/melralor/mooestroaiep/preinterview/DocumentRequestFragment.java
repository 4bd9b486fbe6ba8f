/*
 * Lets the user send the document request to an email address. The screen shows a message and an
 * editable address, both taken from the data map in the arguments. Each tap on the send image runs
 * a new PreInterviewTask with this fragment, the progress dialog built here, the user identifiers
 * from shared preferences and the address as typed. showAlert shows a non-cancelable message whose
 * OK button clears the whole back stack.
 */
package com.melralor.mooestroaiep.preinterview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class DocumentRequestFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PREINTERVIEW DOCUMENT SEND";

    /**
     * Rebuilt for each view, handed to every PreInterviewTask, and nulled in onDestroyView.
     */
    public static ProgressDialog mProgressDialog;

    private AlertDialog.Builder alert;

    private ActionBar mActionBar;

    private EditText mEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.preinterview_document_request, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.preinterview_title_email);
        mActionBar.setSubtitle(null);

        // The arguments must hold a "data" map with sendMessage and institutionalEmail entries; a
        // missing entry makes toString throw a NullPointerException.
        HashMap<String, Object> data = (HashMap<String, Object>) getArguments().get("data");

        String sendMessage = data.get("sendMessage").toString();
        String email = data.get("institutionalEmail").toString();

        mEmail = (EditText) view.findViewById(R.id.preinterview_document_email);
        TextView textMessage = (TextView) view.findViewById(R.id.preinterview_document_text);
        ImageView send = (ImageView) view.findViewById(R.id.preinterview_document_send);

        // Pre-filled address; getParameters reads whatever the field holds at send time.
        mEmail.setText(email);
        textMessage.setText(sendMessage);
        send.setOnClickListener(sendRequest);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        // The builder is non-cancelable, so every alert built from it can only be closed with its
        // button.
        alert.setCancelable(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        mProgressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener sendRequest = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            executeTask();
        }
    };

    private void executeTask() {
        // A new task is built for each tap.
        PreInterviewTask task = new PreInterviewTask(getActivity(), mProgressDialog);
        task.setFragment(this);
        task.executeTask(Action.SEND_DOCUMENT_REQUEST,
                PreInterviewConstants.DOCUMENT_SEND, getParameters());
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Missing preferences give null here, not the empty strings used by the policy code.
        parameters.put("userNC", pref.getString("userNC", null));
        parameters.put("userId", pref.getString("userId", null));
        parameters.put("email", mEmail.getText().toString());

        return parameters;
    }

    public void showAlert(String message) {
        // The one builder is reused; each call replaces the message and button, then show creates
        // a new dialog.
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Popping with a null name and the inclusive flag removes every back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack(null, getActivity().getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
            }
        });
        alert.show();
    }

}
