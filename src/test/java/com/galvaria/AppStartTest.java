package com.galvaria;

import android.app.Activity;

import com.galvaria.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * The app's start (README "Start"): MainActivity from the launcher intent, against the stand-in server. Prints what the
 * first screen shows and writes target/start.png. With -Dgalvaria.firstRunDone=true the first-run steps count as done.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Test
    public void launcherIntentStartsMainActivity() throws Exception {
        // Boolean.getBoolean reads a system property; an absent property or any value but "true"
        // gives false, so the plain run takes the fresh-install path.
        boolean firstRunDone = Boolean.getBoolean("galvaria.firstRunDone");
        if (firstRunDone) {
            // Recorded before the activity is built, so this start already counts as a later
            // launch.
            YPlanApplication.getInstance().getApiProvider().getSettingsApplication().checkFirstTimeAppOpenedAndUpdate();
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup().get();
        // On the first start the app waits up to 10 s for a location fix before it loads the home feed.
        Host.settle(activity, 12);
        List<String> texts = Host.texts(activity);
        System.out.println("Galvaria start" + (firstRunDone ? " (first run done)" : "") + ", against " + HostApplication.server().baseUrl());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Separate file names keep the two kinds of run from overwriting each other's screenshot.
        Host.png(activity, new File("target/start" + (firstRunDone ? "-tabs" : "") + ".png"));
        assertFalse(texts.isEmpty());
    }
}
