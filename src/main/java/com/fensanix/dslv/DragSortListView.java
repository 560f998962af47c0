/*
 * Keeps the drag state in dragFrom (INVALID_POSITION when idle) and dragTo, plus a bitmap copy of
 * the dragged row that dispatchDraw paints at the finger's height. A drag starts in startDrag,
 * either from a long press on a row or from a touch-down on a visible dragHandle. Once a drag
 * starts, onInterceptTouchEvent claims every event. onTouchEvent then tracks the target row,
 * scrolls near the edges and, on release, calls drop(from, to). moveCheckState lets the listener
 * shift checked states to match the move.
 */
package com.fensanix.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensanix.R;

/**
 * ListView whose rows can be dragged to a new place: a drag starts by a long press on a row, or at
 * once by touching a view with id dragHandle inside the row. The row follows the finger, and on
 * release the DropListener hears drop(from, to). The listener moves the data itself.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	private DropListener dropListener;
	private boolean dragEnabled = true;
	/**
	 * INVALID_POSITION means no drag is in progress; touch handling and interception both test
	 * this.
	 */
	private int dragFrom = INVALID_POSITION;
	private int dragTo;
	private Bitmap floatBitmap;
	private float floatY, touchOffset;
	private Paint floatPaint = new Paint();

	public DragSortListView(Context context) {
		super(context);
		Init();
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	private void Init() {
		// An alpha of 180 out of 255 makes the floating row copy partly see-through.
		floatPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long-press callback has no touch coordinates, so it uses floatY recorded by
				// the latest touch event; returning true consumes the long press.
				return startDrag(position, floatY);
			}
		});
	}

	public void setDropListener(DropListener l) {
		this.dropListener = l;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	/**
	 * Moves the checked states of the rows between from and to the same way the row moved, so
	 * they stay with their items. Without a choice mode there is nothing to move.
	 */
	public void moveCheckState(int from, int to) {
		SparseBooleanArray checked = getCheckedItemPositions();
		// Nothing moves without a choice mode, without check states, or when the row went back to
		// its own place.
		if (getChoiceMode() == CHOICE_MODE_NONE || checked == null || from == to)
			return;
		// For a move from 2 to 5, rows 2, 3 and 4 take the states of rows 3, 4 and 5, and row 5
		// takes row 2's saved state; each state is read before it is overwritten.
		int step = from < to ? 1 : -1;
		boolean moved = checked.get(from);
		for (int i = from; i != to; i += step)
			setItemChecked(i, checked.get(i + step));
		setItemChecked(to, moved);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			floatY = ev.getY();
			// pointToPosition gives an adapter position, while getChildAt needs the index among
			// visible children, hence the subtraction.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View handle = position == INVALID_POSITION ? null
					: getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.dragHandle);
			// A touch on the handle starts a drag at once without a long press; a hidden handle,
			// as in pick mode, never starts one.
			if (handle != null && handle.getVisibility() == VISIBLE && hitHandle(handle, ev) && startDrag(position, ev.getY()))
				return true;
		}
		// While a drag runs, every event is taken from the child views so rows do not also react
		// to the move.
		return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			// When idle, floatY is kept current so a later long press knows where the finger is.
			floatY = ev.getY();
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			floatY = ev.getY();
			// The target row is found at the list's horizontal middle, so the finger's x does not
			// matter; gaps and footer rows leave dragTo unchanged.
			int position = pointToPosition(getWidth() / 2, (int) floatY);
			if (position != INVALID_POSITION && position < getCount() - getFooterViewsCount())
				dragTo = position;
			// The top and bottom eighths scroll by a tenth of the height on each move; for a
			// height of 800, the bands are 100 px and each step is 80 px.
			if (floatY < getHeight() / 8)
				smoothScrollBy(-getHeight() / 10, 50);
			else if (floatY > getHeight() * 7 / 8)
				smoothScrollBy(getHeight() / 10, 50);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// from is saved first because stopDrag resets dragFrom.
			int from = dragFrom;
			stopDrag();
			if (dropListener != null)
				dropListener.drop(from, dragTo);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// All events are consumed during a drag, so the ListView itself neither scrolls nor
		// clicks.
		return true;
	}

	private boolean hitHandle(View handle, MotionEvent ev) {
		// The touch point is relative to this list; both screen positions convert it into the
		// handle's own coordinates before the bounds test.
		int[] list = new int[2], h = new int[2];
		getLocationOnScreen(list);
		handle.getLocationOnScreen(h);
		float x = list[0] + ev.getX() - h[0], y = list[1] + ev.getY() - h[1];
		return x >= 0 && y >= 0 && x < handle.getWidth() && y < handle.getHeight();
	}

	private boolean startDrag(int position, float y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		// A disabled drag, an off-screen row or a footer returns false, so normal touch handling
		// goes on.
		if (!dragEnabled || row == null || position >= getCount() - getFooterViewsCount())
			return false;
		dragFrom = dragTo = position;
		// touchOffset keeps the finger on the same spot of the floating copy where it grabbed the
		// row.
		touchOffset = y - row.getTop();
		floatY = y;
		// A row with no size yet gets no copy; the drag still runs, just without a floating image.
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(floatBitmap));
		}
		// A synthetic cancel ends the ListView's own press, scroll and long-press tracking, so it
		// does not act on the same gesture.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		// This stops parent views from taking the rest of the gesture, for example to scroll.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	private void stopDrag() {
		dragFrom = INVALID_POSITION;
		floatBitmap = null;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatBitmap != null)
			canvas.drawBitmap(floatBitmap, 0, floatY - touchOffset, floatPaint);
	}
}
