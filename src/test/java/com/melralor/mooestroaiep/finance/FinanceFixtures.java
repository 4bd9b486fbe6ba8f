/*
 * Static helpers shared by the finance screens' Robolectric tests. signIn writes a student session
 * into the preferences that BackendRule exposes, and empties the cached models so no data carries
 * over from another test. A typical test calls signIn, then tapTile, which starts the dashboard
 * and taps a tile; next waits for the intent that tile starts, and open checks that intent's
 * target and builds that activity. shown, tap, menu and accept each act and then call
 * BackendRule.settle, so the view the test reads next reflects that step. alert waits until the
 * action has opened a new dialog that is not a progress dialog.
 */
package com.melralor.mooestroaiep.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.beneficios.model.BeneficiosModel;
import com.melralor.mooestroaiep.finance.model.FinanceLocationModel;
import com.melralor.mooestroaiep.finance.model.FinanceModel;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherModel;
import com.melralor.mooestroaiep.financiera.model.FinanceiraModel;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateModel;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signed-in student, the student dashboard and small screen helpers for the finance screens' tests. */
public final class FinanceFixtures {

    /**
     * Only static helpers live here; the private constructor keeps the class from being
     * instantiated.
     */
    private FinanceFixtures() {
    }

    /** Signs in a student and empties the finance screens' caches. */
    public static void signIn() {
        // commit() writes synchronously, so the session values are stored before any activity
        // built later reads them.
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "u1").putString("userNC", "nc1").putString("username", "ana")
                .putString("userData", "{\"id\":\"7\"}").putString("userToken", "tok").putString("rut", "11111111-1")
                .putString("blockStatus", "NO").commit();
        // getInstance() hands out shared objects, so each one is emptied here; otherwise answers
        // cached by an earlier test could reach the next one.
        FinanceModel.getInstance().removeModel();
        FinanceLocationModel.getInstance().removeModel();
        FinanceVoucherModel.getInstance().removeModel();
        // Fully qualified because this FinanceModel has the same simple name as the imported
        // finance.model.FinanceModel.
        com.melralor.mooestroaiep.finance1.model.FinanceModel.getInstance().removeModel();
        FinanceiraModel.getInstance().removeModel();
        BeneficiosModel.getInstance().removeModel();
        RenegotiateModel.getInstance().removeModel();
        // itemSelected is a static collection, so the fee selection also has to be reset between
        // tests.
        FinanceAdapter1.itemSelected.clear();
    }

    /** Opens the student dashboard, taps one of its tiles and returns the intent of the screen it starts. */
    public static Intent tapTile(int tile) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tile).performClick();
        return next(home);
    }

    /** The next activity the given one starts, waiting for the backend's answer. */
    public static Intent next(Activity activity) {
        // A one-element array lets the lambda hand back the intent it found, since a lambda may
        // only capture effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the intent that
        // ended the wait is kept here rather than fetched a second time.
        BackendRule.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once with both class names if the intent targets some other activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Fragment shown(FragmentActivity activity) {
        // Settles first so the fragment found reflects work queued by the previous step.
        BackendRule.settle(50);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void tap(AdapterView<?> list, int position) {
        // Builds a fresh row view for the click and passes the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        BackendRule.settle(50);
    }

    public static void menu(Fragment fragment, int item) {
        fragment.onOptionsItemSelected(new RoboMenuItem(item));
        BackendRule.settle(50);
    }

    /** Runs the action and returns the alert it opens (directly or when the backend answers), not a progress dialog. */
    public static AlertDialog alert(Runnable action) {
        // The dialog open before the action is kept, so a reference comparison can tell a newly
        // opened dialog from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // ProgressDialog extends AlertDialog, so without this check the loading spinner shown
        // while the backend answers would be returned instead of the result alert.
        BackendRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the alert's positive button. */
    public static void accept(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendRule.settle(50);
    }

    public static String message(AlertDialog dialog) {
        // The message is read through the shadow, which keeps the text the dialog was given.
        return shadowOf(dialog).getMessage().toString();
    }
}
