/*
 * Renders a sample of the library's controls and a menu dialog to PNG files, then prints the view
 * tree of the controls column. show() stacks the controls in a vertical LinearLayout, sets it as
 * the activity content, flushes the main looper and draws the decor view. The dialog then follows
 * the same steps on its own window. write() lays out any view that has not been laid out yet,
 * draws it into an ARGB bitmap and saves it, while dump() walks the hierarchy recursively.
 */
package mitara.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import mitara.app.ActionMenu;
import mitara.app.MenuDialogCompat;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import smartisan.widget.editor.SimpleEditor;

/**
 * Example for the OS widget library: creates a few of its controls and a menu dialog in the host
 * (Robolectric, native graphics), as the start does, and writes PNGs to target/widgets/.
 *   mvn -B test -Dtest=WidgetGallery -Dsurefire.failIfNoSpecifiedTests=false
 * (or run main() with the test classpath). Not named *Test, so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetGallery {

    public static void main(String[] args) {
        // Running the single method through JUnitCore keeps the Robolectric runner and native
        // graphics mode from the class annotations; calling show() directly would have neither.
        Result r = new JUnitCore().run(Request.method(WidgetGallery.class, "show"));
        // Failures are printed with their stack traces, and the exit code is 0 only when the run
        // succeeded.
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.rgb(240, 240, 240));

        SearchBarCompat search = new SearchBarCompat(activity);
        // The search bar gets a fixed height of 140 pixels; the other children use the column's
        // default layout params.
        column.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140));
        MenuDialogTitleBarCompat titleBar = new MenuDialogTitleBarCompat(activity);
        titleBar.setTitle("Menu title bar");
        column.addView(titleBar);
        for (String title : new String[] {"Plain text", "Rich text", "Markdown"}) {
            ListContentItemCheckCompat row = new ListContentItemCheckCompat(activity);
            row.setTitle(title);
            // Only the middle row is checked, so the image shows both check states.
            row.setChecked(title.equals("Rich text"));
            column.addView(row);
        }
        SwitchExCompat sw = new SwitchExCompat(activity);
        sw.setText("Experience plan");
        sw.setChecked(true);
        column.addView(sw);
        SimpleEditor editor = new SimpleEditor(activity);
        editor.setText("Simple editor");
        column.addView(editor);
        activity.setContentView(column);
        // Runs pending main-looper work before drawing, so posted layout and text updates appear
        // in the image.
        ShadowLooper.idleMainLooper();
        write(activity.getWindow().getDecorView(), "controls.png");

        MenuDialogCompat dialog = new MenuDialogCompat(activity);
        dialog.setTitle("Send as");
        // The listener list is empty, since the three labels are only drawn and never clicked.
        dialog.setActionMenu(new ActionMenu(activity, new ArrayList<>(Arrays.asList("Text", "Picture", "Email")),
                new ArrayList<View.OnClickListener>()));
        dialog.setPositiveRedButton(android.R.string.ok, null);
        dialog.show();
        ShadowLooper.idleMainLooper();
        write(dialog.getWindow().getDecorView(), "menu_dialog.png");
        dump(column, 0);
    }

    private static void write(View root, String name) throws Exception {
        // A width of 0 means no layout pass has run, so the view is measured at 480 pixels wide
        // and at most 800 high, then laid out at its measured size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The output directory comes from the widgets.out system property, defaults to
        // target/widgets, and is created if missing.
        File dir = new File(System.getProperty("widgets.out", "target/widgets"));
        dir.mkdirs();
        File png = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        // Each line has two spaces per depth level, the simple class name and the size as width x
        // height, plus the text for TextViews; children follow depth-first.
        sb.append(v.getClass().getSimpleName()).append(" [").append(v.getWidth()).append('x')
                .append(v.getHeight()).append(']');
        if (v instanceof android.widget.TextView) {
            sb.append(" \"").append(((android.widget.TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }
}
