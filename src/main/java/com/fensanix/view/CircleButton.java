/*
 * Paints a circle under the ImageView's own image and picks its fill from isPressed(). Every
 * constructor makes the view clickable so it receives the press, and a drawable-state change
 * triggers the repaint that swaps the colour.
 */
package com.fensanix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round button: a filled circle (darker while pressed) with the image drawn on top.
 */
public class CircleButton extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context) {
		super(context);
		setClickable(true);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Forces onDraw to run again so the fill colour follows the new pressed state.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(isPressed() ? 0xff1565c0 : 0xff1e88e5);
		// The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
		// at (50, 30).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		super.onDraw(canvas);
	}
}
