/*
 * Boots the app inside Robolectric the way a launcher would and dumps what ends up on screen, with
 * no assertions. The launcher intent drives MainActivity through setup. The service intent that
 * the activity records is then started by hand, and two seconds of the main looper let delayed
 * posts run before anything is drawn. Each view is rendered into an ARGB bitmap by save and
 * written as PNG, and the shown flags of the three overlay singletons and the arc menu's expanded
 * state are printed.
 */
package com.tencent.visualchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tencent.visualchecker.activity.MainActivity;
import com.tencent.visualchecker.overlay.ArcMenu;
import com.tencent.visualchecker.overlay.DotWindow;
import com.tencent.visualchecker.overlay.FloatWindow;
import com.tencent.visualchecker.overlay.MenuTipsPage;
import com.tencent.visualchecker.service.VService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in Robolectric, not a test: the Application from the manifest, the launcher's
 * MainActivity, the VService it starts, a couple of seconds of the main looper; then PNGs of the
 * screen and of each overlay window in target/start/. Needs native graphics (x86_64).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Robolectric only records the service start, so its intent is read here and fed to
        // buildService below.
        Intent started = shadowOf(activity).getNextStartedService();
        System.out.println("MainActivity started service: " + started.getComponent().getClassName());
        // Creates VService and delivers one start with flags 0 and start id 1, the lifecycle the
        // system would run for that intent.
        Robolectric.buildService(VService.class, started).create().startCommand(0, 1);
        // Advances the paused main looper's clock by two seconds and runs every task posted or
        // delayed within that span, so overlays shown after a delay exist before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Relative to the working directory; mkdirs does nothing when the directory exists, and
        // PNGs from an earlier run are overwritten.
        File dir = new File("target/start");
        dir.mkdirs();
        save(activity.getWindow().getDecorView(), new File(dir, "screen.png"));
        // getInstance is called only after the service has run, so these are the instances it set
        // up.
        FloatWindow[] windows = {DotWindow.getInstance(), ArcMenu.getInstance(), MenuTipsPage.getInstance()};
        for (FloatWindow window : windows) {
            String name = window.getClass().getSimpleName();
            System.out.println(name + " shown: " + window.isShown());
            save(window.getRootView(), new File(dir, name + ".png"));
        }
        System.out.println("Arc menu expanded: " + ArcMenu.getInstance().isExpanded());
    }

    private static void save(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, so a view never laid out (0 x 0) is drawn
        // into a 1 x 1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
