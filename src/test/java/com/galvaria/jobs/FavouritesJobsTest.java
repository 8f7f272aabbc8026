package com.galvaria.jobs;

import android.support.v4.view.ViewPager;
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

    private static String title(View heart) {
        View card = heart;
        while (card.findViewById(R.id.eventTitle) == null) {
            card = (View) card.getParent();
        }
        return ((TextView) card.findViewById(R.id.eventTitle)).getText().toString();
    }

    /** Scrolls the pager to its selected page, since Robolectric does not lay it out again. */
    private static void showSelectedPage(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabPager);
        pager.scrollTo(pager.getWidth() * pager.getCurrentItem(), 0);
        Host.settle(activity, 1);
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
    public void favouriteEventsThenViewAndRemoveWithUndo() {
        Host.signIn("leo@example.com");
        MainActivity activity = Host.launch();
        CheckBox heart = hearts(activity).get(0);
        String first = title(heart);
        heart.performClick();
        Host.settle(activity);
        assertTrue(heart.isChecked());
        assertTrue(Host.texts(activity).toString(), Host.texts(activity).contains("Added to favourites"));

        TicketsJobsTest.tap(activity, "Show me");
        showSelectedPage(activity);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.tabPager)).getCurrentItem());
        List<String> texts = Host.texts(activity);
        System.out.println("FAVS " + texts);
        assertTrue(texts.toString(), texts.contains(first));

        heart = hearts(activity).get(0);
        String removed = title(heart);
        heart.performClick();
        Host.settle(activity);
        texts = Host.texts(activity);
        System.out.println("REMOVED " + texts);
        assertTrue(texts.contains("Removed from favourites"));
        TicketsJobsTest.tap(activity, "Undo");
        texts = Host.texts(activity);
        System.out.println("UNDONE " + texts);
        assertTrue(texts.contains(removed));
    }
}
