/*
 * Shows each PaperTemplate as a row with its name and creation-time text.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.PaperTemplate;

/**
 * The user's paper templates: name and creation time.
 */
public class PersonalPractiseAdapter extends HyArrayAdapter<PaperTemplate> {

	public PersonalPractiseAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both texts are set on each call, so a row recycled through convertView never keeps
		// another template's text.
		View view = inflate(convertView, parent);
		PaperTemplate template = getItem(position);
		((TextView) view.findViewById(R.id.templateNameView)).setText(template.PaperTemplateName);
		((TextView) view.findViewById(R.id.templateTimeView)).setText(template.CreateTimeString);
		return view;
	}
}
