/*
 * Runs the app as a program rather than as part of the test suite. main hands the single launch
 * method to JUnit, so the Robolectric runner sets up the Android environment, and the exit code
 * reports whether the run succeeded. launch follows a chain of at most five started activities,
 * screenshotting each window and any dialog still showing. shoot renders a view to a PNG and hands
 * it to dump, which walks the view tree depth first and prints each visible view with its id,
 * bounds and text.
 */
package com.draberen.notes;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.draberen.stubs.StubServers;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: {@code mvn -q test-compile exec:exec@start}. Boots the real Application and the launcher
 * Activity from the manifest under Robolectric (the host), follows the activities the app starts,
 * writes a PNG of each window to target/screenshot and prints its view tree. The stand-in servers
 * the app's start-up talks to are up before the app starts (the Application is made on first use).
 * Not named *Test, so Surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

    public static void main(String[] args) {
        // Running launch through JUnitCore, rather than calling it directly, is what gives it a
        // Robolectric environment with the app's manifest and resources loaded.
        Result r = new JUnitCore().run(Request.method(Launcher.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit code is 0 only when the run succeeded, so a script can tell a failed start.
        // System.exit also ends any non-daemon threads the app left running.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StubServers.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application=" + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The output directory comes from the notes.out system property, with target/screenshot as
        // the default. mkdirs leaves an existing directory alone.
        File dir = new File(System.getProperty("notes.out", "target/screenshot"));
        dir.mkdirs();
        // n numbers the output files and caps the chain at five activities, so activities that
        // keep starting each other still end the run.
        for (int n = 1; intent != null && n <= 5; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("launching " + intent.getComponent().flattenToShortString());
            // The intent is passed in so the activity sees the extras it was started with.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            shoot(activity.getWindow().getDecorView(), new File(dir, n + "-" + cls.getSimpleName() + ".png"));
            // getLatestDialog can return a dialog left over from an earlier activity. The
            // isShowing check skips one that is no longer on screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shoot(dialog.getWindow().getDecorView(), new File(dir, n + "-" + cls.getSimpleName() + "-dialog.png"));
            }
            // Only the next queued start is followed. An intent with no component cannot be turned
            // into an activity class, so it ends the chain.
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
    }

    private static void shoot(View root, File png) throws Exception {
        // A zero width means the view was never laid out. It is then measured at exactly 1080 wide
        // and at most 1920 high, and laid out at its measured size, so the bitmap gets real
        // dimensions.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
        System.out.println("--- view tree ---");
        dump(root, 0, root.getResources());
    }

    private static void dump(View v, int depth, Resources res) {
        // A gone view and its whole subtree are skipped. Invisible views are still printed.
        if (v.getVisibility() == View.GONE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id with no resource entry, so such ids are
            // printed in hex instead.
            try {
                sb.append(" id=").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        // The bounds are printed as left and top within the parent, then width x height.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level down adds two spaces of indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, res);
        }
    }
}
