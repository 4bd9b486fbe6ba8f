/*
 * Checks news per dashboard key. NewsActivity receives the key as an extra, loads news from a
 * recorded reply into NewsModel under that key, and lists them. A tap opens the detail, and the
 * "more" menu starts a view intent for the item's link. A second test shows that the public key
 * and an alumni key each get their own recorded reply, by call name and roleId.
 */
package com.melralor.mooestroaiep.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.news.model.NewsModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reply template holding one news item whose title fills the %s. The link is what the "more"
     * action must open.
     */
    private static final String NEWS = "{\"responseNews\":{\"status\":\"OK\",\"list\":[{\"title\":\"%s\",\"desc\":\"<p>Cuerpo</p>\","
            + "\"descriptionNoHtml\":\"Cuerpo\",\"pubDate\":\"01/03/2025\",\"img\":\"\",\"link\":\"https://aiep.example/n1\"}]}}";

    @Before
    public void setUp() {
        // Clears the singleton so a list stored by another test under the same key cannot satisfy
        // the awaits.
        NewsModel.getInstance().removeModel();
    }

    /**
     * Unlike the message screens, the key is a plain string extra and not a content map.
     */
    private NewsActivity open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key", key);
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    @Test
    public void listReadOneAndMoreInBrowser() throws Exception {
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userId", "u1").commit();
        // The roleId param matches the student profile set just above.
        backend.record("newsGetNewsClientV4", "{\"params\":{\"roleId\":\"student\"},\"response\":" + String.format(NEWS, "Admisión 2025") + "}");

        NewsActivity activity = open("com.melralor.mooestroaiep.dashStudent");
        ListView list = activity.findViewById(R.id.news_list_view);
        // News arrive asynchronously, so the test polls the adapter count.
        BackendRule.await(() -> list.getAdapter().getCount() == 1);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.news_title_list_text_view);
        assertEquals("Admisión 2025", title.getText().toString());

        shadowOf(list).performItemClick(0);
        // The click swaps in the detail fragment through queued work, so the test settles before
        // reading the detail title.
        BackendRule.settle(50);
        assertEquals("Admisión 2025", ((TextView) activity.findViewById(R.id.news_detail_title_list_text_view)).getText().toString());

        // "More" opens the shown item's link with ACTION_VIEW.
        shadowOf(activity).clickMenuItem(R.id.menu_news_more);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://aiep.example/n1", browser.getDataString());
    }

    @Test
    public void alumniAndPublicVisitorsGetTheirNews() throws Exception {
        // The alumni answer is recorded only under the V7 call and the public answer only under
        // V4. Each list's title shows which reply was used.
        backend.record("newsGetNewsClientV7", "{\"params\":{\"roleId\":\"alumni\"},\"response\":" + String.format(NEWS, "Egresados") + "}");
        backend.record("newsGetNewsClientV4", "{\"params\":{\"roleId\":\"public\"},\"response\":" + String.format(NEWS, "Pública") + "}");

        // not logged in: the public mini dashboard key; the news task answers even then
        ListView publicList = open("com.melralor.mooestroaiep.noKey").findViewById(R.id.news_list_view);
        BackendRule.await(() -> publicList.getAdapter().getCount() == 1);
        // The list is stored under the noKey string itself.
        assertEquals("Pública", NewsModel.getInstance().getNewsList("com.melralor.mooestroaiep.noKey").get(0).getTitle());

        // Logging in as alumni only after the public load checks the second key separately.
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "alumni").commit();
        ListView alumniList = open("com.melralor.mooestroaiep.dashAlumni").findViewById(R.id.news_list_view);
        BackendRule.await(() -> alumniList.getAdapter().getCount() == 1);
        assertEquals("Egresados", NewsModel.getInstance().getNewsList("com.melralor.mooestroaiep.dashAlumni").get(0).getTitle());
    }
}
