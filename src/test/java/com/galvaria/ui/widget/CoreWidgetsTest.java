/*
 * Robolectric check that SwipeDeleteTouchListener reports a cancelled swipe as not deleting, and
 * that calling init again puts the row back as it was. The row is built in code, with the content
 * laid over the undo view.
 */
package com.galvaria.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void swipeUndoReportsTheDeleteAsCancelledAndRebindingRestoresTheRow() {
        FrameLayout row = new FrameLayout(context);
        FrameLayout content = new FrameLayout(context);
        FrameLayout deleteUndo = new FrameLayout(context);
        // The undo view is added first, so the content view sits on top of it.
        row.addView(deleteUndo);
        row.addView(content);
        SwipeDeleteTouchListener listener = new SwipeDeleteTouchListener(content, deleteUndo);
        final Boolean[] deleted = {null};
        listener.init(new SwipeDeleteTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss() {
                return true;
            }

            @Override
            public void onDeleteChanged(View view, boolean delete) {
                deleted[0] = delete;
            }

            @Override
            public void onStartingDeleteSwipe() {
            }
        });
        // init keeps the undo view hidden until a swipe starts.
        assertEquals(View.INVISIBLE, deleteUndo.getVisibility());

        // Simulates a row swiped 300 pixels; cancel must then report delete as false.
        content.setTranslationX(300);
        listener.cancel();
        assertFalse(deleted[0]);

        row.setVisibility(View.GONE);
        // Calling init again, here with null callbacks, must reset the translation to 0 and make
        // the hidden row visible.
        listener.init(null);
        assertEquals(0f, content.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, row.getVisibility());
    }
}
