package com.fensanix.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fensanix.R;

/**
 * Number cell of the question card. The value is shown as Arabic digits, or as Chinese numerals
 * in Chs mode; either form may be typed. The change listener runs when the cell loses focus with
 * a value other than the one it had when it got focus.
 */
public class QuesCardChsEditText extends FrameLayout {

	private static final String CHS_DIGITS = "零一二三四五六七八九";
	public EditText textControl;
	private QuesCardCellValueChangedListener valueChangedListener;
	private boolean chsMode = false;
	private boolean lowConf = false;
	private boolean modified = false;
	private int maxValue = 0;
	private int focusValue;

	public QuesCardChsEditText(Context context) {
		super(context);
		Init(context);
	}

	public QuesCardChsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public QuesCardChsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	private void Init(Context context) {
		textControl = new EditText(context);
		textControl.setGravity(Gravity.CENTER);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		textControl.setBackgroundDrawable(null);
		addView(textControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textControl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int value = parse(textControl.getText().toString().trim());
				if (hasFocus) {
					focusValue = value;
				} else {
					if (maxValue > 0 && value > maxValue)
						textControl.setError("不能大于" + maxValue);
					else if (value != focusValue && valueChangedListener != null)
						valueChangedListener.OnCellValChanged();
				}
			}
		});
	}

	public void SetCellValueChangedListener(QuesCardCellValueChangedListener listener) {
		this.valueChangedListener = listener;
	}

	/**
	 * Shows the value without calling the change listener.
	 */
	public void SetValue(int value) {
		textControl.setError(null);
		textControl.setText(chsMode ? toChs(value) : String.valueOf(value));
		focusValue = value;
	}

	/**
	 * Returns the value typed or shown, or -1 when the text is empty, not a number or above the
	 * maximum.
	 */
	public int GetValue() {
		int value = parse(textControl.getText().toString().trim());
		if (maxValue > 0 && value > maxValue)
			return -1;
		return value;
	}

	/**
	 * A maximum of 0 or less means no limit.
	 */
	public void SetMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Marks a value recognised with low confidence. It also clears the modified mark, because a
	 * newly shown value starts unmodified.
	 */
	public void EnableLowConf(boolean lowConf) {
		this.lowConf = lowConf;
		this.modified = false;
		showBorder();
	}

	public void setModifyState(boolean modified) {
		this.modified = modified;
		showBorder();
	}

	public void EnableChsMode() {
		switchMode(true);
	}

	public void DisableChsMode() {
		switchMode(false);
	}

	private void switchMode(boolean chs) {
		int value = parse(textControl.getText().toString().trim());
		chsMode = chs;
		setInputType(chs ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
		if (value >= 0)
			textControl.setText(chs ? toChs(value) : String.valueOf(value));
	}

	/**
	 * One line without horizontal scrolling: a cell holds a short number, and centred text then
	 * stays in view.
	 */
	private void setInputType(int type) {
		textControl.setInputType(type);
		textControl.setHorizontallyScrolling(false);
		textControl.setMaxLines(1);
	}

	private void showBorder() {
		if (modified)
			textControl.setBackgroundResource(R.drawable.modify_border);
		else if (lowConf)
			textControl.setBackgroundResource(R.drawable.edit_border);
		else
			textControl.setBackgroundDrawable(null);
	}

	/**
	 * 0-99 as Chinese numerals, e.g. 十二, 二十; larger values stay in digits.
	 */
	private static String toChs(int value) {
		if (value < 0 || value > 99)
			return String.valueOf(value);
		if (value < 10)
			return String.valueOf(CHS_DIGITS.charAt(value));
		String tens = value < 20 ? "" : String.valueOf(CHS_DIGITS.charAt(value / 10));
		return tens + "十" + (value % 10 == 0 ? "" : String.valueOf(CHS_DIGITS.charAt(value % 10)));
	}

	/**
	 * Reads digits or Chinese numerals (零一…九, 十, 百).
	 */
	private static int parse(String text) {
		if (text.length() == 0)
			return -1;
		if (text.matches("\\d{1,9}"))
			return Integer.parseInt(text);
		int total = 0, digit = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int d = CHS_DIGITS.indexOf(c);
			if (d >= 0) {
				digit = d;
			} else if (c == '十' || c == '百') {
				total += (digit < 0 ? 1 : digit) * (c == '十' ? 10 : 100);
				digit = -1;
			} else {
				return -1;
			}
		}
		return total + (digit < 0 ? 0 : digit);
	}
}
