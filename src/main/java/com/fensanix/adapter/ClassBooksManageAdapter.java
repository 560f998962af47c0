/*
 * Lists official practise books, each with a check box. The check state lives on each book object,
 * so it survives row recycling, and getSelectedOPBookIdList reads it back. The manage flag only
 * changes how rows look: covers are hidden and not requested.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.ServiceApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Official practise books with a check box each; the checked state is kept in
 * OfficialPractiseBook.IsChecked. In class-books-manage mode (the pick list of a dialog) the rows
 * are compact, without the cover.
 */
public class ClassBooksManageAdapter extends HyArrayAdapter<OfficialPractiseBook> {

	/**
	 * Switching this flag redraws the rows, because the cover's visibility is decided per bind.
	 */
	private boolean classBooksManage = false;

	public ClassBooksManageAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setClassBooksManage(boolean classBooksManage) {
		this.classBooksManage = classBooksManage;
		notifyDataSetChanged();
	}

	/**
	 * The AutoId of every checked book, in list order.
	 */
	public List<Long> getSelectedOPBookIdList() {
		// Books checked at positions 0 and 2 give [id0, id2]. With none checked the list is empty.
		List<Long> result = new ArrayList<Long>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).IsChecked)
				result.add(getItem(i).AutoId);
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		final OfficialPractiseBook book = getItem(position);
		((TextView) view.findViewById(R.id.bookNameView)).setText(book.BookName);
		((TextView) view.findViewById(R.id.AuthorNameView)).setText(
				(book.PublisherName == null ? "" : book.PublisherName + "  ") + (book.AuthorName == null ? "" : book.AuthorName));
		TextView bookNoView = (TextView) view.findViewById(R.id.bookNoView);
		bookNoView.setVisibility(View.VISIBLE);
		bookNoView.setText("编号 " + book.BookNo);
		ImageView coverView = (ImageView) view.findViewById(R.id.CoverPicView);
		coverView.setVisibility(classBooksManage ? View.GONE : View.VISIBLE);
		// In manage mode no cover request is made at all, not just hidden.
		if (!classBooksManage)
			showImage(new ServiceApi().RetrievePublisherCoverOrBackPic(book.CoverPicId), coverView);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setVisibility(View.VISIBLE);
		// The state is set before the listener, and the listener reacts to clicks rather than to
		// check changes, so this call writes nothing back. The new listener binds the recycled box
		// to this row's book.
		checkBox.setChecked(book.IsChecked);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				book.IsChecked = ((CheckBox) v).isChecked();
			}
		});
		return view;
	}
}
