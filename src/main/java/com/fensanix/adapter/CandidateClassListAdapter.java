/*
 * Lists the classes of one school with a join button per row. A click disables the button and
 * sends the join request. On success the class id goes into requestedIds. The redraw that the
 * shared ServiceListener runs afterwards then shows that row as requested and disabled. On failure
 * the id is not added, so the redraw enables the button again.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.CandidateClass;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.util.HashSet;
import java.util.Set;

/**
 * Classes of one school, each with a button that asks to join the class (ServiceApi.RequestToClass).
 */
public class CandidateClassListAdapter extends HyArrayAdapter<CandidateClass> {

	private String schoolName;
	/**
	 * Ids of classes whose join request succeeded while this adapter lives. Every bind reads this
	 * set to decide the button state.
	 */
	private Set<Long> requestedIds = new HashSet<Long>();

	public CandidateClassListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * One school name is shown on every row, so changing it redraws the whole list.
	 */
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		final CandidateClass candidate = getItem(position);
		((TextView) view.findViewById(R.id.itemTitleView)).setText(candidate.ClassName);
		((TextView) view.findViewById(R.id.itemDetailView)).setText(schoolName);
		((TextView) view.findViewById(R.id.itemNoteView)).setText(candidate.ClassBrief);
		view.findViewById(R.id.itemRefuseBtn).setVisibility(View.GONE);
		final Button joinBtn = (Button) view.findViewById(R.id.itemActionBtn);
		joinBtn.setVisibility(View.VISIBLE);
		// The state comes from requestedIds, not from the recycled button, so a reused row never
		// carries over another class's state.
		boolean requested = requestedIds.contains(candidate.AutoId);
		joinBtn.setText(requested ? "已申请" : "申请加入");
		joinBtn.setEnabled(!requested);
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled while the request runs; the next bind shows the outcome.
				joinBtn.setEnabled(false);
				new ServiceApi().RequestToClass(token, candidate.AutoId, new ServiceListener() {
					@Override
					protected void onOk(Result result) {
						// The id is added before ServiceListener calls notifyDataSetChanged, so
						// that redraw already shows "已申请".
						requestedIds.add(candidate.AutoId);
						mContext.showToastMessage("申请已发送，等待班级管理员处理");
					}
				});
			}
		});
		return view;
	}
}
