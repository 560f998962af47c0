/*
 * Shows the user's classes as rows of class name, school and brief, with no row actions.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaClass;

/**
 * The user's classes: class name, school and brief.
 */
public class ClassListAdapter extends HyArrayAdapter<QaClass> {

	public ClassListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		QaClass qaClass = getItem(position);
		((TextView) view.findViewById(R.id.itemTitleView)).setText(qaClass.className);
		((TextView) view.findViewById(R.id.itemDetailView)).setText(qaClass.schoolName);
		((TextView) view.findViewById(R.id.itemNoteView)).setText(qaClass.brief);
		// Both buttons of the row layout are hidden on every bind, since these rows offer no
		// actions.
		view.findViewById(R.id.itemActionBtn).setVisibility(View.GONE);
		view.findViewById(R.id.itemRefuseBtn).setVisibility(View.GONE);
		return view;
	}
}
