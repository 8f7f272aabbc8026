/*
 * TextView limited by maxLines that shows a "see more" footer when its text is cut off. A click
 * expands it to full length with a 300 ms height animation. The footer is inflated but never
 * attached, so this view measures, lays out and draws it itself, inside bottom padding sized to
 * it. If an external view is supplied, that view is shown or hidden instead and the internal
 * footer is not drawn. During expansion, onMeasure reports the animator's current value as the
 * height, and each frame requests a new layout.
 */
package com.galvaria.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvaria.R;

public class ExpandableTextView extends TextView implements View.OnClickListener {

	private View seeMore;
	private View seeMoreExternal;
	private int seeMoreY;
	private int seeMoreYHeight;

	private ValueAnimator heightChanger;
	private int oldHeight;
	private int newHeight;
	private int maxLines;
	private boolean didLayout;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		seeMore = LayoutInflater.from(getContext()).inflate(R.layout.view_expandable_textview_see_more, null);
		setOnClickListener(this);
	}

	public void setSeeMoreExternal(View seeMoreExternal) {
		this.seeMoreExternal = seeMoreExternal;

		if (seeMoreExternal != null) {
			seeMoreExternal.setOnClickListener(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// A height spec of 0 is UNSPECIFIED, so the footer takes its natural height.
		seeMore.measure(widthMeasureSpec, 0);

		int newSeeMoreYHeight = 0;
		if (shouldShowSeeMore()) {
			newSeeMoreYHeight = seeMore.getMeasuredHeight();
		}

		if (seeMoreYHeight != newSeeMoreYHeight) {
			seeMoreYHeight = newSeeMoreYHeight;
			// The padding reserves room for the footer, so the text is measured again with that
			// padding in place.
			setPadding(0, 0, 0, seeMoreYHeight);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		if (heightChanger != null) {
			// While the animation runs, the animated value replaces the measured height.
			setMeasuredDimension(getMeasuredWidth(), (Integer) heightChanger.getAnimatedValue());
		} else if (shouldShowSeeMore()) {
			// The footer's top is placed where the bottom padding starts.
			seeMoreY = getMeasuredHeight() - seeMoreYHeight;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Laid out by hand, since the footer has no parent.
		seeMore.layout(0, seeMoreY, getMeasuredWidth(), getMeasuredHeight());
		didLayout = true;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);

		this.maxLines = maxLines;
	}

	private void animateToNewMaxLines(int newMaxLines) {
		if (newMaxLines != maxLines) {
			oldHeight = getHeight();
			setMaxLines(newMaxLines);

			// Measures at the current exact width with unspecified height to get the full target
			// height. It then restores the old height, so nothing jumps before the first animation
			// frame.
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0);
			newHeight = getMeasuredHeight();
			setMeasuredDimension(getMeasuredWidth(), oldHeight);

			heightChanger = new ValueAnimator();
			heightChanger.setDuration(300);
			heightChanger.setIntValues(oldHeight, newHeight);
			heightChanger.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);
					// Clearing heightChanger lets onMeasure return to the natural height.
					oldHeight = 0;
					heightChanger = null;
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					oldHeight = 0;
					heightChanger = null;
				}
			});
			heightChanger.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					requestLayout();
				}
			});
			heightChanger.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shouldShowSeeMore()) {
			canvas.save();
			canvas.translate(0, seeMoreY);
			seeMore.draw(canvas);
			canvas.restore();
		}

		// didLayout restricts updates of the external view to the first draw after each layout.
		if (seeMoreExternal != null && didLayout) {
			seeMoreExternal.setVisibility(isExpandable() ? VISIBLE : GONE);
		}

		didLayout = false;
	}

	@Override
	public void onClick(View view) {
		if (isExpandable()) {
			animateToNewMaxLines(Integer.MAX_VALUE);
		}
		
		// The listener is removed after the first click, so this view expands at most once. The
		// external view keeps this listener.
		setOnClickListener(null);
	}

	private boolean isExpandable() {
		// True when there are more lines than maxLines or the last line is ellipsized. After
		// expansion, maxLines is Integer.MAX_VALUE. getLineCount is 0 when there is no layout,
		// which guards the getLayout call.
		return getLineCount() > 0 && (getLineCount() > maxLines || getLayout().getEllipsisCount(getLineCount() - 1) > 0);
	}

	private boolean shouldShowSeeMore() {
		return seeMoreExternal == null && isExpandable();
	}
}
