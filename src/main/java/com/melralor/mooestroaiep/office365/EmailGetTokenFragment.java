/*
 * Runs an OAuth 2.0 authorization-code sign-in inside a WebView that loads the URL from the
 * "urlWebview" argument. shouldOverrideUrlLoading inspects each navigation: an error redirect
 * sends the user back to HomeActivity, and a redirect carrying a code has that code extracted and
 * posted as a form to the Microsoft identity token endpoint through an EmailTask. A non-cancelable
 * progress dialog is shown on each page start and dismissed on finish, and the same dialog is
 * handed to the task. A progress bar tracks page loading separately.
 */
package com.melralor.mooestroaiep.office365;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;

public class EmailGetTokenFragment extends FragmentMelralor {
    private ProgressDialog mProgressDialog;

    private WebView tokenWebView;
    private String url = null;

    /**
     * These markers are matched with contains against every URL the WebView navigates to; they sit
     * on the out-of-band redirect URI.
     */
    private String searchError = "urn:ietf:wg:oauth:2.0:oob?error";
    private String searchPermision = "https://adfs.mailportal.example/adfs/ls/?login_hint=";
    private String searchCode = "urn:ietf:wg:oauth:2.0:oob?code=";
    private String searchLogin = "https://login.microsoftonline.com";
    private String plainURL = "urn:ietf:wg:oauth:2.0:oob";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.office365_get_token_view, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar();

        tokenWebView = (WebView) v.findViewById(R.id.detail_webview_token_email);
        url = getArguments().getString("urlWebview");
        String message = getString(R.string.loading);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        WebSettings webSettings = tokenWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // JavaScript is enabled so the sign-in pages can run.
        webSettings.setJavaScriptEnabled(true);

        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pB1_token_email);

        tokenWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears whenever a new load reports under 100 and hides again at 100.
                if(progress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if(progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        tokenWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressDialog.show();
            }
            public void onPageFinished(WebView view, String url) {
                mProgressDialog.dismiss();
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This branch does not return, so the code check below still runs for the same
                // URL.
                if(url.contains(searchError)) {
                    mProgressDialog.dismiss();
                    Intent intent = new Intent(getContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                }

                // The OAuth redirect carries the authorization code, which is exchanged for a token
                if(url.contains(searchCode)) {
                    // The WebView is hidden once the code arrives, leaving only the progress
                    // dialog.
                    view.setVisibility(View.INVISIBLE);

                    // For a redirect ending "oob?code=AbC&session_state=x", positionStart is just
                    // past "code=" and positionEnd is the '&', giving "AbC"; without an '&' the
                    // code runs to the end of the URL.
                    int positionStart = url.indexOf("code=") + 5;
                    int positionEnd = url.indexOf("&", positionStart);

                    String code  = url.substring(positionStart, positionEnd < 0 ? url.length() : positionEnd);

                    String dataToPost = getRequestBody(code);

                    Action action = Action.OFFICE365_ACTION_GET_TOKEN_URL;
                    // The builder is still given the current access token from
                    // AuthenticationManager.
                    Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                            .setRequestUrl("https://login.microsoftonline.com/common/oauth2/v2.0/token")
                            .setMethod("POST")
                            .setContentType("application/x-www-form-urlencoded")
                            .setBody(dataToPost);
                    // The dialog is passed both through the constructor and through the setter.
                    EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
                    task.setmProgressDialog(mProgressDialog);
                    task.executeTask(action, null, null);

                }

                // Returning false lets the WebView load every URL itself, including the redirect.
                return false;
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
        });

        tokenWebView.loadUrl(url);

        return v;
    }

    private String getRequestBody(String code){
        StringBuilder sb = new StringBuilder();

        // The client id is read from the app's private shared preferences under
        // "office365ClientId", with a fixed fallback when it is absent.
        sb.append("client_id=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("office365ClientId", "YOUR_OFFICE365_CLIENT_ID"));
        // The scopes are space-separated and encoded with Uri.encode; the code is encoded too, and
        // redirect_uri repeats the out-of-band URI, as OAuth requires it to match the
        // authorization request.
        sb.append("&scope=" + Uri.encode("https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/User.ReadWrite https://graph.microsoft.com/User.ReadBasic.All https://graph.microsoft.com/Mail.Send https://graph.microsoft.com/Mail.ReadWrite https://graph.microsoft.com/Contacts.Read"));
        sb.append("&client_secret=");
        sb.append("&grant_type=authorization_code");
        sb.append("&code=" + Uri.encode(code));
        sb.append("&redirect_uri=urn:ietf:wg:oauth:2.0:oob");

        return sb.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the WebView with the fragment.
        tokenWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        tokenWebView.onResume();
    }
}
