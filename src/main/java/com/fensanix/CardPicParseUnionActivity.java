/*
 * An Android screen that turns a photographed card into editable question rows and submits them.
 * It gets its data in one of two ways. In upload mode it decodes the picture on a worker thread,
 * reduces it with ImgProcessor and sends the pixel data to the parsing service. In result mode it
 * reads a finished CardPicParseResult from the intent. The result becomes parseResult, which is
 * shown five rows at a time. A single table is split into pages of five rows (cardPicVersion 1);
 * several tables make one page each (cardPicVersion 2). Widget edits are copied back into
 * parseResult, then AnalyzeRowState replies recolour rows and page tabs. The per-page memory flags
 * decide which submit menu items appear.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.hellojni.ImgProcessor;
import com.example.hellojni.PageBinResult;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.adapter.QuestionPaperAdapter;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.entity.QaQuestion;
import com.fensanix.entity.RowData;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.UploadCardPicAsyncTask;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.ImageCache;
import com.fensanix.view.QuesCardBookNoWidget;
import com.fensanix.view.QuesCardCellValueChangedListener;
import com.fensanix.view.QuesCardRowLinearLayout;
import com.fensanix.view.QuesCardRowTitleLayout;
import com.fensanix.view.ToggleImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All page methods read tablePosition to pick the current page, so callers set it before calling
 * any show, analyze or record method. In version 1 it picks a block of five rows in table 0; in
 * version 2 it picks the table itself.
 */
public class CardPicParseUnionActivity extends HyActivityBase {
	
	/**
	 * Intent key for the serialized CardPicParseResult that onCreate reads when PicResultMode is
	 * true.
	 */
	public final static String PARSE_RESULT = "COM.PARSE.RESULT";
	/**
	 * Intent key for the picture Uri that onCreate uploads when UploadPicMode is true.
	 */
	public final static String PHOTO_URI = "com.fensanix.CardPicParseConfirmActivity.PhotoUri";

	/**
	 * Both launch flags are static, so the caller sets them before starting this screen, and
	 * onDestroy clears them. If neither is true, onCreate only builds the views and waits for a
	 * menu action.
	 */
	public static boolean UploadPicMode = false;
	public static boolean PicResultMode = false;
	
	/**
	 * Read from the base class in onCreate. LongToIntArray splits it into eight digits that fill
	 * person-number cells the parser left negative.
	 */
	private long PersonNo;
	private String token;
	private String PrehandleServiceUrls;
	private Menu mMenu;
	/**
	 * Token returned by the most recent AnalyzeRowState call. A reply is applied only when its
	 * Random equals this value, so replies to earlier requests are dropped.
	 */
	private String random;
	private int tablePosition = 0;
	/**
	 * Number of pages. In version 1 it is the row count of table 0 divided by five, rounded up; in
	 * version 2 it is the table count.
	 */
	private int sumPage;
	/**
	 * One submitted flag per page, indexed by tablePosition. A successful per-page submit sets its
	 * flag, any recorded edit clears it, and showEditMenu reads it.
	 */
	private boolean[] memory;
	/**
	 * Output Uri handed to the camera. It is saved in onSaveInstanceState and restored in
	 * onCreate, so the camera result can still find the file after the activity is recreated.
	 */
	private Uri requireUploadCardPicUri;
	private int width, height, depth; // 图像宽，高，深度
	/**
	 * Written by the decode thread and read on the main thread by UploadCardPix, after mHandler
	 * has passed control back.
	 */
	private byte[] data;
	/**
	 * Result code kept from the error dialog, so modifyVersionBtn can reopen
	 * showModifyVersionDialog with the same code.
	 */
	private int resultCodeForBtn;
	/**
	 * Stays 0 until a result arrives. While it is 0, the page, toggle and reanalysis handlers
	 * match neither branch and do nothing.
	 */
	private int cardPicVersion;
	/**
	 * One-based page number, used only in the success tip after a per-page submit.
	 */
	private int submitPage;
	private CardPicParseResult parseResult;
	private View waitParseLayout;
	/**
	 * Static so that the static showNoRowDataMessage can reach it. It holds the view of whichever
	 * instance ran onCreate last.
	 */
	private static TextView waitView;
	private TextView pageView;
	private RelativeLayout cardPicParseBefore;
	private ImageView cardPicView;
	private ScrollView cardPicParseAfter;
	private Button pageUp,pageDown,modifyVersionBtn;
	private ProgressBarDeterminate processBar;
	/**
	 * Threshold for every confidence field. A value below 35 gives the cell a border, marks its
	 * widget as low-confidence, or turns its page tab yellow.
	 */
	private final int confidence=35;
	/**
	 * Progress timer tick in milliseconds. Each tick adds one to the bar, so climbing 30 points
	 * takes about 1.5 s.
	 */
	private final int interval = 50;
	private View splitView;
	private QuesCardRowTitleLayout QuesCardRowTitle;
	/**
	 * The five-slot widget arrays below are indexed by screen slot, not by row index. The row
	 * index for each slot comes from GetV102RowIndexs or GetV101RowIndexs.
	 */
	private QuesCardRowLinearLayout[] QuesCardRow;
	private LinearLayout[] pic_parse_bgColor_row;
	private TextView[] pageArray;
	private ToggleImageButton[] row_Toggle;
	private ImageButton[] selectQues;
	private EditText[] row_txt, personNum_txt;
	private ImageView[] row_img, personNum_img;
	private QuesCardBookNoWidget Table_BookNo;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageCache imageCache = new ImageCache();
	private TextView informationTip;
	private TextView noViewOfSelectQues; // 添加的提示控件
	private ListView ListViewOfSelectQues;
	/**
	 * True only while showTableParseResult fills the book-number fields. The TextWatcher checks
	 * it, so filling the fields from code is not taken as a user edit.
	 */
	private boolean bookNumChange_IsAuto;
	/**
	 * Countdown that hides the information tip. Callers fade the tip in and then call
	 * time.start(); onFinish fades it out three seconds later.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			AlphaInformationTip(null, 1.0f, 0.0f);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}
	private TimeCount time = new TimeCount(3000, 1000);
	/**
	 * Ceiling the progress timer climbs toward. Each stage raises it: 10 when an upload is chosen,
	 * 20 when the file opens, 30 when the preview loads, 40 after decoding, 60 after reduction and
	 * 80 during upload. progressComplete then jumps to 100.
	 */
	private int currentProgressMaxValue;
	/**
	 * Runs on the main thread when the decode thread sends message 0. It starts the upload with -1
	 * for both version and book number, while the error dialog later supplies real values instead.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			currentProgressMaxValue=80;
			showNoRowDataMessage("上传题卡中...");
			UploadCardPix(-1, -1);
		}
	};

	/**
	 * Finds every view, wires the listeners, initialises the image loader, and then acts on the
	 * launch flag. Upload mode starts the decode and upload of the intent's picture. Result mode
	 * shows the passed result straight away.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_pic_parse_union);
		// The Uri is restored before anything else so that onActivityResult, which may run right
		// after a recreation, finds the camera output.
		if (savedInstanceState != null)
			requireUploadCardPicUri = savedInstanceState.getParcelable("requireUploadCardPicUri");
		PrehandleServiceUrls = getPrehandleServiceUrls();
		PersonNo = getPersonNo();
		token = getToken();
		tablePosition = 0;
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		informationTip = (TextView) findViewById(R.id.informationTip);
		pageView = (TextView) findViewById(R.id.pageView);
		cardPicView = (ImageView) findViewById(R.id.card_img);
		waitView = (TextView) findViewById(R.id.waitView);
		modifyVersionBtn = (Button) findViewById(R.id.modifyVersionBtn);
		splitView = findViewById(R.id.splitView);
		processBar = (ProgressBarDeterminate) findViewById(R.id.progressBar);
		QuesCardRowTitle = (QuesCardRowTitleLayout) findViewById(R.id.QuesCardRowTitle);
		cardPicParseBefore = (RelativeLayout) findViewById(R.id.cardPicParseBefore);
		waitParseLayout = findViewById(R.id.waitParseLayout);
		cardPicParseAfter = (ScrollView) findViewById(R.id.cardPicParseAfter);
		// Reopens the correction dialog with the code remembered by showCardParseErrorTipDialog.
		modifyVersionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showModifyVersionDialog(resultCodeForBtn);
			}
		});
		Table_BookNo = (QuesCardBookNoWidget) findViewById(R.id.Table_BookNo);
		// A user edit of any book-number digit copies the edits into parseResult, requests new row
		// states and shows a tip for three seconds. Edits made from code are skipped through
		// bookNumChange_IsAuto.
		for (int i = 0; i < Table_BookNo.bookNum_txt.length; i++) {
			Table_BookNo.bookNum_txt[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(!bookNumChange_IsAuto){
						analyzeRowStateForVersionType();
						AlphaInformationTip("书册编号已修改，请重新解析", 0f, 1.0f);
						time.start();
					}
				}
			});
			// The done action hides the keyboard and drops focus. Returning false leaves the
			// default editor handling in place.
			Table_BookNo.bookNum_txt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
		        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
		        	v.clearFocus();
		        	return false;
		        }
		    });
		}
		// Eight person-number cells, matching the eight digits LongToIntArray produces.
		personNum_txt = new EditText[8];
		personNum_txt[0] = (EditText) findViewById(R.id.personNum_txt_01);
		personNum_txt[1] = (EditText) findViewById(R.id.personNum_txt_02);
		personNum_txt[2] = (EditText) findViewById(R.id.personNum_txt_03);
		personNum_txt[3] = (EditText) findViewById(R.id.personNum_txt_04);
		personNum_txt[4] = (EditText) findViewById(R.id.personNum_txt_05);
		personNum_txt[5] = (EditText) findViewById(R.id.personNum_txt_06);
		personNum_txt[6] = (EditText) findViewById(R.id.personNum_txt_07);
		personNum_txt[7] = (EditText) findViewById(R.id.personNum_txt_08);
		for (int i = 0; i < personNum_txt.length; i++) {
			personNum_txt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
		        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
		        	v.clearFocus();
		        	return false;
		        }
		    });
		}
		personNum_img = new ImageView[8];
		personNum_img[0] = (ImageView) findViewById(R.id.personNum_img_01);
		personNum_img[1] = (ImageView) findViewById(R.id.personNum_img_02);
		personNum_img[2] = (ImageView) findViewById(R.id.personNum_img_03);
		personNum_img[3] = (ImageView) findViewById(R.id.personNum_img_04);
		personNum_img[4] = (ImageView) findViewById(R.id.personNum_img_05);
		personNum_img[5] = (ImageView) findViewById(R.id.personNum_img_06);
		personNum_img[6] = (ImageView) findViewById(R.id.personNum_img_07);
		personNum_img[7] = (ImageView) findViewById(R.id.personNum_img_08);
		row_img = new ImageView[5];
		row_img[0] = (ImageView) findViewById(R.id.row_img_01);
		row_img[1] = (ImageView) findViewById(R.id.row_img_02);
		row_img[2] = (ImageView) findViewById(R.id.row_img_03);
		row_img[3] = (ImageView) findViewById(R.id.row_img_04);
		row_img[4] = (ImageView) findViewById(R.id.row_img_05);
		row_Toggle = new ToggleImageButton[5];
		row_Toggle[0] = (ToggleImageButton) findViewById(R.id.row_Toggle_01);
		row_Toggle[1] = (ToggleImageButton) findViewById(R.id.row_Toggle_02);
		row_Toggle[2] = (ToggleImageButton) findViewById(R.id.row_Toggle_03);
		row_Toggle[3] = (ToggleImageButton) findViewById(R.id.row_Toggle_04);
		row_Toggle[4] = (ToggleImageButton) findViewById(R.id.row_Toggle_05);
		// Any toggle click copies the checked state of every slot on the page into rowIsChecked.
		// That way showRowState can restore the checks after a page change.
		for (int i = 0; i < row_Toggle.length; i++) {
			row_Toggle[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(cardPicVersion==1)ModifyRowStateChecked(0,GetV102RowIndexs());
					if(cardPicVersion==2)ModifyRowStateChecked(tablePosition,GetV101RowIndexs());
				}
			});
		}
		selectQues = new ImageButton[5];
		selectQues[0] = (ImageButton) findViewById(R.id.selectQues_01);
		selectQues[1] = (ImageButton) findViewById(R.id.selectQues_02);
		selectQues[2] = (ImageButton) findViewById(R.id.selectQues_03);
		selectQues[3] = (ImageButton) findViewById(R.id.selectQues_04);
		selectQues[4] = (ImageButton) findViewById(R.id.selectQues_05);
		// Each button keeps its slot index in its tag. The click sends the bookNo and rowdata that
		// showRowState stored on the row widget for state 4 rows.
		for (int i = 0; i < selectQues.length; i++) {
			selectQues[i].setTag(i);
			selectQues[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());
					RetrieveCandidateQuestionList(
							QuesCardRow[pos].bookNo,
							QuesCardRow[pos].rowdata,
							QuesCardRow[pos]);
				}
			});
		}
		row_txt = new EditText[5];
		row_txt[0] = (EditText) findViewById(R.id.row_txt_01);
		row_txt[1] = (EditText) findViewById(R.id.row_txt_02);
		row_txt[2] = (EditText) findViewById(R.id.row_txt_03);
		row_txt[3] = (EditText) findViewById(R.id.row_txt_04);
		row_txt[4] = (EditText) findViewById(R.id.row_txt_05);
		QuesCardRow = new QuesCardRowLinearLayout[5];
		QuesCardRow[0] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_01);
		QuesCardRow[1] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_02);
		QuesCardRow[2] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_03);
		QuesCardRow[3] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_04);
		QuesCardRow[4] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_05);
		pic_parse_bgColor_row = new LinearLayout[5];
		pic_parse_bgColor_row[0] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_01);
		pic_parse_bgColor_row[1] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_02);
		pic_parse_bgColor_row[2] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_03);
		pic_parse_bgColor_row[3] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_04);
		pic_parse_bgColor_row[4] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_05);
		pageArray = new TextView[5];
		pageArray[0] = (TextView) findViewById(R.id.page_one);
		pageArray[1] = (TextView) findViewById(R.id.page_two);
		pageArray[2] = (TextView) findViewById(R.id.page_three);
		pageArray[3] = (TextView) findViewById(R.id.page_four);
		pageArray[4] = (TextView) findViewById(R.id.page_five);
		// Order matters on a tab click. Edits are committed while the widgets still show the old
		// page, and only then does tablePosition change. Doing it the other way round would write
		// the old page's values into the new page's rows.
		for (int i = 0; i < pageArray.length; i++) {
			pageArray[i].setTag(i);
			pageArray[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());
					if(cardPicVersion==1){
						ModifyCellsRecord_v102();
						tablePosition = pos;
						showParseResult_v102();
						analyzeRowState_v102();
						showEditMenu(0);
					}
					if(cardPicVersion==2){
						ModifyCellsRecord_v101();
						tablePosition = pos;
						showParseResult_v101();
						analyzeRowState_v101();
						showEditMenu(0);
					}
				}
			});
		}
		pageUp = (Button) findViewById(R.id.pageUp);
		pageDown = (Button) findViewById(R.id.pageDown);
		// Commits the current page's edits even when there is no previous page, so nothing is lost
		// at the first page.
		pageUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(cardPicVersion==1){
					ModifyCellsRecord_v102();
					if (tablePosition > 0) {
						tablePosition--;
						showParseResult_v102();
						analyzeRowState_v102();
						showEditMenu(0);
					}else{
						showToastMessage("已经是第一页");
					}
				}
				if(cardPicVersion==2){
					ModifyCellsRecord_v101();
					if (tablePosition > 0) {
						tablePosition--;
						showParseResult_v101();
						analyzeRowState_v101();
						showEditMenu(0);
					}else{
						showToastMessage("已经是第一页");
					}
				}
			}
		});
		// For version 2, completeParseTable fills the new table's -1 book and person digits before
		// it is shown. Book digits come from the table before it; person digits come from the
		// previous table or default to 0.
		pageDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(cardPicVersion==1){
					ModifyCellsRecord_v102();
					if (tablePosition < sumPage - 1) {
						tablePosition++;
						showParseResult_v102();
						analyzeRowState_v102();
						showEditMenu(0);
					}else{
						showToastMessage("已经是最后一页");
					}
				}
				if(cardPicVersion==2){
					ModifyCellsRecord_v101();
					if (tablePosition < sumPage - 1) {
						tablePosition++;
						completeParseTable(tablePosition);
						showParseResult_v101();
						analyzeRowState_v101();
						showEditMenu(0);
					}else{
						showToastMessage("已经是最后一页");
					}
				}
			}
		});
		// The loader has to be initialised before UploadPicToServiceParse calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initOptions();
		
		if (UploadPicMode){
			Uri imageFileUri=getIntent().getParcelableExtra(PHOTO_URI);
			UploadPicToServiceParse(imageFileUri);
		}
		if(PicResultMode){
			parseResult = (CardPicParseResult) getIntent().getSerializableExtra(CardPicParseUnionActivity.PARSE_RESULT);
			// A single table means version 1, so its rows are paged by five.
			if (parseResult.TableList.length == 1) {
				cardPicVersion = 1;
				// Pages of five rows, rounded up, so 23 rows give 5 pages and the last shows rows
				// 20–22. memory holds one submitted flag per page.
				sumPage = (parseResult.TableList[0].RowDataList.length + 4) / 5;
				memory = new boolean[sumPage];
				InitQuesCardRow(parseResult.RowVer);
				showCardPicParseResult(parseResult,0);
			} else {
				// Several tables means version 2: each table is one page of five rows.
				cardPicVersion = 2;
				sumPage = parseResult.TableList.length;
				pageArray[4].setVisibility(View.GONE);
				memory = new boolean[sumPage];
				InitQuesCardRow(parseResult.RowVer);
				showCardPicParseResult(parseResult,0);
			}
		}
	}
	
	
	/**
	 * Stops any pending upload task and the progress timer, clears both launch modes for the next
	 * start, and asks the record list to refresh.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UploadCardPicAsyncTask.Cancel = true;
		stoptimertask();
		UploadPicMode = false;
		PicResultMode = false;
		RecordListFragment.getOrUpdateRecord = true;
	}



	/**
	 * Shows the picture, starts the progress bar, then decodes and reduces the image on a new
	 * thread. The thread ends by sending message 0 to mHandler, which starts the upload on the
	 * main thread. If no bitmap results, a message is shown and nothing is uploaded.
	 */
	private void UploadPicToServiceParse(final Uri imageFileUri) {
		String imageUriString ="file://"+imageFileUri.getPath();
		imageLoader.displayImage(imageUriString, cardPicView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The preview load runs apart from the decode thread, so this ceiling may be set
				// before or after the thread's own values.
				currentProgressMaxValue=30;
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {

			}
		});
		
		showNoRowDataMessage("正在预处理...");
		splitView.setVisibility(View.GONE);
		processBar.setVisibility(View.VISIBLE);
		processBar.setProgress(1);
		startTimer();
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Used only for Uris without the content scheme, including the scheme-less path
				// Uris built in onActivityResult.
				File cardFile=new File(imageFileUri.getPath());
				InputStream input = null;
				try {
					// A gallery item without a file path comes as its content URI and is read
					// through its provider.
					if (ContentResolver.SCHEME_CONTENT.equals(imageFileUri.getScheme()))
						input = getContentResolver().openInputStream(imageFileUri);
					else
						input = new FileInputStream(cardFile);
					currentProgressMaxValue=20;
				} catch (FileNotFoundException e) {
					// The stack trace is printed and the thread goes on to decodeStream with input
					// still null.
					e.printStackTrace();
				} 
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				currentProgressMaxValue=40;
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A picture that cannot be opened or decoded ends the upload with a message.
				if (bitmap == null) {
					// Views may only be changed on the main thread, so the failure message is
					// posted through handler.
					handler.post(new Runnable() {
						public void run() {
							progressComplete();
							waitView.setTextColor(Color.RED);
							waitView.setText("图片无法读取，请重新拍照或选择图片");
							showEditMenu(1);
						}
					});
					return;
				}
				
				// Copies the reduced image into data and the three fields after it. These fields
				// stay set until the next picture, so showModifyVersionDialog can upload the same
				// data again.
				PageBinResult binResult = new ImgProcessor().BinWholePage(bitmap, true);
				data = binResult.pixData;
				width = binResult.w;
				height = binResult.h;
				depth = binResult.d;
				currentProgressMaxValue=60;
				// Passes control to mHandler on the main thread, which calls UploadCardPix.
				mHandler.sendEmptyMessage(0);
			}
		});
		mThread.start();
	}

	/**
	 * Static so it can run without an instance, writing to the shared waitView.
	 */
	public static void showNoRowDataMessage(String msg){
		waitView.setText(msg);
		waitView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns 0 for any text Integer.valueOf rejects, such as "3a"; "12" gives 12.
	 */
	@SuppressWarnings("unused")
	private int getQuestionNo(String v){
		int result = 0;
		try {
			result = Integer.valueOf(v);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Loading, empty and failed images all show the same drawable. Images are cached in memory and
	 * on disc and rotated by their EXIF data. They are decoded as RGB_565, which uses two bytes
	 * per pixel instead of ARGB_8888's four.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_spirit) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_spirit) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_spirit) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Config.RGB_565) // 设置图片的解码类型
			.build(); // 创建配置过得DisplayImageOption对象
	}


	/**
	 * Called for each new result with its RowVer. It reinitialises the title row and all five row
	 * widgets. Then it attaches listeners so that any cell change or done action commits the edits
	 * and requests new row states through analyzeRowStateForVersionType.
	 */
	private void InitQuesCardRow(int ver) {
		QuesCardRowTitle.Init(this, ver);
		for (int i = 0; i < QuesCardRow.length; i++) {
			QuesCardRow[i].Init(this, ver);
		}
		QuesCardCellValueChangedListener vcListener = new QuesCardCellValueChangedListener() {
			@Override
			public void OnCellValChanged() {
				analyzeRowStateForVersionType();
			}
		};
		for (int i = 0; i < 5; i++) {
			QuesCardRow[i].practiseNum.SetCellValueChangedListener(vcListener);
			QuesCardRow[i].bigQuestion.SetCellValueChangedListener(vcListener);
			QuesCardRow[i].smallQuestion_txt.SetCellValueChangedListener(vcListener);
			QuesCardRow[i].practiseNum.textControl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
					analyzeRowStateForVersionType();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
					v.clearFocus();
					return false;
				}
			});
			QuesCardRow[i].bigQuestion.textControl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
					analyzeRowStateForVersionType();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
					v.clearFocus();
					return false;
				}
			});
			QuesCardRow[i].smallQuestion_txt.textControl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
					analyzeRowStateForVersionType();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
					v.clearFocus();
					return false;
				}
			});
		}
		// ColumnSelectedView can be null for some row versions, so its listener is attached only
		// where it exists.
		for (int i = 0; i < 5; i++) {
			if(QuesCardRow[i].ColumnSelectedView != null)
				QuesCardRow[i].ColumnSelectedView
					.SetCellValueChangedListener(new View.OnClickListener() {
						public void onClick(View v) {
							analyzeRowStateForVersionType();
						}
					});
			QuesCardRow[i].reasonTypeView.setValueChangedListener(new View.OnClickListener() {
				public void onClick(View v) {
					analyzeRowStateForVersionType();
				}
			});
		}
	}

	/**
	 * Commits the current page's edits first, so the AnalyzeRowState request carries them. With
	 * cardPicVersion 0 it does nothing.
	 */
	private void analyzeRowStateForVersionType() {
		if (cardPicVersion == 1) {
			ModifyCellsRecord_v102();
			analyzeRowState_v102();
		}
		if (cardPicVersion == 2) {
			ModifyCellsRecord_v101();
			analyzeRowState_v101();
		}
	}

	/**
	 * Built as a field on the main thread. The timer, decode thread and image pool post their view
	 * updates through it.
	 */
	private Handler handler = new Handler();
	private Timer mTimer; // 计时器
	/**
	 * Cancels any running timer first so that only one is ever stepping the bar. Each 50 ms tick
	 * posts one step, so from progress 1 with a ceiling of 30 the bar reaches 30 after 29 ticks
	 * and then holds.
	 */
	private void startTimer() {
		stoptimertask();
		TimerTask timerTask = new TimerTask(){
			public void run() {
				handler.post(new Runnable(){
					public void run() {
						int pv=processBar.getProgress();
						// A step is taken only while it stays within the ceiling, and the bar
						// never moves back if the ceiling drops.
						if(pv+1<=currentProgressMaxValue){
							pv++;
						}
						processBar.setProgress(pv);
					}
				});
			}
		};
		mTimer = new Timer();
		mTimer.schedule(timerTask, 0, interval);
	}
	
	/**
	 * Nulls the field after cancelling, so a second call does nothing and startTimer can make a
	 * new Timer.
	 */
	private void stoptimertask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	/**
	 * Jumps straight to 100 and stops the timer, so no pending tick moves the bar afterwards.
	 */
	private void progressComplete(){
		processBar.setProgress(100);
		stoptimertask();
	}
	/**
	 * Sends data, width, height and depth with the given version and book number. A result with
	 * rows becomes parseResult, with version 1 for one table and version 2 for several. Codes 5, 7
	 * and 8 open the correction dialog, and any other outcome shows a red message.
	 */
	private void UploadCardPix(int ver,long bookNo) {
		long userId = getCurrentUserId();
		
		ServiceApi api = new ServiceApi();
		api.UploadCardPix(PrehandleServiceUrls, userId, data, width, height, depth, ver, bookNo, new IServiceCompletedListener() {

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				progressComplete();
				CardPicParseResult tempResult = (CardPicParseResult) result;
				if (result.ResultCode == 0) {
					if (tempResult.TableList.length > 0) {
						if (tempResult.TableList.length == 1) {
							if (tempResult.TableList[0].RowDataList.length > 0) {
								cardPicVersion = 1;
								// Same paging as in onCreate: for example, seven rows give (7 + 4)
								// / 5 = 2 pages.
								sumPage = (tempResult.TableList[0].RowDataList.length + 4) / 5;
								memory = new boolean[sumPage];
								InitQuesCardRow(tempResult.RowVer);
								showCardPicParseResult(tempResult,0);
							} else {
								waitView.setTextColor(Color.RED);
								waitView.setText("没能解析出题号，请尝试重新拍照\n(光照充足、聚焦清晰、手机与题卡平行)");
							}
						} else {
							cardPicVersion = 2;
							sumPage = tempResult.TableList.length;
							pageArray[4].setVisibility(View.GONE);
							memory = new boolean[sumPage];
							InitQuesCardRow(tempResult.RowVer);
							showCardPicParseResult(tempResult,0);
						}
					} else {
						waitView.setTextColor(Color.RED);
						waitView.setText("没能解析出题号，请尝试重新拍照\n(光照充足、聚焦清晰、手机与题卡平行)");
						showEditMenu(1);
					}
				}else if (result.ResultCode == 5|| result.ResultCode == 7 || result.ResultCode == 8){
					// These codes still carry a result; the dialog lets the user accept it and
					// correct the book number or version.
					showCardParseErrorTipDialog(result.ResultCode,tempResult);
				}else{
					waitView.setTextColor(Color.RED);
					waitView.setText("没能解析出题号，请尝试重新拍照\n(光照充足、聚焦清晰、手机与题卡平行)");
					showEditMenu(1);
				}
				processBar.setVisibility(View.GONE);
				splitView.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				progressComplete();
				waitView.setTextColor(Color.RED);
				waitView.setText("服务异常，请检查网络是否连接");
				showEditMenu(1);
			}

		});
	}

	/**
	 * Prefills the version and the first table's book digits from parseResult, so parseResult must
	 * already be set. On OK, code 7 retries with the entered book number and version -1, and code
	 * 5 with the entered version and book -1. Other codes send both. An empty version reopens the
	 * dialog.
	 */
	private void showModifyVersionDialog(final int ResultCode) {
		Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(
				R.layout.view_modify_version, null);
		LinearLayout ModifyBookNoView = (LinearLayout) dialogView
				.findViewById(R.id.ModifyBookNoView);
		LinearLayout ModifyVersionView = (LinearLayout) dialogView
				.findViewById(R.id.ModifyVersionView);
		final QuesCardBookNoWidget Modify_BookNo = (QuesCardBookNoWidget) dialogView
				.findViewById(R.id.Modify_BookNo);
		final EditText ver = (EditText) dialogView
				.findViewById(R.id.VersionView);
		ver.setText(String.valueOf(parseResult.Ver));
		if (parseResult.TableList.length > 0) {
			showBookNoAndImages(parseResult.TableList[0], Modify_BookNo);
		}
		builder.setTitle("确认书册编号和版本号");
		ModifyVersionView.setVisibility(View.VISIBLE);
		ModifyBookNoView.setVisibility(View.VISIBLE);
		builder.setView(dialogView);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (ResultCode == 7) {
							UploadCardPix(-1, Modify_BookNo.getBookNo());
							waitView.setTextColor(Color.BLACK);
							waitView.setText("图片解析中...");
							modifyVersionBtn.setVisibility(View.GONE);
						} else {
							String verString = ver.getText().toString();
							if (!CommonUtil
									.isNullOrEmptyOrContainEnter(verString)) {
								// The text is parsed only after the empty check above passes.
								int num = Integer.valueOf(verString);
								if (ResultCode == 5) {
									UploadCardPix(num, -1);
								} else {
									UploadCardPix(num, Modify_BookNo.getBookNo());
								}
								waitView.setTextColor(Color.BLACK);
								waitView.setText("图片解析中...");
								modifyVersionBtn.setVisibility(View.GONE);
							} else {
								showToastMessage("不能为空 ");
								showModifyVersionDialog(ResultCode);
							}
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Makes tempResult the current result and redraws the page at tablePosition, which the caller
	 * has already set. It then starts a row-state request and swaps the waiting layout for the
	 * result view. An empty table list leaves the waiting layout and shows a message.
	 */
	private void showCardPicParseResult(CardPicParseResult tempResult , int resultCode) {
		parseResult = tempResult;
		if (parseResult.TableList.length > 0) {
			// One tab per page; the others go, so no tab opens a page the card lacks.
			for (int i = 0; i < pageArray.length; i++)
				pageArray[i].setVisibility(i < sumPage ? View.VISIBLE : View.GONE);
			if (cardPicVersion == 1) {
				showParseResult_v102();
				analyzeRowState_v102();
			}
			if (cardPicVersion == 2) {
				showParseResult_v101();
				analyzeRowState_v101();
			}
			showEditMenu(resultCode);
			cardPicParseBefore.setVisibility(View.GONE);
			waitParseLayout.setVisibility(View.GONE);
			cardPicParseAfter.setVisibility(View.VISIBLE);
		} else {
			waitView.setTextColor(Color.RED);
			waitView.setText("没能解析出题号，请尝试重新拍照");
		}
	}

	/**
	 * The menu can be created after a result already exists or before one arrives, so showEditMenu
	 * checks for a null mMenu. Upload mode hides every item until a result is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		getMenuInflater().inflate(R.menu.parse_result_menu, menu);
		if (UploadPicMode) {
			hiddenEditMenu();
		}
		if(PicResultMode){
			showEditMenu(0);
		}
		return true;
	}

	/**
	 * Hides and disables every item, including the upload item.
	 */
	private void hiddenEditMenu() {
		if (mMenu != null) {
			for (int i = 0; i < mMenu.size(); i++) {
				MenuItem mi = mMenu.getItem(i);
				mi.setVisible(false);
				mi.setEnabled(false);
			}
		}
	}

	/**
	 * With resultCode 0, add is shown only if the page is unsubmitted and its book id is positive;
	 * table 0 is checked in version 1, the current table in version 2. Submitted is shown only if
	 * the page is submitted, and continueParse always stays hidden. With resultCode 0 it reads
	 * memory[tablePosition], so memory must already be set.
	 */
	private void showEditMenu(int resultCode) {
		if (mMenu != null) {
			for (int i = 0; i < mMenu.size(); i++) {
				MenuItem mi = mMenu.getItem(i);
				int id = mi.getItemId();
				boolean visiable = true;
				if (id == R.id.addParseResult) {
					visiable = false;
					if (resultCode == 0) {
						if (cardPicVersion == 1
								&& !memory[tablePosition]
								&& parseResult.TableList[0].OPBookId > 0) {
							visiable = true;
						}
						if (cardPicVersion == 2
								&& !memory[tablePosition]
								&& parseResult.TableList[tablePosition].OPBookId > 0) {
							visiable = true;
						}
					}
				}
				if (id == R.id.submitted) {
					visiable = false;
					if (resultCode == 0 && memory[tablePosition]) {
						visiable = true;
					}
				}
				if (id == R.id.continueParse) {
					visiable = false;
				}
				mi.setVisible(visiable);
				mi.setEnabled(visiable);
			}
		}
	}

	/**
	 * Handles the action bar items; every branch still passes the item on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home starts MainContentActivity and closes this screen.
			Intent intent = new Intent(this, MainContentActivity.class);
			startActivity(intent);
			finish();
			break;
		// A new upload starts again from page 0 with the progress ceiling at 10.
		case R.id.cardUpload:
			tablePosition = 0;
			currentProgressMaxValue=10;
			showSelectUploadMethodDialog();
			break;
		// Clears every submitted flag, commits the page's edits and sends all tables back for
		// reanalysis.
		case R.id.continueParse:
			if (cardPicVersion == 1) {
				memory = new boolean[sumPage];
				ModifyCellsRecord_v102();
			}
			if (cardPicVersion == 2) {
				memory = new boolean[sumPage];
				ModifyCellsRecord_v101();
			}
			continueAnalysisPic();
			break;
		case R.id.addParseResult:
			if (cardPicVersion == 1) {
				showAddRecordMethodDialog_version1();
			}
			if (cardPicVersion == 2) {
				showAddRecordMethodDialog_version2();
			}
			break;
		case R.id.submitted:
			AlphaInformationTip("该页已提交", 0f, 1.0f);
			time.start();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * "Continue" keeps tempResult as parseResult so the correction dialog can prefill it. It also
	 * shows the correction button, remembers the code and opens the dialog. Either choice calls
	 * showEditMenu(1), which hides add and submitted.
	 */
	private void showCardParseErrorTipDialog(final int ResultCode,final CardPicParseResult tempResult) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("书册编号和版本号识别准确率低，识别效果可能不理想，是否继续？");
		builder.setPositiveButton("继续",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						parseResult = tempResult;
						waitView.setTextColor(Color.RED);
						switch (ResultCode) {
						case 5:
							waitView.setText("请修改版本号");
							break;
						case 7:
							waitView.setText("请修改书册编号");
							break;
						case 8:
							waitView.setText("请修改书册编号和版本号");
							break;
						default:
							break;
						}
						modifyVersionBtn.setVisibility(View.VISIBLE);
						resultCodeForBtn = ResultCode;
						showModifyVersionDialog(resultCodeForBtn);
						showEditMenu(1);
					}
				});
		builder.setNegativeButton("重新拍照",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						waitView.setTextColor(Color.RED);
						waitView.setText("请重新拍照上传题卡");
						tablePosition = 0;
						currentProgressMaxValue=10;
						showSelectUploadMethodDialog();
						showEditMenu(1);
					}
				});
		builder.create().show();
	}

	/**
	 * Submit all marks every page as submitted and sends every table. Submit this page sends only
	 * the checked rows of the current page.
	 */
	private void showAddRecordMethodDialog_version1() {
		Builder builder = new AlertDialog.Builder(this);
		View dialogView = this.getLayoutInflater().inflate(
				R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		Button exportAllBtn = (Button) dialogView
				.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView
				.findViewById(R.id.exportSelectedbtn);
		exportAllBtn.setText("提交全部");
		exportSelectedbtn.setText("提交本页");

		exportAllBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The flags are set before the request is sent; batchAddRecord's reply does not
				// change them.
				for (int i = 0; i < memory.length; i++) {
					memory[i] = true;
				}
				batchAddRecord();
				dialog.cancel();
			}
		});
		exportSelectedbtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cardPicVersion == 1) {
					addRecordWithSelected_v102();
				}
				if (cardPicVersion == 2) {
					addRecordWithSelected_v101();
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Submit all first checks every table for a positive OPBookId. At the first table that fails
	 * it shows that page with a toast and sends nothing. For example, if table 1 of 0 to 2 has id
	 * 0, page 2 is shown.
	 */
	private void showAddRecordMethodDialog_version2() {
		Builder builder = new AlertDialog.Builder(this);
		View dialogView = this.getLayoutInflater().inflate(
				R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		Button exportAllBtn = (Button) dialogView
				.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView
				.findViewById(R.id.exportSelectedbtn);
		exportAllBtn.setText("提交全部");
		exportSelectedbtn.setText("提交本页");

		exportAllBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < parseResult.TableList.length; i++) {
					if (parseResult.TableList[i].OPBookId <= 0) {
						dialog.cancel();
						tablePosition = i;
						showParseResult_v101();
						showEditMenu(0);
						showToastMessage("第" + (i + 1)
								+ "页中的书卷编号不存在，\n请修改后重新解析！");
						return;
					}
				}
				for (int i = 0; i < memory.length; i++) {
					memory[i] = true;
				}
				batchAddRecord();
				dialog.cancel();
			}
		});
		exportSelectedbtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cardPicVersion == 1) {
					addRecordWithSelected_v102();
				}
				if (cardPicVersion == 2) {
					addRecordWithSelected_v101();
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Hides the result and shows the waiting layout while all tables are reanalysed. Code 0
	 * replaces the result. Codes 5 and 7 to 9 open the correction dialog, and other codes show a
	 * toast; in both cases the old result is redrawn. On failure only a toast is shown.
	 */
	private void continueAnalysisPic() {
		cardPicParseAfter.setVisibility(View.GONE);
		waitParseLayout.setVisibility(View.VISIBLE);
		ServiceApi sApi = new ServiceApi();
		sApi.ContinueAnalysisPic(PrehandleServiceUrls, token,
				parseResult.CardPicId, parseResult.TableList,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							CardPicParseResult tempResult = (CardPicParseResult) result;
							showCardPicParseResult(tempResult,0);
						} else if (result.ResultCode == 5 ||(result.ResultCode >= 7 && result.ResultCode <= 9)) {
							showModifyVersionDialog(result.ResultCode);
							showCardPicParseResult(parseResult,0);
						} else {
							showToastMessage(result.Message);
							showCardPicParseResult(parseResult,0);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}

				});
	}

	/**
	 * Commits the current page's edits so they are part of the tables sent. A successful reply
	 * closes this screen.
	 */
	private void batchAddRecord() {
		if (cardPicVersion == 1)
			ModifyCellsRecord_v102();
		if (cardPicVersion == 2)
			ModifyCellsRecord_v101();
		ServiceApi sApi = new ServiceApi();
		//提交全部
		sApi.BatchAddAllRecord(token, parseResult.TableList,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							showToastMessage("添加成功");
							finish();
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}

				});
	}

	/**
	 * Position keeps the page the request was made for, so the reply marks that page even if the
	 * user has moved on. Row ids come from the toggle tags that showTableParseResult set to
	 * parsedRowId. Hidden slots are unchecked, so they add nothing.
	 */
	private void addRecordWithSelected_v102() {
		final int Position = tablePosition;
		List<Long> rowIds = new ArrayList<Long>();
		for (int i = 0; i < 5; i++) {
			if (row_Toggle[i].isChecked()) {
				String temp = String.valueOf(row_Toggle[i].getTag());
				rowIds.add(Long.valueOf(temp));
			}
		}
		if (rowIds.size() > 0) {
			ModifyCellsRecord_v102();
			AlphaInformationTip("正在提交中...", 0f, 1.0f);
			ServiceApi sApi = new ServiceApi();
			// Version 1 sends table 0 together with the page index, since one table holds every
			// page.
			sApi.BatchAddRecord(token, parseResult.CardPicId,
					parseResult.TableList[0], Position, rowIds,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								// One-based for the tip: Position 0 shows page 1.
								submitPage = Position + 1;
								informationTip.setText("第" + submitPage + "页添加成功");
								time.start();
								memory[Position] = true;
								showEditMenu(0);
								analyzeRowState_v102();
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}

					});
		} else {
			showToastMessage("请检查提交的试题是否存在");
		}

	}

	/**
	 * Same flow as the version 1 submit, but it sends the table at Position without a page index.
	 */
	private void addRecordWithSelected_v101() {
		final int Position = tablePosition;
		List<Long> rowIds = new ArrayList<Long>();
		for (int i = 0; i < 5; i++) {
			if (row_Toggle[i].isChecked()) {
				String temp = String.valueOf(row_Toggle[i].getTag());
				rowIds.add(Long.valueOf(temp));
			}
		}
		if (rowIds.size() > 0) {
			ModifyCellsRecord_v101();
			AlphaInformationTip("正在提交中...", 0f, 1.0f);
			ServiceApi sApi = new ServiceApi();
			sApi.BatchAddRecord(token, parseResult.CardPicId,
					parseResult.TableList[Position], rowIds,
					new IServiceCompletedListener() {

						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								submitPage = Position + 1;
								informationTip.setText("第" + submitPage + "页添加成功");
								time.start();
								memory[Position] = true;
								showEditMenu(0);
								analyzeRowState_v101();
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}

					});
		} else {
			showToastMessage("请检查提交的试题是否存在");
		}

	}

	/**
	 * In version 1 the reply updates rowState for every row of table 0, plus OPBookId and OPBookInfo.
	 */
	private void analyzeRowState_v102() {
		// Sends every table with the current edits. On a matching reply it copies rowState row by
		// row for table 0, so the reply must have at least as many rows.
		ServiceApi sApi = new ServiceApi();
		random = sApi.AnalyzeRowState(token, parseResult.TableList,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							if (random.equals(result.Random)) {
								CardPicParseResult tempResult = (CardPicParseResult) result;
								for (int i = 0; i < parseResult.TableList[0].RowDataList.length; i++) {
									parseResult.TableList[0].RowDataList[i].rowState = tempResult.TableList[0].RowDataList[i].rowState;
								}
								parseResult.TableList[0].OPBookId = tempResult.TableList[0].OPBookId;
								parseResult.TableList[0].OPBookInfo = tempResult.TableList[0].OPBookInfo;
								showRowState_v102();
							}
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}

				});
	}

	/**
	 * On a matching reply it copies the states of rows 0 to 4, the book id and the book info for
	 * every table, then redraws the current page and every tab.
	 */
	private void analyzeRowState_v101() {
		ServiceApi sApi = new ServiceApi();
		random = sApi.AnalyzeRowState(token, parseResult.TableList,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							if (random.equals(result.Random)) {
								CardPicParseResult tempResult = (CardPicParseResult) result;
								for (int i = 0; i < parseResult.TableList.length; i++) {
									for (int j = 0; j < 5; j++) {
										parseResult.TableList[i].RowDataList[j].rowState = tempResult.TableList[i].RowDataList[j].rowState;
									}
									parseResult.TableList[i].OPBookId = tempResult.TableList[i].OPBookId;
									parseResult.TableList[i].OPBookInfo = tempResult.TableList[i].OPBookInfo;
								}
								showRowState_v101();
							}
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}

				});
	}

	private QuestionPaperAdapter AdapterOfSelectQues;
	/**
	 * Asks for candidate questions for one row and opens the picker dialog with them on success.
	 */
	private void RetrieveCandidateQuestionList(long bookNo,RowData rowData,final QuesCardRowLinearLayout rowWidget) {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCandidateQuestionList(token, bookNo,rowData,	new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							final QuestionPaperResult temp = (QuestionPaperResult) result; 
							showSelectQuesDialog(temp,rowWidget);
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}

				});
	}

	/**
	 * Lists the candidates. OK takes the first checked one, fills the row widget, then commits and
	 * reanalyses. BookRowVer 1001 takes QNumList entries 1, 2 and 3. BookRowVer 1002 takes entries
	 * 2, 4 and 3. Any other value leaves the widget as it was.
	 */
	private void showSelectQuesDialog(final QuestionPaperResult temp,final QuesCardRowLinearLayout rowWidget) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择试题");
		View dialogView = getLayoutInflater().inflate(R.layout.fragment_message_list, null);
		noViewOfSelectQues = (TextView) dialogView.findViewById(R.id.noMessageView);
		ListViewOfSelectQues = (ListView) dialogView.findViewById(R.id.message_list);
		AdapterOfSelectQues = new QuestionPaperAdapter(this, R.layout.question_paper_item);
		AdapterOfSelectQues.hiddenOperate = true;
		AdapterOfSelectQues.listView = ListViewOfSelectQues;
		AdapterOfSelectQues.addAll(temp.QuestionList);
		ListViewOfSelectQues.setAdapter(AdapterOfSelectQues);
		builder.setView(dialogView);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						QaQuestion selectQues = new QaQuestion();
						for (int i = 0; i < temp.QuestionList.length; i++) {
							if(temp.QuestionList[i].IsChecked){
								selectQues = temp.QuestionList[i];
								break;
							}
						}
						if(selectQues.BookRowVer == 1001){
							rowWidget.practiseNum.SetValue(selectQues.PageNum);
							rowWidget.bigQuestion.SetValue(selectQues.QNumList[1]);
							rowWidget.smallQuestion_txt.SetValue(selectQues.QNumList[2]);
							rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[3]);
						}
						if(selectQues.BookRowVer == 1002){
							rowWidget.practiseNum.SetValue(selectQues.PageNum);
							rowWidget.bigQuestion.SetValue(selectQues.QNumList[2]);
							rowWidget.smallQuestion_txt.SetValue(selectQues.QNumList[4]);
							rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[3]);
						}
						analyzeRowStateForVersionType();
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Slots cover the rows still left on the page. For example, with 23 rows page 4 gets min(5, 23
	 * - 20) = 3 slots, for rows 20 to 22.
	 */
	private int[] GetV102RowIndexs(){
		int[] rowIndexs = new int[Math.min(5, parseResult.TableList[0].RowDataList.length - tablePosition * 5)];
		for (int i = 0; i < rowIndexs.length; i++) {
			// In version 1 all rows sit in one table and each page shows five of them, so page 2
			// maps to rows 10–14. The last page holds the rows that are left.
			rowIndexs[i] = tablePosition * 5 + i;
		}
		return rowIndexs;
	}
	
	/**
	 * Version 2 tables each form a single page, so slots always map to rows 0 to 4.
	 */
	private int[] GetV101RowIndexs(){
		int[] rowIndexs = new int[5];
		for (int i = 0; i < 5; i++) {
			rowIndexs[i] = i;
		}
		return rowIndexs;
	}

	/**
	 * Colours one page tab per page of the single table. Tab i reads rows i*5 to i*5+4, or those
	 * of them that the table has.
	 */
	private void showRowState_v102() {
		ParseResultTable currentTableResult = parseResult.TableList[0];
		showRowState(currentTableResult,GetV102RowIndexs());
		// Every tab is recoloured, not only the current one, since a reply can change the states
		// on any page.
		for (int i = 0; i < sumPage; i++) {
			int[] rowIndexs = new int[Math.min(5, currentTableResult.RowDataList.length - i * 5)];
			for (int j = 0; j < rowIndexs.length; j++) {
				rowIndexs[j] = i * 5 + j;
			}
			showPageState(currentTableResult,rowIndexs, i);
		}
	}

	/**
	 * Colours page tab pos from the states of its rows. State 2 or 4 anywhere makes the tab
	 * red. Otherwise, state 1 gives the "added" colour, state 0 clears it, and anything else gives
	 * gray. Any field under the confidence threshold then overrides the non-red colour with
	 * yellow.
	 */
	private void showPageState(ParseResultTable currentTableResult,int[] rowIndexs,int pos){
		// The flag string collects the states of the page's rows, so the checks below do not
		// depend on row order. For example, states 1, 0 and 3 give "103" and the added colour. A
		// row with trainNoConf 20 would then turn the tab yellow instead.
		String flag = "";
		boolean LowConf = false;
		for (int i = 0; i < rowIndexs.length; i++) {
			int index = rowIndexs[i];
			if (currentTableResult.RowDataList[index].rowState == 0) {
				flag += "0";
			}
			if (currentTableResult.RowDataList[index].rowState == 1) {
				flag += "1";
			}
			if (currentTableResult.RowDataList[index].rowState == 2) {
				flag += "2";
			}
			if (currentTableResult.RowDataList[index].rowState == 3) {
				flag += "3";
			}
			if (currentTableResult.RowDataList[index].rowState == 4) {
				flag += "4";
			}
			if (currentTableResult.RowDataList[index].trainNoConf < confidence) {
				LowConf = true;
			}
			if (currentTableResult.RowDataList[index].bQuestionNoConf < confidence) {
				LowConf = true;
			}
			if (currentTableResult.RowDataList[index].sQuestionNoConf < confidence) {
				LowConf = true;
			}
		}
		if (flag.contains("2")) {
			pageArray[pos].setBackgroundResource(R.color.red);
		}else if (flag.contains("4")) {
			pageArray[pos].setBackgroundResource(R.color.red);
		} else {
			if (flag.contains("1"))
				pageArray[pos].setBackgroundResource(R.color.exist_user_added);
			else if(flag.contains("0"))
				pageArray[pos].setBackgroundDrawable(null);
			else
				pageArray[pos].setBackgroundColor(Color.LTGRAY);
			if (LowConf)
				pageArray[pos].setBackgroundResource(R.color.yellow);
		}
	}
	
	/**
	 * A book id of 0 or less makes the book-number row yellow and shows a tip. Each slot then gets
	 * its colour, toggle icon, checked state and clickability from its rowState. Values outside 0
	 * to 4 leave the slot as it was.
	 */
	private void showRowState(ParseResultTable currentTableResult,int[] rowIndexs){
		if (currentTableResult.OPBookId <= 0) {
			Table_BookNo.bookNoTextRow.setBackgroundColor(Color.YELLOW);
			AlphaInformationTip("该书册编号不存在", 0f, 1.0f);
			time.start();
		}else{
			Table_BookNo.bookNoTextRow.setBackgroundColor(Color.WHITE);
		}
		for (int i = 0; i < rowIndexs.length; i++) {
			int rowIndex = rowIndexs[i];
			RowData currentRowData = currentTableResult.RowDataList[rowIndex];
			if (currentRowData.rowState == 0) {
				pic_parse_bgColor_row[i].setBackgroundDrawable(null);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundDrawable(null);
				row_Toggle[i].setVisibility(View.VISIBLE);
				selectQues[i].setVisibility(View.INVISIBLE);
				row_Toggle[i].setImageResource(R.drawable.select_background);
				// The checked state comes from the model, so a page shown again keeps the checks
				// set earlier.
				row_Toggle[i].setChecked(currentRowData.rowIsChecked);
				row_Toggle[i].setClickable(true);
			}
			if (currentRowData.rowState == 1) {
				pic_parse_bgColor_row[i].setBackgroundResource(R.color.exist_user_added);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundResource(R.color.exist_user_added);
				row_Toggle[i].setVisibility(View.VISIBLE);
				selectQues[i].setVisibility(View.INVISIBLE);
				row_Toggle[i].setImageResource(R.drawable.select_background_added);
				row_Toggle[i].setChecked(currentRowData.rowIsChecked);
				row_Toggle[i].setClickable(true);
			}
			if (currentRowData.rowState == 2) {
				pic_parse_bgColor_row[i].setBackgroundResource(R.color.red);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundResource(R.color.red);
				row_Toggle[i].setVisibility(View.VISIBLE);
				selectQues[i].setVisibility(View.INVISIBLE);
				row_Toggle[i].setImageResource(R.drawable.attention);
				row_Toggle[i].setChecked(false);
				row_Toggle[i].setClickable(false);
			}
			if (currentRowData.rowState == 3) {
				pic_parse_bgColor_row[i].setBackgroundDrawable(null);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundDrawable(null);
				row_Toggle[i].setVisibility(View.INVISIBLE);
				selectQues[i].setVisibility(View.INVISIBLE);
				row_Toggle[i].setChecked(false);
				row_Toggle[i].setClickable(false);
			}
			if (currentRowData.rowState == 4) {
				pic_parse_bgColor_row[i].setBackgroundDrawable(null);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundDrawable(null);
				row_Toggle[i].setVisibility(View.INVISIBLE);
				selectQues[i].setVisibility(View.VISIBLE);
				row_Toggle[i].setChecked(false);
				// State 4 rows keep their book number and row data for the question picker, so
				// OPBookInfo must not be null here.
				QuesCardRow[i].bookNo = currentTableResult.OPBookInfo.BookNo;
				QuesCardRow[i].rowdata = currentRowData;
			}
		}
	}

	private void showParseResult_v102() {
		ParseResultTable currentTableResult = parseResult.TableList[0];
		showTableParseResult(currentTableResult,GetV102RowIndexs());
	}
	
	/**
	 * Fills the page label, the book and person digits, the images, the value limits and each
	 * visible row. Missing values are written back into the model as the defaults shown. Because
	 * the widget and the model then match, ModifyCellsRecord does not record them as edits.
	 */
	private void showTableParseResult(ParseResultTable currentTableResult,int[] rowIndexs){
		pageView.setText("第" + (tablePosition + 1) + "页\r共" + sumPage + "页");
		// Set around the fill so that the book-number TextWatcher ignores these changes.
		bookNumChange_IsAuto = true;
		showBookNoAndImages(currentTableResult, Table_BookNo);
		bookNumChange_IsAuto = false;
		// Digits are right-aligned: PersonNo 1234 gives 0, 0, 0, 0, 1, 2, 3, 4.
		int[] pNo = LongToIntArray(PersonNo);
		// Indexes personNum_txt directly, so a table may have at most eight person digits.
		for (int i = 0; i < currentTableResult.PersonNo.length; i++) {
			if (currentTableResult.PersonNo[i] >= 0) {
				personNum_txt[i].setText(String.valueOf(currentTableResult.PersonNo[i]));
				if (currentTableResult.PersonNoConfs[i] < confidence) {
					personNum_txt[i].setBackgroundResource(R.drawable.edit_border);
				} else {
					personNum_txt[i].setBackgroundDrawable(null);
				}
				if (currentTableResult.PersonNoModify[i]) {
					// Set after the confidence border, so an edited cell shows the modify border
					// even when its confidence is low.
					personNum_txt[i].setBackgroundResource(R.drawable.modify_border);
				}
			} else {
				currentTableResult.PersonNo[i] = pNo[i];
				personNum_txt[i].setText(String.valueOf(pNo[i]));
			}
		}
		ServiceApi sApi = new ServiceApi();
		for (int i = 0; i < currentTableResult.PersonNoPicIds.length; i++) {
			// Person digit images are requested with type i + 7, book digits with i + 1, and row
			// cells with 1 to 5 and 7.
			String url = sApi.RetrieveBinaryPic(token, currentTableResult.PersonNoPicIds[i], i + 7);
			loadImage(url, personNum_img[i]);
		}
		if(currentTableResult.OPBookInfo != null){
			for (int i = 0; i < 5; i++) {
				// The limits come from QNumMaxList entries 0 and 1 and apply to all five slots.
				QuesCardRow[i].practiseNum.SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[0]);
				QuesCardRow[i].bigQuestion.SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[1]);
			}
		}
		for (int i = 0; i < 5; i++) {
			// A last page with fewer than five rows hides its empty slots, unchecked, so that
			// a submit reads no row left there by another page.
			pic_parse_bgColor_row[i].setVisibility(i < rowIndexs.length ? View.VISIBLE : View.GONE);
			if (i >= rowIndexs.length) {
				row_Toggle[i].setChecked(false);
				continue;
			}
			int rowIndex = rowIndexs[i];
			RowData currentRowData = currentTableResult.RowDataList[rowIndex];
			String url = sApi
					.RetrieveBinaryPic(token, currentRowData.rowNoPicId, 1);
			loadImage(url, row_img[i]);

			url = sApi.RetrieveBinaryPic(token, currentRowData.trainNoPicId, 2);
			loadImage(url, QuesCardRow[i].practiseNum_img);

			url = sApi.RetrieveBinaryPic(token, currentRowData.bQuestionNoPicId,
					3);
			loadImage(url, QuesCardRow[i].bigQuestion_img);

			if(QuesCardRow[i].smallQuestion_img != null){
				url = sApi.RetrieveBinaryPic(token,
						currentRowData.sQuestionNoPicId, 4);
				loadImage(url, QuesCardRow[i].smallQuestion_img);
			}

			if(QuesCardRow[i].subQuestion_img != null){
				url = sApi.RetrieveBinaryPic(token,
						currentRowData.pQuestionNoPicId, 5);
				loadImage(url, QuesCardRow[i].subQuestion_img);
			}
			
			url = sApi.RetrieveBinaryPic(token, currentRowData.remarkPicId, 7);
			loadImage(url, QuesCardRow[i].remarks_img);
			
			QuesCardRow[i].reasonTypeView.setValue(currentRowData.importanceDegree);
			
			// Single-digit numbers are padded, so 7 shows as "07". ModifyCellsRecord pads the same
			// way when it compares.
			String rowNo = String.valueOf(currentRowData.rowNo);
			if(rowNo.length() == 1){
				row_txt[i].setText("0" + rowNo);
			}else{
				row_txt[i].setText(rowNo);
			}
			if (currentRowData.rowNoConf < confidence) {
				row_txt[i].setBackgroundResource(R.drawable.edit_border);
			} else {
				row_txt[i].setBackgroundDrawable(null);
			}
			// Read by the per-page submit to collect row ids.
			row_Toggle[i].setTag(currentRowData.parsedRowId);
			if (currentRowData.trainNo >= 0) {
				QuesCardRow[i].practiseNum.SetValue(currentRowData.trainNo);
			} else {
				// Written back as 0 so the model matches the widget and no edit is recorded.
				currentRowData.trainNo = 0;
				QuesCardRow[i].practiseNum.SetValue(0);
			}
			if (currentRowData.trainNoConf < confidence) {
				QuesCardRow[i].practiseNum.EnableLowConf(true);
			} else {
				QuesCardRow[i].practiseNum.EnableLowConf(false);
			}
			if (currentRowData.trainNoModify) {
				QuesCardRow[i].practiseNum.setModifyState(true);
			}
			if (currentRowData.bQuestionNo >= 0) {
				QuesCardRow[i].bigQuestion.SetValue(currentRowData.bQuestionNo);
			} else {
				currentRowData.bQuestionNo = 0;
				QuesCardRow[i].bigQuestion.SetValue(0);
			}
			if (currentRowData.bQuestionNoConf < confidence) {
				QuesCardRow[i].bigQuestion.EnableLowConf(true);
			} else {
				QuesCardRow[i].bigQuestion.EnableLowConf(false);
			}
			if (currentRowData.bQuestionNoModify) {
				QuesCardRow[i].bigQuestion.setModifyState(true);
			}
			if (currentRowData.sQuestionNo >= 0) {
				QuesCardRow[i].smallQuestion_txt.SetValue(currentRowData.sQuestionNo);
			} else {
				currentRowData.sQuestionNo = 0;
				QuesCardRow[i].smallQuestion_txt.SetValue(0);
			}
			if (currentRowData.sQuestionNoConf < confidence) {
				QuesCardRow[i].smallQuestion_txt.EnableLowConf(true);
			} else {
				QuesCardRow[i].smallQuestion_txt.EnableLowConf(false);
			}
			if (currentRowData.sQuestionNoModify) {
				QuesCardRow[i].smallQuestion_txt.setModifyState(true);
			}
			if(QuesCardRow[i].ColumnSelectedView != null){
				QuesCardRow[i].ColumnSelectedView.setValue(currentRowData.pQuestionNo);
			}
		}
		// Column names and numeral modes depend on CardRowVersion. Version 1001 reads the
		// big-question mode from QNumTypeList[1], and 1002 from QNumTypeList[2]. Without book info
		// every field uses mode 0.
		if(currentTableResult.OPBookInfo != null){
			for (int i = 0; i < QuesCardRow.length; i++) {
				if(QuesCardRow[i].ColumnSelectedView != null)
					QuesCardRow[i].ColumnSelectedView.setColumnName(currentTableResult.OPBookInfo.CardRowVersion);
			}
			if(currentTableResult.OPBookInfo.CardRowVersion == 1001){
				showPractiseNumType(0);
				showBigQuestionType(currentTableResult.OPBookInfo.QNumTypeList[1]);
				showSmallQuestionType(0);
			}
			if(currentTableResult.OPBookInfo.CardRowVersion == 1002){
				showPractiseNumType(0);
				showBigQuestionType(currentTableResult.OPBookInfo.QNumTypeList[2]);
				showSmallQuestionType(0);
			}
		}else{
			showPractiseNumType(0);
			showBigQuestionType(0);
			showSmallQuestionType(0);
		}
	}

	/**
	 * Used for both the main book-number widget and the one in the correction dialog. Negative
	 * digits are stored as 0 in the model and shown as 0.
	 */
	private void showBookNoAndImages(ParseResultTable currentTableResult,QuesCardBookNoWidget BookNoView) {
		for (int i = 0; i < currentTableResult.BookNo.length; i++) {
			if (currentTableResult.BookNo[i] >= 0) {
				BookNoView.bookNum_txt[i].setText(String.valueOf(currentTableResult.BookNo[i]));
				if (currentTableResult.BookNoConfs[i] < confidence) {
					BookNoView.bookNum_txt[i].setBackgroundResource(R.drawable.edit_border);
				} else {
					BookNoView.bookNum_txt[i].setBackgroundDrawable(null);
				}
				if (currentTableResult.BookNoModify[i]) {
					BookNoView.bookNum_txt[i].setBackgroundResource(R.drawable.modify_border);
				}
			} else {
				currentTableResult.BookNo[i] = 0;
				BookNoView.bookNum_txt[i].setText(String.valueOf(0));
			}
		}
		ServiceApi sApi = new ServiceApi();
		for (int i = 0; i < currentTableResult.BookNoPicIds.length; i++) {
			String url = sApi.RetrieveBinaryPic(token,
					currentTableResult.BookNoPicIds[i], i + 1);
			loadImage(url, BookNoView.bookNum_img[i]);
		}
	}

	/**
	 * The current table fills the slots. Then every table colours its own tab from rows 0 to 4.
	 */
	private void showRowState_v101() {
		ParseResultTable currentTableResult = parseResult.TableList[tablePosition];
		showRowState(currentTableResult,GetV101RowIndexs());
		for (int i = 0; i < parseResult.TableList.length; i++) {
			int[] rowIndexs = new int[5];
			for (int j = 0; j < 5; j++) {
				rowIndexs[j] = j;
			}
			currentTableResult = parseResult.TableList[i];
			showPageState(currentTableResult,rowIndexs, i);
		}
	}

	private void showParseResult_v101() {
		ParseResultTable currentTableResult = parseResult.TableList[tablePosition];
		showTableParseResult(currentTableResult,GetV101RowIndexs());
	}

	/**
	 * Up to eight image fetches run at once; each result is posted to the main thread.
	 */
	private ExecutorService executorService= Executors.newFixedThreadPool(8);
	/**
	 * Fetches run in parallel, so when two fetches target one view it shows whichever finishes
	 * last.
	 */
	private void loadImage(String url, final ImageView img) {
		final String Url=url;
		final ImageView Img=img ;
		executorService.submit(new Runnable(){
			public void run(){
				
				try {
					final Drawable drawable=imageCache.loadImage(Url);
					handler.post(new Runnable(){
						@Override
						public void run() {
							Img.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private void ModifyCellsRecord_v102(){
		ModifyCellsRecord(0,GetV102RowIndexs());
	}
	
	private void ModifyCellsRecord_v101(){
		ModifyCellsRecord(tablePosition,GetV101RowIndexs());
	}
	
	/**
	 * Compares each widget with the model. On a change it updates the model and records a
	 * "row_column_value" entry in ModifyCells. Book digits use row 0 and columns 1 to 8, and
	 * person digits use row 0 and columns 9 and up. For example, big question 5 in rowIndex 7
	 * records "8_3_5". Changes also clear the page's submitted flag.
	 */
	private void ModifyCellsRecord(int tableIndex,int[] rowIndexs) {
		int j = tableIndex;
		for (int i = 0; i < parseResult.TableList[j].BookNo.length; i++) {
			if (!Table_BookNo.bookNum_txt[i].getText().toString().equals(String.valueOf(parseResult.TableList[j].BookNo[i]))) {
				if (Table_BookNo.bookNum_txt[i].getText().length() > 0) {
					String bookNoUnit = Table_BookNo.bookNum_txt[i].getText().toString();
					// Only text that starts with a digit is taken; other text leaves the model as
					// it was.
					if(Character.isDigit(bookNoUnit.charAt(0))){
						parseResult.TableList[j].BookNo[i] = Integer.parseInt(bookNoUnit);
						parseResult.TableList[j].ModifyCells.add("0_" + (i + 1) + "_" + bookNoUnit);
						parseResult.TableList[j].BookNoModify[i] = true;
						Table_BookNo.bookNum_txt[i].setBackgroundResource(R.drawable.modify_border);
						// The submitted flag is indexed by tablePosition, while j picks the table;
						// in version 1 j is always 0.
						memory[tablePosition] = false;
						showEditMenu(0);
					}
				}
			}
		}
		for (int i = 0; i < parseResult.TableList[j].PersonNo.length; i++) {
			if (!personNum_txt[i].getText().toString().equals(String.valueOf(parseResult.TableList[j].PersonNo[i]))) {
				if (personNum_txt[i].getText().length() > 0) {
					parseResult.TableList[j].PersonNo[i] = Integer
							.parseInt(personNum_txt[i].getText().toString());
					parseResult.TableList[j].ModifyCells.add("0_" + (i + 9)
							+ "_" + personNum_txt[i].getText().toString());
					parseResult.TableList[j].PersonNoModify[i] = true;
					personNum_txt[i]
							.setBackgroundResource(R.drawable.modify_border);
					memory[tablePosition] = false;
					showEditMenu(0);
				}
			}
		}
		for (int i = 0; i < rowIndexs.length; i++) {
			int rowIndex = rowIndexs[i];
			// Compared as shown: a single-digit row number has a leading zero.
			String rowNo = String.valueOf(parseResult.TableList[j].RowDataList[rowIndex].rowNo);
			// A row-number change updates only the model and ModifyCells. It sets no modify flag
			// and leaves the submitted flag as it is.
			if (!row_txt[i].getText().toString().equals(rowNo.length() == 1 ? "0" + rowNo : rowNo)) {
				if (row_txt[i].getText().length() > 0) {
					parseResult.TableList[j].RowDataList[rowIndex].rowNo = Integer
							.parseInt(row_txt[i].getText().toString());
					parseResult.TableList[j].ModifyCells.add((rowIndex + 1)
							+ "_" + "1_" + row_txt[i].getText().toString());
				}
			}
			int tempPractiseNo = QuesCardRow[i].practiseNum.GetValue();
			if (tempPractiseNo != parseResult.TableList[j].RowDataList[rowIndex].trainNo) {
				// Negative widget values are ignored, so the model keeps its old number.
				if(tempPractiseNo >= 0){
					parseResult.TableList[j].RowDataList[rowIndex].trainNo = tempPractiseNo;
					parseResult.TableList[j].ModifyCells.add((rowIndex + 1)
							+ "_" + "2_" + tempPractiseNo);
					parseResult.TableList[j].RowDataList[rowIndex].trainNoModify = true;
					QuesCardRow[i].practiseNum.setModifyState(true);
					memory[tablePosition] = false;
					showEditMenu(0);
				}
			}
			int tempBigQNo = QuesCardRow[i].bigQuestion.GetValue();
			if (tempBigQNo != parseResult.TableList[j].RowDataList[rowIndex].bQuestionNo) {
				if(tempBigQNo >= 0){
					parseResult.TableList[j].RowDataList[rowIndex].bQuestionNo = tempBigQNo;
					parseResult.TableList[j].ModifyCells.add((rowIndex + 1)
							+ "_" + "3_" + tempBigQNo);
					parseResult.TableList[j].RowDataList[rowIndex].bQuestionNoModify = true;
					QuesCardRow[i].bigQuestion.setModifyState(true);
					memory[tablePosition] = false;
					showEditMenu(0);
				}
			}
			int tempSmallQNo = QuesCardRow[i].smallQuestion_txt.GetValue();
			if (tempSmallQNo != parseResult.TableList[j].RowDataList[rowIndex].sQuestionNo) {
				if(tempSmallQNo >= 0){
					parseResult.TableList[j].RowDataList[rowIndex].sQuestionNo = tempSmallQNo;
					parseResult.TableList[j].ModifyCells.add((rowIndex + 1)
							+ "_" + "4_" + tempSmallQNo);
					parseResult.TableList[j].RowDataList[rowIndex].sQuestionNoModify = true;
					QuesCardRow[i].smallQuestion_txt.setModifyState(true);
					memory[tablePosition] = false;
					showEditMenu(0);
				}
			}
			// Importance and column changes update the model and clear the submitted flag, but add
			// nothing to ModifyCells.
			if(QuesCardRow[i].reasonTypeView.getValue()!= parseResult.TableList[j].RowDataList[rowIndex].importanceDegree){
				parseResult.TableList[j].RowDataList[rowIndex].importanceDegree = QuesCardRow[i].reasonTypeView.getValue(); 
				memory[tablePosition] = false;
				showEditMenu(0);
			}
			if(QuesCardRow[i].ColumnSelectedView != null){
				if(QuesCardRow[i].ColumnSelectedView.getValue()!= parseResult.TableList[j].RowDataList[rowIndex].pQuestionNo){
					parseResult.TableList[j].RowDataList[rowIndex].pQuestionNo = QuesCardRow[i].ColumnSelectedView.getValue(); 
					memory[tablePosition] = false;
					showEditMenu(0);
				}
			}
		}
	}

	/**
	 * Copies each slot's toggle state into rowIsChecked of the matching row of table j.
	 */
	private void ModifyRowStateChecked(int tableIndex,int[] rowIndexs) {
		int j = tableIndex;
		for (int i = 0; i < rowIndexs.length; i++) {
			int rowIndex = rowIndexs[i];
			if (row_Toggle[i].isChecked()) {
				parseResult.TableList[j].RowDataList[rowIndex].rowIsChecked = true;
			} else {
				parseResult.TableList[j].RowDataList[rowIndex].rowIsChecked = false;
			}
		}
	}
	
	// type 0: Arabic numerals, type 1: Chinese numerals
	private void showPractiseNumType(int type){
		// Values other than 0 and 1 leave the rows in their current mode.
		if(type == 0){
			for (int i = 0; i < 5; i++) {
				QuesCardRow[i].practiseNum.DisableChsMode();
			}
		}
		if(type == 1){
			for (int i = 0; i < 5; i++) {
				QuesCardRow[i].practiseNum.EnableChsMode();
			}
		}
	}
	
	/**
	 * Same rule as showPractiseNumType, applied to the big-question fields.
	 */
	private void showBigQuestionType(int type){
		if(type == 0){
			for (int i = 0; i < 5; i++) {
				QuesCardRow[i].bigQuestion.DisableChsMode();
			}
		}
		if(type == 1){
			for (int i = 0; i < 5; i++) {
				QuesCardRow[i].bigQuestion.EnableChsMode();
			}
		}
	}
	
	/**
	 * Same rule, applied to the small-question fields.
	 */
	private void showSmallQuestionType(int type){
		if(type == 0){
			for (int i = 0; i < 5; i++) {
				QuesCardRow[i].smallQuestion_txt.DisableChsMode();
			}
		}
		if(type == 1){
			for (int i = 0; i < 5; i++) {
				QuesCardRow[i].smallQuestion_txt.EnableChsMode();
			}
		}
	}

	/**
	 * Fills the -1 digits of table i. For i above 0, book digits are copied from table i - 1, and
	 * person digits come from table i - 1 unless that is also -1, which gives 0. For table 0, book
	 * digits become 0 and person digits come from PersonNo.
	 */
	private void completeParseTable(int i) {
		int[] pNo = LongToIntArray(PersonNo);
		for (int j = 0; j < parseResult.TableList[i].PersonNo.length; j++) {
			if (i != 0) {
				if (j < parseResult.TableList[i].BookNo.length) {
					if (parseResult.TableList[i].BookNo[j] == -1) {
						parseResult.TableList[i].BookNo[j] = parseResult.TableList[i - 1].BookNo[j];
					}
				}
				if (parseResult.TableList[i].PersonNo[j] == -1) {
					if (parseResult.TableList[i - 1].PersonNo[j] != -1) {
						parseResult.TableList[i].PersonNo[j] = parseResult.TableList[i - 1].PersonNo[j];
					} else {
						parseResult.TableList[i].PersonNo[j] = 0;
					}
				}
			} else {
				if (j < parseResult.TableList[i].BookNo.length) {
					if (parseResult.TableList[i].BookNo[j] == -1) {
						parseResult.TableList[i].BookNo[j] = 0;
					}
				}
				if (parseResult.TableList[i].PersonNo[j] == -1) {
					parseResult.TableList[i].PersonNo[j] = pNo[j];
				}
			}
		}
	}

	/**
	 * Places the decimal digits right-aligned in eight slots, with the leading slots left at 0.
	 * For example, 507 gives 0, 0, 0, 0, 0, 5, 0, 7.
	 */
	private int[] LongToIntArray(long temp) {
		int[] pNo = new int[8];
		for (int i = pNo.length - 1; temp != 0; i--) {
			pNo[i] = (int) temp % 10;
			temp = temp / 10;
		}
		return pNo;
	}

	/**
	 * A fade-in makes the tip visible before it starts, and a fade-out hides it when it ends. Each
	 * fade takes 500 ms, and a null tip keeps the current text.
	 */
	private void AlphaInformationTip(String tip, final float fromAlpha, final float toAlpha) {
		if (fromAlpha < toAlpha)
			informationTip.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(500);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (fromAlpha > toAlpha)
					informationTip.setVisibility(View.GONE);
			}
		});
		animationSet.addAnimation(alphaAnimation);
		if (tip != null)
			informationTip.setText(tip);
		informationTip.startAnimation(animationSet);
	}

	/**
	 * Camera capture writes to a fresh Uri kept in requireUploadCardPicUri. Gallery pick returns
	 * its Uri in the result intent. Both close the dialog once the picker starts.
	 */
	private void showSelectUploadMethodDialog() {
		Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(
				R.layout.view_select_pic_source, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Button takePhotoBtn = (Button) dialogView.findViewById(R.id.takePhotoBtn);
		Button galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);
		takePhotoBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				final int requestCode = LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE;
				requireUploadCardPicUri = PictureEntityBase.CreatePicUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, requireUploadCardPicUri);
				startActivityForResult(intent, requestCode);
				dialog.cancel();
			}
		});
		galleryBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(
						Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				final int requestCode = LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY;
				startActivityForResult(photoPickerIntent, requestCode);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Request codes that onActivityResult matches to choose how the picture is found.
	 */
	public final static int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
	public final static int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;

	/**
	 * Saves the camera output Uri so a recreated activity can still upload the photo.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("requireUploadCardPicUri", requireUploadCardPicUri);
	}

	/**
	 * A camera result uploads the saved Uri. A gallery result uploads the file path when the
	 * provider gives one. Otherwise it uploads the content Uri, which the decode thread reads
	 * through the content resolver.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			UploadPicToServiceParse(requireUploadCardPicUri);
		}
		if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			File picFile = convertGalleryPicUriToFile(selectedImage);
			if (picFile != null) {
				// Uri.parse of a bare path gives a Uri without a scheme whose path is that file,
				// so the decode thread opens it as a file.
				Uri tempUri =Uri.parse(picFile.getAbsolutePath());
				UploadPicToServiceParse(tempUri);
			} else {
				UploadPicToServiceParse(selectedImage);
			}
		}
		// Runs for either request code when the result is OK, after the upload has started. It
		// resets the screen to its pre-parse layout.
		if (resultCode == Activity.RESULT_OK) {
			waitView.setTextColor(Color.BLACK);
			modifyVersionBtn.setVisibility(View.GONE);
			cardPicParseBefore.setVisibility(View.VISIBLE);
			cardPicParseAfter.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when the provider gives no cursor, no DATA column, no row or a null path. It
	 * reads only the first row's DATA column.
	 */
	private File convertGalleryPicUriToFile(Uri imgUri) {
		// Asks only for the DATA column, which some providers hold as a file path.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(imgUri, projection, null,
				null, null);
		File file = null;
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String s = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
			cursor.close();
			if (s != null)
				file = new File(s);
		}
		return file;
	}

}
