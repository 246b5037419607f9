package com.melnolia.powerbooster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import com.melnolia.powerbooster.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as a new user would from the launcher, with Robolectric as the
 * device, runs it for some seconds, prints the screen's texts and writes target/screens/main.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServers();
        // Before setup, so the binding the activity makes at launch already finds the service.
        Host.bindCleaner();
        // Sent before launch, so the first battery read sees 76% and discharging.
        Host.battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(12000);

        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen texts ----\n" + Host.texts(root) + "----------------------");
        // The decor view has a size only after setup has laid it out; native graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // A false result from mkdirs is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
