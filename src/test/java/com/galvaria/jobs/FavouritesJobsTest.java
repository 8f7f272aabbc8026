/*
 * Drives the event-list hearts and the favourites tab through a launched MainActivity, checking
 * what a tap does when signed out and when signed in, the snackbar it raises, and how the
 * favourites list changes on refresh and undo. The helpers all walk the view tree from the
 * window's decor view. hearts collects the like buttons that are on screen, title climbs from a
 * heart to its card's title, and heart picks the heart whose card has a given title. shown finds
 * the visible swipe-refresh layout, so pullToRefresh can call its listener directly. Tests that
 * need a session call Host.signIn before Host.launch.
 */
package com.galvaria.jobs;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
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
        // A view counts only if it has the like-button id, is shown with every ancestor visible,
        // and has some part on screen; getGlobalVisibleRect returns false for a view that is
        // scrolled fully off, so cards on other pager pages or outside the list's viewport are
        // skipped.
        if (v.getId() == R.id.btn_like && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.add((CheckBox) v);
        }
        // The loop condition tests instanceof on every pass, so a leaf view runs no iterations;
        // the depth-first order makes get(0) the first visible heart in tree order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            hearts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<CheckBox> hearts(MainActivity activity) {
        return hearts(activity.getWindow().getDecorView(), new ArrayList<CheckBox>());
    }

    /**
     * Climbs parents until it reaches a view whose subtree holds an eventTitle, which is the
     * nearest card enclosing the heart; the heart must sit inside such a card.
     */
    static String title(View heart) {
        View card = heart;
        while (card.findViewById(R.id.eventTitle) == null) {
            card = (View) card.getParent();
        }
        return ((TextView) card.findViewById(R.id.eventTitle)).getText().toString();
    }

    /** Runs the app until the text shows (a snackbar leaves before Host.settle ends). */
    private static boolean shows(MainActivity activity, String text) throws InterruptedException {
        // Polls up to 50 times and advances the main looper 100 ms on each pass, about 5 seconds
        // of looper time in all; checking after each short step catches a snackbar that a full
        // settle would already have dismissed.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The real sleep lets work that the main looper does not run make progress in
            // wall-clock time before the next check.
            Thread.sleep(25);
            if (Host.texts(activity).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void tapSnackbarAction(MainActivity activity) {
        // Uses the design library's snackbar_action id, so a snackbar with an action must be on
        // screen; otherwise findViewById returns null and the click throws.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Host.settle(activity);
    }

    @Test
    public void signedOutHeartAsksToSignIn() {
        // No Host.signIn here, so the tap must start the login screen and leave the heart
        // unchecked.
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
        // The default of -2 keeps a missing extra from passing as any real tab index.
        assertEquals(1, view.getIntExtra(MainActivity.ARG_TAB_TO_OPEN, -2)); // MainActivity on the favourites tab
    }

    @Test
    public void favouritesTabListsLikedEventsAndRemovesWithUndo() throws Exception {
        Host.signIn("leo@example.com");
        MainActivity activity = Host.launch();
        String jazz = "Late Jazz at The Blue Note";
        String symphony = "Symphony No. 9 at Galvaria Hall";
        heart(activity, jazz).performClick();
        assertTrue(shows(activity, "Added to favourites"));
        // Scrolls the list 1200 px so that the symphony card comes on screen; heart() only finds
        // hearts that have a visible rect.
        activity.findViewById(R.id.listView).scrollBy(0, 1200);
        heart(activity, symphony).performClick();
        tapSnackbarAction(activity); // "Show me": MainActivity (singleTop) gets the intent with tabToOpen=1
        // The started intent is only recorded, so the test hands it to the same activity's
        // onNewIntent itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, shadowOf(activity).getNextStartedActivity());
        Host.settle(activity, 1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabPager);
        // Aligns the pager's scroll with its current page so that this page's views pass the
        // on-screen checks in hearts and shown.
        pager.scrollTo(pager.getWidth() * pager.getCurrentItem(), 0);
        Host.settle(activity);
        assertEquals(Arrays.asList("No favourites yet"), Host.texts(activity)); // loaded at launch, kept until a refresh

        // Only a refresh picks up the two favourites added since launch.
        pullToRefresh(activity);
        assertTrue(Host.texts(activity).containsAll(Arrays.asList(jazz, symphony)));
        heart(activity, jazz).performClick();
        assertTrue(shows(activity, "Removed from favourites"));
        // The removed card leaves the list at once, without waiting for a refresh.
        assertFalse(Host.texts(activity).contains(jazz));
        tapSnackbarAction(activity); // undo
        assertTrue(Host.texts(activity).contains(jazz));
        pullToRefresh(activity);
        assertTrue(Host.texts(activity).containsAll(Arrays.asList(jazz, symphony)));

        // Unfavouriting both events with no undo, then refreshing, must empty the list again.
        heart(activity, jazz).performClick();
        Host.settle(activity);
        heart(activity, symphony).performClick();
        Host.settle(activity);
        pullToRefresh(activity);
        assertEquals(Arrays.asList("No favourites yet"), Host.texts(activity));
    }

    /**
     * Matches titles exactly; when no visible heart matches, it throws an AssertionError that
     * lists the screen's texts, so a failure shows what was showing.
     */
    private static CheckBox heart(MainActivity activity, String title) {
        for (CheckBox heart : hearts(activity)) {
            if (title(heart).equals(title)) {
                return heart;
            }
        }
        throw new AssertionError("No heart for " + title + " in " + Host.texts(activity));
    }

    /** What the shown SwipeRefreshLayout calls when pulled. */
    private static void pullToRefresh(MainActivity activity) {
        // Reads the private mListener field that a pull gesture would invoke, so the refresh runs
        // without simulating a drag; this depends on that field name inside SwipeRefreshLayout.
        View swipe = shown(activity.getWindow().getDecorView(), R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Host.settle(activity);
    }

    /**
     * Uses the same on-screen test as hearts but returns the first match in depth-first order, or
     * null when none is visible.
     */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
