/*
 * Replaces YuvImage in tests. The constructor keeps the raw bytes and size, and compressToJpeg
 * converts each pixel to ARGB, crops to the rectangle and lets Bitmap encode the result. frame()
 * builds the one-colour input and writes V before U in each chroma pair, the order compressToJpeg
 * reads, so a frame built here decodes back close to its colour.
 */
package com.lorvarex.togoapp.logograb;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of YuvImage, standing in for the device's codec that Robolectric lacks: encodes the
 * NV21 frame to JPEG through Bitmap.
 */
@Implements(YuvImage.class)
public class Nv21JpegShadow {

	private byte[] yuv;
	private int width;
	private int height;

	@Implementation
	protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
		this.yuv = yuv;
		this.width = width;
		this.height = height;
	}

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int lum = yuv[y * width + x] & 0xFF;
				// Each V,U pair covers a 2x2 block. For width 4, pixel (3,1) reads the pair at 16
				// + 0*4 + 2 = 18.
				int uv = width * height + (y / 2) * width + (x & ~1);
				int v = (yuv[uv] & 0xFF) - 128;
				int u = (yuv[uv + 1] & 0xFF) - 128;
				argb[y * width + x] = 0xFF000000 | clamp(lum + 1.402 * v) << 16
						| clamp(lum - 0.344 * u - 0.714 * v) << 8 | clamp(lum + 1.772 * u);
			}
		}
		Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		// The crop happens after the whole frame is converted, so the rectangle must lie inside
		// width by height.
		frame = Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height());
		return frame.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(double c) {
		// Rounds, then bounds to 0..255, so 260.4 gives 255 and -3.2 gives 0.
		return (int) Math.max(0, Math.min(255, Math.round(c)));
	}

	/** A camera frame of one colour in NV21. */
	static byte[] frame(int width, int height, int rgb) {
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		double lum = 0.299 * r + 0.587 * g + 0.114 * b;
		byte[] nv21 = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(nv21, 0, width * height, (byte) clamp(lum));
		for (int i = width * height; i < nv21.length; i += 2) {
			// For a grey colour r, g and b equal lum, so both chroma bytes are 128 and decode to
			// offsets of 0.
			nv21[i] = (byte) clamp((r - lum) * 0.713 + 128);
			nv21[i + 1] = (byte) clamp((b - lum) * 0.564 + 128);
		}
		return nv21;
	}
}
