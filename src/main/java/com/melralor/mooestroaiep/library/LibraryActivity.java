/*
 * Opens a library link outside the app, taking the URL from a LibraryVO passed as the "library"
 * extra. It hands the URL to whatever app handles ACTION_VIEW and records a "LIBRARY LINK" tracker
 * event with the stored profile. It then finishes at once, so the activity closes as soon as it
 * has launched the link. The options menu item repeats the same open-and-track steps. Inner
 * WebViewClient and WebChromeClient subclasses send tel: and mailto: links to dialer and mail
 * intents and drive a progress bar from page-load progress.
 */
package com.melralor.mooestroaiep.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.library.model.LibraryModel;
import com.melralor.mooestroaiep.library.model.LibraryVO;

public class LibraryActivity extends ActivityMelralor {



    /**
     * Set in onCreate from the "library" extra and read again when the menu item re-opens the
     * link.
     */
    LibraryVO urlLoad;
    private WebView mWebView;
    private ProgressBar progressBar;
    public static Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_view_normal_p_style_1);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(R.string.library_title_search);

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_library));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            urlLoad = (LibraryVO) extras.getSerializable("library");
        }

        // Falls back to "public" when no profile has been stored; the value is only used as the
        // tracker label.
        String profile = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("profile", "public");

        String url = urlLoad.getURL();

        //Intent navigation

        Uri uri = Uri.parse(url);
        // ACTION_VIEW lets the system pick an external app for the URI, usually a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

        //Tracker
        if(MelralorApp.getAppContext() instanceof MelralorApp){
            ((MelralorApp) MelralorApp.getAppContext()).sendTracker(this, "LIBRARY LINK", profile);
        }

        // Finishing right after the launch keeps this blank screen off the back stack, so Back
        // from the browser returns to the screen that started it.
        finish();
    }

    @Override
    protected void addToRemove() {
        // Registers this class once in the shared activities list; the contains check stops repeat
        // entries when the activity is created again.
        if (!activities.contains(this.getClass()))
            activities.add(this.getClass());
    }

    @Override
    public void removeModel() {
        // Delegates to the model, which clears its cached entries in memory and overwrites its
        // saved file.
        LibraryModel.getInstance().removeModel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down steps back through web history while there is any, otherwise closes the
        // activity; returning true consumes the key, and other keys go to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        String profile = "";
        switch (id) {

            // Re-opens the same URL and sends the same tracker event as onCreate.
            case R.id.menu_news_more:

                profile = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("profile", "public");

                //Intent navigation
                Uri uri = Uri.parse(urlLoad.getURL());
                startActivity (new Intent(Intent.ACTION_VIEW, uri));

                //Tracker
                if(MelralorApp.getAppContext() instanceof MelralorApp){
                    ((MelralorApp) MelralorApp.getAppContext()).sendTracker(this, "LIBRARY LINK", profile);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Browser Functions */
    class WebViewClientMelralor extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer with the number filled in; returning true stops the
            // WebView from loading the link itself, even when no dialer exists and the exception
            // is swallowed.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No app available to handle dialing on this device
                }
                return true;
            } else if (url.startsWith("mailto:") && Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No mail app available on this device
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error only shows the generic error toast; the page is left as it is.
            Toast.makeText(LibraryActivity.this, getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
        }

    }

    class MelralorWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shows the bar when a load starts while it is hidden and hides it at 100, e.g.
            // progress 30 makes it visible, then 100 hides it again.
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(ProgressBar.GONE);
            }

        }

    }

}
