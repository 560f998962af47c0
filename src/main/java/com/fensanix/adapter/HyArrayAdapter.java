package com.fensanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fensanix.HyActivityBase;
import com.fensanix.ImagePagerActivity;
import com.fensanix.R;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;

/**
 * Base of the list adapters: the context must be a HyActivityBase, whose token the rows' service
 * calls use. Rows are inflated from the layout given to the constructor.
 */
public abstract class HyArrayAdapter<T> extends ArrayAdapter<T> {

	protected HyActivityBase mContext;
	protected String token;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int resource;

	public HyArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = (HyActivityBase) context;
		token = mContext.getToken();
		resource = textViewResourceId;
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_spirit)
				.showImageOnFail(R.drawable.ic_spirit).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	protected View inflate(View convertView, ViewGroup parent) {
		if (convertView != null)
			return convertView;
		return LayoutInflater.from(mContext).inflate(resource, parent, false);
	}

	protected void showImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * Opens the picture full screen in ImagePagerActivity.
	 */
	protected void showImageFullscreen(String url) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra(ImagePagerActivity.IMAGES, new String[] { url });
		intent.putExtra(ImagePagerActivity.IMAGE_POSITION, 0);
		mContext.startActivity(intent);
	}

	/**
	 * Service listener for row actions: runs onOk on ResultCode 0, otherwise shows the server's
	 * message or the failure code; the rows are redrawn after either.
	 */
	protected abstract class ServiceListener implements IServiceCompletedListener {

		protected abstract void onOk(Result result);

		@Override
		public void OnServiceSuccessCompleted(Result result) {
			if (result.ResultCode == 0)
				onOk(result);
			else
				mContext.showToastMessage(result.Message);
			notifyDataSetChanged();
		}

		@Override
		public void OnServiceFailed(int statusCode) {
			mContext.showToastMessage("服务异常" + statusCode);
			notifyDataSetChanged();
		}
	}
}
