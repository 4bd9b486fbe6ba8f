package com.melralor.mooestroaiep.nudges;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

public class WebClient extends WebViewClient {

    private Context context;
    private String nudgeId;
    private int headerImg;
    /**
     * Used to show loading
     */
    private ProgressBar progressBar;

    /**
     *
     * @param context Current context
     * @param progressBar View shown while the page loads
     */
    public WebClient(Context context, ProgressBar progressBar, String nudgeId, int headerImg){
        this.context = context;
        this.nudgeId = nudgeId;
        this.progressBar = progressBar;
        this.headerImg = headerImg;
    }

    /**
     * Opens tel links with the system and http(s) links in the in-app web view.
     * Always returns true, so the WebView never loads the url itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        try{
            Uri mUri = Uri.parse(url);

            if(mUri.getScheme().equalsIgnoreCase("tel")){
                MelralorApp.sendEvent(new GaEvent("Nudge Interaction", "Click to Call", nudgeId + "||" + mUri.getSchemeSpecificPart(), null, "Application"));
                Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                context.startActivity(intent);
            } else if (mUri.getScheme().equalsIgnoreCase("http") || mUri.getScheme().equalsIgnoreCase("https")) {
                MelralorApp.sendEvent(new GaEvent("Nudge Interaction", "Link Click", nudgeId + "||" + url, null, "Application"));
                Intent mWebView = new Intent(context, MelralorWebView.class);
                mWebView.putExtra("melralor.KEY_URL", url);
                mWebView.putExtra("melralor.KEY_TITLE", context.getString(R.string.nudges_title));
                mWebView.putExtra("melralor.KEY_SCREEN_NAME", "NUDGE WEB");
                if(headerImg > 0) {
                    mWebView.putExtra("melralor.KEY_HEADER_IMG", headerImg);
                }
                context.startActivity(mWebView);
            }
        }catch (NullPointerException e){
            e.printStackTrace();

        }
        return true;
    }

    /**
     * Hides the progress bar once the page has finished loading.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }
}
