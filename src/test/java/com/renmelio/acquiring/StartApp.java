/*
 * start walks Robolectric through the launch chain: it seeds the server preference and the
 * permissions, then builds each started activity in turn and waits for it to start the next one.
 * It prints that screen's texts through collectTexts and, for the first screen only, renders it
 * with savePicture.
 */
package com.renmelio.acquiring;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the Application from the manifest, then its launcher activity), pointed at the
 * processing server given by -Dstart.server, with the permissions it asks for granted, and prints what each screen shows until the app stops opening new
 * ones. The first screen's picture goes to target/start.png. Run by stubs/server/start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is in place before the first activity is
        // built; without -Dstart.server the loopback default is used.
        application.getSharedPreferences("PREFS", 0).edit()
                .putString("server", System.getProperty("start.server", "http://127.0.0.1:8765")).commit();
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // This is null when the package has no launcher activity, and the loop condition then ends
        // the run before any screen is built.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // At most six screens are visited; a null intent, meaning no further start, ends the
        // chain.
        for (int screen = 0; intent != null && intent.getComponent() != null && screen < 6; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The condition both polls and assigns. Each empty round advances main-looper time by
            // 100 ms and sleeps 100 ms of real time. After 50 empty rounds, about five seconds,
            // intent is left null and this screen is the last.
            for (int i = 0; i < 50 && (intent = shadowOf(application).getNextStartedActivity()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // Texts are read after the wait, so they include what the screen filled in during it.
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("== " + type.getSimpleName() + " shows:" + texts);
            if (screen == 0) {
                savePicture(root, "target/start.png");
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void savePicture(View root, String path) throws Exception {
        // Measured and laid out at a fixed 480x800 first, since a view that has never been laid
        // out has zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This fails if the target directory does not exist; the stream is closed either way.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the first screen: " + path);
    }
}
