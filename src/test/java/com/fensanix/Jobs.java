package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

/** Setup and screen handling shared by the record and paper job tests. */
final class Jobs {
	static final ServiceApi api = new ServiceApi();

	/** Waits for one service reply; a transport failure gives ResultCode -1000-status. */
	@SuppressWarnings("unchecked")
	static <T extends Result> T call(Consumer<IServiceCompletedListener> c) {
		final Result[] r = new Result[1];
		c.accept(new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				r[0] = result;
			}

			public void OnServiceFailed(int statusCode) {
				r[0] = new Result();
				r[0].ResultCode = -1000 - statusCode;
			}
		});
		StubServer.waitFor(() -> r[0] != null);
		return (T) r[0];
	}

	/** The device's media store as starting the camera meets it (targetSdk < 30 scans a file:// output). */
	public static class MediaStoreStandIn extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A new demo user whose token is stored as SplashActivity stores it; returns the token. */
	static String newUser() {
		StubServer.use();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		String token = "androiddemo_" + CommonUtil.GetUUIDString();
		LoginResult l = call(x -> api.RegisterDemoUser(token, x));
		assertEquals(0, l.ResultCode);
		RuntimeEnvironment.getApplication().getSharedPreferences("UserPreference", Context.MODE_PRIVATE).edit()
				.putString("Token", token).putLong("UserId", l.User.AutoId).commit();
		return token;
	}

	/** A new user with n records of book 100101, pages 1..n (the newest last). */
	static String user(int n) {
		String token = newUser();
		long book = book(token, 100101);
		for (int i = 1; i <= n; i++)
			record(token, book, i, 1, 1, 1, 8);
		return token;
	}

	/** The AutoId of the official book with this BookNo. */
	static long book(String token, long bookNo) {
		OfficialPractiseBookListResult r = call(x -> api.RetrieveOPBookOfPersonList(token, x));
		for (OfficialPractiseBook b : r.OfficialPractiseBookList)
			if (b.BookNo == bookNo) return b.AutoId;
		throw new AssertionError("no book " + bookNo);
	}

	static void record(String token, long bookId, int first, int big, int small, int importance, int reasons, File... pics) {
		Result r = call(x -> api.AddRecord(token, bookId, first, big, small, 0, 0, importance, reasons, "", Arrays.asList(pics), x));
		assertEquals(r.Message, 0, r.ResultCode);
	}

	/** A picture as a camera leaves it: a JPEG file. */
	static File jpeg(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Taps a picture grid's add cell and answers the camera with a photo where it asked for it. */
	static void takePhoto(Activity a, int gridWidget) throws Exception {
		GridView grid = (GridView) a.findViewById(gridWidget).findViewById(R.id.picsGridView);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xFFC87838);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Thread.sleep(5); // the camera file is named by the millisecond
	}

	/** Builds the activity the screen started. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static ActivityController<MainContentActivity> main() {
		return Robolectric.buildActivity(MainContentActivity.class).setup();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.record_list);
	}

	static void rows(Activity a, int n) {
		StubServer.waitFor(() -> list(a).getAdapter() != null && list(a).getVisibility() == View.VISIBLE && list(a).getCount() == n);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void select(Spinner s, String item) {
		int at = 0;
		while (!s.getAdapter().getItem(at).equals(item)) at++;
		s.setSelection(at);
	}

	/** Touches a Slider at a fraction of its track. */
	static void slide(View slider, float fraction) {
		float r = slider.getHeight() / 4f;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + (slider.getWidth() - 2 * r) * fraction, 2 * r, 0));
	}

	/** A finger from (x, y0) to (x, y1). */
	static void drag(View v, float x, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** The visible view showing this text (a button, a label). */
	static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Taps what shows this text on an activity or a dialog. */
	static void tap(Object screen, String text) {
		Window w = screen instanceof Activity ? ((Activity) screen).getWindow() : ((Dialog) screen).getWindow();
		withText(w.getDecorView(), text).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a dialog's positive button (确定). */
	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Lays a view out in its place (a dialog: on the screen), which also reports spinner selections. */
	static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
		ShadowLooper.idleMainLooper();
	}

	static void layout(AlertDialog d) {
		layout(d.getWindow().getDecorView(), 480, 800);
	}

	/** Lets background work (pictures loading) reach the screen. */
	static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The view of row i of a list as it is on screen, scrolled to if need be. */
	static View row(ListView list, int i) {
		if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition())
			list.setSelection(i);
		layout(list, list.getWidth(), list.getHeight());
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static void tapRow(Activity a, int i, int id) {
		row(list(a), i).findViewById(id).performClick();
	}
}
