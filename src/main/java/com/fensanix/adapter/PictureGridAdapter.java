package com.fensanix.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensanix.R;
import com.fensanix.entity.PictureEntityBase;

import java.util.List;

/**
 * Pictures of a TwImageGridWidget, shown from their files, followed by an add cell when
 * showAddBtn is set. picType tells the widget's listeners which grid an event came from.
 */
public class PictureGridAdapter extends BaseAdapter {

	private Activity mContext;
	private List<PictureEntityBase> pics;
	private int picType = -1;
	private boolean showAddBtn = true;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_nopic).showImageOnFail(R.drawable.ic_nopic)
			.cacheInMemory(true).considerExifParams(true).build();

	public PictureGridAdapter(Activity context, List<PictureEntityBase> pics) {
		this.mContext = context;
		this.pics = pics;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	public int getPicType() {
		return picType;
	}

	public void setShowAddBtn(boolean showAddBtn) {
		this.showAddBtn = showAddBtn;
		notifyDataSetChanged();
	}

	public int getImageCount() {
		return pics == null ? 0 : pics.size();
	}

	/**
	 * A file:// URI of the picture, or null when it has no file.
	 */
	public String getImageUriString(int position) {
		PictureEntityBase pic = pics.get(position);
		return pic.getImageFile() == null ? null : Uri.fromFile(pic.getImageFile()).toString();
	}

	@Override
	public int getCount() {
		return getImageCount() + (showAddBtn ? 1 : 0);
	}

	/**
	 * The PictureEntityBase at position, or null for the add cell.
	 */
	@Override
	public Object getItem(int position) {
		return position < getImageCount() ? pics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.picture_grid_item, parent, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.gridImageView);
		if (position < getImageCount()) {
			imageLoader.displayImage(getImageUriString(position), imageView, options);
		} else {
			imageLoader.cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.ic_add_pic);
		}
		return view;
	}
}
