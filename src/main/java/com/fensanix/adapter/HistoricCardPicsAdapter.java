package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.HistoricCardPics;
import com.fensanix.service.ServiceApi;

/**
 * Answer cards uploaded before: thumbnail and upload time. The server finds a picture by its id,
 * so the thumbnail is asked for with picType 0.
 */
public class HistoricCardPicsAdapter extends HyArrayAdapter<HistoricCardPics> {

	public HistoricCardPicsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		HistoricCardPics card = getItem(position);
		showImage(new ServiceApi().RetrieveBinaryPic(token, card.ThumbnailPicId, 0),
				(ImageView) view.findViewById(R.id.cardThumbView));
		((TextView) view.findViewById(R.id.cardTimeView)).setText("上传时间: " + card.UploadTimeString);
		return view;
	}
}
