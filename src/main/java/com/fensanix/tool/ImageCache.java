package com.fensanix.tool;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images by URL and keeps them in memory (softly) so the same URL is fetched once. Call it off
 * the UI thread.
 */
public class ImageCache {

	private Map<String, SoftReference<Drawable>> cache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	/** The image at url, or null if it cannot be loaded. */
	public Drawable loadImage(String url) {
		SoftReference<Drawable> ref = cache.get(url);
		Drawable drawable = ref == null ? null : ref.get();
		if (drawable != null)
			return drawable;
		try {
			InputStream in = new URL(url).openStream();
			try {
				drawable = Drawable.createFromStream(in, url);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (drawable != null)
			cache.put(url, new SoftReference<Drawable>(drawable));
		return drawable;
	}
}
