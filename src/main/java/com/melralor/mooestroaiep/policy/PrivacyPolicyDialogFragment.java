/*
 * Shows a privacy-policy dialog that renders HTML read from shared preferences in a WebView and
 * sends the user's accept or reject choice through a PolicyTask. onCreate copies the item and key
 * arguments into static fields. onCreateView inflates the layout and builds the shared progress
 * dialog. onViewCreated wires the WebView client and the three buttons. The client shows a spinner
 * while a page loads and shows the reload button after a load error. It opens ordinary links in an
 * external viewer, while one special link opens the full policy dialog. onResume sizes the window
 * to 90% of the screen.
 */
package com.melralor.mooestroaiep.policy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.CustomScrollView;

import java.util.HashMap;

public class PrivacyPolicyDialogFragment extends DialogFragment {

    public static final String TAG = "PRIVACY_POLICY";

    private static final String SCREEN_NAME = "PRIVACY POLICY";

    /**
     * Item sent with the status; it stays -1 until an "item" argument sets it, and being static, a
     * value set by one instance remains for later ones.
     */
    public static int mItem = -1;

    public static String mStatus;

    /**
     * Key from the arguments; the dashStudent value makes executeTask skip the progress dialog and
     * close this dialog right after sending.
     */
    public static String key;

    /**
     * Created in onCreateView, passed to PolicyTask in executeTask, and cleared in onDestroyView.
     */
    public static ProgressDialog mProgressDialog;

    public DialogInterface.OnDismissListener mListener;

    WebView mWebView;
    TextView acceptButton;
    TextView rejectButton;
    TextView reloadButton;

    /**
     * Builds a fragment with num stored under the argument key "num".
     */
    static PrivacyPolicyDialogFragment newInstance(int num) {
        PrivacyPolicyDialogFragment f = new PrivacyPolicyDialogFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.PolicyDialog);

        if (getArguments() != null) {
            if (getArguments().containsKey("item")) {
                mItem = getArguments().getInt("item");
            }
            // The static key is reset to null when the argument is absent, so a key left by an
            // earlier instance does not carry over.
            if (getArguments().containsKey("com.melralor.mooestroaiep.key")) {
                key = getArguments().getString("com.melralor.mooestroaiep.key");
            } else {
                key = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_view_normal_p_style2, container);
        CustomScrollView scrollView = (CustomScrollView)
                view.findViewById(R.id.scrollView);
        mWebView = (WebView) view.findViewById(R.id.webview);

        acceptButton = (TextView) view.findViewById(R.id.accept_button);
        rejectButton = (TextView) view.findViewById(R.id.reject_button);
        reloadButton = (TextView) view.findViewById(R.id.reload_button);

        final String message = this.getString(R.string.loading);

        // Built here but not shown; executeTask hands it to PolicyTask unless key is the
        // dashStudent value.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);

        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // A missing preference gives an empty string, which loads an empty page.
        final String html = pref.getString("policyHtml", "");
        final String url = pref.getString("policyUrl", "");
        final String fullUrl = pref.getString("policyFullUrl", "");

        // Adds the underline flag to the existing paint flags, keeping the others.
        rejectButton.setPaintFlags(rejectButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mWebView.getSettings().setAppCacheEnabled(false);
        // Caching is off, so each load, including a reload, fetches its resources afresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebViewClient(new WebViewClient() {
            // This client's own spinner, separate from the static mProgressDialog; it is non-null
            // only while a page is loading.
            private ProgressDialog progressDialog;
            // Starts true and turns false on the first load or HTTP error; onPageFinished hides
            // the reload button only while it is true.
            private boolean webViewSuccess = true;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the reload button at the start of every load; an error during this load
                // shows it again.
                if(reloadButton.getVisibility() == View.VISIBLE) {
                    reloadButton.setVisibility(View.GONE);
                }
                // The null check keeps several page starts from stacking more than one spinner.
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                //Normal HTTP link:
                if(!uri.equalsIgnoreCase("http://policyFullUrl/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);

                    //Button hyper-link:
                } else {
                    showFullPrivacyPolicy();
                }
                // Returning true stops the WebView from navigating by itself in both cases.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(webViewSuccess && reloadButton.getVisibility() == View.VISIBLE) {
                    reloadButton.setVisibility(View.GONE);
                }
                if (progressDialog != null) {
                    // Nulling the field lets the next onPageStarted create a fresh spinner.
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if(reloadButton.getVisibility() == View.GONE) {
                    reloadButton.setVisibility(View.VISIBLE);
                }
                webViewSuccess = false;
                Log.d("PrivacyPolicyDialog", "Error: " + error.toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if(reloadButton.getVisibility() == View.GONE) {
                    reloadButton.setVisibility(View.VISIBLE);
                }
                webViewSuccess = false;
                Log.d("PrivacyPolicyDialog", errorResponse.toString());
            }
        });

        // Initial render of the stored HTML.
        loadData(html);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = "ACCEPTED";
                executeTask(mStatus, mItem);
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = "REJECTED";
                executeTask(mStatus, mItem);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the HTML captured when the view was created, so preference changes made
                // since then are not picked up.
                loadData(html);
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // For TAG, the dialog is shown only if the manager holds no fragment with that tag, which
        // prevents a duplicate; any other tag is always shown.
        if (tag != null && tag.equals(TAG)) {
            if (manager.findFragmentByTag(tag) == null) {
                super.show(manager, tag);
            }
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The profile defaults to "public"; the screen is tracked only when the app context is a
        // MelralorApp.
        String profile = pref.getString("profile", "public");
        Context appContext = MelralorApp.getAppContext();
        if (appContext instanceof MelralorApp) {
            ((MelralorApp) appContext).sendTracker(getActivity(), SCREEN_NAME, profile);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a dialog or its window there is nothing to size.
        if (this.getDialog() == null) {
            return;
        }
        if (this.getDialog().getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getDialog().getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        /*
         * 90% of the screen width and height
         */
        int width = 90;
        // Integer percentage with truncation: a width of 1080 px gives 972, and a height of 1920
        // px gives 1728.
        params.width = (displaymetrics.widthPixels * width) / 100;
        int height = 90;
        params.height = (displaymetrics.heightPixels * height) / 100;
        this.getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference so it does not outlive this view.
        mProgressDialog = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        dismiss();
    }

    private HashMap getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Missing identifiers are sent as empty strings.
        parameters.put("userId", pref.getString("userId", ""));
        parameters.put("userNC", pref.getString("userNC", ""));

        return parameters;
    }

    /**
     * Builds and starts the status request; for the dashStudent key it runs without the progress
     * dialog and dismisses this dialog at once, otherwise the dialog stays open here.
     */
    private void executeTask(String status, int item) {
        PolicyTask task = new PolicyTask(getActivity());
        task.setKey(key);
        task.setStatus(status);
        task.setItem(item);
        if (!"com.melralor.mooestroaiep.dashStudent".equals(key)) {
            task.setProgressDialog(mProgressDialog);
        }

        HashMap params = getParameters();
        // The status is added to the identifier map and sent as the policySaveStatusClient
        // request.
        params.put("status", status);

        task.executeTask(Action.PRIVACY_POLICY_UPDATE,
                "policySaveStatusClient", params);

        if ("com.melralor.mooestroaiep.dashStudent".equals(key)) {
            dismiss();
        }
    }

    private void showFullPrivacyPolicy() {
        FullPrivacyPolicyDialogFragment fullPrivacyPolicyDialogFragment = new FullPrivacyPolicyDialogFragment();
        fullPrivacyPolicyDialogFragment.setCancelable(true);
        // Opens the full policy as a separate cancelable dialog on top of this one.
        fullPrivacyPolicyDialogFragment.show(getFragmentManager(), "FULL_PRIVACY_POLICY");
    }

    private void loadData(String html) {
        // Renders the string as UTF-8 text/html with no base URL and no history URL.
        mWebView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
    }

    private void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

}
