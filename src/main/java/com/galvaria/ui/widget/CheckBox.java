/*
 * Image view that acts as a checkbox by showing its state through drawable states. setupUi picks
 * checked-and-enabled, enabled-only or disabled, and every change of checked or enabled state
 * calls it. The view starts disabled and becomes enabled on the first setChecked call. Clicks
 * toggle it only while it is clickable, and setOnCheckedChangedListener makes it clickable exactly
 * when a listener is set.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckBox extends ImageView implements View.OnClickListener, Checkable {

	public static interface OnCheckedChangedListener {
		public abstract void onCheckChanged(CheckBox view);
	}

	/**
	 * These sets are merged into the image's drawable state by setupUi. The empty disabled set
	 * adds no state, so only the view's own states remain.
	 */
	private final int[] checkedEnabled = {
		android.R.attr.state_enabled,
		android.R.attr.state_checked
	};

	private final int[] uncheckedEnabled = {
		android.R.attr.state_enabled
	};

	private final int[] disabled = { };

	private OnCheckedChangedListener listener;
	private boolean checked;

	public CheckBox(Context context) {
		super(context);
		init();
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The view starts disabled, so the image shows the disabled look until some setChecked
		// call enables it.
		setEnabled(false);
		setupUi();
		if(isClickable()) {
			setOnClickListener(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the view is not clickable, this returns false, so the touch is not consumed here.
		if (isClickable()) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	private void setupUi() {
		if (isEnabled()) {
			if (isChecked()) {
				setImageState(checkedEnabled, true);
			} else {
				setImageState(uncheckedEnabled, true);
			}
		} else {
			setImageState(disabled, true);
		}
	}

	@Override
	public void onClick(View ignored) {
		if (isEnabled()) {
			toggle();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Enables the view on every call, even when the value does not change. The listener fires only
	 * on a real change, and only when updateListeners is true.
	 */
	public void setChecked(boolean checked, boolean updateListeners) {
		setEnabled(true);
		if (this.checked != checked) {
			this.checked = checked;
			if (listener != null && updateListeners) {
				listener.onCheckChanged(this);
			}
		}
		setupUi();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setupUi();
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		setOnClickListener(clickable ? this : null);
	}

	public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
		// A non-null listener makes the view clickable and registers this as its click handler;
		// null removes both.
		setClickable(listener != null);
		this.listener = listener;
	}
}
