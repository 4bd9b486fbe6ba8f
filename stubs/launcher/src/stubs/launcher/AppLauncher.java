// Launcher stand-in, not a test: it plays the part of Android's launcher for the README's start command. It starts
// the backend stand-in on the sample records in stubs/backend/data, launches the manifest's launcher activity in
// Robolectric with the app's Application and content providers (as a tap on the app icon does), lets the splash
// pass, then prints the visible texts of the screen that follows and saves a PNG of it under target/. Robolectric
// runs inside a JUnit runner, so main() runs JUnitCore on this class.
package stubs.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.zubron.ZubronFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        BackendServer backend = BackendServer.start(Paths.get(System.getProperty("launcher.data", "stubs/backend/data")), 0);
        System.setProperty(ZubronFactory.BASE_URL_PROPERTY, backend.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            startProviders(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity splash = start(launch);
            System.out.println("Launched " + splash.getClass().getName());

            // The splash waits one second on its own thread, then starts the next screen.
            Intent next = null;
            long end = System.currentTimeMillis() + 10000;
            while (next == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the splash screen started no screen");
            }
            Activity screen = start(next);
            // let the screen's first calls to the backend stand-in come back
            end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View root = screen.getWindow().getDecorView();
            System.out.println("Screen " + screen.getClass().getName() + " shows:");
            printTexts(root);
            File png = new File("target/" + screen.getClass().getSimpleName() + ".png");
            savePng(root, png);
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            backend.stop();
            System.clearProperty(ZubronFactory.BASE_URL_PROPERTY);
        }
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts (Robolectric creates
     * one only when it is first asked for): lifecycle-process's provider starts ProcessLifecycleOwner.
     */
    private static void startProviders(Application app) throws PackageManager.NameNotFoundException {
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim());
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void savePng(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
