/*
 * CheckedTextView that shows a TickDrawable in the right compound slot while checked. The
 * three-argument setChecked either animates the tick in or sets it directly, and it plays a hide
 * animation when unchecked.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.galvaria.ui.UiUtil;

public class CheckedTextTickView extends CheckedTextView {

	private TickDrawable tickDrawable;

	public CheckedTextTickView(Context context) {
		super(context);
		init(context);
	}

	public CheckedTextTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CheckedTextTickView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {		
		// A 2 dp size and two colours go to the drawable. The bounds below give it a 13 dp square,
		// which setCompoundDrawables uses as given.
		tickDrawable = new TickDrawable(this, UiUtil.dipToPixels(context.getResources(), 2), 0xff279abb, 0xff279abb);
		final int tickSize = UiUtil.dipToPixels(context.getResources(), 13);
		tickDrawable.setBounds(0, 0, tickSize, tickSize);	
	}

	public void setChecked(boolean checked, boolean animate, boolean tick) {
		super.setChecked(checked);
		if (checked) {
			if (animate) {
				tickDrawable.showAnimation(tick, false);
			} else {
				tickDrawable.setTicked(tick);
			}
		} else {
			tickDrawable.hideAnimation();
		}

		// Only the right slot is used; when unchecked, the drawable is removed from it.
		setCompoundDrawables(null, null, checked ? tickDrawable : null, null);
		setCompoundDrawablePadding(UiUtil.dipToPixels(getResources(), 8));
	}
}
