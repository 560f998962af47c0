/*
 * Binds QaRecord items to rows of record_list_item. Each row can add its record to a question
 * paper or take it out, delete it after confirmation, mark it checked, and open its preview image
 * full screen. getView fills a recycled row through a ViewHolder and attaches listeners that
 * capture that row's record. Remote calls go through ServiceApi with the token read in the
 * constructor; their success callbacks change the record or the list and then call
 * notifyDataSetChanged so the rows redraw. Checked state is stored on the records, and the two
 * selection getters read it from there.
 */
package com.fensanix.adapter;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.HyActivityBase;
import com.fensanix.ImagePagerActivity;
import com.fensanix.R;
import com.fensanix.entity.EnuReasonType;
import com.fensanix.entity.QaRecord;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.view.ToggleImageButton;
import com.fensanix.view.TwImageGridWidget;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

public class RecordListAdapterNew extends ArrayAdapter<QaRecord> {

	/**
	 * The constructor casts its context to HyActivityBase, so the adapter works only with such an
	 * activity, which supplies the token and the toast messages.
	 */
	private HyActivityBase mContext;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private String token;
	private int OrgType;

	private GraphicalView graphicalView;

	private DisplayImageOptions options;

	/**
	 * The token is read once here, so later requests keep using this value. The image loader and
	 * its options are set up before any row asks for a picture.
	 */
	public RecordListAdapterNew(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = (HyActivityBase) context;
		token = mContext.getToken();

		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		initOptions();

	}

	/**
	 * Collects the AutoId of every checked record in adapter order, or returns an empty list when
	 * nothing is checked.
	 */
	public List<Long> getSelectedRecordIdList() {

		List<Long> result = new ArrayList<Long>();
		int recordCount = this.getCount();
		for (int i = 0; i < recordCount; i++) {
			QaRecord tr = this.getItem(i);
			if (tr.IsChecked) {
				result.add(tr.AutoId);
			}
		}

		return result;
	}

	/**
	 * Walks the records the same way but yields OfficialQuestionId. Nothing removes duplicates, so
	 * two checked records with one question id give that id twice.
	 */
	public List<Long> getSelectedQuestionIdList() {

		List<Long> result = new ArrayList<Long>();
		int recordCount = this.getCount();
		for (int i = 0; i < recordCount; i++) {
			QaRecord tr = this.getItem(i);
			if (tr.IsChecked) {
				result.add(tr.OfficialQuestionId);
			}
		}

		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewCache;

		// 声明recordItem
		final QaRecord currentRecord = getItem(position);

		// Only a new row is inflated and has its child views looked up. A recycled row reuses the
		// holder stored in its tag, so the lookups happen once per row view.
		if (view == null) {

			// 向Adapter填充视图
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.record_list_item, parent, false);
			viewCache = new ViewHolder();

			viewCache.quesNumView = (TextView) view
					.findViewById(R.id.quesNumView);

			viewCache.imageGrid = (TwImageGridWidget) view
					.findViewById(R.id.picView);

			viewCache.checkBox = (CheckBox) view.findViewById(R.id.checkBox);

			viewCache.bookNameView = (TextView) view
					.findViewById(R.id.bookNameView);

			viewCache.reasonTypeView = (TextView) view
					.findViewById(R.id.reasonTypeView);

			viewCache.timeView = (TextView) view
					.findViewById(R.id.recordTimeView);

			viewCache.rootLayout = (LinearLayout) view
					.findViewById(R.id.rootLayout);

			viewCache.quesImg = (ImageView) view.findViewById(R.id.quesImg);

			viewCache.addCollectBtn = (ToggleImageButton) view
					.findViewById(R.id.addCollectBtn);

			viewCache.deleteRecordBtn = (ImageButton) view
					.findViewById(R.id.deleteRecordBtn);

			view.setTag(viewCache);
		} else {
			viewCache = (ViewHolder) view.getTag();
		}

		// The selection is set on every bind because a recycled row still shows the state of the
		// record it held before.
		if (currentRecord.InQPaper == 1) {
			viewCache.addCollectBtn.setSelected(true);
		} else {
			viewCache.addCollectBtn.setSelected(false);
		}

		// 加入或移出试卷
		viewCache.addCollectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When InQPaper is 0 this sends an add request with the record's AutoId; when it
				// is 1 it sends a delete with its OfficialQuestionId. The flag changes only after
				// the server reports success, and notifyDataSetChanged then redraws the button.
				if (currentRecord.InQPaper == 0) {

					List<Long> recordIdList = new ArrayList<Long>();
					recordIdList.add(currentRecord.AutoId);

					ServiceApi sApi = new ServiceApi();
					sApi.AddToQuestionPaper(token, 0, recordIdList, null, 0, new IServiceCompletedListener() {

						@Override
						public void OnServiceSuccessCompleted(Result result) {
							currentRecord.InQPaper = 1;
							notifyDataSetChanged();
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							// A failure leaves InQPaper as it was and only shows the status code.
							mContext.showToastMessage("服务异常" + statusCode);
						}

					});

				}
				if (currentRecord.InQPaper == 1) {

					List<Long> deletedQuesIds = new ArrayList<Long>();
					deletedQuesIds.add(currentRecord.OfficialQuestionId);

					ServiceApi sApi = new ServiceApi();
					sApi.DeletePaperQues(token, 0, deletedQuesIds, new IServiceCompletedListener() {

						@Override
						public void OnServiceSuccessCompleted(Result result) {
							currentRecord.InQPaper = 0;
							notifyDataSetChanged();

						}

						@Override
						public void OnServiceFailed(int statusCode) {
							mContext.showToastMessage("服务异常" + statusCode);
						}

					});
				}

			}
		});

		// 删除
		viewCache.deleteRecordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteRecordDialog(mContext, currentRecord).show();
			}
		});

		// A click listener is used rather than a checked-change listener, so the setChecked call
		// during binding below never writes back into the record. Only a user tap updates
		// IsChecked.
		viewCache.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					if (v instanceof CheckBox) {
						CheckBox cb = (CheckBox) v;
						if (cb.isChecked()) {
							if (currentRecord != null) {
								currentRecord.IsChecked = true;
							}
						} else {
							if (currentRecord != null) {
								currentRecord.IsChecked = false;
							}
						}
					}
				} catch (Exception e) {

				}
			}
		});

		// 设置书本名称
		viewCache.bookNameView.setText(currentRecord.OwnerOPBookName);

		// 设置试题大题名称(采用换行的形式)
		String quesNum = CommonUtil.getQuestionNumText(
				currentRecord.RelatedBookRowVer,
				currentRecord.RelatedQuestionPageNum,
				currentRecord.RelatedQNums, currentRecord.RelatedQNumNameList);
		// Puts Importance on a second line after its label, so a record with Importance 3 ends its
		// text with that label and 3.
		viewCache.quesNumView.setText(quesNum + "\n记录次数: "
				+ currentRecord.Importance);

		// 设置是否被选中
		viewCache.checkBox.setChecked(currentRecord.IsChecked);

		// 设置错题原因
		List<EnuReasonType> rtList = EnuReasonType
				.getReasonTypeList(currentRecord.ReasonType);
		// Joins the reason names with single spaces, so two types named A and B give "A B". An
		// empty list leaves the view blank.
		String rtString = "";
		for (int i = 0; i < rtList.size(); i++) {
			if (i != 0) {
				rtString += " ";
			}
			rtString += rtList.get(i).getName();
		}
		viewCache.reasonTypeView.setText(rtString);

		// 设置记录时间
		viewCache.timeView.setText(currentRecord.RecordTimeString);

		// 设置预览图片
		ServiceApi sApi = new ServiceApi();
		// The preview URL comes from the token and the question id. It is final so that the click
		// listener below opens the same URL full screen.
		final String url = sApi.RetrieveQuestionPreviewPic(token,
				currentRecord.OfficialQuestionId);

		showImage(url, viewCache.quesImg);

		viewCache.quesImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showImageFullscreen(url);
			}
		});

		return view;
	}

	/**
	 * Passes ImagePagerActivity a one-element URL array starting at index 0, so the pager shows
	 * only this picture.
	 */
	private void showImageFullscreen(String url) {

		String[] imageUrls = new String[] { url };
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra(ImagePagerActivity.IMAGES, imageUrls);
		intent.putExtra(ImagePagerActivity.IMAGE_POSITION, 0);
		mContext.startActivity(intent);
	}

	private TextView createTextView(String text) {
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		tv.setText(text);
		tv.setTextSize(16);
		return tv;
	}

	private ImageView createImgView(String url) {
		ImageView imageView = new ImageView(mContext);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		imageView.setMaxHeight(60);
		showImage(url, imageView);
		return imageView;
	}

	/**
	 * Loads the URL into the view with the shared options. Every callback is empty, so loading,
	 * failure and progress show only what the options themselves set.
	 */
	private void showImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, this.options,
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

	/**
	 * No placeholder is shown while a picture loads. An empty URI or a failed load shows
	 * ic_spirit. Pictures are cached in memory and on disk, decoded as RGB_565, and take their
	 * EXIF parameters into account.
	 */
	private void initOptions() {
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(R.drawable.ic_spirit)
				.showImageOnFail(R.drawable.ic_spirit).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only the positive button sends DeleteQaRecord. The record leaves the list only after the
	 * server reports success, so a failed delete keeps the row and shows the status code. The
	 * cancel button does nothing beyond closing the dialog.
	 */
	private Dialog deleteRecordDialog(Context context,
			final QaRecord currentRecord) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setMessage("确定要删除吗?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ServiceApi sApi = new ServiceApi();
						sApi.DeleteQaRecord(token, currentRecord.AutoId,
								new IServiceCompletedListener() {

									@Override
									public void OnServiceSuccessCompleted(
											Result result) {
										remove(currentRecord);
										notifyDataSetChanged();
										mContext.showToastMessage("删除成功");
									}

									@Override
									public void OnServiceFailed(int statusCode) {
										mContext.showToastMessage("服务异常"
												+ statusCode);
									}

								});
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		return builder.create();
	}

	/**
	 * Holds a row's child views so a recycled row can skip findViewById. One holder is stored in
	 * each row's tag.
	 */
	static class ViewHolder {

		TextView quesNumView;

		TwImageGridWidget imageGrid;

		CheckBox checkBox;

		TextView bookNameView;

		TextView reasonTypeView;

		TextView timeView;

		LinearLayout rootLayout;

		ImageView quesImg;

		ToggleImageButton addCollectBtn;

		ImageButton deleteRecordBtn;

	}

}
