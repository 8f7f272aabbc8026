package com.galvaria.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvaria.Host;
import com.galvaria.YPlanApplication;
import com.galvaria.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DeepLinkJobsTest {

    private static MainActivity open(String uri) {
        YPlanApplication.getInstance().getApiProvider().getSettingsApplication().checkFirstTimeAppOpenedAndUpdate();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName("com.galvaria", "com.galvaria.ui.MainActivity");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.settle(activity, 11);
        return activity;
    }

    @Test
    public void explore() {
        for (String uri : new String[] {"yplan://event?group_id=2", "yplan://event/103", "yplan://collection/music", "https://galvaria.com/event/g/comedy-late-show"}) {
            MainActivity a = open(uri);
            System.out.println(uri + " -> " + Host.texts(a));
            Intent next = shadowOf(a).getNextStartedActivity();
            System.out.println("  next " + next);
            if (next != null) {
                Class<? extends Activity> c; try { c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()); } catch (Exception e) { throw new RuntimeException(e); }
                Activity d = Robolectric.buildActivity(c, next).setup().get();
                Host.settle(d);
                System.out.println("  details " + Host.texts(d));
            }
        }
    }
}
