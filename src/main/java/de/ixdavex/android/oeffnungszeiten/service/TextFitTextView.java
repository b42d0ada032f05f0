/*
 * Takes the text size from the layout attributes as the largest size allowed. After each layout in
 * fit mode, it lowers the size one pixel at a time until the text fits the inner width or 8 px is
 * reached.
 */
package de.ixdavex.android.oeffnungszeiten.service;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that, with setFitTextToBox(true), shrinks its text until it fits its width.
 */
public class TextFitTextView extends TextView {
	private static final float MIN_TEXT_SIZE_PX = 8f;
	private boolean fitTextToBox = false;
	private float maxTextSize;

	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured once, so later shrinking never lowers the starting size of the next fit.
		maxTextSize = getTextSize();
	}

	public void setFitTextToBox(boolean fit) {
		fitTextToBox = fit;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (fitTextToBox) {
			// The inner width excludes padding: a view 400 px wide with 16 px padding on each side
			// gives 368.
			fitText(right - left - getPaddingLeft() - getPaddingRight());
		}
	}

	private void fitText(int width) {
		if (width <= 0) {
			return;
		}
		// Measures on a copy, so trying sizes leaves the view's own paint untouched.
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE_PX && paint.measureText(getText().toString()) > width) {
			size--;
			paint.setTextSize(size);
		}
		// setTextSize starts a new layout; skipping it when the size is unchanged keeps onLayout
		// from running again and again.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
