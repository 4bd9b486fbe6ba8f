/*
 * Shows an observation text and a download icon that opens the document URL from the arguments in
 * a browser. AutoEnrollmentActivity and AutoEnrollmentFinishedFragment.loadDocuments add it under
 * tag "FD". Pressing back here finishes the whole activity instead of returning to earlier steps.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

import java.util.HashMap;

public class AutoEnrollmentDocumentFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "AUTOENROL DOCUMENT";
    private ActionBar mActionBar;
    private String mDocumentUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.autoenrollment_document_view_style_1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.autoenrollment_title);

        TextView observation = (TextView) view.findViewById(R.id.autoenrollment_document_observationTV);
        ImageView download = (ImageView) view.findViewById(R.id.autoenrollment_document_downloadIV);

        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            // A missing "observation" entry gives empty text, and the view becomes INVISIBLE,
            // which keeps its space in the layout, unlike GONE.
            observation.setText(content.containsKey("observation") ? content.get("observation").toString() : "");
            if (observation.getText().length() == 0) {
                observation.setVisibility(View.INVISIBLE);
            }
            // A missing "fileUrl" entry gives an empty string. Without arguments mDocumentUrl
            // stays null.
            mDocumentUrl = content.containsKey("fileUrl") ? content.get("fileUrl").toString() : "";
        }

        download.setOnClickListener(onClickDownload);
        // The root view must be focusable and focused to receive key events in the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // The key action is not checked, so this runs for both the press and the
                        // release. Returning false lets the event keep propagating.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            getActivity().finish();
                        }
                        return false;
                    }
                }
        );

        return view;
    }

    private View.OnClickListener onClickDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = mDocumentUrl;
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://" + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivity throws ActivityNotFoundException if no installed app handles
            // ACTION_VIEW for this URI.
            startActivity(browserIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
