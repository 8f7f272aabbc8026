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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)

public class CoreWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reverseLayoutDrawsChildrenLastToFirst() {
        ReverseDrawingOrderLinearLayout layout = new ReverseDrawingOrderLinearLayout(context, null);
        assertEquals(2, layout.getChildDrawingOrder(3, 0));
        assertEquals(0, layout.getChildDrawingOrder(3, 2));
    }

    @Test
    public void scrollViewReportsEveryScrollChange() {
        ObservableScrollView scrollView = new ObservableScrollView(context, null);
        final int[] reported = new int[4];
        final ObservableScrollView[] source = new ObservableScrollView[1];
        scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
                source[0] = view;
                reported[0] = x;
                reported[1] = y;
                reported[2] = oldx;
                reported[3] = oldy;
            }
        });
        scrollView.onScrollChanged(0, 120, 0, 40);
        assertSame(scrollView, source[0]);
        assertEquals(120, reported[1]);
        assertEquals(40, reported[3]);
    }

    @Test
    public void swipeUndoReportsTheDeleteAsCancelledAndRebindingRestoresTheRow() {
        FrameLayout row = new FrameLayout(context);
        FrameLayout content = new FrameLayout(context);
        FrameLayout deleteUndo = new FrameLayout(context);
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
        assertEquals(View.INVISIBLE, deleteUndo.getVisibility());

        content.setTranslationX(300);
        listener.cancel();
        assertFalse(deleted[0]);

        row.setVisibility(View.GONE);
        listener.init(null);
        assertEquals(0f, content.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, row.getVisibility());
    }
}
