/*
 * Builds each published-book row with ClassBooksManageAdapter's getView, then hides the check box
 * and sets new click handling. A tap on the row opens OfficialPractiseBookDetailActivity with the
 * book's AutoId and name. A tap on the cover opens OfficialPractiseBookInfoActivity with the whole
 * book object as the extra.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fensanix.OfficialPractiseBookDetailActivity;
import com.fensanix.OfficialPractiseBookInfoActivity;
import com.fensanix.R;
import com.fensanix.entity.OfficialPractiseBook;

/**
 * The books the user published, shown like the class books but without check boxes. Tapping a
 * row opens the book's question statistics; tapping the cover opens the book's information.
 */
public class PublisherBookAdapter extends ClassBooksManageAdapter {

	public PublisherBookAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent must build and fill the row first; the listeners set afterwards replace any
		// the parent put on the row and the cover view.
		View view = super.getView(position, convertView, parent);
		final OfficialPractiseBook book = getItem(position);
		view.findViewById(R.id.checkBox).setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OfficialPractiseBookDetailActivity.class);
				intent.putExtra(OfficialPractiseBookDetailActivity.CURRENT_BOOK, book.AutoId);
				intent.putExtra(OfficialPractiseBookDetailActivity.CURRENT_BOOK_NAME, book.BookName);
				mContext.startActivity(intent);
			}
		});
		view.findViewById(R.id.CoverPicView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OfficialPractiseBookInfoActivity.class);
				// The whole book goes into the intent, so the info screen gets every field rather
				// than just the id.
				intent.putExtra(OfficialPractiseBookInfoActivity.OFFICIAL_BOOK, book);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
