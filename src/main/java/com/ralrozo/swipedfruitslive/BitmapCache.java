/*
 * Loads drawable resources into bitmaps sized for the device and draws them, or text, onto a
 * canvas, using a virtual coordinate space 320 wide and 480 tall. A load call decodes each
 * resource id once, picks a target size from the screen scale capped by a heap-derived budget, and
 * records its byte counts. Draw calls look the bitmap up by id, fill the shared srcRect and
 * dstRect, and draw onto the canvas set by setCanvas. Screen size, memory budget, pixel buffer and
 * entry list are static, so all instances share them. setScreenSize and setCanvas must run before
 * drawing, and draw calls skip ids that have no cached bitmap.
 */
package com.ralrozo.swipedfruitslive;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCache {

	/**
	 * Decoded bitmaps keyed by resource id. An id is present from a successful loadBitmapSized
	 * until releaseBitmap removes it.
	 */
	private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	/**
	 * Set true for an id when loadBitmapSized stores its bitmap. releaseBitmap leaves the flag as
	 * it is.
	 */
	private SparseBooleanArray loaded = new SparseBooleanArray();

	/**
	 * Per resource id, a pair holding the bytes the requested virtual size would take and the
	 * bytes the decoded bitmap takes. The next load of that id overwrites the pair.
	 */
	private HashMap<Integer, long[]> sizes;

	/**
	 * Running total of the requested-size bytes, added on load and subtracted on release. It is
	 * static, so it spans all instances, and initMemoryBudget resets it to zero.
	 */
	public static long requestedBytes;

	/**
	 * Running total of the decoded-size bytes, kept in step with requestedBytes.
	 */
	public static long loadedBytes;

	private Resources resources;

	/**
	 * Scratch source rectangle reused by every draw call. Its contents are valid only within the
	 * call that filled it.
	 */
	Rect srcRect;

	/**
	 * Scratch destination rectangle in device pixels, filled by setDstRectDevice or setVirtualRect
	 * just before each draw.
	 */
	Rect dstRect;

	/**
	 * Its alpha is set on every drawWithAlpha call and is kept until the next one.
	 */
	private Paint alphaPaint;

	private Paint filterPaint;

	/**
	 * Used by decodeBitmap to resample the pixel buffer into the final bitmap, with filtering,
	 * anti-aliasing and dithering.
	 */
	public Paint scalePaint;

	/**
	 * Bitmap filtering is off, so scaled draws with this paint use nearest-pixel sampling.
	 */
	private Paint plainPaint;

	/**
	 * Fill paint shared by all text methods. Each call overwrites its size, colour and typeface,
	 * and the outlined-text calls also change its alignment.
	 */
	public Paint textFillPaint;

	public Paint smoothPaint;

	public Paint strokePaint;
	public Paint blackPaint;

	public Paint bitmapPaint;

	/**
	 * Its alpha is set by drawMaskedBitmap.
	 */
	public Paint fadePaint;

	public Paint linearPaint;

	// Dimen of device screen.
	public static int screenWidth;

	/**
	 * Both sizes are static and set only through setScreenSize. Every virtual-to-device conversion
	 * divides by or multiplies with them.
	 */
	public static int screenHeight;

	/**
	 * Largest allowed area scale from virtual to decoded pixels, equal to usableMemory divided by
	 * cacheUnits.
	 */
	private static float maxScale;

	/**
	 * When true, the draw calls fill in the Entry whose key matches the drawn id, and only on the
	 * first draw of that entry.
	 */
	static boolean trackEntries;

	/**
	 * Shared scratch buffer of ARGB ints used during decoding. Its length also caps the decoded
	 * pixel count in computeSampleSize.
	 */
	static int pixelBuffer[];

	static float heapMegabytes;

	private static float cacheUnits;

	private static float usableMemory;

	private static ArrayList<Entry> entries;

	private Canvas canvas;

	/**
	 * Returns 0 when the id is absent, which is also a valid index, so every caller checks
	 * hasEntry first.
	 */
	private int indexOfEntry(int identifier) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).key == identifier)
				return i;
		}
		return 0;
	}

	private boolean hasEntry(int identifier) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).key == identifier)
				return true;
		}
		return false;
	}

	/**
	 * Converts a device y to virtual units. With a 480 by 800 screen, a device y of 400 gives 240.
	 */
	public static float toVirtualY(float y) {
		return y * 480f / screenHeight;
	}

	public static int toScreenXInt(float x) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative values. With a
		// 480-wide screen, x = 101 gives 151.5 + 0.5, so the result is 152.
		return (int) ((x / 320f) * screenWidth + .5f);
	}

	public static float toScreenX(float x) {
		return (x / 320f) * screenWidth;
	}

	public static int toScreenYInt(float y) {
		return (int) ((y / 480f) * screenHeight + .5f);
	}

	public static float toScreenY(float y) {
		return (y / 480f) * screenHeight;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Builds the paints, resets the static entry list, and computes the memory budget from the
	 * heap size and the current static screen size.
	 */
	public BitmapCache(final GameView view, Boolean trackEntries) {
		entries = new ArrayList<Entry>();
		sizes = new HashMap<Integer, long[]>();

		resources = view.getResources();
		srcRect = new Rect();
		dstRect = new Rect();

		final Paint spotPaint = new Paint();
		alphaPaint = new Paint();
		alphaPaint.setFilterBitmap(true);
		filterPaint = new Paint();
		filterPaint.setFilterBitmap(true);
		scalePaint = new Paint();
		scalePaint.setFilterBitmap(true);
		scalePaint.setAntiAlias(true);
		scalePaint.setDither(true);
		plainPaint = new Paint();
		plainPaint.setTextSize(16);
		plainPaint.setColor(Color.WHITE);
		plainPaint.setFilterBitmap(false);
		textFillPaint = new Paint();
		smoothPaint = new Paint();
		strokePaint = new Paint();
		final Paint spotFillPaint = new Paint();
		final Paint spotStrokePaint = new Paint();
		blackPaint = new Paint();
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		fadePaint = new Paint();
		linearPaint = new Paint();

		bitmapPaint.setFlags(bitmapPaint.getFlags() | Paint.FILTER_BITMAP_FLAG);
		textFillPaint.setAntiAlias(true);
		smoothPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		linearPaint.setFilterBitmap(true);
		blackPaint.setColor(Color.BLACK);

		// The trackEntries argument is not consulted here; the static flag is set to false
		// whatever is passed.
		BitmapCache.trackEntries = false;
		final Context context = view.getContext();
		// Twelve is the number of cache units the usable memory is divided by to get maxScale.
		initMemoryBudget(12);
	}

	/**
	 * Static, so this changes the mapping for every instance. The memory budget computed in the
	 * constructor is not recomputed.
	 */
	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public synchronized void loadForRegion(int resId, float x, float y,
			float xSub, float ySub, float wSub, float hSub, boolean magnify) {
		// The load size is x divided by the span (wSub - xSub), rounded, and the same for y. For
		// example, x = 200 with xSub = 0 and wSub = 2 gives a width of 100.
		int xInt = Math.round(x / (wSub - xSub));
		int yInt = Math.round(y / (hSub - ySub));
		loadBitmap(resId, xInt, yInt, magnify);
	}

	/**
	 * Derives every budget from the VM's maximum heap. Example, 64 MB heap and 480 by 800 screen:
	 * 480*800*12 bytes is about 4.39 MB, plus 3 gives 7.39, and (64 - 7.39) * 0.6 is 33.97. That
	 * beats the 0.4 floor of 25.6, so maxScale is 33.97 / 12, about 2.83.
	 */
	private static void initMemoryBudget(float units) {
		heapMegabytes = (float) Runtime.getRuntime().maxMemory() / (1024 * 1024);

		cacheUnits = units;

		// The screen term reserves 12 bytes per screen pixel plus 3 MB. It uses the static screen
		// size as it stands when this runs.
		usableMemory = (heapMegabytes - ((screenWidth * screenHeight * 12f
				/ (float) (1024 * 1024) + 3))) * .6f;
		// Floors usable memory at 40% of the heap, so a large screen cannot drive the budget to
		// zero or below.
		if (usableMemory < heapMegabytes * .4f) {
			usableMemory = heapMegabytes * .4f;
		}

		maxScale = usableMemory / cacheUnits;

		// The pixel buffer grows with the heap, in steps of one megabyte of ints. A 64 MB heap
		// falls in the below-72 band and gets 3 MB, which is 786,432 ints.
		int buffers;
		if (heapMegabytes < 20) {
			buffers = 1;
		} else if (heapMegabytes < 48) {
			buffers = 2;
		} else if (heapMegabytes < 72) {
			buffers = 3;
		} else if (heapMegabytes < 128) {
			buffers = 4;
		} else {
			buffers = 6;
		}
		pixelBuffer = new int[buffers * (1024 * 1024) / 4];
		requestedBytes = 0;
		loadedBytes = 0;

	}

	public static float toVirtualX(float x) {
		return x * 320f / screenWidth;
	}

	/**
	 * xSub and ySub serve as the destination width and height in virtual units. u0, v0, u1 and v1
	 * are fractions of the bitmap's width and height.
	 */
	public synchronized void drawRegion(int resId, float x, float y,
			float xSub, float ySub, float u0, float v0, float u1, float v1,
			boolean magnify) {
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId))
			return;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		srcRect.left = (int) (width * u0);
		srcRect.right = (int) (width * u1);
		srcRect.top = (int) (height * v0);
		srcRect.bottom = (int) (height * v1);

		setDstRectDevice(x, y, xSub, ySub);

		// Both branches draw with filterPaint. The branch only decides which drawType code, 3 or
		// 4, a tracked entry records.
		if (loaded.get(resId)) {
			canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 3;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		} else {
			if (magnify) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
			} else {
				canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
			}
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 4;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		}
	}

	/**
	 * Loads at a size of x*xSub by y*ySub virtual units, for example a 4 by 2 grid of 32-unit
	 * cells loads 128 by 64.
	 */
	public synchronized void loadGridBitmap(int resId, int x, int y, int xSub,
			int ySub, boolean magnify) {
		loadBitmap(resId, x * xSub, y * ySub, magnify);
	}

	public synchronized void loadBitmap(int resId, float width, float height,
			boolean magnify) {
		loadBitmapSized(resId, width, height, magnify, false);
	}

	/**
	 * A no-op when the id is already cached, so a second load of the same id keeps the first
	 * bitmap and its size. Call releaseBitmap first to reload at a new size.
	 */
	public synchronized void loadBitmapSized(int resId, float width,
			float height, boolean magnify, boolean deviceScale) {
		if (bitmaps.get(resId) != null)
			return;

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = 1;
		// This bounds-only decode fills outWidth and outHeight without allocating pixels.
		decodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, decodeOptions);

		int[] dimens = fitBitmapSize((int) width, (int) height);
		// Unless deviceScale is set, the fitted size never upscales beyond the source. If either
		// side is too large, both sides fall back to the source size, so the aspect ratio stays
		// consistent.
		if (!deviceScale) {
			if (dimens[0] > decodeOptions.outWidth || dimens[1] > decodeOptions.outHeight) {
				dimens[0] = decodeOptions.outWidth;
				dimens[1] = decodeOptions.outHeight;
			}
		}

		Bitmap bitmap = null;
		// The magnify flag is passed as hasAlphaMask, so it selects the colour-plus-mask decode
		// path.
		if (magnify) {
			bitmap = decodeBitmap(resId, dimens[0], dimens[1], true);
		} else {
			bitmap = decodeBitmap(resId, dimens[0], dimens[1], false);
		}
		// Bytes per pixel is 4 for ARGB_8888 and 2 for any other config. sizes[0] uses the virtual
		// width and height asked for, and sizes[1] uses the decoded bitmap's real size.
		int bpp = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? 4 : 2;
		long[] sizes = new long[2];
		sizes[0] = (long) (width * height * bpp);
		sizes[1] = (bitmap.getWidth() * bitmap.getHeight() * bpp);
		this.sizes.put(resId, sizes);
		requestedBytes += sizes[0];
		loadedBytes += sizes[1];
		bitmaps.put(resId, bitmap);
		loaded.put(resId, true);

	}

	/**
	 * With hasAlphaMask the image is twice as tall as the result: colour on top and an alpha mask
	 * below. The result is always ARGB_8888.
	 */
	public Bitmap decodeBitmap(int resId, int width, int height, boolean hasAlphaMask) {
		Bitmap bitmap;
		if (!hasAlphaMask) {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = 1;
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resId, decodeOptions);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inDensity = 0;
			// JPEGs carry no alpha, so 565 halves their memory. This applies on heaps under 100
			// MB, or on any heap when the source already has the exact target size.
			if ((heapMegabytes < 100 || (decodeOptions.outWidth == width && decodeOptions.outHeight == height))
					&& decodeOptions.outMimeType != null
					&& decodeOptions.outMimeType.equalsIgnoreCase("image/jpeg")) {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			// The sample size is computed against twice the target size. This keeps enough source
			// detail for the later scaling step while bounding the decoded pixels to the buffer
			// length.
			options.inSampleSize = computeSampleSize(decodeOptions, width * 2, height * 2,
					pixelBuffer.length);
			bitmap = BitmapFactory.decodeResource(resources, resId, options);
			Bitmap.Config nullBitmap;
			// The final config follows the decoded bitmap's alpha: ARGB_8888 when it has alpha,
			// RGB_565 otherwise.
			if (bitmap.hasAlpha()) {
				nullBitmap = Bitmap.Config.ARGB_8888;
			} else {
				nullBitmap = Bitmap.Config.RGB_565;
			}
			int oldWidth = bitmap.getWidth();
			int oldHeight = bitmap.getHeight();
			if (oldWidth != width || oldHeight != height
					|| (!bitmap.getConfig().equals(nullBitmap))) {
				// The pixels are copied out before recycle because the source bitmap is unusable
				// afterwards. The buffer must hold width times height ints, which the sample size
				// is meant to ensure.
				bitmap.getPixels(pixelBuffer, 0, bitmap.getWidth(), 0, 0,
						bitmap.getWidth(), bitmap.getHeight());
				bitmap.recycle();
				bitmap = null;
				bitmap = Bitmap.createBitmap(width, height, nullBitmap);
				Canvas offscreen = new Canvas(bitmap);
				// Scaling the canvas maps the old size onto the new one. Drawing the int array
				// with hasAlpha true keeps transparency.
				offscreen.scale((float) width / (float) oldWidth,
						(float) height / (float) oldHeight);
				offscreen.drawBitmap(pixelBuffer, 0, oldWidth, 0, 0, oldWidth,
						oldHeight, true, scalePaint);
				return bitmap;
			}
		} else {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = 1;
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resId, decodeOptions);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inDensity = 0;
			options.inSampleSize = computeSampleSize(decodeOptions, width * 2, height * 2,
					pixelBuffer.length);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// ARGB_8888 is chosen only on heaps above 100 MB and when the sampled pixel count fits
			// the buffer; otherwise the decode stays at 565.
			if (heapMegabytes > 100
					&& decodeOptions.outWidth * decodeOptions.outHeight
							/ (options.inSampleSize * options.inSampleSize) < pixelBuffer.length) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}

			bitmap = BitmapFactory.decodeResource(resources, resId, options);
			int oldWidth = bitmap.getWidth();
			// The lower half of the image holds the alpha mask for the upper half.
			int oldHeight = bitmap.getHeight() / 2;
			// A zero width or height means the bitmap keeps the source's half-height size.
			if (width == 0 || height == 0) {
				width = oldWidth;
				height = oldHeight;
			}
			// With the stride equal to the bitmap width, the mask half starts right after the
			// colour half, at index oldWidth*oldHeight.
			int half = oldWidth * oldHeight;
			bitmap.getPixels(pixelBuffer, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			bitmap = null;
			for (int i = 0; i < half; i++) {
				int a = pixelBuffer[(half + i)] & 0xFF;
				int r;
				int g;
				int b;
				if (a != 0) {
					// Divides out the mask alpha and clamps to 255. Example: red 100 under mask
					// 200 gives 100*255/200, which is 127. Red 220 under mask 200 would give 280
					// and is clamped to 255.
					r = (pixelBuffer[i] >> 16 & 0xFF) * 255 / a;
					g = (pixelBuffer[i] >> 8 & 0xFF) * 255 / a;
					b = (pixelBuffer[i] & 0xFF) * 255 / a;
					if (r > 255)
						r = 255;
					if (g > 255)
						g = 255;
					if (b > 255)
						b = 255;
				} else {
					// Fully transparent pixels get mid-grey colour. Filtered scaling then blends
					// their neighbours with grey rather than black.
					r = 127;
					g = 127;
					b = 127;
					a = 0;
				}
				pixelBuffer[i] = (a << 24 | r << 16 | g << 8 | b);
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas offscreen = new Canvas(bitmap);
			offscreen.scale((float) width / (float) oldWidth,
					(float) height / (float) oldHeight);
			offscreen.drawBitmap(pixelBuffer, 0, oldWidth, 0, 0, oldWidth,
					oldHeight, true, scalePaint);
		}

		return bitmap;
	}

	/**
	 * Each of x, y, x+width and y+height is cut to an int first, and each edge is then mapped on
	 * its own. Example on a 480-wide screen: x = 10.7 and width 20.6 give edges 10 and 31, which
	 * map to 15 and 47. Tiles that share an edge in virtual units therefore share it in device
	 * pixels too.
	 */
	private void setDstRectDevice(float x, float y, float xSub, float ySub) {
		int xInt = (int) x;
		int yInt = (int) y;
		int xSubInt = (int) (x + xSub);
		int ySubInt = (int) (y + ySub);

		int left = toDeviceX(xInt);
		int top = toDeviceY(yInt);
		int right = toDeviceX(xSubInt);
		int bottom = toDeviceY(ySubInt);

		dstRect.left = left;
		dstRect.right = right;
		dstRect.top = top;
		dstRect.bottom = bottom;
	}

	public int toDeviceX(float x) {
		// Instance form of toScreenXInt, with the same rounding.
		return (int) (x * screenWidth / 320f + .5f);
	}

	public synchronized void drawRotatedBitmap(int resId, float x, float y,
			float xSub, float ySub, float angle) {
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId))
			return;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		srcRect.left = 0;
		srcRect.right = width;
		srcRect.top = 0;
		srcRect.bottom = height;
		// setVirtualRect scales y by screenWidth/320, while the pivot's y below goes through
		// toScreenY, which uses screenHeight/480.
		setVirtualRect(x, y, xSub, ySub);

		float cx = x + xSub / 2;
		float cy = y + ySub / 2;

		// save and restore keep the rotation from affecting later draws on the shared canvas.
		canvas.save();
		canvas.rotate(angle, toScreenX(cx), toScreenY(cy));
		canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
		canvas.restore();
	}

	/**
	 * The early null return means a second release of the same id subtracts nothing. The sizes
	 * entry stays in place and is overwritten by the next load of that id.
	 */
	public synchronized void releaseBitmap(int resId) {
		Bitmap bitmap = bitmaps.get(resId);

		if (bitmap == null)
			return;

		bitmaps.get(resId).recycle();
		bitmaps.remove(resId);

		if (!sizes.containsKey(resId))
			return;

		requestedBytes -= sizes.get(resId)[0];
		loadedBytes -= sizes.get(resId)[1];

	}

	/**
	 * Returns a power of two. Example: a 2048 by 2048 source, target 300 by 332 and 786,432 max
	 * pixels. The first loop stops at 4, since 1024/4 = 256 is no longer above 332, and 512*512
	 * fits, so the result is 4.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight, int maxPixels) {
		int sampleSize = 1;
		int h = options.outHeight;
		int w = options.outWidth;
		// Images under half the buffer are decoded at full size, whatever the target.
		if (h * w < maxPixels / 2) {
			return 1;
		}
		if (h > reqHeight || w > reqWidth || h * w > maxPixels) {
			while ((h / 2) / sampleSize > reqHeight && (w / 2) / sampleSize > reqWidth) {
				sampleSize *= 2;
			}

			// Keeps doubling until the sampled pixel count fits the buffer, even if that
			// undershoots the target size.
			while (w / sampleSize * (h / sampleSize) > maxPixels) {
				sampleSize *= 2;
			}
		}

		return sampleSize;
	}

	public synchronized void drawImage(int resId, float x, float y,
			float targetWidth, float targetHeight, boolean magnify) {
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId)) {
			return;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// When the device-sized target is within 2 pixels of the bitmap on both axes, the bitmap
		// is drawn unscaled, so no resampling blur occurs. A difference of 1 or 2 pixels shifts
		// the origin by half of it, to centre the bitmap. For example, a target 151 wide over a
		// 150-wide bitmap moves the left edge by 0.5.
		if (loaded.get(resId)) {
			float dx = toDeviceX(targetWidth) - w;
			float dy = toDeviceY(targetHeight) - h;
			if (Math.abs(dx) <= 2f && Math.abs(dy) <= 2f) {
				float l = toDeviceX(x);
				float t = toDeviceY(y);

				if (Math.abs(dx) >= 1f) {
					l += dx / 2;
				}
				if (Math.abs(dy) >= 1f) {
					t += dy / 2;
				}
				canvas.drawBitmap(bitmap, l, t, plainPaint);
				if (trackEntries) {
					if (hasEntry(resId)) {
						int i = indexOfEntry(resId);
						if (!entries.get(i).loaded) {
							entries.get(i).drawType = 1;
							entries.get(i).byteCount = sizeOf(bitmap);
							entries.get(i).width = dstRect.width();
							entries.get(i).height = dstRect.height();
							entries.get(i).loaded = true;
						}
					}
				}

			} else {
				srcRect.left = 0;
				srcRect.right = w;
				srcRect.top = 0;
				srcRect.bottom = h;
				setDstRectDevice(x, y, targetWidth, targetHeight);
				// magnify chooses filterPaint, which smooths scaling, over plainPaint, which
				// samples the nearest pixel.
				if (magnify) {
					canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
				} else {
					canvas.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
				}
				if (trackEntries) {
					if (hasEntry(resId)) {
						int i = indexOfEntry(resId);
						if (!entries.get(i).loaded) {
							entries.get(i).drawType = 5;
							entries.get(i).byteCount = sizeOf(bitmap);
							entries.get(i).width = dstRect.width();
							entries.get(i).height = dstRect.height();
							entries.get(i).loaded = true;
						}
					}
				}
			}
		} else {
			srcRect.left = 0;
			srcRect.right = w;
			srcRect.top = 0;
			srcRect.bottom = h;
			setDstRectDevice(x, y, targetWidth, targetHeight);
			if (magnify) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
			} else {
				canvas.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
			}
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 2;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		}
	}

	public synchronized void drawWithAlpha(int resId, float x, float y,
			float targetWidth, float targetHeight, boolean antialias, int alpha) {
		// The alpha is set before the missing-bitmap check, so it persists even when nothing is
		// drawn.
		alphaPaint.setAlpha(alpha);
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId)) {
			return;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (loaded.get(resId)) {
			// Same near-size unscaled shortcut as drawImage, drawn with alphaPaint.
			float dx = toDeviceX(targetWidth) - w;
			float dy = toDeviceY(targetHeight) - h;
			if (Math.abs(dx) <= 2f && Math.abs(dy) <= 2f) {
				float l = toDeviceX(x);
				float t = toDeviceY(y);

				if (Math.abs(dx) >= 1f) {
					l += dx / 2;
				}
				if (Math.abs(dy) >= 1f) {
					t += dy / 2;
				}
				canvas.drawBitmap(bitmap, l, t, this.alphaPaint);
				if (trackEntries) {
					if (hasEntry(resId)) {
						int i = indexOfEntry(resId);
						if (!entries.get(i).loaded) {
							entries.get(i).drawType = 1;
							entries.get(i).byteCount = sizeOf(bitmap);
							entries.get(i).width = dstRect.width();
							entries.get(i).height = dstRect.height();
							entries.get(i).loaded = true;
						}
					}
				}

			} else {
				srcRect.left = 0;
				srcRect.right = w;
				srcRect.top = 0;
				srcRect.bottom = h;
				setDstRectDevice(x, y, targetWidth, targetHeight);
				if (antialias) {
					canvas.drawBitmap(bitmap, srcRect, dstRect, alphaPaint);
				} else {
					canvas.drawBitmap(bitmap, srcRect, dstRect, alphaPaint);
				}
				if (trackEntries) {
					if (hasEntry(resId)) {
						int i = indexOfEntry(resId);
						if (!entries.get(i).loaded) {
							entries.get(i).drawType = 5;
							entries.get(i).byteCount = sizeOf(bitmap);
							entries.get(i).width = dstRect.width();
							entries.get(i).height = dstRect.height();
							entries.get(i).loaded = true;
						}
					}
				}
			}
		} else {
			srcRect.left = 0;
			srcRect.right = w;
			srcRect.top = 0;
			srcRect.bottom = h;
			setDstRectDevice(x, y, targetWidth, targetHeight);
			if (antialias) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, alphaPaint);
			} else {
				canvas.drawBitmap(bitmap, srcRect, dstRect, alphaPaint);
			}
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 2;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		}
	}

	/**
	 * Draws the fractional region u0..u1 by v0..v1 of the bitmap into the virtual rectangle (x, y,
	 * targetWidth, targetHeight). For example, u0 = 0.5 and u1 = 1 take the right half.
	 */
	public synchronized void drawSlice(int resId, float x, float y,
			float targetWidth, float targetHeight, float u0, float v0,
			float u1, float v1, boolean magnify) {
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId)) {
			return;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		srcRect.left = (int) (width * u0);
		srcRect.right = (int) (width * u1);
		srcRect.top = (int) (height * v0);
		srcRect.bottom = (int) (height * v1);
		setDstRectDevice(x, y, targetWidth, targetHeight);

		if (loaded.get(resId)) {
			if (magnify) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
			} else {
				canvas.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
			}
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 3;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		} else {
			if (magnify) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
			} else {
				canvas.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
			}
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 4;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		}

	}

	public synchronized void drawSliceRotated(int resId, float x, float y,
			float targetWidth, float targetHeight, float u0, float v0,
			float u1, float v1, boolean magnify, float angle) {
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId)) {
			return;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		srcRect.left = (int) (width * u0);
		srcRect.right = (int) (width * u1);
		srcRect.top = (int) (height * v0);
		srcRect.bottom = (int) (height * v1);
		setDstRectDevice(x, y, targetWidth, targetHeight);
		if (loaded.get(resId)) {
			canvas.save();
			// The pivot is the rectangle's top-left corner in device units, not its centre.
			canvas.rotate(angle, BitmapCache.toScreenX(x), BitmapCache.toScreenY(y));
			canvas.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
			canvas.restore();
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 3;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		} else {
			if (magnify) {
				canvas.save();
				canvas.rotate(angle, BitmapCache.toScreenX(x), BitmapCache.toScreenY(y));
				canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
				canvas.restore();
			} else {
				canvas.save();
				canvas.rotate(angle, BitmapCache.toScreenX(x), BitmapCache.toScreenY(y));
				canvas.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
				canvas.restore();
			}
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 4;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		}
	}

	/**
	 * Same as drawSlice, but onto the caller's canvas. It still uses the shared srcRect and
	 * dstRect and the virtual-to-device mapping.
	 */
	public synchronized void drawSliceOn(Canvas target, int resId, float x,
			float y, float targetWidth, float targetHeight, float u0, float v0,
			float u1, float v1, boolean magnify) {
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId)) {
			return;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		srcRect.left = (int) (width * u0);
		srcRect.right = (int) (width * u1);
		srcRect.top = (int) (height * v0);
		srcRect.bottom = (int) (height * v1);
		setDstRectDevice(x, y, targetWidth, targetHeight);

		if (loaded.get(resId)) {
			target.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 3;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}

		} else {
			if (magnify) {
				target.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
			} else {
				target.drawBitmap(bitmap, srcRect, dstRect, plainPaint);
			}
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 4;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		}

	}

	@TargetApi(12)
	protected int sizeOf(Bitmap data) {
		if (Build.VERSION.SDK_INT < 12) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}

	public int toDeviceY(float y) {
		return (int) (y * screenHeight / 480f + .5f);
	}

	public synchronized void drawOutlinedText(String text, int x, int y,
			int size, int color, Typeface typeface, Paint.Align align) {
		// Text size scales with screen width only. Size 16 on a 480-wide screen becomes 24.5.
		textFillPaint.setTextSize(size * screenWidth / 320f + .5f);
		textFillPaint.setColor(color);
		textFillPaint.setFakeBoldText(true);
		textFillPaint.setTypeface(typeface);
		textFillPaint.setTextAlign(align);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setTypeface(typeface);
		// The stroke width is 5 device pixels, whatever the screen size.
		strokePaint.setStrokeWidth(5);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setTextAlign(align);
		strokePaint.setTextSize(size * screenWidth / 320f + .5f);
		x = (int) (x * screenWidth / 320f + .5f);
		y = (int) (y * screenHeight / 480f + .5f);
		// The stroke is drawn first so the fill covers its inner half, leaving only a black rim
		// outside the glyphs.
		canvas.drawText(text, x, y, strokePaint);
		canvas.drawText(text, x, y, textFillPaint);
	}

	public synchronized void drawOutlinedTextWidth(String text, int x, int y,
			int size, int color, Typeface typeface, int width,
			Paint.Align align) {
		textFillPaint.setTextSize(size * screenWidth / 320f + .5f);
		textFillPaint.setColor(color);
		textFillPaint.setFakeBoldText(true);
		textFillPaint.setTypeface(typeface);
		textFillPaint.setTextAlign(align);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setTypeface(typeface);
		strokePaint.setStrokeWidth(width);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setTextAlign(align);
		strokePaint.setTextSize(size * screenWidth / 320f + .5f);
		x = (int) (x * screenWidth / 320f + .5f);
		y = (int) (y * screenHeight / 480f + .5f);
		canvas.drawText(text, x, y, strokePaint);
		canvas.drawText(text, x, y, textFillPaint);
	}

	public synchronized void drawText(String text, int x, int y, int size,
			int color, Typeface typeface) {
		drawOutlinedText(text, x, y, size, color, typeface, Paint.Align.LEFT);
	}

	public synchronized void drawMultilineText(String text, int x, int y,
			int size, int color, Typeface typeface, Paint.Align align,
			int interline) {
		textFillPaint.setTextSize(size * screenWidth / 320f + .5f);
		textFillPaint.setColor(color);
		textFillPaint.setFakeBoldText(true);
		textFillPaint.setTypeface(typeface);
		// The outlined-text calls leave their alignment on this shared paint; the offsets below
		// assume LEFT.
		textFillPaint.setTextAlign(Paint.Align.LEFT);

		// Integer arithmetic truncates here. Interline 3 on a 480-wide screen gives 1440/320 = 4
		// rather than 4.5.
		interline = interline * screenWidth / 320;
		x = (int) (x * screenWidth / 320f + 0.5f);
		y = (int) (y * screenHeight / 480f + 0.5f);

		String[] split = text.split("\n");
		for (String line : split) {
			switch (align) {
			case LEFT:
				canvas.drawText(line, x, y, textFillPaint);
				// The line height is descent minus ascent plus the scaled interline. Adding it to
				// the int y truncates the sum.
				y += (textFillPaint.descent() - textFillPaint.ascent()
						+ interline);
				break;
			case CENTER:
				// Line width is estimated as character count times half the text size, not
				// measured. A 10-character line at size 24 estimates 120 pixels, so CENTER shifts
				// left by 60 and RIGHT by 120.
				int length = line.length() * ((int) textFillPaint.getTextSize() / 2);
				length /= 2;
				canvas.drawText(line, x - length, y, textFillPaint);
				y += (textFillPaint.descent() - textFillPaint.ascent()
						+ interline);
				break;
			case RIGHT:
				length = line.length() * ((int) textFillPaint.getTextSize() / 2);
				canvas.drawText(line, x - length, y, textFillPaint);
				y += (textFillPaint.descent() - textFillPaint.ascent()
						+ interline);
				break;
			}

		}
		// Only the typeface is reset. Size, colour, fake bold and LEFT alignment stay on the
		// shared paint.
		textFillPaint.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Draws a fractional region with fadePaint at the given alpha. The entry tracking done by the
	 * other region draws is absent here.
	 */
	public synchronized void drawMaskedBitmap(int alpha, int resId, float x,
			float y, float targetWidth, float targetHeight, float u0, float v0,
			float u1, float v1) {
		Bitmap bitmap = bitmaps.get(resId);
		if (isMissing(resId)) {
			return;
		}
		fadePaint.setAlpha(alpha);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		srcRect.left = (int) (width * u0);
		srcRect.right = (int) (width * u1);
		srcRect.top = (int) (height * v0);
		srcRect.bottom = (int) (height * v1);
		setDstRectDevice(x, y, targetWidth, targetHeight);
		canvas.drawBitmap(bitmap, srcRect, dstRect, fadePaint);
	}

	/**
	 * All four edges use the width scale, so y is stretched by screenWidth/320 as well and the
	 * virtual shape keeps its aspect ratio. Example on a 480-wide screen: x = 10, y = 20, size 30
	 * by 30 gives left 15, right 60, top 30, bottom 75.
	 */
	public void setVirtualRect(float x, float y, float targetWidth,
			float targetHeight) {
		int width = screenWidth;
		dstRect.left = ((int) (width * x / 320f + 0.5f));
		dstRect.right = ((int) ((x + targetWidth) * width / 320f + 0.5f));
		dstRect.top = ((int) (width * y / 320f + 0.5f));
		dstRect.bottom = ((int) ((y + targetHeight) * width / 320f + 0.5f));
	}

	/**
	 * The coordinates go straight to the canvas with no virtual mapping. The bitmap is rotated
	 * about the centre of the destination.
	 */
	public synchronized void drawRotatedRect(int resId, float x, float y,
			float targetWidth, float targetHeight, float angle) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null)
			return;

		Rect source = new Rect(0, 0, bitmaps.get(resId).getWidth(), bitmaps
				.get(resId).getHeight());
		RectF dest = new RectF(x, y, x + targetWidth, y + targetHeight);
		canvas.save();
		canvas.rotate(angle, x + targetWidth / 2, y + targetHeight / 2);
		canvas.drawBitmap(bitmap, source, dest, bitmapPaint);
		canvas.restore();
	}

	public synchronized void drawSubRotated(int resId, float x, float y,
			float targetWidth, float targetHeight, int u0, int v0, int u1,
			int v1, float angle) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null)
			return;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The region bounds are ints multiplied by the bitmap size, so 0 selects one edge and 1
		// the other. For example, u0 = 0 and u1 = 1 take the full width.
		srcRect.left = (u0 * width);
		srcRect.right = (u1 * width);
		srcRect.top = (v0 * height);
		srcRect.bottom = (v1 * height);
		RectF dest = new RectF(x, y, x + targetWidth, y + targetHeight);
		float cx = x + dest.width() / 2;
		float cy = y + dest.height() / 2;
		canvas.save();
		canvas.rotate(angle, cx, cy);
		canvas.drawBitmap(bitmap, srcRect, dest, bitmapPaint);
		canvas.restore();
	}

	public synchronized void drawSubScaled(int resId, float x, float y,
			float targetWidth, float targetHeight, int u0, int v0, float u1,
			int v1) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null) {
			return;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		srcRect.left = (u0 * width);
		// u1 is a float, so the right edge can be fractional. For example, 0.5 on a 200-wide
		// bitmap gives 100, while the other bounds still take whole multiples.
		srcRect.right = ((int) (u1 * width));
		srcRect.top = (v0 * height);
		srcRect.bottom = (v1 * height);

		RectF destination = new RectF(x, y, x + targetWidth, y + targetHeight);
		canvas.drawBitmap(bitmap, srcRect, destination, bitmapPaint);
	}

	public synchronized void drawBitmapOnCanvas(Canvas canvas, Bitmap bitmap,
			int x, int y) {
		canvas.drawBitmap(bitmap, x, y, bitmapPaint);
	}

	public synchronized void drawBitmapAtXY(Bitmap base, int x, int y) {
		canvas.drawBitmap(base, x, y, bitmapPaint);
	}

	/**
	 * Draws onto the caller's canvas with the caller's paint, using the same virtual mapping and
	 * tracking codes, 3 and 4, as drawRegion.
	 */
	public synchronized void drawRegionWithPaint(Canvas background,
			int resId, float x, float y, float targetWidth, float targetHeight,
			float u0, float v0, float u1, float v1, Paint paint) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null)
			return;

		if (isMissing(resId))
			return;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		srcRect.left = (int) (width * u0);
		srcRect.right = (int) (width * u1);
		srcRect.top = (int) (height * v0);
		srcRect.bottom = (int) (height * v1);
		setDstRectDevice(x, y, targetWidth, targetHeight);

		if (loaded.get(resId)) {
			background.drawBitmap(bitmap, srcRect, dstRect, paint);
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 3;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		} else {
			background.drawBitmap(bitmap, srcRect, dstRect, paint);
			if (trackEntries) {
				if (hasEntry(resId)) {
					int i = indexOfEntry(resId);
					if (!entries.get(i).loaded) {
						entries.get(i).drawType = 4;
						entries.get(i).byteCount = sizeOf(bitmap);
						entries.get(i).width = dstRect.width();
						entries.get(i).height = dstRect.height();
						entries.get(i).loaded = true;
					}
				}
			}
		}

	}

	public synchronized void drawTileOn(Canvas c, int resId, float x, float y,
			float targetWidth, float targetHeight, int u0, int v0, int u1,
			int v1, float angle) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null)
			return;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		srcRect.left = (u0 * width);
		srcRect.right = (u1 * width);
		srcRect.top = (v0 * height);
		srcRect.bottom = (v1 * height);
		RectF destination = new RectF(x, y, x + targetWidth, y + targetHeight);
		float cx = x + destination.width() / 2;
		// The pivot is the horizontal centre, one eighth of the height below the top edge, in raw
		// canvas coordinates.
		float cy = y + destination.height() / 8;
		c.save();
		c.rotate(angle, cx, cy);
		c.drawBitmap(bitmap, srcRect, destination, bitmapPaint);
		c.restore();
	}

	public synchronized void fillRect(float x, float y,
			float targetWidth, float targetHeight, int opacity) {
		// The alpha stays on blackPaint after the call. drawRect takes left, top, right and
		// bottom, so targetWidth and targetHeight act as the right and bottom edges, in raw canvas
		// coordinates.
		blackPaint.setAlpha(opacity);
		canvas.drawRect(x, y, targetWidth, targetHeight, blackPaint);
	}

	/**
	 * Picks the decode size for a virtual size. Example, 100 by 100 on a 480 by 800 screen with
	 * maxScale about 2.83: device size 150 by 167, area ratio 1.5*1.67 = 2.5. That stays under the
	 * cap, so the device size is used, and 167 is rounded down to even, giving 150 by 166.
	 */
	public int[] fitBitmapSize(int width, int height) {
		int[] dimens = { width, height };
		if (width != 0 && height != 0) {
			float x = toDeviceX(dimens[0]);
			float y = toDeviceY(dimens[1]);
			float ratio = x / dimens[0] * (y / dimens[1]);
			// Above the cap, the virtual size is scaled by the square root of maxScale on each
			// axis, so the area grows by exactly maxScale.
			if (ratio > maxScale) {
				dimens[0] = (int) Math.round(dimens[0] * Math.sqrt(maxScale));
				dimens[1] = (int) Math.round(dimens[1] * Math.sqrt(maxScale));
			} else {
				dimens[0] = (int) x;
				dimens[1] = (int) y;
			}

			// Odd sides are reduced by one, so both dimensions come out even.
			if (dimens[0] % 2 != 0) {
				dimens[0] -= 1;
			}
			if (dimens[1] % 2 != 0) {
				dimens[1] -= 1;
			}
			return dimens;
		}

		// A zero width or height yields a 4 by 4 size instead of a zero-sized bitmap.
		dimens[0] = 4;
		dimens[1] = 4;
		return dimens;
	}

	/**
	 * True when the id has no cached bitmap or the cached one has been recycled.
	 */
	public boolean isMissing(int resId) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null) {
			return true;
		} else {
			if (bitmap.isRecycled()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Record of the first tracked draw of a resource: byte count, device width and height, and
	 * drawType. The draw calls use codes 1 to 5, and loaded marks the record as filled so later
	 * draws leave it alone.
	 */
	public class Entry {
		int key;
		int byteCount;
		int width;
		int height;
		int drawType;
		boolean loaded;

		public Entry() {
		}
	}

}
