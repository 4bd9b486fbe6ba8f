/*
 * Fragment that borrows the one shared chatbot web view. It attaches the view to its container
 * when its own view is created and releases it when that view is destroyed.
 */
package com.melralor.mooestroaiep.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melralor.mooestroaiep.R;

/**
 * Shows the app's single chatbot page (MelralorApp.getWebView) inside ChatWebActivity.
 */
public class ChatWebviewFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "CHATBOT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_webview, container, false);
		FrameLayout chatContainer = (FrameLayout) view.findViewById(R.id.chat_webview_container);
		ChatbotWebview webView = MelralorApp.getWebView(getActivity().getApplicationContext());
		// A view can have only one parent. If the shared web view still sits in an earlier
		// container, addView would throw, so it is detached first.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		chatContainer.addView(webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onDestroyView() {
		ViewGroup chatContainer = (ViewGroup) getView().findViewById(R.id.chat_webview_container);
		// Empties the container so the shared web view is free for the next screen to attach.
		chatContainer.removeAllViews();
		super.onDestroyView();
	}
}
