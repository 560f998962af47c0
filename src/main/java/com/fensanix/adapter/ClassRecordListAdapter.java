package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.view.ToggleImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Record statistics of a class or of an official book, by level: orgType 2 books, 1 trainings, 0
 * questions. Book and training rows show their name and counts; question rows show the preview,
 * the question number and a button that puts the question into the question paper or takes it
 * out. Every row shows the marks per reason and a check box (QaClassRecord.IsChecked).
 */
public class ClassRecordListAdapter extends HyArrayAdapter<QaClassRecord> {

	// StatisticCount index i counts the reason of bit 1<<i.
	private static final String[] REASONS = { "其他", "重点", "难点", "错题", "印错", "点赞" };
	private int orgType;
	private boolean isOfficialPractiseBook = false;
	private int userRole = 1;

	public ClassRecordListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}

	/**
	 * On an official book the counted people are all its users, not the students of a class.
	 */
	public void setOfficialPractiseBook(boolean isOfficialPractiseBook) {
		this.isOfficialPractiseBook = isOfficialPractiseBook;
	}

	/**
	 * Editors (role 2) get no question-paper button.
	 */
	public void setUserRole(int role) {
		this.userRole = role;
	}

	/**
	 * The question ids of the checked question rows.
	 */
	public List<Long> getSelectedQuestionIdList() {
		List<Long> result = new ArrayList<Long>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).IsChecked)
				result.add(getItem(i).questionId);
		}
		return result;
	}

	/**
	 * The CollectionValue (book id or training number) of the checked book or training rows.
	 */
	public List<Long> getSelectedStatisticQuestionIdList() {
		List<Long> result = new ArrayList<Long>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).IsChecked)
				result.add(getItem(i).CollectionValue);
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		final QaClassRecord record = getItem(position);
		TextView bookNameView = (TextView) view.findViewById(R.id.bookNameView);
		TextView quesNumView = (TextView) view.findViewById(R.id.quesNumView);
		ImageView quesImg = (ImageView) view.findViewById(R.id.quesImg);
		final ToggleImageButton addCollectBtn = (ToggleImageButton) view.findViewById(R.id.addCollectBtn);
		String people = isOfficialPractiseBook ? "人数 " : "学生 ";
		if (orgType == 0) {
			bookNameView.setText(record.RelatedOPBookName);
			quesNumView.setText(CommonUtil.getQuestionNumText(record.BookRowVer, record.PageNum,
					record.QNumList, record.RelatedQNumNameList) + "\n" + people + record.StudentCount);
			quesImg.setVisibility(View.VISIBLE);
			final String url = new ServiceApi().RetrieveQuestionPreviewPic(token, record.questionId);
			showImage(url, quesImg);
			quesImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageFullscreen(url);
				}
			});
			addCollectBtn.setVisibility(userRole == 2 ? View.GONE : View.VISIBLE);
			addCollectBtn.setChecked(record.InQPaper == 1);
			addCollectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeInQPaper(record, addCollectBtn);
				}
			});
		} else {
			bookNameView.setText(record.CollectionName);
			quesNumView.setText("记录 " + record.QuesCount + "  " + people + record.StudentCount
					+ "\n题目 " + record.CollectionCount + "  重复 " + record.RepeatQuesCount);
			quesImg.setVisibility(View.GONE);
			addCollectBtn.setVisibility(View.GONE);
		}
		String reasons = "";
		for (int i = 0; record.StatisticCount != null && i < record.StatisticCount.length && i < REASONS.length; i++) {
			if (record.StatisticCount[i] > 0)
				reasons += REASONS[i] + " " + record.StatisticCount[i] + "  ";
		}
		((TextView) view.findViewById(R.id.reasonTypeView)).setText(reasons.trim());
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setChecked(record.IsChecked);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record.IsChecked = ((CheckBox) v).isChecked();
			}
		});
		return view;
	}

	/**
	 * The button has already flipped; the flag follows once the server agrees, else the button
	 * flips back.
	 */
	private void changeInQPaper(final QaClassRecord record, final ToggleImageButton button) {
		final boolean add = record.InQPaper == 0;
		List<Long> ids = new ArrayList<Long>();
		ids.add(record.questionId);
		ServiceListener listener = new ServiceListener() {
			@Override
			protected void onOk(Result result) {
				record.InQPaper = add ? 1 : 0;
				mContext.showToastMessage(add ? "已加入组卷夹" : "已移出组卷夹");
			}
		};
		if (add)
			new ServiceApi().AddToQuestionPaper(token, 0, null, ids, 0, listener);
		else
			new ServiceApi().DeletePaperQues(token, 0, ids, listener);
	}
}
