/*
 * Binds each QaQuestion to a row with its book name, question-number text, a server preview
 * picture that opens fullscreen on tap, a check box, a drag handle and a remove button. The
 * checked state lives in the QaQuestion objects, so it survives row recycling and is read back by
 * getSelectedQuestionIdList. Removing goes through deleteQuestion, which subclasses override to
 * delete from another place; the item leaves the adapter only after the server reports success. In
 * pick mode (hiddenOperate), setChecked keeps at most one question checked, and row taps come in
 * through pickListener on listView.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaQuestion;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions of the question paper: check box (QaQuestion.IsChecked), preview, book and question
 * number, a drag handle and a button that removes the question from the paper. With hiddenOperate
 * the list only picks one question: handle and button are hidden, and a tap on a row in listView
 * checks that question alone.
 */
public class QuestionPaperAdapter extends HyArrayAdapter<QaQuestion> {

	/**
	 * getView reads this on every call, so it must be set before rows are drawn or followed by a
	 * redraw.
	 */
	public boolean hiddenOperate = false;
	/**
	 * Used only in pick mode; getView installs pickListener on it each time a row is drawn.
	 */
	public ListView listView;

	public QuestionPaperAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * The AutoId of every checked question, in list order.
	 */
	public List<Long> getSelectedQuestionIdList() {
		// Gives an empty list when no question is checked.
		List<Long> result = new ArrayList<Long>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).IsChecked)
				result.add(getItem(i).AutoId);
		}
		return result;
	}

	/**
	 * Default removal takes the question off the question paper; the single id is wrapped in a
	 * one-item list because DeletePaperQues takes a list.
	 */
	protected void deleteQuestion(QaQuestion question, IServiceCompletedListener listener) {
		List<Long> ids = new ArrayList<Long>();
		ids.add(question.AutoId);
		new ServiceApi().DeletePaperQues(token, 0, ids, listener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		final QaQuestion question = getItem(position);
		((TextView) view.findViewById(R.id.bookNameView)).setText(question.RelatedOPBookName);
		((TextView) view.findViewById(R.id.quesNumView)).setText(CommonUtil.getQuestionNumText(
				question.BookRowVer, question.PageNum, question.QNumList, question.RelatedQNumNameList));
		ImageView quesImg = (ImageView) view.findViewById(R.id.quesImg);
		// The URL is computed once per row and captured, so a tap shows the same picture the row
		// displays.
		final String url = new ServiceApi().RetrieveQuestionPreviewPic(token, question.AutoId);
		showImage(url, quesImg);
		quesImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageFullscreen(url);
			}
		});
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		// The box is reset from the model because a recycled row still shows the previous
		// question's state.
		checkBox.setChecked(question.IsChecked);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time the click listener runs, the box has already toggled, so isChecked
				// is the new state.
				setChecked(question, ((CheckBox) v).isChecked());
			}
		});
		view.findViewById(R.id.dragHandle).setVisibility(hiddenOperate ? View.GONE : View.VISIBLE);
		View deleteBtn = view.findViewById(R.id.deleteRecordBtn);
		deleteBtn.setVisibility(hiddenOperate ? View.GONE : View.VISIBLE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteQuestion(question, new ServiceListener() {
					@Override
					protected void onOk(Result result) {
						// The row stays when the call fails; it is removed only in onOk.
						remove(question);
						mContext.showToastMessage("已移除");
					}
				});
			}
		});
		if (hiddenOperate && listView != null)
			listView.setOnItemClickListener(pickListener);
		return view;
	}

	private void setChecked(QaQuestion question, boolean checked) {
		// In pick mode, checking a question first clears all others. For example, with A checked,
		// tapping B sets A false and B true, then redraws. Unchecking clears only this one.
		if (hiddenOperate && checked) {
			for (int i = 0; i < getCount(); i++)
				getItem(i).IsChecked = false;
		}
		question.IsChecked = checked;
		// A redraw is needed only in pick mode, where other rows' boxes changed; in normal mode
		// the clicked box already shows its new state.
		if (hiddenOperate)
			notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener pickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row tap always checks and never unchecks, so tapping the picked row keeps it
			// picked.
			setChecked(getItem(position), true);
		}
	};
}
