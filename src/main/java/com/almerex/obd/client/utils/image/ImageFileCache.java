/*
 * Stores bitmaps as PNG files under external storage and reads them back, naming each file by the
 * hex hash of its key. The directory is created only when saving, and clearCache deletes whatever
 * files it holds.
 */
package com.almerex.obd.client.utils.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.almerex.obd.client.utils.LogUtil;

/**
 * 图片文件缓存，存放在外部存储的 obd/pic/image 目录，文件名由 key 的散列得出。
 */
public class ImageFileCache {

	private static final String TAG = "ImageFileCache";

	private File dir() {
		return new File(Environment.getExternalStorageDirectory(), "obd/pic/image");
	}

	private File file(String key) {
		// The file name is the hex hashCode plus .cache: key "a" (hashCode 97) gives 61.cache.
		return new File(dir(), Integer.toHexString(key.hashCode()) + ".cache");
	}

	public void saveBitmap(Bitmap bitmap, String key) {
		if (bitmap == null || key == null) {
			return;
		}
		File dir = dir();
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.error(TAG, "save failed", e.getMessage());
		} finally {
			if (out != null) {
				try {
					// Errors while closing are swallowed after the write attempt.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public Bitmap getImage(String key) {
		if (key == null) {
			return null;
		}
		File f = file(key);
		// A missing file gives null without decoding. A file BitmapFactory cannot decode also
		// yields null.
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public void clearCache() {
		File[] files = dir().listFiles();
		// listFiles returns null when the directory does not exist, in which case nothing is
		// deleted.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
