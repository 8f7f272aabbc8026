/*
 * Extends ViewPager so that it hands horizontal drags to nested pagers and horizontal scroll
 * views, and adds page-turn and layout corrections. The caller's page listener is kept aside and
 * fed by an internal listener that init installs. That listener records the scroll offset when a
 * drag starts. If the pager then settles on the same page, it posts a move to the neighbouring
 * page. A configuration change sets a flag that the next draw clears by jumping back to the
 * current item without animation.
 */
package android.support.v4.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * This is a workaround for the issue that viewpager cannot be nested in other viewpagers or horizontal scrollview.
 */
public class ViewPagerYPlan extends ViewPager {

  private OnPageChangeListener listener;
  private boolean configChanged;

  public ViewPagerYPlan(final Context context) {
    super(context);
    init();
  }

  public ViewPagerYPlan(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @Override
  public void setOnPageChangeListener(final OnPageChangeListener listener) {
    // The listener is only stored here, not passed to the superclass; the wrapper from init
    // forwards every callback to it when it is non-null.
    this.listener = listener;
  }

  @Override
  /* package */void smoothScrollTo(final int x, final int y, int velocity) {
    // A velocity of zero is passed on as 1, so the superclass never receives zero.
    super.smoothScrollTo(x, y, velocity == 0 ? 1 : velocity);
  }

  @Override
  protected boolean canScroll(final View v,
                              final boolean checkV,
                              final int dx,
                              final int x,
                              final int y) {
    // Reporting that another ViewPager or any HorizontalScrollView can scroll makes this pager
    // leave the drag to that child; other views use the superclass check.
    return (v != this && v instanceof ViewPager) || v instanceof HorizontalScrollView ? true : super.canScroll(v, checkV, dx, x, y);
  }

  /**
   * Adds a new color around the page margin.
   */
  public void setPageMarginColor(final int color) {
    ColorDrawable colorDrawable = new ColorDrawable(Color.RED) {
      Paint paint = new Paint();

      {
        // The fill comes from this paint with the caller's color, not from the color given to the
        // ColorDrawable constructor.
        paint.setColor(color);
      }

      @Override
      public void draw(Canvas canvas) {
        Rect rect = getBounds();
        rect.top--;
        rect.right++;
        rect.bottom++;
        rect.left--;
        canvas.drawRect(getBounds(), paint);
      }
    };
    this.setPageMarginDrawable(colorDrawable);
  }

  private void init() {
    super.setOnPageChangeListener(new OnPageChangeListener() {
      // These hold the scroll offset and current item taken at the start of a drag; between drags
      // they are 0 and -1.
      int scrollX, position;

      @Override
      public void onPageScrolled(final int position,
                                 final float positionOffset,
                                 final int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(final int position) {
        if (listener != null) listener.onPageSelected(position);
      }

      @Override
      public void onPageScrollStateChanged(final int state) {
        // When a drag that stayed on the same page settles, move to the neighbouring page
        // if the drag covered more than a third of the width.
        if (state == ViewPager.SCROLL_STATE_SETTLING && position == getCurrentItem()) {
          // Example: width 1000, drag began at scrollX 2000 and now reads 1600, so (2000 - 1600) /
          // 1000 = 0.4, which is above 0.33, so the pager moves to position - 1.
          float percentScroll = 0.0f + scrollX - getScrollX();
          percentScroll /= getWidth();
          int newPosition;
          if (percentScroll > 0.33) {
            newPosition = position - 1;
          } else if (percentScroll < -0.33) {
            newPosition = position + 1;
          } else {
            newPosition = position;
          }
          if (newPosition != position) {
            final int finalPosition = newPosition;
            // Posting runs setCurrentItem after this callback has returned, not in the middle of
            // the state change.
            getHandler().post(new Runnable() {
              @Override
              public void run() {
                setCurrentItem(finalPosition, true);
              }
            });
          }
        }
        if (state == ViewPager.SCROLL_STATE_DRAGGING && scrollX <= 0) {
          scrollX = getScrollX();
          position = getCurrentItem();
        } else {
          scrollX = 0;
          position = -1;
        }
        if (listener != null) listener.onPageScrollStateChanged(state);
      }
    });
  }

  @Override
  protected
  void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    configChanged = true;
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (configChanged) {
      configChanged = false;
      // The pager snaps to the current item without animation so that the page lines up after the
      // configuration change.
      setCurrentItemInternal(getCurrentItem(), false, true, 0);
    }
  }
}
