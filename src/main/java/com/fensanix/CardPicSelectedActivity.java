/*
 * Lets a logged-in user supply a card picture, either by taking a photo with the camera app or by
 * picking one from the gallery, and passes it to CardPicParseUnionActivity after setting that
 * class's static UploadPicMode to true. The camera path writes to a URI made before the camera
 * starts. That URI is kept in a field and saved in the instance bundle so it survives a
 * recreation. The gallery path turns the returned URI into a file path when the media store has
 * one. Each resume loads the user's head portrait on a worker thread, and a Handler sets it on the
 * round icon in the custom action bar.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.ImageCache;
import com.fensanix.view.CircleButton;
import com.fensanix.view.RoundImageView;

import java.io.File;

public class CardPicSelectedActivity extends HyActivityBase {

	private static final Logger logger = LoggerFactory.getLogger();
	/**
	 * The first two codes are used when localParse is false and the last two when it is true;
	 * onActivityResult acts only on the last two.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_IMAGE_FROM_GALLERY = 101;
	public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
	public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;
	private CircleButton takePhotoBtn;
	private CircleButton galleryBtn;
	private RoundImageView RoundView;
	private String token;
	private Uri requireUploadCardPicUri;
	private Drawable image;
	/**
	 * Chooses between the two pairs of request codes; it starts true and nothing in this class
	 * changes it.
	 */
	private boolean localParse = true;
	private ImageCache imageCache = new ImageCache();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_pic_selected);
		// The camera's output URI outlives a recreation of this screen while the camera is in front.
		if (savedInstanceState != null)
			requireUploadCardPicUri = savedInstanceState.getParcelable("requireUploadCardPicUri");
		// Configures microlog from this context before the first logger.debug call below uses it.
		PropertyConfigurator.getConfigurator(this).configure();
		logger.debug(CommonUtil.getCurrentTime() + "\n" + "start application");
		// Read here and again on every resume; both click handlers check this field, so a null
		// token blocks both buttons with a login-prompt toast.
		token = getToken();
		takePhotoBtn = (CircleButton) findViewById(R.id.takePhotoBtn);
		galleryBtn = (CircleButton) findViewById(R.id.galleryBtn);
		initActionbar();
		takePhotoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (token != null) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					int requestCode = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
					if (localParse)
						requestCode = LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE;
					// A new target URI for each tap. With EXTRA_OUTPUT the camera app writes to
					// this URI and the result intent need not carry it, so onActivityResult reads
					// it back from this field.
					requireUploadCardPicUri = PictureEntityBase
							.CreatePicUri();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							requireUploadCardPicUri);
					startActivityForResult(intent, requestCode);
				} else {
					showToastMessage("请先登录");
				}
			}
		});
		galleryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (token != null) {
					Intent photoPickerIntent = new Intent(
							Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					int requestCode = CAPTURE_IMAGE_FROM_GALLERY;
					if (localParse)
						requestCode = LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY;
					startActivityForResult(photoPickerIntent, requestCode);
				} else {
					showToastMessage("请先登录");
				}
			}
		});
	}

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always counts as "more than 2000 ms ago".
	 */
	private long exitTime = 0;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; the message content is ignored and only the image field is read.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (image != null) {
				RoundView.setImageDrawable(image);
			}
		}

	};

	/**
	 * Must run in onCreate before any resume, because RoundView is assigned here and mHandler
	 * dereferences it.
	 */
	private void initActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mTitleView = inflator.inflate(R.layout.action_bar_pic_selected,
				null);
		actionBar.setCustomView(mTitleView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		RoundView = (RoundImageView) mTitleView
				.findViewById(R.id.userIconView);
		RoundView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the token afresh instead of using the field, so a login since the last
				// resume is seen.
				if (getToken() != null) {
					Intent intent = new Intent(CardPicSelectedActivity.this,
							MainContentActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CardPicSelectedActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		token = getToken();
		if (token != null) {
			// The portrait URL lookup and image load run off the UI thread; the worker writes
			// image and then sends an empty message so the main thread applies it.
			final Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceApi sApi = new ServiceApi();
					String url = sApi.RetrieveUserHeadPortrait(token,
							getCurrentUserId());
					image = imageCache.loadImage(url);
					mHandler.sendEmptyMessage(0);
				}
			});
			mThread.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("requireUploadCardPicUri", requireUploadCardPicUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(CardPicSelectedActivity.this,
						CardPicParseUnionActivity.class);
				// The static flag is set before startActivity so the started activity sees it when
				// it is created.
				CardPicParseUnionActivity.UploadPicMode = true;
				intent.putExtra(CardPicParseUnionActivity.PHOTO_URI,
						requireUploadCardPicUri);
				startActivity(intent);
			}
		}

		if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY) {
			if (resultCode == RESULT_OK) {
				final Uri selectedImage = data.getData();
				File picFile = convertGalleryPicUriToFile(selectedImage);
				if (picFile != null) {
					// Uri.parse of a bare absolute path yields a URI with no scheme, holding only
					// the path.
					Uri tempUri = Uri.parse(picFile.getAbsolutePath());
					Intent intent = new Intent(CardPicSelectedActivity.this,
							CardPicParseUnionActivity.class);
					CardPicParseUnionActivity.UploadPicMode = true;
					intent.putExtra(CardPicParseUnionActivity.PHOTO_URI,
							tempUri);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CardPicSelectedActivity.this,
							CardPicParseUnionActivity.class);
					CardPicParseUnionActivity.UploadPicMode = true;
					intent.putExtra(CardPicParseUnionActivity.PHOTO_URI,
							selectedImage);
					startActivity(intent);
				}
			}
		}

	}

	/*
	 * Retrieve File from photo gallery
	 */
	private File convertGalleryPicUriToFile(Uri imgUri) {
		File resultFile = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(imgUri, projection, null,
				null, null);
		if (cursor != null) {
			// A provider without a file path (no column, no row or a null value) leaves
			// resultFile null, so the caller sends the gallery's own URI.
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String pathImage = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
			cursor.close();
			if (pathImage != null)
				resultFile = new File(pathImage);
		}
		return resultFile;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: exitTime is 0, so the first press differs by far more than 2000 ms and
			// shows the toast. A second press 1500 ms later falls through to the else branch and
			// leaves; one 2500 ms later shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				logger.debug(CommonUtil.getCurrentTime() + "\n"
						+ "stop application");
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			// The back press is consumed in both branches, so the default handling never finishes
			// the activity on the first press.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Builds a confirm dialog: the positive button brings up the home screen and then kills this
	 * process; the negative button does nothing.
	 */
	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");
		builder.setPositiveButton("确定", new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.setNegativeButton("取消", new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}

}
