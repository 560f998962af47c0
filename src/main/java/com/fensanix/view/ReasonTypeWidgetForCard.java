package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.R;

/**
 * The reason cell of a card row: six reasons that can each be switched on or off. The value is
 * the sum of the bits of the chosen reasons (32 点赞, 16 印错, 8 错题, 4 难点, 2 重点, 1 其他).
 */
public class ReasonTypeWidgetForCard extends FrameLayout {

	private static final String[] NAMES = { "错题", "难点", "重点", "点赞", "印错", "其他" };
	private static final int[] BITS = { 8, 4, 2, 32, 16, 1 };
	private TextView[] cells = new TextView[BITS.length];
	private View.OnClickListener valueChangeListener;
	private int value;

	public ReasonTypeWidgetForCard(Context context) {
		super(context);
		Init(context);
	}

	public ReasonTypeWidgetForCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public ReasonTypeWidgetForCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	private void Init(Context context) {
		LinearLayout layout = new LinearLayout(context);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < BITS.length; i++) {
			final int bit = BITS[i];
			cells[i] = new TextView(context);
			cells[i].setText(NAMES[i]);
			cells[i].setTextSize(11);
			cells[i].setTextColor(0xff000000);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setBackgroundResource(R.drawable.reason_cell_bg);
			cells[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					value ^= bit;
					showValue();
					if (valueChangeListener != null)
						valueChangeListener.onClick(v);
				}
			});
			layout.addView(cells[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	/**
	 * Only user taps call this listener; setValue does not.
	 */
	public void setValueChangedListener(View.OnClickListener listener) {
		this.valueChangeListener = listener;
	}

	public void setValue(int value) {
		this.value = value;
		showValue();
	}

	public int getValue() {
		return value;
	}

	private void showValue() {
		for (int i = 0; i < BITS.length; i++)
			cells[i].setSelected((value & BITS[i]) != 0);
	}
}
