package com.soldelio.showcase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelio.showcase.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: plays the host's part only. Builds the launcher activity (Robolectric creates
 * ShowcaseApp from the manifest), lets the main looper run, writes a screenshot of the screen to
 * target/screenshots/ and prints the texts on it. surefire's default includes skip it; run it with
 * `mvn -q test -Dtest=LaunchMain`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LaunchMain {
    @Test
    public void launch() throws Exception {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the tasks queued on the main looper so the screenshot and the texts show the screen
        // after them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + a.getClass().getSimpleName() + " -> " + screenshot(a, "launch"));
        System.out.println(texts(a.getWindow().getDecorView(), new StringBuilder()));
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already have been
        // laid out.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File f = new File("target/screenshots/" + name + ".png");
        // The result of mkdirs is ignored because it is false when the folder already exists.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The texts of the shown views, one per line. */
    public static StringBuilder texts(View v, StringBuilder sb) {
        // A view that is invisible or gone is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return sb;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // The hint is used only when the text is empty. A non-null but empty hint still prints
            // "[]".
            if (t.length() > 0 || h != null) {
                sb.append(t.length() > 0 ? t : "[" + h + "]").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children are walked depth-first in child order, so the lines follow the order of
                // the view tree.
                texts(g.getChildAt(i), sb);
            }
        }
        return sb;
    }
}
