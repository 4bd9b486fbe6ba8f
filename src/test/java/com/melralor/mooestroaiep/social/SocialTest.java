/*
 * Checks the social list for a student. Two networks come from the recorded reply. Only the first
 * one's package is installed in the shadow package manager, so tapping it starts an ACTION_VIEW
 * intent on its app URL. Tapping the second, whose package is absent, opens MelralorWebView with
 * its web URL.
 */
package com.melralor.mooestroaiep.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.social.model.SocialModel;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void opensTheInstalledAppOrTheWebView() throws Exception {
        // SocialModel is a singleton, so it is emptied to make the list load from the recorded
        // reply.
        SocialModel.getInstance().removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").putString("userId", "u1").commit();
        backend.record("socialGetListClientV6", "{\"params\":{\"roleId\":\"student\"},\"response\":{\"socialResponse\":{\"status\":\"OK\",\"list\":["
                + "{\"icon\":\"facebook.png\",\"name\":\"Facebook AIEP\",\"network\":\"facebook\",\"url\":\"https://facebook.example/aiep\","
                + "\"appUrlAndroid\":\"fb://page/1\",\"packageNameApp\":\"com.facebook.katana\"},"
                + "{\"icon\":\"x.png\",\"name\":\"X AIEP\",\"network\":\"x\",\"url\":\"https://x.example/aiep\","
                + "\"appUrlAndroid\":\"x://user/aiep\",\"packageNameApp\":\"com.x.android\"}]}}}");
        // Registering a package named like the first entry's packageNameApp makes that app appear
        // installed. The second entry's package is never registered.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        SocialActivity activity = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.social_list);
        // The rows appear only after the reply is handled, hence the wait for both rows.
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.social_list_name_text_view);
        // Row 1 showing the second entry's name confirms the rows keep the reply's order.
        assertEquals("X AIEP", name.getText().toString());

        shadowOf(list).performItemClick(0);
        // getNextStartedActivity removes the intent it returns, so the call after the second click
        // returns that click's intent.
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("fb://page/1", app.getDataString());

        shadowOf(list).performItemClick(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MelralorWebView.class.getName(), web.getComponent().getClassName());
        // The web page receives the entry's url under the melralor.KEY_URL extra, not the app URL.
        assertEquals("https://x.example/aiep", web.getStringExtra("melralor.KEY_URL"));
    }
}
