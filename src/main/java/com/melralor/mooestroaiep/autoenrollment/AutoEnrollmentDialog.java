/*
 * Builds a dialog from a custom layout whose accept button only dismisses it; no result or
 * callback reaches the caller.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melralor.mooestroaiep.R;

public class AutoEnrollmentDialog extends DialogFragment {

    private Button mBtnAccept;

    /**
     * The system recreates a DialogFragment through its public no-argument constructor, so this
     * must stay.
     */
    public AutoEnrollmentDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflat = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container; the layout
        // root's own layout params are ignored.
        View view = inflat.inflate(R.layout.autoenrollment_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        mBtnAccept = (Button) view.findViewById(R.id.autoenrollment_dialog_accept);
        mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
