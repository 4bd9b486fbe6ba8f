/*
 * Follows the chatbot entry point across two screens. chatBotShow "SI" and a chatBotURL are stored
 * in preferences. A WebviewActivity is opened on an ordinary page, and its addchatbot button is
 * clicked. The started ChatWebActivity must load the stored URL into the WebView it puts in
 * chat_webview_container.
 */
package com.melralor.mooestroaiep.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.WebviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatbotTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void floatingButtonOpensTheChatbotPageOfTheSession() {
        ((MelralorApp) RuntimeEnvironment.getApplication()).clear();
        // These two preferences are what the floating button and the chat screen read.
        BackendRule.prefs().edit().putBoolean("login", true).putString("chatBotShow", "SI")
                .putString("chatBotURL", "https://chat.example/bot").commit();
        // The URL extra is passed as a Uri rather than a String.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("URL", Uri.parse("https://radio.example/")).putExtra("title", "Radio");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        // Idling lets the page load posted during setup run before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView radio = web.findViewById(R.id.webview_page);
        assertEquals("https://radio.example/", shadowOf(radio).getLastLoadedUrl());

        web.findViewById(R.id.addchatbot).performClick();
        // The intent started by the click is used to build the chat screen, so any extras the
        // click added reach it.
        Intent chat = shadowOf(web).getNextStartedActivity();
        assertEquals(ChatWebActivity.class.getName(), chat.getComponent().getClassName());

        ChatWebActivity chatScreen = Robolectric.buildActivity(ChatWebActivity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The chat WebView is found as the container's first child rather than by id.
        WebView bot = (WebView) ((ViewGroup) chatScreen.findViewById(R.id.chat_webview_container)).getChildAt(0);
        assertEquals("https://chat.example/bot", shadowOf(bot).getLastLoadedUrl());
    }
}
