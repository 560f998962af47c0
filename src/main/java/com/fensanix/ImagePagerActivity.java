/*
 * Full-screen image viewer that pages through URLs passed in the starting Intent, using a
 * ViewPager backed by ImagePagerAdapter and the shared ImageLoader. The start page comes from
 * IMAGE_POSITION and is overridden by the page saved in onSaveInstanceState after recreation.
 * Separately, the first URL is loaded into the ImageTouchView on a four-thread pool through
 * ImageCache, and the resulting drawable is applied on the main thread through the handler. The
 * pool is shut down in onDestroy.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fensanix.adapter.ImagePagerAdapter;
import com.fensanix.tool.ImageCache;
import com.fensanix.view.ImageTouchView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePagerActivity extends Activity {
	/**
	 * Callers put the URL array and start index under these two keys as Intent extras.
	 */
	public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	private static final String STATE_POSITION = "STATE_POSITION";
	private ImageTouchView image;
	private ImageCache imageCache = new ImageCache();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ViewPager pager;	
	private ExecutorService executorService = Executors.newFixedThreadPool(4);
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread where views may be changed.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		initImageLoader();

		ActionBar actionBar = this.getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		String[] imageUrls = bundle.getStringArray(IMAGES);
		int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);

		if (savedInstanceState != null) {
			// After recreation, the saved page wins over the page requested by the Intent.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this, imageLoader, imageUrls));
		pager.setCurrentItem(pagerPosition);
		
		image = (ImageTouchView) findViewById(R.id.image);
		// Always the first URL, whichever page the pager starts on. An empty array throws here.
		loadImage(imageUrls[0], image);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Applied right after finish so the screen slides out to the right. The result of
				// super is still returned.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops new tasks. A load already running may still post its result afterwards.
		executorService.shutdown();
	}

	protected void initImageLoader(){
		// ImageLoader is a shared instance, so this configures it with the library defaults for
		// this base context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
	}
	
	
	private void loadImage(String url, final ImageView img) {
		final String imageUrl = url;
		final ImageView imageView = img;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread, so a blocking load here does not stall the UI.
					final Drawable drawable = imageCache.loadImage(imageUrl);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Matrix matrix=new Matrix(); 
							// Scales the image three times about its top-left corner before the
							// drawable is set.
							matrix.postScale(3f, 3f, 0, 0);
							imageView.setImageMatrix(matrix);
							imageView.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
					// Wrapping means the failure ends this task on the pool thread, and nothing is
					// posted to the view.
					throw new RuntimeException(e);
				}
			}
		});
	}
}
