// Stand-in for MaterialDesignLibrary's ProgressBarDeterminate
// (com.gc.materialdesign.views.ProgressBarDeterminate): a visible horizontal bar from 0 to 100
// (android:max changes the top), with the framework ProgressBar's setProgress/getProgress.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDeterminate extends ProgressBar {

	public ProgressBarDeterminate(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
