/*
 * Shows, under a status line, the picture cells of the card rows a record was recognised from.
 * onCreateView reads the record; a ParsedRowId of 0 only sets a tip, and any other id starts the
 * asynchronous RecordSrcRow request. Its callback writes the outcome into the tip and calls
 * showRow once per returned row, each call adding one horizontal strip of images to
 * sourceRowsView.
 */
package com.fensanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.RecordDetailActivity;
import com.fensanix.entity.QaRecord;
import com.fensanix.entity.RowData;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.RecordSourseResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The source page of RecordDetailActivity: the cell pictures of the answer-card row the record
 * was taken from. A record added by hand has no such row.
 */
public class RecordSourceFragment extends Fragment {

	/**
	 * The hosting activity, which must be a HyActivityBase; it supplies the token sent with every
	 * request here.
	 */
	private HyActivityBase mContext;
	private String token;
	private TextView sourceTipView;
	private LinearLayout sourceRowsView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_record_source, container, false);

		mContext = (HyActivityBase) getActivity();
		token = mContext.getToken();
		// The arguments must hold the record under RecordDetailActivity.CURRENT_RECORD; without
		// arguments getArguments() is null and this line throws.
		QaRecord record = getArguments().getParcelable(RecordDetailActivity.CURRENT_RECORD);

		sourceTipView = (TextView) rootView.findViewById(R.id.sourceTipView);
		sourceRowsView = (LinearLayout) rootView.findViewById(R.id.sourceRowsView);

		if (record.ParsedRowId == 0) {
			sourceTipView.setText("该记录为手动添加，没有来源图片");
		} else {
			sourceTipView.setText("正在获取来源图片...");
			RetrieveRecordSrcRow(record.ParsedRowId);
		}
		return rootView;
	}

	private void RetrieveRecordSrcRow(long rowId) {
		ServiceApi sApi = new ServiceApi();
		sApi.RecordSrcRow(token, rowId, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// The page may already be gone when the answer arrives.
				if (getView() == null)
					return;
				// A nonzero ResultCode is a refusal from the server: its Message replaces the tip
				// and no rows are added.
				if (result.ResultCode != 0) {
					sourceTipView.setText(result.Message);
					return;
				}
				RowData[] rows = ((RecordSourseResult) result).RowDataList;
				if (rows == null || rows.length == 0) {
					sourceTipView.setText("没有找到来源图片");
				} else {
					sourceTipView.setText("题卡原行");
					for (RowData row : rows) {
						showRow(row);
					}
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				// statusCode is the HTTP status, or 0 when no answer arrived, and is appended to
				// the tip text.
				if (getView() != null)
					sourceTipView.setText("服务异常" + statusCode);
			}
		});
	}

	/**
	 * One line per card row: its cell pictures with the picture types CardPicParseUnionActivity
	 * uses (row number 1, training 2, three question numbers 3 to 5, remark 7).
	 */
	private void showRow(RowData row) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		ServiceApi sApi = new ServiceApi();
		long[] picIds = { row.rowNoPicId, row.trainNoPicId, row.bQuestionNoPicId,
				row.sQuestionNoPicId, row.pQuestionNoPicId, row.remarkPicId };
		// Paired with picIds by index, so both arrays must keep the same order and length.
		int[] picTypes = { 1, 2, 3, 4, 5, 7 };
		// Cell height is 32 dp in pixels, e.g. 64 px at density 2.0; setAdjustViewBounds lets the
		// width follow the picture's aspect ratio.
		int height = (int) (32 * getResources().getDisplayMetrics().density);

		LinearLayout rowView = new LinearLayout(mContext);
		rowView.setOrientation(LinearLayout.HORIZONTAL);
		rowView.setPadding(0, 4, 0, 4);
		for (int i = 0; i < picIds.length; i++) {
			// An id of 0 or less means the row has no such cell; it is skipped, so the strip holds
			// only the pictures that exist.
			if (picIds[i] <= 0)
				continue;
			ImageView cell = new ImageView(mContext);
			cell.setAdjustViewBounds(true);
			cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
			cell.setPadding(2, 0, 2, 0);
			imageLoader.displayImage(sApi.RetrieveBinaryPic(token, picIds[i], picTypes[i]), cell);
			rowView.addView(cell);
		}
		sourceRowsView.addView(rowView);
	}
}
