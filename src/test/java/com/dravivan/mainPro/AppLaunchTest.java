package com.dravivan.mainPro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone does, against a stand-in server of its own: the manifest's launcher,
 * resumed, its timers run; prints the texts on the screen it lands on and saves a picture of it
 * to target/app-launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost(tmp.getRoot());
        try {
            Activity screen = host.launch();
            System.out.println("screen: " + screen.getClass().getName());
            for (String text : AppHost.texts(screen)) {
                System.out.println("  " + text);
            }
            View root = screen.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            FileOutputStream out = new FileOutputStream("target/app-launch.png");
            try {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            assertTrue(root.getWidth() > 0);
        } finally {
            host.close();
        }
    }
}
