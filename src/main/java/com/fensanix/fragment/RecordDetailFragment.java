/*
 * Builds the record page from the QaRecord in its arguments and keeps the user's edits locally
 * until the activity reads them through the getters. Each reason check box carries its reason bit
 * in its tag, the slider holds the record count and remarkView holds the remark. deletedPicIdList
 * collects the stored pictures the user removes, and addPics collects the photos taken with the
 * camera. Stored pictures load from the server by id. New photos are written to a file from
 * PictureEntityBase.CreatePicUri and come back through onActivityResult. No edit is sent to the
 * server here.
 */
package com.fensanix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.RecordDetailActivity;
import com.fensanix.entity.EnuReasonType;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.entity.QaRecord;
import com.fensanix.service.ServiceApi;
import com.fensanix.view.IPicGridEventListener;
import com.fensanix.view.TwImageGridWidget;
import com.gc.materialdesign.views.Slider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The record page of RecordDetailActivity: record count, reasons, remark and pictures. The
 * activity switches edit mode through reasonTextView, rtWidget and remarkView and reads the edits
 * back through the getters.
 */
public class RecordDetailFragment extends Fragment {

	/**
	 * Matched in onActivityResult to pick out the camera's answer among other results.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	/**
	 * Public so the activity can show and hide these views when it switches edit mode.
	 */
	public TextView reasonTextView;
	/** Reason check boxes, record count and the grid of pictures to add, shown only while editing. */
	public View rtWidget;
	/**
	 * The remark is read back from this view by getRemark, so whatever text it holds is the edited
	 * remark.
	 */
	public EditText remarkView;

	private HyActivityBase mContext;
	private String token;
	private QaRecord currentRecord;
	private CheckBox[] reasonBoxes;
	private Slider importanceSlider;
	private LinearLayout recordPicsView;
	private TwImageGridWidget addPicView;
	/**
	 * The same list object is handed to addPicView again after each change, so the grid always
	 * shows this list.
	 */
	private List<PictureEntityBase> addPics = new ArrayList<PictureEntityBase>();
	/**
	 * Returned as is by getDeletedPicIdList, so the activity sees the live list, not a copy.
	 */
	private List<Long> deletedPicIdList = new ArrayList<Long>();
	/**
	 * Set before the camera starts and read when it returns, because the camera writes to this
	 * file and does not return the path.
	 */
	private Uri takePhotoFileUri;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_record_detail, container, false);

		mContext = (HyActivityBase) getActivity();
		token = mContext.getToken();
		// The fragment must be created with the record in its arguments; nothing here handles it
		// being absent.
		currentRecord = getArguments().getParcelable(RecordDetailActivity.CURRENT_RECORD);

		reasonTextView = (TextView) rootView.findViewById(R.id.reasonTextView);
		rtWidget = rootView.findViewById(R.id.reasonTypeWidget);
		remarkView = (EditText) rootView.findViewById(R.id.remarkView);
		recordPicsView = (LinearLayout) rootView.findViewById(R.id.recordPicsView);
		addPicView = (TwImageGridWidget) rootView.findViewById(R.id.addPicView);

		((TextView) rootView.findViewById(R.id.recordCountView)).setText("记录次数: " + currentRecord.Importance);
		((TextView) rootView.findViewById(R.id.recordTimeView)).setText(currentRecord.RecordTimeString);

		// Reason names are joined with single spaces in enum order; for example, ReasonType 10 (8
		// | 2) gives "错题 重点".
		String rtString = "";
		for (EnuReasonType rt : EnuReasonType.getReasonTypeList(currentRecord.ReasonType)) {
			rtString += (rtString.length() > 0 ? " " : "") + rt.getName();
		}
		reasonTextView.setText(rtString);

		// Each box carries its reason bit, as in AddRecordActivity.
		int[] boxIds = { R.id.goodProblemBox, R.id.poorProblemBox, R.id.easyErrorBox,
				R.id.difficultBox, R.id.keyBox, R.id.otherBox };
		// The bits match boxIds index by index and equal the EnuReasonType values: 32 good, 16
		// misprint, 8 error, 4 difficult, 2 key, 1 other.
		int[] bits = { 32, 16, 8, 4, 2, 1 };
		reasonBoxes = new CheckBox[boxIds.length];
		for (int i = 0; i < boxIds.length; i++) {
			reasonBoxes[i] = (CheckBox) rootView.findViewById(boxIds[i]);
			// The tag holds the bit, so getReasonType can rebuild the mask from the checked boxes
			// alone.
			reasonBoxes[i].setTag(bits[i]);
			reasonBoxes[i].setChecked((currentRecord.ReasonType & bits[i]) != 0);
		}

		remarkView.setText(currentRecord.Remark);
		importanceSlider = (Slider) rootView.findViewById(R.id.importanceSlider);
		// A count above the slider's range is handled by getImportance, which keeps the stored
		// value unless the slider is moved.
		importanceSlider.setValue(currentRecord.Importance);

		// The loader is set up before showRecordPics uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		showRecordPics();

		addPicView.setPics(addPics);
		addPicView.setPicGridEventListener(new IPicGridEventListener() {
			public void AddPicBtnClick(int picType) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Each photo gets a new file name; the URI is kept for onActivityResult.
				takePhotoFileUri = PictureEntityBase.CreatePicUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoFileUri);
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}

			public void DeletePicCompleted(int picType, long picId) {
				// New pictures have no id; the deleted one is the one whose file is gone.
				for (int i = addPics.size() - 1; i >= 0; i--) {
					if (!addPics.get(i).getImageFile().exists())
						addPics.remove(i);
				}
				addPicView.setPics(addPics);
			}
		});

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera adds nothing to addPics.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			PictureEntityBase pic = new PictureEntityBase();
			// The camera wrote to the path kept in takePhotoFileUri, so the new picture is built
			// from that file.
			pic.setImageFile(new File(takePhotoFileUri.getPath()));
			addPics.add(pic);
			addPicView.setPics(addPics);
		}
	}

	/**
	 * The record's stored pictures. While editing, tapping one offers to delete it; the deletion
	 * is sent with the other edits.
	 */
	private void showRecordPics() {
		// A record with no stored pictures shows a single "无" label instead.
		if (currentRecord.PicIdList == null || currentRecord.PicIdList.length == 0) {
			TextView noPicView = new TextView(mContext);
			noPicView.setText("无");
			recordPicsView.addView(noPicView);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_spirit)
				.showImageOnFail(R.drawable.ic_spirit).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ServiceApi sApi = new ServiceApi();
		// The cell is 96 dp in pixels; at density 2.0 that is a 192 px square.
		int size = (int) (96 * getResources().getDisplayMetrics().density);
		for (final long picId : currentRecord.PicIdList) {
			final ImageView picView = new ImageView(mContext);
			picView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			picView.setPadding(4, 4, 4, 4);
			picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.displayImage(sApi.RetrieveBinaryPic(token, picId, 0), picView, options);
			picView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Taps do nothing unless edit mode is on, which is shown by rtWidget being
					// visible.
					if (rtWidget.getVisibility() != View.VISIBLE)
						return;
					new AlertDialog.Builder(mContext).setTitle("提示信息")
							.setMessage("删除这张图片?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The deletion is only noted and the view removed; the server
									// call is left to whoever reads getDeletedPicIdList.
									deletedPicIdList.add(picId);
									recordPicsView.removeView(picView);
								}
							}).setNegativeButton("取消", null).show();
				}
			});
			recordPicsView.addView(picView);
		}
	}

	/** The slider's count; a count beyond its end (30) stays as it was unless the slider is moved. */
	public int getImportance() {
		int value = importanceSlider.getValue();
		// With Importance 45, the slider reads 30 until moved, so 45 is returned; moved to 20 it
		// returns 20. Moving it away and back to 30 also returns 45.
		return value == Math.min(30, currentRecord.Importance) ? currentRecord.Importance : value;
	}

	public int getReasonType() {
		// The mask is the OR of the tags of the checked boxes; for example, difficult and key
		// checked give 4 | 2 = 6, and no box checked gives 0.
		int reasonType = 0;
		for (CheckBox box : reasonBoxes) {
			if (box.isChecked())
				reasonType |= (Integer) box.getTag();
		}
		return reasonType;
	}

	public String getRemark() {
		return remarkView.getText().toString();
	}

	public List<Long> getDeletedPicIdList() {
		return deletedPicIdList;
	}

	public List<File> getAddPicList() {
		// A new list is built on each call, with one file per added photo in the order taken; it
		// is empty when no photo was added.
		List<File> files = new ArrayList<File>();
		for (PictureEntityBase pic : addPics) {
			files.add(pic.getImageFile());
		}
		return files;
	}
}
