/*
 * A titled grid of pictures backed by PictureGridAdapter, where the cell after the images counts
 * as an add button. Tapping a picture opens ImagePagerActivity on that one picture, and tapping
 * the add cell calls AddPicBtnClick on every registered listener. Long-pressing a picture offers a
 * menu whose single entry calls DeleteImageFileAndXml on it and then DeletePicCompleted on every
 * listener. The hosting context must be an Activity, since both setPics and Init cast it.
 */
package com.fensanix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fensanix.ImagePagerActivity;
import com.fensanix.R;
import com.fensanix.adapter.PictureGridAdapter;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.tool.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TwImageGridWidget extends FrameLayout {

	private TextView titleView;
	private List<IPicGridEventListener> eventListeners;
	private GridView picsGridView;
	private LinearLayout titleLayout;
	private String[] longClickMenu = { "删除" };
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read only when setPics builds an adapter, so showAddBtn must be called before setPics to
	 * take effect.
	 */
	private boolean showAddBtn = true;

	public TwImageGridWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context, attrs);
	}

	public TwImageGridWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context, attrs);
	}

	public TwImageGridWidget(Context context) {
		super(context);
		Init(context, null);
	}

	public void showAddBtn(boolean value){
		this.showAddBtn = value;
	}
	
	public void setPics(List<PictureEntityBase> pics) {
		setPics(pics, -1);
	}

	public void setPics(List<PictureEntityBase> pics, int picType) {
		// A new adapter is made on every call, replacing whatever setAdapter or an earlier setPics
		// installed; the one-argument form passes picType -1.
		PictureGridAdapter picsAdapter = new PictureGridAdapter((Activity) this.getContext(), pics);
		picsAdapter.setPicType(picType);
		picsAdapter.setShowAddBtn(showAddBtn);
		picsGridView.setAdapter(picsAdapter);

	}

	public void setAdapter(PictureGridAdapter imageAdapter) {
		picsGridView.setAdapter(imageAdapter);
	}

	public void setPicGridEventListener(IPicGridEventListener listener) {
		// Listeners accumulate rather than replace each other; adding the same one twice makes it
		// receive each event twice.
		this.eventListeners.add(listener);
	}

	public int getItemViewCount(){
		return this.picsGridView.getChildCount();
	}
	
	/**
	 * Indexes the grid's child views, which are only the cells currently laid out, so an index
	 * need not equal an adapter position; an index past the child count gives null.
	 */
	public View getItemView(int index){
		if(index < this.picsGridView.getChildCount())
			return this.picsGridView.getChildAt(index);
		else
			return null;
	}
	
	private void Init(Context context, AttributeSet attrs) {
		eventListeners = new ArrayList<IPicGridEventListener>();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_twgrid_widget, this);

		titleView = (TextView) findViewById(R.id.titleView);
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		picsGridView = (GridView) findViewById(R.id.picsGridView);

		// Without attrs, as in the one-argument constructor, the title layout keeps the visibility
		// given by the inflated layout.
		if (null != attrs) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					R.styleable.twStyleable, 0, 0);

			try {
				// index 1: noTitle attribute
				boolean noTitle = a.getBoolean(R.styleable.twStyleable_noTitle,
						false);

				// index 0: title text attribute
				String titleString = a
						.getString(R.styleable.twStyleable_gridTitle);

				// A title rejected by CommonUtil.isNullOrEmptyOrContainEnter hides the title bar
				// even when noTitle is false.
				if (CommonUtil.isNullOrEmptyOrContainEnter(titleString))
					noTitle = true;

				if (noTitle) {
					titleLayout.setVisibility(View.GONE);
				} else {
					titleLayout.setVisibility(View.VISIBLE);
					titleView.setText(titleString);
				}
			} finally {
				// Calling recycle in finally returns the TypedArray even if reading an attribute
				// throws.
				a.recycle();
			}
		}

		picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PictureGridAdapter adapter = (PictureGridAdapter) parent.getAdapter();

				// 判断是点击了添加按钮还是图片
				boolean addBtnClicked = (position == adapter.getImageCount());

				if (addBtnClicked) {
					// 如果点击了添加按钮,那么调用AddPicBtnClick方法

					if (eventListeners != null) {
						for (IPicGridEventListener listener : eventListeners) {
							listener.AddPicBtnClick(adapter.getPicType());
						}
					}

				} else {
					String[] imageUrls = new String[] { adapter
							.getImageUriString(position) };

					Intent intent = new Intent(getContext(),
							ImagePagerActivity.class);
					// These extra keys must match the keys ImagePagerActivity reads. The one picture
					// tapped is the first and only entry of the array.
					intent.putExtra(ImagePagerActivity.IMAGES, imageUrls);
					intent.putExtra(ImagePagerActivity.IMAGE_POSITION, 0);
					getContext().startActivity(intent);
				}
			}
		});

		picsGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						final PictureGridAdapter adapter = (PictureGridAdapter) parent.getAdapter();

						// Only picture cells get the menu; returning false for the add cell leaves
						// the long press unhandled.
						if (position < adapter.getImageCount()) {

							final PictureEntityBase picEntity = (PictureEntityBase) adapter.getItem(position);

							new AlertDialog.Builder(getContext())
									.setTitle("菜单")
									.setItems(
											longClickMenu,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The entry is matched by its text, so the menu
													// array and this comparison must change together.
													if (longClickMenu[which]
															.equals("删除")) {
														picEntity
																.DeleteImageFileAndXml();
														// Listeners hear of the deletion only after
														// DeleteImageFileAndXml returns, keyed by the
														// adapter's picture type and the entity's AutoId.
														notifyDeleteCompleted(
																adapter.getPicType(),
																picEntity.AutoId);
													}
												}

											}).setNegativeButton("取消", null)
									.show();
							// The long press is consumed, so no item click follows the menu.
							return true;
						}

						return false;
					}
				});

		// ImageLoader is a shared singleton, so each new widget calls init on it again with a
		// default configuration built from the activity's base context.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(((Activity)context).getBaseContext()));

	}

	private void showPicEntityDetail(PictureEntityBase picEntity) {
	}

	private void notifyDeleteCompleted(int picType, long picId) {
		if (eventListeners != null) {
			for (IPicGridEventListener listener : eventListeners) {
				listener.DeletePicCompleted(picType, picId);
			}
		}
	}

}
