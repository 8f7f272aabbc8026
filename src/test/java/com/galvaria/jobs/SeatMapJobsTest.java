/*
 * Opens the seat map from the first performance row of a seated event reached by deep link, taps
 * seats at computed screen points, and checks the checkout panel, the ticket and price texts, the
 * seat-rule messages and where checkout leads. tapSeat reads the view's private seatMap and
 * drawMatrix to turn a seat's map coordinates into a touch point. checkout taps the button and
 * reports the first text that was not there before. EventJobsTest supplies deepLink, views and
 * next to reach the map.
 */
package com.galvaria.jobs;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.ui.model.SeatMap;
import com.galvaria.ui.eventbooking.EventsBookingSummaryActivity;
import com.galvaria.ui.eventdetails.event_row.PerformanceRowView;
import com.galvaria.ui.login.LoginActivity;
import com.galvaria.ui.widget.SeatMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/** Job 28: choosing seats on a seat map, from a performance row of a seated event. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SeatMapJobsTest {

    /**
     * Row centres on the y axis, in the seat map's own units, as tapSeat takes them.
     */
    private static final int ROW_A = 160;
    private static final int ROW_B = 190;
    private static final int ROW_C = 220;
    private static final int ROW_D = 290; // circle

    @Test
    public void seatsGoToCheckoutThenLoginThenBookingSummary() {
        Activity details = EventJobsTest.deepLink(4);
        EventJobsTest.views(details, PerformanceRowView.class).get(0).performClick();
        Activity map = EventJobsTest.next(details);
        assertTrue(Host.texts(map).toString(), Host.texts(map).containsAll(Arrays.asList("Symphony No. 9 at Galvaria Hall", "£25", "£45")));
        View checkoutPanel = map.findViewById(R.id.checkoutPanel); // pushed below the screen until a seat is picked
        assertTrue(checkoutPanel.getHeight() > 0);
        // A translation equal to the panel's height puts the panel just below the bottom edge.
        assertEquals(checkoutPanel.getHeight(), map.findViewById(R.id.checkoutAndLegend).getTranslationY(), 0f);
        SeatMapView view = (SeatMapView) map.findViewById(R.id.seatMapView);
        // Two adjacent seats at £45 give two tickets and a checkout total of 2 × 45 = £90.
        tapSeat(view, 3, ROW_B);
        tapSeat(view, 4, ROW_B);
        Host.settle(map);
        assertTrue(Host.texts(map).toString(), Host.texts(map).containsAll(Arrays.asList("Stalls", "2 tickets at £45 each", "Checkout £90")));

        map.findViewById(R.id.checkoutButton).performClick();
        Host.settle(map);
        // Signed out, checkout first starts the login screen; after signing in, the same button
        // leads to the booking summary.
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        Host.signIn("sam@example.com");
        Host.settle(map);
        map.findViewById(R.id.checkoutButton).performClick();
        Activity summary = EventJobsTest.next(map);
        assertEquals(EventsBookingSummaryActivity.class, summary.getClass());
        assertTrue(Host.texts(summary).toString(), Host.texts(summary).contains("Symphony No. 9 at Galvaria Hall"));
    }

    @Test
    public void seatRulesKeepOneBlockNoSingleGapsAndConsecutiveSeats() {
        Activity details = EventJobsTest.deepLink(4);
        EventJobsTest.views(details, PerformanceRowView.class).get(0).performClick();
        Activity map = EventJobsTest.next(details);
        SeatMapView view = (SeatMapView) map.findViewById(R.id.seatMapView);
        // With B2 and B3 picked, a lone empty seat is left, so checkout refuses.
        tapSeat(view, 2, ROW_B);
        tapSeat(view, 3, ROW_B);
        assertEquals("Please don't leave a single empty seat.", checkout(map)); // B1, at the row's end
        // B1 closes that gap, but B6 leaves B4 and B5 unpicked in between, so the seats are not
        // consecutive.
        tapSeat(view, 1, ROW_B);
        tapSeat(view, 6, ROW_B);
        assertEquals("Please choose seats next to each other.", checkout(map));

        tapSeat(view, 1, ROW_D); // another block: the stalls seats are let go
        Host.settle(map);
        assertTrue(Host.texts(map).toString(), Host.texts(map).containsAll(Arrays.asList("Circle", "1 ticket at £25", "Checkout £25")));
        assertEquals(View.VISIBLE, map.findViewById(R.id.restrictedViewWarningView).getVisibility());

        tapSeat(view, 3, ROW_A);
        tapSeat(view, 6, ROW_A); // A4 and A5 are sold, so A6 starts another block and A3 is let go
        Host.settle(map);
        assertTrue(Host.texts(map).toString(), Host.texts(map).contains("1 ticket at £45"));
    }

    /** Taps checkout and returns the message it shows at once. */
    private static String checkout(Activity map) {
        // Texts before the tap are kept so that the message can be found as whatever is new.
        List<String> before = Host.texts(map);
        map.findViewById(R.id.checkoutButton).performClick();
        List<String> after = Host.texts(map);
        // Waits up to 20 steps of 100 ms of looper time and stops as soon as the texts differ.
        for (int i = 0; i < 20 && after.equals(before); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            after = Host.texts(map);
        }
        // removeAll drops every text that was already present, and null is returned when nothing
        // new showed.
        after.removeAll(before);
        Host.settle(map, 4);
        // A refused checkout must not start any activity, so the user stays on the map.
        assertNull(shadowOf(map).getNextStartedActivity());
        return after.isEmpty() ? null : after.get(0);
    }

    /** Taps the centre of seat n of a row at y, in the SVG's units, where the view draws it now. */
    static void tapSeat(SeatMapView view, int n, float y) {
        SeatMap seatMap = ReflectionHelpers.getField(view, "seatMap");
        Matrix matrix = ReflectionHelpers.getField(view, "drawMatrix");
        // Fits seat-map units to the view's measured width.
        float scale = view.getMeasuredWidth() / seatMap.getWidth();
        // Seat n sits at x = 30 + 30n units, so seat 3 is at 120 and seat 4 at 150, 30 units
        // apart.
        float[] point = {(30 + n * 30) * scale, y * scale};
        // drawMatrix then applies the view's current pan and zoom, so the point lands where the
        // seat is drawn now.
        matrix.mapPoints(point);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // A full second of looper time lets the tap's handling and any animation finish before the
        // next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
