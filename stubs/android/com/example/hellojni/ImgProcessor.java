// Stand-in for the native image library's ImgProcessor (com.example.hellojni.ImgProcessor), whose
// JNI code is out of reach: BinWholePage binarises the page in Java. Each pixel's grey level
// (0.299 R + 0.587 G + 0.114 B) is compared with a threshold taken from the picture by Otsu's
// method; pixels at or below it become black. The result is packed as PageBinResult describes
// (one byte per pixel, 1 = black, 0 = white, d = 1). The flag is accepted and not interpreted.
package com.example.hellojni;

import android.graphics.Bitmap;

public class ImgProcessor {

	public PageBinResult BinWholePage(Bitmap bitmap, boolean flag) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] row = new int[w];
		int[] hist = new int[256];
		byte[] pix = new byte[w * h];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				int c = row[x];
				int g = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
				pix[y * w + x] = (byte) g;
				hist[g]++;
			}
		}
		int t = otsu(hist, w * h);
		for (int i = 0; i < pix.length; i++)
			pix[i] = (byte) ((pix[i] & 0xFF) <= t ? 1 : 0);
		return new PageBinResult(pix, w, h, 1);
	}

	/** The grey level that best splits the histogram into a dark and a light class. */
	private static int otsu(int[] hist, int total) {
		double sum = 0, sumDark = 0, best = -1;
		for (int i = 0; i < 256; i++)
			sum += (double) i * hist[i];
		int dark = 0, t = 0;
		for (int i = 0; i < 256; i++) {
			dark += hist[i];
			if (dark == 0)
				continue;
			int light = total - dark;
			if (light == 0)
				break;
			sumDark += (double) i * hist[i];
			double diff = sumDark / dark - (sum - sumDark) / light;
			double between = (double) dark * light * diff * diff;
			if (between > best) {
				best = between;
				t = i;
			}
		}
		return t;
	}
}
