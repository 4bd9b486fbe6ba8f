/*
 * Shows the full privacy policy in a full-screen dialog whose WebView loads a URL read from the
 * app's shared preferences. onCreateView binds the close button, the reload button and the
 * WebView. onViewCreated wires them up and starts the load, and onStart reports the screen to the
 * app's tracker and stretches the dialog window over the screen. A WebViewClient shows a spinner
 * while a page loads and reveals the reload button when a request fails, and the reload button
 * loads the same URL again.
 */
package com.melralor.mooestroaiep.policy;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.utils.CustomScrollView;

public class FullPrivacyPolicyDialogFragment extends DialogFragment {

    public static final String TAG = "FULL_PRIVACY_POLICY";
    private static final String SCREEN_NAME = "FULL PRIVACY POLICY";
    WebView mWebView;
    TextView reloadButton;
    ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, for the no-title fullscreen
        // theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PolicyFullscreenDialog);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.full_privacy_policy_view_normal_p_style1, container);
        CustomScrollView scrollView = v.findViewById(R.id.scrollView);

        closeButton = v.findViewById(R.id.close_button);
        reloadButton = v.findViewById(R.id.reload_button);
        mWebView = v.findViewById(R.id.webview);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The preferences file is named after the package. An unset key yields an empty URL, which
        // is loaded as is.
        final String fullUrl  = sharedPref.getString("policyFullUrl", "");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Caching is turned off so that every load, including a reload, fetches the policy again
        // instead of showing a stored copy.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            // Both fields live on the client object, so they carry over from one load to the next.
            // progressDialog is non-null only while a page is loading, and webViewSuccess records
            // whether the current load has reported an error.
            private ProgressDialog progressDialog;
            private boolean webViewSuccess = true;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load starts as successful and hides any reload button left over from a
                // failed attempt.
                webViewSuccess = true;
                if(reloadButton.getVisibility() == View.VISIBLE){
                    reloadButton.setVisibility(View.GONE);
                }
                // Guarded so that repeated onPageStarted calls before the page finishes reuse the
                // spinner that is already open instead of opening another.
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Cargando ...");
                    progressDialog.setCancelable(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the flag stays false, so the reload button shown by the error
                // callback remains visible.
                if(webViewSuccess) {
                    if(reloadButton.getVisibility() == View.VISIBLE)
                        reloadButton.setVisibility(View.GONE);
                }
                // The spinner is dismissed and dropped either way, so the next load creates a new
                // one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // A failed request shows the reload button and marks the current load as failed,
                // so onPageFinished keeps the button shown.
                if(reloadButton.getVisibility() != View.VISIBLE) {
                    reloadButton.setVisibility(View.VISIBLE);
                }
                webViewSuccess = false;
                Log.d("PrivacyPolicyDialog", "Error: "+error.toString());
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
                // HTTP error responses are handled like failed requests: the reload button is
                // shown and the load is marked failed.
                if(reloadButton.getVisibility() == View.GONE){
                    reloadButton.setVisibility(View.VISIBLE);
                }
                webViewSuccess = false;
                Log.d("PrivacyPolicyDialog2", error.toString());
            }
        });
        Log.d("TESTER", "FULL URL:"+fullUrl);
        mWebView.loadUrl(fullUrl);

        // Reloads the same URL captured above, and onPageStarted then hides the button again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.loadUrl(fullUrl);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The profile defaults to "public" when none has been saved, and it is passed to the
        // tracker along with the screen name.
        String profile = sharedPref.getString("profile","public");

        Context appContext = MelralorApp.getAppContext();
        // Tracking happens only when the application context is a MelralorApp.
        if(appContext instanceof MelralorApp){
            ((MelralorApp)appContext).sendTracker(getActivity(), SCREEN_NAME, profile);
        }


        // The layout is set here because the dialog and its window exist by onStart. MATCH_PARENT
        // in both directions plus a transparent background make the dialog cover the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setLayout(width, height);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

}
