/*
 * Inflates a layout holding a WebView and a progress bar, enables JavaScript and DOM storage, and
 * loads the URL from its arguments. The attached WebViewClient keeps link navigation inside the
 * view and shows the progress bar from each page start until that page finishes. An optional
 * "title" argument replaces the host's action bar title. Pause and resume are passed on to the
 * WebView.
 */
package com.melralor.mooestroaiep.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;

/**
 * Shows a web page inside the app: arguments "urlWebview" (the page) and, optionally, "title"
 * (the action bar title). Links open in the same view.
 */
public class WebviewFragment extends Fragment {

	private WebView mWebView;

	public WebviewFragment() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_view, container, false);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.webview_progress);
		mWebView = (WebView) view.findViewById(R.id.webview_page);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});

		Bundle args = getArguments();
		if (args != null) {
			String title = args.getString("title");
			// The cast throws ClassCastException if the host is not an AppCompatActivity. A null
			// action bar only skips the title.
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (title != null && actionBar != null) {
				actionBar.setTitle(title);
			}
			String url = args.getString("urlWebview");
			if (url != null) {
				mWebView.loadUrl(url);
			}
		}
		return view;
	}

	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// The fragment resumes before the WebView, the reverse of the order in onPause.
		super.onResume();
		mWebView.onResume();
	}
}
