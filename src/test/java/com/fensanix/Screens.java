/*
 * Renders an activity for inspection. text() puts the title in brackets, then walks the window's
 * view tree depth-first and collects the text of each visible, non-empty TextView. png() lays the
 * decor view out at 480 by 800, draws it into a bitmap and writes it as a PNG under
 * target/screens.
 */
package com.fensanix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/** What a screen shows: its visible texts, and a PNG of it in target/screens/. */
public final class Screens {

	public static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		if (a.getTitle() != null) sb.append("[").append(a.getTitle()).append("]\n");
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		// A view that is not visible hides its whole subtree, so such branches add nothing.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	public static File png(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// An exact 480x800 layout makes every picture the same size whatever screen is emulated.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File("target/screens/" + name + ".png");
		// Creates target/screens, relative to the working directory, if it is missing.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
