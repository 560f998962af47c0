/*
 * Shows a read-only profile of one class member, handed in as a serialized QaUser under
 * CURRENT_MEMBER. onCreate reads that member, locks the controls of the shared
 * personal-information layout so nothing can be edited or submitted, and fills the text views from
 * the member's fields. It then starts an asynchronous head-portrait download through the
 * ImageLoader singleton, using the options that initOptions builds, so initOptions must run before
 * displayImage. The action-bar home button closes the screen with a slide-out animation.
 */
package com.fensanix;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.entity.QaUser;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.view.RoundImageView;

public class MemberDetailActivity extends HyActivityBase {

	/**
	 * Built once by initOptions and reused for the portrait request; it stays null until
	 * initOptions has run.
	 */
	private DisplayImageOptions options;
	private RoundImageView userIconView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout switch_userIcon;
	private TextView PersonNoView;
	private TextView UserRoleView;
	private TextView BirthdayView;
	private TextView TelePhoneNumView;
	private ButtonFlat pickdate;
	private Button updateBtn;
	private LinearLayout UpdateTelePhoneView;
	private LinearLayout UpdateEmailView;
	private TextView EmailView;
	/**
	 * Intent extra key; MemberListActivity stores the tapped row's QaUser under it before starting
	 * this activity.
	 */
	public static final String CURRENT_MEMBER = "COM.QASSIT.MEMBER";
	/**
	 * Read from the intent in onCreate and dereferenced without a check, so the CURRENT_MEMBER
	 * extra must be present.
	 */
	private QaUser member;
	private EditText NickNameView;
	private EditText FormalNameView;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personal_information);

		// The token is only used to build the portrait URL below.
		token = getToken();

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		member = (QaUser) getIntent().getSerializableExtra(CURRENT_MEMBER);

		// The shared loader must be initialised before displayImage is called at the end of
		// onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		initOptions();

		switch_userIcon = (RelativeLayout) findViewById(R.id.switch_userIcon);
		// This layout doubles as an editable profile form, so the clickable rows, disabled name
		// fields and hidden date and update buttons below make it display-only.
		switch_userIcon.setClickable(false);

		userIconView = (RoundImageView) findViewById(R.id.userIconView);

		PersonNoView = (TextView) findViewById(R.id.PersonNoView);
		UserRoleView = (TextView) findViewById(R.id.UserRoleView);

		TelePhoneNumView = (TextView) findViewById(R.id.TelePhoneNumView);

		UpdateTelePhoneView = (LinearLayout) findViewById(R.id.UpdateTelePhoneView);
		UpdateTelePhoneView.setClickable(false);
		UpdateEmailView = (LinearLayout) findViewById(R.id.UpdateEmailView);
		UpdateEmailView.setClickable(false);

		EmailView = (TextView) findViewById(R.id.EmailView);

		NickNameView = (EditText) findViewById(R.id.NickNameView);
		NickNameView.setEnabled(false);
		FormalNameView = (EditText) findViewById(R.id.FormalNameView);
		FormalNameView.setEnabled(false);
		BirthdayView = (TextView) findViewById(R.id.BirthdayView);
		pickdate = (ButtonFlat) findViewById(R.id.pickdate);
		pickdate.setVisibility(View.GONE);
		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setVisibility(View.GONE);

		// Role codes map to labels: 0 student, 1 teacher, 2 editor; any other value leaves the
		// layout's default text in place.
		switch (member.Role) {
		case 0:
			UserRoleView.setText("学生");
			break;
		case 1:
			UserRoleView.setText("教师");
			break;

		case 2:
			UserRoleView.setText("编者");
			break;
		default:
			break;
		}

		// The value is converted to a String so that setText receives text.
		PersonNoView.setText(String.valueOf(member.PersonNo));

		if (!CommonUtil.isNullOrEmpty(member.TelePhoneNum)) {
			TelePhoneNumView.setText(member.TelePhoneNum);
		}

		if (!CommonUtil.isNullOrEmpty(member.Email)) {
			EmailView.setText(member.Email);
		}

		// The two name fields show the placeholder "未填写" when empty, while phone, email and
		// birthday keep the layout's default text.
		if (!CommonUtil.isNullOrEmpty(member.NickName)) {
			NickNameView.setText(member.NickName);
		} else {
			NickNameView.setText("未填写");
		}

		if (!CommonUtil.isNullOrEmpty(member.FormalName)) {
			FormalNameView.setText(member.FormalName);
		} else {
			FormalNameView.setText("未填写");
		}

		if (!CommonUtil.isNullOrEmpty(member.BirthdayString)) {
			BirthdayView.setText(member.BirthdayString);
		}

		ServiceApi sApi = new ServiceApi();
		// The portrait URL is built from the viewer's token and the shown member's UserId; if it
		// is empty or the download fails, the options show ic_spirit instead.
		String url = sApi.RetrieveUserHeadPortrait(token, member.UserId);
		// The listeners are empty callbacks; the loader puts the bitmap into userIconView by
		// itself.
		imageLoader.displayImage(url, userIconView, options,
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled; every item is still passed on to the superclass, whose
		// result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows nothing while loading and ic_spirit for an empty URI or a failure. Results are cached
	 * in memory and on disc, and EXIF orientation is honoured. RGB_565 stores 2 bytes per pixel
	 * instead of ARGB_8888's 4, so a 200×200 portrait takes 80,000 bytes rather than 160,000.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(R.drawable.ic_spirit)
				.showImageOnFail(R.drawable.ic_spirit).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
