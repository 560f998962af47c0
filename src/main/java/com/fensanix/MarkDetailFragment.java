/*
 * Lists how often a class question was recorded, then one line per reason with the members who
 * marked it. Each line is built from the record passed in the arguments; nothing is fetched and
 * nothing is written back.
 */
package com.fensanix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.UserDetail;
import com.fensanix.tool.CommonUtil;

/**
 * The mark page of RecordAndMarkDetailActivity: the counts of a class question and, for each
 * reason, the members who marked it.
 */
public class MarkDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mark_detail, container, false);

		QaClassRecord record = (QaClassRecord) getArguments().getSerializable(RecordAndMarkDetailActivity.CURRENT_RECORD);

		((TextView) rootView.findViewById(R.id.markCountView)).setText("记录人数: " + record.StudentCount
				+ "    记录次数: " + record.QuesCount + "    重复记录: " + record.RepeatQuesCount);

		LinearLayout markListView = (LinearLayout) rootView.findViewById(R.id.markListView);
		String[] reasonNames = { "点赞", "印错", "错题", "难点", "重点", "其他" };
		// The order must match reasonNames, because index i pairs a label with its mark array.
		UserDetail[][] marks = { record.goodProblemMark, record.poorProblemMark, record.eeMark,
				record.diffMark, record.keyMark, record.otherMark };
		for (int i = 0; i < marks.length; i++) {
			// An array is null when nobody marked that reason.
			int count = marks[i] == null ? 0 : marks[i].length;
			String names = "";
			for (int j = 0; j < count; j++) {
				// Names are joined with "、" and no leading separator, so users A and B give "A、B".
				names += (j > 0 ? "、" : "") + getUserName(marks[i][j]);
			}
			TextView markView = new TextView(getActivity());
			markView.setPadding(0, 6, 0, 6);
			// A reason with no marks still gets a line, without the colon, for example "点赞 (0人)".
			markView.setText(reasonNames[i] + " (" + count + "人)" + (count > 0 ? ": " + names : ""));
			markListView.addView(markView);
		}
		return rootView;
	}

	/**
	 * Falls back from FormalName to NickName to PersonNo, taking the first that is not null or
	 * empty.
	 */
	private String getUserName(UserDetail user) {
		if (!CommonUtil.isNullOrEmpty(user.FormalName))
			return user.FormalName;
		if (!CommonUtil.isNullOrEmpty(user.NickName))
			return user.NickName;
		return String.valueOf(user.PersonNo);
	}
}
