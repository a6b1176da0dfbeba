/*
 * Decodes images under the FileUtils root path into bitmaps that fit 1000x700, and keeps up to
 * five recent results in a soft-reference cache. On a cache miss, decodeBitmapFromFile evicts the
 * oldest entry if the cache is full. It then picks a sample size from the file's bounds, decodes
 * the file, shrinks any oversized result and caches it. Its synchronized methods all share the
 * single instance's monitor.
 */
package com.soldelio.showcase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapUtil {

	private static BitmapUtil instance;
	private int MAX_SIZE = 5;
	/**
	 * Each element is a one-entry map from key to soft reference, so the garbage collector may
	 * clear the bitmap. The order of the list gives the eviction order.
	 */
	private List<Map<String, SoftReference<Bitmap>>> bigImageList = new ArrayList<Map<String, SoftReference<Bitmap>>>(
			MAX_SIZE);

	private int DEFAULT_WIDTH = 1000;
	private int DEFAULT_HEIGHT = 700;

	private BitmapUtil() {

	}

	public static synchronized BitmapUtil getInstance() {
		if (instance == null) {
			instance = new BitmapUtil();
		}
		return instance;
	}

	/**
	 * Reads only the bounds, then uses the larger of the two ratios. Example: 4000x3000 against
	 * 1000x700 gives ratios 4.0 and 4.29, so the sample size is 4 and the decode is about
	 * 1000x750. Rounding can undershoot (a ratio of 1.4 gives 1), which the caller's resize
	 * covers.
	 */
	private int calculateInSampleSize(String filePath, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final float heightRatio = (float) height / (float) reqHeight;
			final float widthRatio = (float) width / (float) reqWidth;

			// Choose the larger ratio as inSampleSize value, so that both
			// dimensions of the decoded image come close to fitting within
			// the requested height and width.
			if (heightRatio > widthRatio) {
				inSampleSize = Math.round(heightRatio);
			} else {
				inSampleSize = Math.round(widthRatio);
			}
		}

		return inSampleSize;
	}

	/**
	 * Turns an out-of-memory error or any other throwable into null, so callers need only a null
	 * check.
	 */
	private Bitmap decodeBitmapFromFile(String filePath, int inSampleSize) {

		Bitmap bitmap = null;
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = inSampleSize;

		try {
			bitmap = BitmapFactory.decodeFile(filePath, opt);

		} catch (OutOfMemoryError e) {
			// not enough memory: return null
			return null;
		} catch (Throwable e) {
			// any other failure while decoding: return null
			return null;
		} finally {
			if (bitmap != null) {
				return bitmap;
			}
		}
		return bitmap;
	}

	/**
	 * Looks the file up in the cache by its path and the requested size, then decodes and caches on
	 * a miss.
	 */
	public synchronized Bitmap decodeBitmapFromFile(String fileName,
			String fileDir, int reqWidth, int reqHeight) {

		String filePath = getFilePath(fileName, fileDir);
		// Example key: <path>@1000x700. One file asked for at two sizes takes two entries.
		String key = filePath + "@" + reqWidth + "x" + reqHeight;
		Bitmap bitmap = null;
		for (Map<String, SoftReference<Bitmap>> map : bigImageList) {
			// Each map holds one entry, so its first key is the entry's key; maps whose
			// first value is null are removed.
			if (map.get(map.keySet().toArray()[0]) == null) {
				bigImageList.remove(map);
				continue;
			}
			if (map.containsKey(key)) {
				// A cleared soft reference yields null here, and the file is decoded again below.
				bitmap = map.get(key).get();
			}
		}

		if (bitmap == null) {

			// Eviction comes before decoding, so it happens even if the decode then fails.
			if (bigImageList.size() == MAX_SIZE) {
				bigImageList.remove(0);
			}

			int inSampleSize = calculateInSampleSize(filePath, reqWidth,
					reqHeight);

			bitmap = decodeBitmapFromFile(filePath, inSampleSize);

			if (bitmap != null) {

				if (bitmap.getWidth() > DEFAULT_WIDTH
						|| bitmap.getHeight() > DEFAULT_HEIGHT) {

					// Continuing the example, 1000x750 scales by min(700/750, 1) ≈ 0.933 to about
					// 933x700. The original is recycled only if a new bitmap came back.
					Bitmap newBitmap = resizeBitmap(bitmap);

					if (newBitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
						bitmap = newBitmap;
					}
				}
				System.out.println("bitmap >>> width : " + bitmap.getWidth()
						+ "  height : " + bitmap.getHeight());
				Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

				map.put(key, new SoftReference<Bitmap>(bitmap));

				bigImageList.add(map);
			}
		}
		return bitmap;

	}

	public synchronized Bitmap decodeBitmapFromFile(String fileName,
			String fileDir) {
		return decodeBitmapFromFile(fileName, fileDir, DEFAULT_WIDTH,
				DEFAULT_HEIGHT);
	}

	public Bitmap getDefaultBigImage() {
		Drawable drawable = DrawableUtils.getInstance()
				.getDrawableByInitName("fileDefault",
						FileConsts.SKIN_IMG_DIR_NAME);
		return ((BitmapDrawable) drawable).getBitmap();
	}

	private String getFilePath(String fileName, String fileDir) {

		return new StringBuilder().append(
				FileUtils.CompanyFolderRootPath).append(File.separator).append(
				fileDir).append(File.separator).append(fileName).toString();
	}

	/**
	 * Scales by the smaller fit ratio so both sides end within 1000x700 with the aspect ratio
	 * kept. A bitmap already within bounds comes back unchanged, and out-of-memory yields null.
	 */
	public synchronized Bitmap resizeBitmap(Bitmap bitmap) {
		Bitmap result = null;
		try {
			if (bitmap.getWidth() > DEFAULT_WIDTH
					|| bitmap.getHeight() > DEFAULT_HEIGHT) {

				float scaleHeight = (float) DEFAULT_HEIGHT
						/ (float) bitmap.getHeight();
				float scaleWidth = (float) DEFAULT_WIDTH
						/ (float) bitmap.getWidth();
				float scale = scaleHeight < scaleWidth ? scaleHeight
						: scaleWidth;

				bitmap = Bitmap
						.createScaledBitmap(bitmap, (int) (bitmap.getWidth()
								* scale), (int) (bitmap.getHeight() * scale),
								true);

			}
			result = bitmap;
		} catch (OutOfMemoryError e) {
			// not enough memory: fall through and return null
		} finally {
			if (result != null) {
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Decodes at full size, with no sampling, resizing or caching.
	 */
	public Bitmap getProductSmallImage(String fileName) {
		
		String path = new StringBuilder().append(
				FileUtils.CompanyFolderRootPath).append(File.separator).append(
						FileConsts.PRODUCT_IMG_DIR_NAME).append(File.separator).append(fileName).toString();
		return BitmapFactory.decodeFile(path);
	}
	
}
