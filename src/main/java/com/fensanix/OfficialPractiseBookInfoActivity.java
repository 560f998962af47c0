/*
 * Shows the details of one official practice book, which the launching intent passes as a
 * serialized object. In onCreate, views are bound, text is filled from the book, and the layout is
 * switched on BookType. Type 1 shows the publisher, the publish time, and cover and back images,
 * loaded through Universal Image Loader with the options from initOptions. Any other type relabels
 * the publisher row to show the paper's total score and hides the publish time and image rows. The
 * action-bar home button closes the screen with a slide animation.
 */
package com.fensanix;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

public class OfficialPractiseBookInfoActivity extends HyActivityBase {

	private ImageView CoverPicView;
	private ImageView BackPicView;

	private View CoverPicDivider;
	private View BackPicDivider;

	private OfficialPractiseBook OPBook;
	/**
	 * Callers must store the book under this key, because onCreate dereferences the extra straight
	 * away.
	 */
	public static final String OFFICIAL_BOOK = "COM.OFFICIAL.BOOK";

	private String token;

	/**
	 * Indexed by SubjectType minus one, for example SubjectType 3 reads Subject[2]; the array
	 * holds 15 names, matching the 1..15 check in onCreate.
	 */
	private String[] Subject = { "计算机科学", "语文", "英语", "数学", "科学", "体育",
			"历史", "代数", "几何", "地理", "生物", "化学", "物理", "美术", "音乐" };

	// fields mapping
	private TextView bookNameView;
	private TextView bookNoView;
	private TextView AuthorNameView;
	private TextView SubjectName;
	private TextView PublisherNameOrScore;
	private TextView PublisherNameView;
	private TextView PublishTimeView;
	private TextView BriefView;

	private View PublishTimeDivider;
	private LinearLayout PublishTimeLinearLay;
	private LinearLayout CoverPicLinearLay;
	private LinearLayout BackPicLinearLay;

	/**
	 * A process-wide singleton that must be initialized before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_practise_book);
		// Both init and initOptions must run before showPublisherCoverOrBackPic below, which uses
		// the loader and the options field.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initOptions();

		ActionBar actionBar = getActionBar();
		// Enabling the home button routes taps on the icon to onOptionsItemSelected as
		// android.R.id.home.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		OPBook = (OfficialPractiseBook) getIntent()
				.getSerializableExtra(OFFICIAL_BOOK);

		bookNameView = (TextView) findViewById(R.id.bookNameView);
		bookNoView = (TextView) findViewById(R.id.bookNoView);
		AuthorNameView = (TextView) findViewById(R.id.AuthorNameView);
		SubjectName = (TextView) findViewById(R.id.SubjectName);
		PublisherNameOrScore = (TextView) findViewById(R.id.PublisherNameOrScore);
		PublisherNameView = (TextView) findViewById(R.id.PublisherNameView);
		PublishTimeView = (TextView) findViewById(R.id.PublishTimeView);
		PublishTimeDivider = findViewById(R.id.PublishTimeDivider);
		PublishTimeLinearLay = (LinearLayout) findViewById(R.id.PublishTimeLinearLay);
		BriefView = (TextView) findViewById(R.id.BriefView);
		CoverPicView = (ImageView) findViewById(R.id.CoverPicView);
		CoverPicDivider = findViewById(R.id.CoverPicDivider);
		CoverPicLinearLay = (LinearLayout) findViewById(R.id.CoverPicLinearLay);
		BackPicView = (ImageView) findViewById(R.id.BackPicView);
		BackPicDivider = findViewById(R.id.BackPicDivider);
		BackPicLinearLay = (LinearLayout) findViewById(R.id.BackPicLinearLay);

		// Null or empty fields are skipped, so the layout's default text stays in place.
		if (!CommonUtil.isNullOrEmpty(OPBook.BookName))
			bookNameView.setText(OPBook.BookName);
		if (!CommonUtil.isNullOrEmpty(OPBook.AuthorName))
			AuthorNameView.setText(OPBook.AuthorName);
		// Values outside 1..15 leave the subject label unset instead of indexing past the array.
		if (OPBook.SubjectType >= 1 && OPBook.SubjectType <= 15)
			SubjectName.setText(Subject[OPBook.SubjectType - 1]);

		// book type 1 is a published book; otherwise it is a paper with a total score
		if (OPBook.BookType == 1) {
			if (!CommonUtil.isNullOrEmpty(OPBook.PublisherName))
				PublisherNameView.setText(OPBook.PublisherName);
			if (!CommonUtil.isNullOrEmpty(OPBook.PublishTimeString))
				PublishTimeView.setText(OPBook.PublishTimeString);
			ServiceApi sApi = new ServiceApi();
			// The service turns each picture id into an image URL, which is handed straight to the
			// loader for the matching ImageView.
			String url = sApi.RetrievePublisherCoverOrBackPic(OPBook.CoverPicId);
			showPublisherCoverOrBackPic(url, CoverPicView);
			url = sApi.RetrievePublisherCoverOrBackPic(OPBook.BackPicId);
			showPublisherCoverOrBackPic(url, BackPicView);

		} else {
			// Non-type-1 books reuse the publisher row, with the label changed and the value set
			// to PaperSumScore.
			PublisherNameOrScore.setText("总分");
			PublisherNameView.setText(String.valueOf(OPBook.PaperSumScore));
			PublishTimeDivider.setVisibility(View.GONE);
			PublishTimeLinearLay.setVisibility(View.GONE);

			// The image rows and their dividers are hidden together, so no empty picture frames or
			// stray separators remain.
			CoverPicDivider.setVisibility(View.GONE);
			CoverPicLinearLay.setVisibility(View.GONE);
			BackPicDivider.setVisibility(View.GONE);
			BackPicLinearLay.setVisibility(View.GONE);
		}

		if (!CommonUtil.isNullOrEmpty(OPBook.Brief))
			BriefView.setText(OPBook.Brief);
		// BookNo is set unconditionally, converted to text.
		bookNoView.setText(String.valueOf(OPBook.BookNo));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// The exit animation is applied right after finish so the screen slides out to the
			// right.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		// The item is still passed to the superclass after the home case is handled.
		return super.onOptionsItemSelected(item);
	}

	private void showPublisherCoverOrBackPic(String url, ImageView image) {
		// All listener callbacks are empty, so loading, failure and progress are shown only
		// through the options, for example the no-picture drawable on an empty URI or a failed
		// load.
		imageLoader.displayImage(url, image, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	private void initOptions() {
		// Nothing is shown while loading; an empty URI or a failure shows ic_nopic. Results are
		// cached in memory and on disk, EXIF orientation is honoured, and RGB_565 uses two bytes
		// per pixel instead of four, dropping alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_nopic) // resource or
															// drawable
				.showImageOnFail(R.drawable.ic_nopic) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
