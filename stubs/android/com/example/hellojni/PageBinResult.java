// Stand-in for the native image library's PageBinResult (com.example.hellojni.PageBinResult): a
// black-and-white page as ImgProcessor.BinWholePage makes it. Packing: one byte per pixel, rows
// from the top, pixels from the left, 1 = black (ink), 0 = white; pixData.length == w * h; d = 1.
package com.example.hellojni;

public class PageBinResult {

	public byte[] pixData;
	public int w;
	public int h;
	public int d;

	public PageBinResult(byte[] pixData, int w, int h, int d) {
		this.pixData = pixData;
		this.w = w;
		this.h = h;
		this.d = d;
	}
}
