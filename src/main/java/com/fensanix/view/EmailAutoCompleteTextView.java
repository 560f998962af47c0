/*
 * Each filter pass rebuilds the adapter from scratch. The text up to and including the first "@"
 * is joined with every listed domain that begins with what follows it, and the drop-down opens
 * only when that list is non-empty.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * Account field that, once an "@" is typed, offers the common e-mail domains that start with the
 * text after the "@".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "sina.com",
			"sohu.com", "139.com", "foxmail.com", "gmail.com", "hotmail.com", "outlook.com" };
	private ArrayAdapter<String> adapter;

	public EmailAutoCompleteTextView(Context context) {
		super(context);
		Init(context);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	private void Init(Context context) {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
		setAdapter(adapter);
		// A threshold of 1 lets filtering run from the first character, so the "@" check happens
		// at once.
		setThreshold(1);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String s = text.toString();
		int at = s.indexOf('@');
		// Notification is paused while the list is cleared and refilled, then sent once after the
		// loop.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		if (at > 0) {
			String domain = s.substring(at + 1);
			for (String d : DOMAINS) {
				if (d.startsWith(domain) && !d.equals(domain))
					adapter.add(s.substring(0, at + 1) + d);
			}
		}
		adapter.notifyDataSetChanged();
		if (adapter.getCount() > 0)
			super.performFiltering(text, keyCode);
		else
			dismissDropDown();
	}
}
