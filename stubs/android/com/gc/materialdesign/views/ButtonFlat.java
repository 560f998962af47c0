// Stand-in for MaterialDesignLibrary's ButtonFlat (com.gc.materialdesign.views.ButtonFlat), a flat
// button. A framework Button in its borderless style: android:text, setText, setEnabled and
// android:onClick from the layout behave as on any Button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

	public ButtonFlat(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.borderlessButtonStyle);
	}
}
