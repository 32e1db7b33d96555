/*
 * Resolves the activity marked as launcher through the package manager and builds it. It then
 * follows the chain of started intents, building each named activity in turn until one starts
 * nothing. Finally it draws the front activity's decor view into a PNG. Every hop idles the main
 * looper, so work an activity posts during setup, including the start of the next screen, has run
 * before the shadow is asked for it.
 */
package com.teldatec.quran;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program under Robolectric, its host: the application named in the manifest (created
 * by Robolectric before this runs, as the platform does), then the activity that the manifest marks
 * MAIN/LAUNCHER and each activity that the one in front starts, and writes a picture of the last
 * one's screen to target/launcher.png.
 * Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // Failing here gives a readable message instead of an index error on the line below.
        assertFalse("The manifest marks no activity MAIN/LAUNCHER: there is nothing to start", found.isEmpty());

        // When several activities match, the first one resolved is started.
        Class<? extends Activity> launcher =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs what the activity posted while it was created and resumed, so a start it posts is
        // recorded before the loop looks.
        ShadowLooper.idleMainLooper();
        // As the platform does, start each activity that the one in front asks for.
        Intent next;
        // The loop stops on a null intent or on one with no component, such as an implicit intent,
        // since no class can be built from it.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The qualifiers give a 360 by 640 dp
        // screen, which is 720 by 1280 pixels at xhdpi's factor of 2.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/launcher.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getName() + ", now showing " + activity.getClass().getName() + "; screen written to " + out.getAbsolutePath());
    }
}
