package com.fensanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Using views as a user does: by their text, in lists and dialogs; the toasts shown. */
public final class Ui {

	/** The first visible view in root showing text ("" and EditText: the first EditText), or null. */
	public static View byText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && (text.isEmpty() ? root instanceof EditText : text.equals(((TextView) root).getText().toString())))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = byText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}

	public static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Clicks in the dialog on top. */
	public static void click(String text) {
		click(dialog().getWindow().getDecorView(), text);
	}

	/** Clicks the view showing text, or the clickable view holding it, or (menus in dialogs) its list row. */
	public static void click(View root, String text) {
		View v = byText(root, text);
		if (v == null) throw new AssertionError("no view shows " + text);
		for (; !v.isClickable(); v = (View) v.getParent())
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int i = list.getPositionForView(v);
				list.performItemClick(v, i, list.getItemIdAtPosition(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the dialog's first EditText. */
	public static void type(String text) {
		((EditText) byText(dialog().getWindow().getDecorView(), "")).setText(text);
	}

	public static void positive() {
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lays the list out on a 480x800 screen and returns row i. */
	public static View row(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** The position of the first row showing text, or -1. */
	public static int indexOf(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			if (row(list, i) != null && byText(row(list, i), text) != null) return i;
		}
		return -1;
	}

	public static void clickRow(ListView list, int i) {
		list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
		ShadowLooper.idleMainLooper();
	}

	/** A long press: the list's long-click listener, else the context menu registered for it. */
	public static void longPress(ListView list, int i) {
		View row = row(list, i);
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		if (l == null || !l.onItemLongClick(list, row, i, list.getItemIdAtPosition(i))) list.showContextMenuForChild(row);
		ShadowLooper.idleMainLooper();
	}

	/** A fling to the last row, as the list reports it to its scroll listener. */
	public static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener l = Shadows.shadowOf(list).getOnScrollListener();
		l.onScroll(list, list.getCount() - 1, 1, list.getCount());
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
	}

	/** A PNG of the dialog on top in target/screens/. */
	public static void png(String name) throws Exception {
		View root = dialog().getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 440, root.getMeasuredHeight());
		Bitmap bmp = Bitmap.createBitmap(440, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Waits for a toast with this text (replies come in on other threads). */
	public static void toast(String text) {
		StubServer.waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}
}
