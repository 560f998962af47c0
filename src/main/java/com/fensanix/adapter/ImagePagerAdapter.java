/*
 * Gives a pager one page per image URL. Each page is inflated on demand, starts an asynchronous
 * load through the caller's ImageLoader, and ties the load events to its own progress bar.
 * destroyItem removes exactly the view that was created, and the adapter keeps no state beyond the
 * URL array.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.R;

/**
 * One page per image URL, each an ImageTouchView (zoom and pan) with a progress bar while the
 * image loads.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private ImageLoader imageLoader;
	private String[] imageUrls;
	/**
	 * An empty or failing URL shows ic_nopic; loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_nopic).showImageOnFail(R.drawable.ic_nopic)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

	/**
	 * The loader comes from the caller, which must have initialized it before pages are built.
	 */
	public ImagePagerAdapter(Context context, ImageLoader imageLoader, String[] imageUrls) {
		this.mContext = context;
		this.imageLoader = imageLoader;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(mContext).inflate(R.layout.item_pager_image, container, false);
		// Each page captures its own bar, so a slow load on one page never hides another page's
		// bar.
		final View progressBar = page.findViewById(R.id.pageProgressBar);
		imageLoader.displayImage(imageUrls[position], (ImageView) page.findViewById(R.id.pageImageView),
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// The bar is hidden on failure as well, so it never keeps spinning over
						// the fallback image.
						progressBar.setVisibility(View.GONE);
						Toast.makeText(mContext, "图片加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
		// The page is inflated without attaching, so it has to be added here for the pager to show
		// it.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned for this position.
		container.removeView((View) object);
	}
}
