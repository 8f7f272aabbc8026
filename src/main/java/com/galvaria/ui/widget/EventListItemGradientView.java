/*
 * Draws a vertical fade of one colour over the bottom of the layout after each child is drawn,
 * running from transparent at the top to opaque at the bottom. The fade is a one-pixel-wide bitmap
 * stretched across the full width. It is cached until the colour or the required height changes.
 */
package com.galvaria.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class EventListItemGradientView extends ReverseDrawingOrderLinearLayout {

	private Paint paint;
	private Rect dstRect;
	private int color;
	private Bitmap bmpGradient;
	private View topView;

	public EventListItemGradientView(Context context) {
		super(context);
		init();
	}

	public EventListItemGradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public EventListItemGradientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dstRect = new Rect();
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setupGradient(int color, View topView) {
		this.topView = topView;
		// Alpha is dropped and only RGB is kept, so the loop below can add its own alpha per row.
		// A changed colour discards the cached bitmap.
		int i = color & 0xffffff;
		if (this.color != i) {
			this.color = i;
			bmpGradient = null;
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean res = super.drawChild(canvas, child, drawingTime);

		// The fade height follows topView when one is set, otherwise the whole view.
		final int height = topView == null ? getHeight() : topView.getHeight();
		if (height > 0) {
			if (bmpGradient == null || bmpGradient.getHeight() != height) {
				int gradient[] = new int[height];
				for (int i = 0; i < height; i++) {
					// Alpha grows with the square of the row's position. For a height of 4, the
					// rows get alpha 15, 63, 143 and 255.
					final float t = (i + 1f) / height;
					final int a = ((int) (t * t * 255)) << 24;
					final int c = color | a;
					gradient[i] = c;
				}

				bmpGradient = Bitmap.createBitmap(gradient, 1, height, Bitmap.Config.ARGB_8888);
				// An opaque paint colour leaves the bitmap's own alpha unchanged when it is drawn.
				paint.setColor(0xff000000 | color);
			}
			// Anchors the fade to the bottom edge and stretches it over the full width.
			dstRect.set(0, getHeight() - height, getWidth(), getHeight());
			canvas.drawBitmap(bmpGradient, null, dstRect, paint);
		}
		return res;
	}
}
