package com.fensanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensanix.OfficialPractiseBookDetailActivity;
import com.fensanix.R;
import com.fensanix.entity.ScreenCondition;

/**
 * A class's screen conditions as the students see them: one row per related book (book name,
 * publisher and author). Tapping a row opens the question statistics of that book (OwnerId).
 */
public class ScreenConditionsAdapter extends HyArrayAdapter<ScreenCondition> {

	public ScreenConditionsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		final ScreenCondition condition = getItem(position);
		((TextView) view.findViewById(R.id.bookNameView)).setText(condition.RelatedBookName);
		((TextView) view.findViewById(R.id.AuthorNameView)).setText(
				(condition.RelatedPublisherName == null ? "" : condition.RelatedPublisherName + "  ")
						+ (condition.RelatedAuthorName == null ? "" : condition.RelatedAuthorName));
		TextView nameView = (TextView) view.findViewById(R.id.bookNoView);
		// A condition saved without a name comes back as null or the text "null".
		nameView.setVisibility(condition.name == null || condition.name.equals("null") ? View.GONE : View.VISIBLE);
		nameView.setText(condition.name);
		view.findViewById(R.id.checkBox).setVisibility(View.GONE);
		view.findViewById(R.id.CoverPicView).setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OfficialPractiseBookDetailActivity.class);
				intent.putExtra(OfficialPractiseBookDetailActivity.CURRENT_BOOK, condition.OwnerId);
				intent.putExtra(OfficialPractiseBookDetailActivity.CURRENT_BOOK_NAME, condition.RelatedBookName);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
