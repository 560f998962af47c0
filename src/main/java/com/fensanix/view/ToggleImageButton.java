package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Image button with a checked state that flips on every click before the click listener runs,
 * so the listener reads the new state. The state is exposed as state_checked to the drawables.
 */
public class ToggleImageButton extends ImageButton implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;

	public ToggleImageButton(Context context) {
		super(context);
	}

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
			mergeDrawableStates(state, CHECKED_STATE_SET);
		return state;
	}
}
