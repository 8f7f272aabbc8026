package com.galvaria.jobs;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.ui.model.SeatMap;
import com.galvaria.ui.eventdetails.event_row.PerformanceRowView;
import com.galvaria.ui.widget.SeatMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Job 28: choosing seats on a seat map, from a performance row of a seated event. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SeatMapJobsTest {

    @Test
    public void seatsGoToCheckoutThenLoginThenSummary() {
        Activity details = EventJobsTest.deepLink(4);
        EventJobsTest.views(details, PerformanceRowView.class).get(0).performClick();
        Activity map = EventJobsTest.next(details);
        Host.settle(map);
        System.out.println("MAP " + Host.texts(map));
        SeatMapView view = (SeatMapView) map.findViewById(R.id.seatMapView);
        tapSeat(view, 2, 190);
        checkout(map, "B2");
        tapSeat(view, 2, 190);
        tapSeat(view, 3, 190);
        tapSeat(view, 5, 190);
        checkout(map, "B3B5");
        tapSeat(view, 4, 190);
        checkout(map, "B3B4B5");
        tapSeat(view, 3, 220);
        checkout(map, "C3");
        tapSeat(view, 1, 220);
        tapSeat(view, 2, 220);
        checkout(map, "C1C2");
        System.out.println("CHECKOUT " + shadowOf(map).getNextStartedActivity());
    }

    static void checkout(Activity map, String label) {
        System.out.println(label + " " + Host.texts(map));
        map.findViewById(R.id.checkoutButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println(label + " CHECKOUT " + Host.texts(map));
        Host.settle(map, 4);
    }

    /** Taps the centre of seat n of a row at y, in the SVG's units, where the view draws it now. */
    static void tapSeat(SeatMapView view, int n, float y) {
        SeatMap seatMap = ReflectionHelpers.getField(view, "seatMap");
        Matrix matrix = ReflectionHelpers.getField(view, "drawMatrix");
        float scale = view.getMeasuredWidth() / seatMap.getWidth();
        float[] point = {(30 + n * 30) * scale, y * scale};
        matrix.mapPoints(point);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
