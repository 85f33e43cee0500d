/*
 * Launches the app through AppDriver and reports what the front activity shows: it prints the
 * activity's class, every text under its decor view and the labels found inside each TabMenuView.
 * It then draws the decor view into a bitmap and writes it as a PNG. The output path comes from
 * the "screenshot" system property and defaults to target/screen.png.
 */
package com.belrimex.www;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.belrimex.www.view.TabMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): the app from its launcher against the stand-in server, then what
 * the screen in front shows, printed and saved as target/screen.png. Not a test: surefire runs it
 * only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity screen = driver.current();
        View root = screen.getWindow().getDecorView();
        System.out.println("== screen: " + screen.getClass().getName());
        System.out.println("== texts: " + AppDriver.texts(root));
        List<String> tabs = new ArrayList<>();
        collectTabs(root, tabs);
        System.out.println("== tabs: " + tabs);
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never laid
        // out (0 x 0) still yields a 1 x 1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Passing -Dscreenshot=other.png writes the image elsewhere; the directory must already
        // exist or FileOutputStream throws.
        String file = System.getProperty("screenshot", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /**
     * Walks the tree depth first and stops at a TabMenuView, taking all its texts at once so they
     * are not collected twice. Plain views that are not groups add nothing.
     */
    private static void collectTabs(View view, List<String> tabs) {
        if (view instanceof TabMenuView) {
            tabs.addAll(AppDriver.texts(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }
}
