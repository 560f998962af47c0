/*
 * Shows the user's earlier feedback entries as message, contact and time rows, with no actions.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaFeedBack;

/**
 * The user's earlier feedback: message, contact and time.
 */
public class FeedBackAdapter extends HyArrayAdapter<QaFeedBack> {

	public FeedBackAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one; all three fields are rewritten on
		// each bind.
		View view = inflate(convertView, parent);
		QaFeedBack feedBack = getItem(position);
		((TextView) view.findViewById(R.id.fbMessageView)).setText(feedBack.Message);
		((TextView) view.findViewById(R.id.fbContactView)).setText("联系方式: " + feedBack.ContactInfo);
		((TextView) view.findViewById(R.id.fbTimeView)).setText(feedBack.TimeStr);
		return view;
	}
}
