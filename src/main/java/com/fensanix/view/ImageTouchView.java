/*
 * Keeps one working Matrix that each gesture rebuilds from the current image matrix, changes, and
 * pushes back to the view. The fitted flag says whether the shown matrix is still the automatic
 * centred fit. fitImage acts on a new drawable or a size change only while that flag holds.
 */
package com.fensanix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that is zoomed by pinching and moved by dragging one finger. A new image is fitted into
 * the view, unless a matrix was set from outside (setImageMatrix) or by touch.
 */
public class ImageTouchView extends ImageView {

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean fitted = true;

	public ImageTouchView(Context context) {
		super(context);
		Init(context);
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public ImageTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	private void Init(Context context) {
		// The image matrix only takes effect under the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Starting from the view's current matrix keeps earlier gestures and any outside
				// matrix; the scale is then composed about the pinch focus.
				matrix.set(getImageMatrix());
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				applyMatrix(false);
				return true;
			}
		});
	}

	@Override
	public void setImageMatrix(Matrix m) {
		// Once cleared, fitted never becomes true again, because only fitImage sets it and
		// fitImage returns early while it is false.
		fitted = false;
		super.setImageMatrix(m);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// Waits for a laid-out view and a drawable with a real intrinsic width, since otherwise
		// the fit rectangle would be empty.
		if (!fitted || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		// CENTER keeps the aspect ratio. A 200x100 image in a 400x400 view is scaled by 2 to
		// 400x200 and moved down 100 pixels.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		applyMatrix(true);
	}

	private void applyMatrix(boolean fit) {
		// Calls the superclass directly so the override does not clear fitted; the argument
		// decides the flag instead.
		super.setImageMatrix(matrix);
		fitted = fit;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Follows the highest-index pointer still down. If that pointer is the one lifting, the
		// one below is used, so the next move does not jump.
		int last = event.getPointerCount() - 1;
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == last)
			last--;
		float x = event.getX(last), y = event.getY(last);
		// Drags are ignored during a pinch, yet lastX/lastY still update on every event, so
		// dragging resumes without a leap.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
			matrix.set(getImageMatrix());
			matrix.postTranslate(x - lastX, y - lastY);
			applyMatrix(false);
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Lets a ViewPager take the swipe when the image has no more to show in that direction.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null)
			return false;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageMatrix().mapRect(r);
		// Uses the image's mapped bounds, with one pixel of slack for rounding, so a fitted image
		// reports no scroll either way.
		return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
	}
}
