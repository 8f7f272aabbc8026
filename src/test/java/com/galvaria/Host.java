package com.galvaria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.ui.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side host helpers: let the main looper and the app's network threads run until the screen settles, read what
 * a screen shows, and draw it to a PNG.
 */
public final class Host {
    private Host() {
    }

    /**
     * Signs a seeded user in the way the app restores a kept session: the stand-in server issues the api key, the app's
     * CommsProcessor takes it, and the app's own DEVICE load brings the session (run {@link #settle} or the looper after).
     */
    public static void signIn(String email) {
        YPlanApplication app = YPlanApplication.getInstance();
        // The key is set before the DEVICE load, so that load runs with it.
        app.getCommsProcessor().setSessionId(HostApplication.server().createSession(email));
        EndPointProvider device = app.getApiProvider().getEndPointProvider(EndPointList.DEVICE);
        // Invalidated before refreshing, so the refresh does not settle for the DEVICE data
        // already held.
        device.invalidateData();
        device.refreshData();
    }

    /**
     * A later launch (first-run steps done, as the app records them) of MainActivity from the launcher intent, run until
     * its tabs show what the server sent: 11 s of app time, since a fresh install waits up to 10 s for a location fix
     * before its first loads.
     */
    public static MainActivity launch() {
        // Marks the first open as done before the activity is built; without it the launch would
        // show the onboarding instead of the tabs.
        YPlanApplication.getInstance().getApiProvider().getSettingsApplication().checkFirstTimeAppOpenedAndUpdate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        settle(activity, 11);
        YPlanApplication app = YPlanApplication.getInstance();
        // A kept session comes back with the DEVICE load; on a busy machine that can outlast the first settle.
        for (int i = 0; i < 20 && app.getCommsProcessor().isLoggedIn() && app.getApiProvider().getCurrentSession() == null; i++) {
            settle(activity, 0);
        }
        return activity;
    }

    /** The intent the launcher sends. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.galvaria", "com.galvaria.ui.MainActivity");
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a step, until the app's requests have come back and the
     * activity's texts stop changing (at least 3 s of app time, as a splash or an animation needs).
     */
    public static void settle(Activity activity) {
        settle(activity, 3);
    }

    /** As {@link #settle(Activity)}, with at least the given seconds of app time. */
    public static void settle(Activity activity, int seconds) {
        String last = null;
        int stable = 0;
        // At least seconds*10 steps, then until 30 steps in a row show the same texts, capped at
        // 600 more. For seconds = 11: at least 110 steps (11 s), at most 710 (71 s).
        for (int i = 0; i < 600 + seconds * 10 && (stable < 30 || i < seconds * 10); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A window that is gone reads as empty text, which still counts toward the stable run.
            String now = activity.getWindow() == null ? "" : texts(activity).toString();
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
            try {
                Thread.sleep(25); // real time, for the app's network threads (SystemClock is the looper's clock here)
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs what the last step posted for the current time, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of an activity's window, top to bottom, then left to right. */
    public static List<String> texts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // Two Rects shared by every comparison, so the sort allocates none per call.
        final Rect a = new Rect();
        final Rect b = new Rect();
        Collections.sort(views, new Comparator<TextView>() {
            @Override
            public int compare(TextView x, TextView y) {
                x.getGlobalVisibleRect(a);
                y.getGlobalVisibleRect(b);
                // Row first, then column; ties keep view-tree order because Collections.sort is
                // stable. Screen coordinates are small enough that the subtraction cannot
                // overflow.
                return a.top != b.top ? a.top - b.top : a.left - b.left;
            }
        });
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            // Trimmed to match collect, which leaves out views whose text is blank once trimmed.
            texts.add(view.getText().toString().trim());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> out) {
        // A hidden view, or one with no area on screen, is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file (native graphics only). */
    public static void png(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The window must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        final int[] result = {-1};
        PixelCopy.request(activity.getWindow(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                result[0] = copyResult;
            }
        }, new Handler(Looper.getMainLooper()));
        // The copy reports back through the main looper, so it has to be idled before the bitmap
        // is written.
        shadowOf(Looper.getMainLooper()).idle();
        // Creates the target directory when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
