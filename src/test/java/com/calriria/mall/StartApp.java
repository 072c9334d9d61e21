/*
 * Drives the app from its launcher screen to the first screen that stays put, then prints that
 * screen's texts and writes its rendering to target/screen.png. It starts the local server with
 * the app's version name and points both DataHandler URLs at it. It then polls: each pass runs the
 * main looper, and any activity the current screen asked for is built and becomes the current
 * screen. The server is stopped in the finally block even if a step throws.
 */
package com.calriria.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calriria.mall.activity.SetupActivity;
import com.calriria.mall.net.DataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import mallserver.MallServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app: the backend replacement on a free loopback port, the launcher activity
 * under Robolectric, then each activity it opens, as Android would, until the screen rests.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        MallServer server = MallServer.start(version);
        DataHandler.URL_DOMAIN = server.apiUrl();
        DataHandler.URL_H5 = server.h5Url();
        try {
            Activity screen = Robolectric.buildActivity(SetupActivity.class).setup().get();
            long restSince = System.currentTimeMillis();
            // The splash counts down on a Timer; the screen rests once nothing new opens for 6 s.
            while (System.currentTimeMillis() - restSince < 6000) {
                ShadowLooper.idleMainLooper();
                // getNextStartedActivity consumes the intent, so each request is launched once.
                // Only the latest screen is polled, so later requests from earlier screens are not
                // seen.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    System.out.println("opens " + next.getComponent().getShortClassName());
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    // Resetting the clock for each new screen gives every screen a full six
                    // seconds to open another.
                    restSince = System.currentTimeMillis();
                }
                // The sleep lets real time pass between looper runs, for Timer threads and network
                // replies.
                Thread.sleep(50);
            }
            View decor = screen.getWindow().getDecorView();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            for (String text : MallRobolectricBase.texts(decor)) {
                System.out.println("  " + text);
            }
            // The bitmap takes the decor's laid-out size; NATIVE graphics mode makes draw produce
            // real pixels.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            File out = new File("target/screen.png");
            FileOutputStream stream = new FileOutputStream(out);
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("picture: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
