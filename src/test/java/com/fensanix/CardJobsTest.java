package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensanix.entity.PictureEntityBase;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.view.QuesCardBookNoWidget;
import com.fensanix.view.QuesCardRowLinearLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The answer-card jobs of a new (demo) user against the stub server: photograph or pick a card,
 * correct the book number, correct and submit the parsed table, pick the question of an
 * ambiguous row, card history, and the picture grid. The camera and the gallery are played by
 * handing back a card drawn on a Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardJobsTest {

	/**
	 * The device's media store, as far as the app meets it: starting the camera with a file uri
	 * has it scan the file (targetSdk < 30), and a gallery pick's DATA column is the picked file,
	 * or null for an item the provider keeps no file path of (noPath); its content is the picked file.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		static File picked;
		static boolean noPath;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			c.addRow(new Object[]{noPath ? null : picked.getPath()});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void newUser() {
		// A fresh app process: the parse screen's launch modes are statics that only its onDestroy clears.
		CardPicParseUnionActivity.UploadPicMode = CardPicParseUnionActivity.PicResultMode = false;
		opened.clear();
		MediaStoreProvider.noPath = false;
		StubServer.use();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildActivity(SplashActivity.class).setup();
		StubServer.waitFor(() -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("UserPreference", Context.MODE_PRIVATE).getLong("UserId", 0) != 0);
	}

	/** The camera's part: a card (header boxes, 25 rows of cells) drawn and written as JPEG. */
	static File drawCard(File f) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(600, 850, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		for (int i = 0; i < 14; i++)
			c.drawRect(30 + i * 38, 17, 60 + i * 38, 100, p);
		for (int r = 0; r < 25; r++)
			for (int k = 0; k < 8; k++)
				c.drawRect(12 + k * 72, 128 + r * 28, 84 + k * 72, 156 + r * 28, p);
		p.setStyle(Paint.Style.FILL);
		p.setTextSize(20);
		c.drawText("1 0 0 1 0 1", 36, 70, p);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Answers the camera the activity started: the card is written where EXTRA_OUTPUT says. */
	static void takePhoto(Activity a) throws Exception {
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		drawCard(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** A dialog button pressed; the dialog hands the press on through the main looper. */
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static final Map<Activity, ActivityController<?>> opened = new HashMap<>();

	/** The screen the activity started last, opened. */
	static <T extends Activity> T open(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(c, next).setup();
		opened.put(screen.get(), screen);
		return screen.get();
	}

	/** A finished screen that was opened by open() goes away (to its onDestroy). */
	static void close(Activity a) {
		assertTrue(a.isFinishing());
		opened.remove(a).pause().stop().destroy();
	}

	/**
	 * Start screen, camera, upload, the uncertain book number's dialogs, bookNo entered: the
	 * parsed table of that book.
	 */
	static CardPicParseUnionActivity parsedCard(String bookNo) throws Exception {
		CardPicSelectedActivity start = Robolectric.buildActivity(CardPicSelectedActivity.class).setup().get();
		start.findViewById(R.id.takePhotoBtn).performClick();
		takePhoto(start);
		CardPicParseUnionActivity parse = open(start, CardPicParseUnionActivity.class);
		View bar = parse.findViewById(R.id.progressBar);
		StubServer.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		assertEquals(100, ((ProgressBar) bar).getProgress());
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("书册编号和版本号识别准确率低"));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("请修改书册编号", ((TextView) parse.findViewById(R.id.waitView)).getText().toString());
		// The dialog put aside and reopened with the modify-version button.
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		parse.findViewById(R.id.modifyVersionBtn).performClick();
		AlertDialog modify = latestDialog();
		assertTrue(modify.isShowing());
		QuesCardBookNoWidget digits = modify.findViewById(R.id.Modify_BookNo);
		for (int i = 0; i < 6; i++)
			digits.bookNum_txt[i].setText(bookNo.substring(i, i + 1));
		click(modify, AlertDialog.BUTTON_POSITIVE);
		StubServer.waitFor(() -> parse.findViewById(R.id.cardPicParseAfter).getVisibility() == View.VISIBLE);
		return parse;
	}

	/** Types a value into a table cell and ends the entry as the keyboard's "done" does. */
	static void type(EditText cell, String value) {
		cell.setText(value);
		cell.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Fills the first row of the page shown (once its empty state is shown): page, big and small
	 * question, column box (or 0).
	 */
	static QuesCardRowLinearLayout fillRow(Activity a, int page, int big, int small, int column) {
		View toggle = a.findViewById(R.id.row_Toggle_01);
		StubServer.waitFor(() -> toggle.getVisibility() == View.INVISIBLE);
		QuesCardRowLinearLayout row = a.findViewById(R.id.QuesCardRow_01);
		type(row.practiseNum.textControl, "" + page);
		type(row.bigQuestion.textControl, "" + big);
		type(row.smallQuestion_txt.textControl, "" + small);
		if (column != 0)
			row.ColumnSelectedView.findViewById(column).performClick();
		return row;
	}

	@Test
	public void photographCardOnStartScreenAndCorrectBookNumber() throws Exception {
		CardPicParseUnionActivity parse = parsedCard("100101");
		Screens.png(parse, "card-table");
		String shown = Screens.text(parse);
		assertTrue(shown, shown.contains("第1页\r共5页"));
		assertTrue(shown, shown.contains("页号") && shown.contains("大题号") && shown.contains("新课预习"));
	}

	@Test
	public void pickCardFromRecordsMenuForLocalParse() throws Exception {
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.parseCardPic);
		latestDialog().findViewById(R.id.gallery_btn).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		MediaStoreProvider.picked = drawCard(new File(main.getCacheDir(), "card.jpg"));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(main.isFinishing());
		CardPicParseUnionActivity parse = open(main, CardPicParseUnionActivity.class);
		StubServer.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("书册编号和版本号识别准确率低"));
	}

	/** A gallery item with no file path is read through its provider, picked on the start screen and again on the parse screen. */
	@Test
	public void pickCardWithoutFilePath() throws Exception {
		CardPicSelectedActivity start = Robolectric.buildActivity(CardPicSelectedActivity.class).setup().get();
		MediaStoreProvider.picked = drawCard(new File(start.getCacheDir(), "card.jpg"));
		MediaStoreProvider.noPath = true;
		Intent item = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		start.findViewById(R.id.galleryBtn).performClick();
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, Activity.RESULT_OK, item);
		CardPicParseUnionActivity parse = open(start, CardPicParseUnionActivity.class);
		StubServer.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog source = latestDialog();
		source.findViewById(R.id.gallery_btn).performClick();
		shadowOf(parse).receiveResult(shadowOf(parse).getNextStartedActivityForResult().intent, Activity.RESULT_OK, item);
		StubServer.waitFor(() -> latestDialog() != source && latestDialog().isShowing());
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("书册编号和版本号识别准确率低"));
	}

	/** Server parse: the photo is parsed by the service, the book number is put right in the table. */
	@Test
	public void serverParseFromRecordsMenu() throws Exception {
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.uploadCard);
		latestDialog().findViewById(R.id.takePhotoBtn).performClick();
		takePhoto(main);
		StubServer.waitFor(main::isFinishing);
		CardPicParseUnionActivity parse = open(main, CardPicParseUnionActivity.class);
		StubServer.waitFor(() -> parse.findViewById(R.id.informationTip).getVisibility() == View.VISIBLE);
		assertEquals("该书册编号不存在", ((TextView) parse.findViewById(R.id.informationTip)).getText().toString());
		assertTrue(Screens.text(parse).contains("第1页\r共5页"));
		assertTrue(!Screens.text(parse).contains("\n提交\n"));
		QuesCardBookNoWidget book = parse.findViewById(R.id.Table_BookNo);
		String no = "100101";
		for (int i = 0; i < 6; i++)
			book.bookNum_txt[i].setText(no.substring(i, i + 1));
		View bookRow = book.bookNoTextRow;
		StubServer.waitFor(() -> ((ColorDrawable) bookRow.getBackground()).getColor() == Color.WHITE);
		fillRow(parse, 1, 1, 1, R.id.PreviewOfClass);
		StubServer.waitFor(() -> Screens.text(parse).contains("\n提交\n"));
		Screens.png(parse, "card-server-parse");
	}

	/** The submit menu item, answered in its dialog with 提交本页 or 提交全部. */
	static void submit(CardPicParseUnionActivity parse, int button) {
		shadowOf(parse).clickMenuItem(R.id.addParseResult);
		latestDialog().findViewById(button).performClick();
	}

	/** Corrects the table (digits, column, reason), pages through it, submits two pages, then all. */
	@Test
	public void correctTableSubmitPagesAndSeeRecords() throws Exception {
		CardPicParseUnionActivity parse = parsedCard("100101");
		TextView tip = parse.findViewById(R.id.informationTip);
		submit(parse, R.id.exportSelectedbtn);
		assertEquals("请检查提交的试题是否存在", ShadowToast.getTextOfLatestToast());
		parse.findViewById(R.id.pageUp).performClick();
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
		for (int page = 0; page < 2; page++) {
			QuesCardRowLinearLayout row = fillRow(parse, 1, 1 + page, 1, page == 0 ? R.id.PreviewOfClass : R.id.TrainAfterClass);
			((ViewGroup) row.reasonTypeView.getChildAt(0)).getChildAt(2).performClick();
			View toggle = parse.findViewById(R.id.row_Toggle_01);
			StubServer.waitFor(() -> toggle.getVisibility() == View.VISIBLE);
			assertTrue(((Checkable) toggle).isChecked());
			submit(parse, R.id.exportSelectedbtn);
			String done = "第" + (page + 1) + "页添加成功";
			StubServer.waitFor(() -> tip.getText().toString().equals(done));
			if (page == 0)
				parse.findViewById(R.id.pageDown).performClick();
		}
		assertTrue(Screens.text(parse).contains("第2页\r共5页"));
		Screens.png(parse, "card-submitted");
		parse.findViewById(R.id.pageDown).performClick();
		fillRow(parse, 1, 3, 1, R.id.PreviewOfClass);
		View toggle = parse.findViewById(R.id.row_Toggle_01);
		StubServer.waitFor(() -> toggle.getVisibility() == View.VISIBLE);
		submit(parse, R.id.exportAllBtn);
		StubServer.waitFor(parse::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		ListView records = main.findViewById(R.id.record_list);
		StubServer.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 3);
		Screens.png(main, "card-records");
	}

	/** A row that names two questions (no column) is ambiguous; the one picked from the candidates fills it. */
	@Test
	public void pickQuestionForAmbiguousRow() throws Exception {
		CardPicParseUnionActivity parse = parsedCard("100101");
		QuesCardRowLinearLayout row = fillRow(parse, 1, 1, 1, 0);
		View choose = parse.findViewById(R.id.selectQues_01);
		StubServer.waitFor(() -> choose.getVisibility() == View.VISIBLE);
		choose.performClick();
		StubServer.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		ListView candidates = latestDialog().findViewById(R.id.message_list);
		assertEquals(2, candidates.getAdapter().getCount());
		candidates.performItemClick(null, 1, 1);
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, row.ColumnSelectedView.getValue());
		View toggle = parse.findViewById(R.id.row_Toggle_01);
		StubServer.waitFor(() -> toggle.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, choose.getVisibility());
	}

	/**
	 * A parse result of one table with 3 or 8 rows, nothing read but the row numbers: pages of five
	 * rows, the last one shorter, and a tab for each page only.
	 */
	@Test
	public void shortTablePagedByFive() throws Exception {
		for (int rows : new int[]{3, 8}) {
			StringBuilder list = new StringBuilder();
			for (int i = 1; i <= rows; i++)
				list.append(",{'parsedRowId':").append(i).append(",'rowNo':").append(i).append(",'rowNoConf':100,'trainNo':-1,'bQuestionNo':-1,'sQuestionNo':-1}");
			CardPicParseResult result = new CardPicParseResult();
			result.Init(new JSONObject("{'ResultCode':0,'CardPicId':1,'RowVer':1001,'Ver':1,'TableList':[{'TableParsedId':1,"
					+ "'BookNo':[-1,-1,-1,-1,-1,-1],'BookNoConfs':[0,0,0,0,0,0],'BookNoPicIds':[],'PersonNo':[-1,-1,-1,-1,-1,-1,-1,-1],"
					+ "'PersonNoConfs':[0,0,0,0,0,0,0,0],'PersonNoPicIds':[],'RowDataList':[" + list.substring(1) + "]}]}"));
			CardPicParseUnionActivity.PicResultMode = true;
			CardPicParseUnionActivity parse = Robolectric.buildActivity(CardPicParseUnionActivity.class, new Intent()
					.putExtra(CardPicParseUnionActivity.PARSE_RESULT, result)).setup().get();
			View tip = parse.findViewById(R.id.informationTip);
			StubServer.waitFor(() -> tip.getVisibility() == View.VISIBLE);
			if (rows == 8) {
				assertTrue(Screens.text(parse).contains("第1页\r共2页"));
				parse.findViewById(R.id.pageDown).performClick();
			}
			assertTrue(Screens.text(parse).contains(rows == 8 ? "第2页\r共2页" : "第1页\r共1页"));
			assertEquals(View.VISIBLE, parse.findViewById(R.id.pic_parse_bgColor_row_03).getVisibility());
			assertEquals(View.GONE, parse.findViewById(R.id.pic_parse_bgColor_row_04).getVisibility());
			assertEquals(View.GONE, parse.findViewById(R.id.page_three).getVisibility());
		}
	}

	/** The card history lists the user's card; reopening it shows its stored parse result. */
	@Test
	public void reopenCardFromHistory() throws Exception {
		CardPicParseUnionActivity first = parsedCard("100102");
		shadowOf(first).clickMenuItem(android.R.id.home);
		MainContentActivity main = open(first, MainContentActivity.class);
		close(first);
		((ViewGroup) main.findViewById(R.id.pageBar)).getChildAt(5).performClick();
		ShadowLooper.idleMainLooper();
		ListView cards = main.findViewById(R.id.picCard_list);
		StubServer.waitFor(() -> cards.getAdapter() != null);
		assertEquals(1, cards.getAdapter().getCount());
		Screens.png(main, "card-history");
		cards.performItemClick(null, 0, 0);
		StubServer.waitFor(main::isFinishing);
		CardPicParseUnionActivity parse = open(main, CardPicParseUnionActivity.class);
		String shown = Screens.text(parse);
		assertTrue(shown, shown.contains("第1页\r共5页") && shown.contains("题号*"));
		QuesCardBookNoWidget book = parse.findViewById(R.id.Table_BookNo);
		assertEquals(100102, book.getBookNo());
		Screens.png(parse, "card-history-reopened");
	}

	/** Full screen from a picture grid, and deleting a picture by a long press. */
	@Test
	public void pictureGridFullScreenAndDelete() throws Exception {
		ActivityController<AddRecordActivity> screen = Robolectric.buildActivity(AddRecordActivity.class).setup();
		AddRecordActivity add = screen.get();
		GridView grid = add.findViewById(R.id.picsGridView);
		grid.performItemClick(null, 0, 0);
		takePhoto(add);
		assertEquals(2, grid.getAdapter().getCount());
		File pic = ((PictureEntityBase) grid.getAdapter().getItem(0)).getImageFile();
		assertTrue(pic.exists());
		grid.performItemClick(null, 0, 0);
		ImagePagerActivity full = open(add, ImagePagerActivity.class);
		StubServer.waitFor(() -> ((ImageView) full.findViewById(R.id.image)).getDrawable() != null);
		Screens.png(full, "picture-full-screen");
		Field pool = ImagePagerActivity.class.getDeclaredField("executorService");
		pool.setAccessible(true);
		opened.get(full).pause().stop().destroy();
		StubServer.waitFor(((ExecutorService) pool.get(full))::isTerminated); // the viewer's loading threads end with it

		grid.performItemClick(null, 1, 0);
		add = screen.recreate().get(); // recreated while the camera is in front
		grid = add.findViewById(R.id.picsGridView);
		takePhoto(add);
		assertEquals(3, grid.getAdapter().getCount()); // the first photo kept, the new one added
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0)); // consumed: no viewer opens
		shadowOf(latestDialog()).clickOnItem(0);
		assertTrue(!pic.exists());
		assertEquals(2, grid.getAdapter().getCount());
	}

	/**
	 * The start screen asks for a login first when there is no token; an upload the parse service
	 * does not answer ends in the network message (the start screen recreated while the camera
	 * was in front).
	 */
	@Test
	public void cardPhotoChecks() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
		String token = prefs.getString("Token", null);
		prefs.edit().remove("Token").commit();
		CardPicSelectedActivity start = Robolectric.buildActivity(CardPicSelectedActivity.class).setup().get();
		start.findViewById(R.id.galleryBtn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(start).getNextStartedActivity());

		prefs.edit().putString("Token", token).putString("PrehandleServiceUrls", "http://127.0.0.1:1/").commit();
		ActivityController<CardPicSelectedActivity> screen = Robolectric.buildActivity(CardPicSelectedActivity.class).setup();
		screen.get().findViewById(R.id.takePhotoBtn).performClick();
		start = screen.recreate().get();
		takePhoto(start);
		TextView wait = open(start, CardPicParseUnionActivity.class).findViewById(R.id.waitView);
		StubServer.waitFor(() -> wait.getText().toString().equals("服务异常，请检查网络是否连接"));
	}
}
