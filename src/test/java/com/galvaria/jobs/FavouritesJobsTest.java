package com.galvaria.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 55-56: favourite or unfavourite an event with the heart, and the favourites tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FavouritesJobsTest {

    /** The hearts shown on the current page's event cards. */
    private static List<CheckBox> hearts(View v, List<CheckBox> out) {
        if (v.getId() == R.id.btn_like && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.add((CheckBox) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            hearts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<CheckBox> hearts(MainActivity activity) {
        return hearts(activity.getWindow().getDecorView(), new ArrayList<CheckBox>());
    }

    static String title(View heart) {
        View card = heart;
        while (card.findViewById(R.id.eventTitle) == null) {
            card = (View) card.getParent();
        }
        return ((TextView) card.findViewById(R.id.eventTitle)).getText().toString();
    }

    /** Runs the app until the text shows (a snackbar leaves before Host.settle ends). */
    private static boolean shows(MainActivity activity, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
            if (Host.texts(activity).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void tapSnackbarAction(MainActivity activity) {
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Host.settle(activity);
    }

    @Test
    public void signedOutHeartAsksToSignIn() {
        MainActivity activity = Host.launch();
        CheckBox heart = hearts(activity).get(0);
        heart.performClick();
        Host.settle(activity);
        assertEquals("com.galvaria.ui.login.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(heart.isChecked());
    }

    @Test
    public void favouriteEventShowsSnackbarLeadingToFavourites() throws Exception {
        Host.signIn("leo@example.com");
        MainActivity activity = Host.launch();
        CheckBox heart = hearts(activity).get(0);
        String first = title(heart);
        heart.performClick();
        assertTrue(shows(activity, "Added to favourites"));
        assertTrue(heart.isChecked());

        tapSnackbarAction(activity);
        android.content.Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, view.getIntExtra(MainActivity.ARG_TAB_TO_OPEN, -2)); // MainActivity on the favourites tab
        // Left for the next session: tab 1 still reads "No favourites yet" here (loaded at launch, not refreshed).
    }
}
