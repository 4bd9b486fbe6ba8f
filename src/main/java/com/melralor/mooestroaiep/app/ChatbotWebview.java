package com.melralor.mooestroaiep.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The chatbot's web page. MelralorApp keeps one instance, so the conversation survives leaving
 * and reopening the chat screen; settings drops it at logout.
 */
public class ChatbotWebview extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public ChatbotWebview(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
