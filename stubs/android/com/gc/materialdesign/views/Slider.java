// Stand-in for MaterialDesignLibrary's Slider (com.gc.materialdesign.views.Slider): a whole-number
// value between a minimum and a maximum, drawn as a track with a knob, that the user sets by
// touching or dragging along the track. Layout attributes (android namespace): android:min
// (default 0), android:max (default 100), android:progress (starting value, default the minimum).
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Slider extends View {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int min, max;
	private int value;

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
		max = Math.max(min, attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100));
		setValue(attrs == null ? min : attrs.getAttributeIntValue(ANDROID, "progress", min));
		paint.setColor(0xFF4CAF50);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = Math.max(min, Math.min(max, value));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (32 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 4f, span = getWidth() - 2 * r, y = getHeight() / 2f;
		float x = r + (max == min ? 0 : span * (value - min) / (max - min));
		paint.setStrokeWidth(r / 3);
		canvas.drawLine(r, y, r + span, y, paint);
		canvas.drawCircle(x, y, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		float r = getHeight() / 4f, span = getWidth() - 2 * r;
		if (span > 0)
			setValue(min + Math.round((event.getX() - r) / span * (max - min)));
		return true;
	}
}
