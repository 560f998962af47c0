package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Test setup shared by the record and paper job tests: a new user, books, records, pictures. */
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

	/** The device's media store as the camera start meets it (targetSdk < 30 scans a file:// output). */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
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

	/** The official book with this BookNo. */
	static OfficialPractiseBook book(String token, long bookNo) {
		OfficialPractiseBookListResult r = call(x -> api.RetrieveOPBookOfPersonList(token, x));
		for (OfficialPractiseBook b : r.OfficialPractiseBookList)
			if (b.BookNo == bookNo) return b;
		throw new AssertionError("no book " + bookNo);
	}

	static void record(String token, long bookId, int first, int big, int small, int importance, int reasons, File... pics) {
		List<File> files = new ArrayList<>();
		for (File f : pics) files.add(f);
		Result r = call(x -> api.AddRecord(token, bookId, first, big, small, 0, 0, importance, reasons, "", files, x));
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

	static File jpeg(String name) throws Exception {
		return jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg"), Color.rgb(90, 140, 200));
	}

	/** Answers the camera the activity started: writes a photo where it was asked to and hands back RESULT_OK. */
	static void takePhoto(Activity a) throws Exception {
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()), Color.rgb(200, 120, 60));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lays a dialog out as the screen would, which also reports its spinners' selections. */
	static void layout(android.app.Dialog d) {
		View root = d.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 480, root.getMeasuredHeight());
		ShadowLooper.idleMainLooper();
	}

	/** Lets background work (pictures loading) finish and reach the screen. */
	static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	static void tap(AlertDialog d, String text) {
		withText(d.getWindow().getDecorView(), text).performClick();
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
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

	static void tap(Activity a, String text) {
		withText(a.getWindow().getDecorView(), text).performClick();
	}

	/** The view of row i of a list as it is on screen. */
	static View row(ListView list, int i) {
		if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition())
			list.setSelection(i);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}
}
