/*
 * Shows one class question in full: the longer preview text when present, the preview picture
 * fetched with the activity's token, and, when the record names a source document, that document
 * with its line range. The record arrives as a serialized argument and is only read.
 */
package com.fensanix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.fragment.QuestionFragment;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

/**
 * The question page of RecordAndMarkDetailActivity: preview picture and text of a class question
 * and the document lines it comes from.
 */
public class ClassRecordDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_question, container, false);

		// The host activity must be a HyActivityBase, since its token is needed for the picture
		// request below.
		HyActivityBase mContext = (HyActivityBase) getActivity();
		// The fragment needs arguments that hold a QaClassRecord under this key.
		QaClassRecord record = (QaClassRecord) getArguments().getSerializable(RecordAndMarkDetailActivity.CURRENT_RECORD);

		((TextView) rootView.findViewById(R.id.questionTextView)).setText(
				CommonUtil.isNullOrEmpty(record.AllPreviewText) ? record.PreviewText : record.AllPreviewText);
		QuestionFragment.showPreviewPic(mContext, (ImageView) rootView.findViewById(R.id.questionPicView),
				new ServiceApi().RetrieveQuestionPreviewPic(mContext.getToken(), record.questionId));

		// With RelatedOPDocName "A", BeginLineNumInDoc 3 and EndLineNumInDoc 7, the line reads
		// "来源文档: A (第3-7行)". Without a name, the view keeps the visibility the layout gives it.
		if (!CommonUtil.isNullOrEmpty(record.RelatedOPDocName)) {
			TextView docView = (TextView) rootView.findViewById(R.id.questionDocView);
			docView.setText("来源文档: " + record.RelatedOPDocName + " (第" + record.BeginLineNumInDoc
					+ "-" + record.EndLineNumInDoc + "行)");
			docView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}
}
