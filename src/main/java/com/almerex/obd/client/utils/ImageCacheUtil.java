/*
 * Static entry point to a disk image cache. Bitmaps are saved and read by key through
 * ImageFileCache, and the cache can be cleared either on the calling thread or in a background
 * AsyncTask.
 */
package com.almerex.obd.client.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.almerex.obd.client.utils.image.ImageFileCache;
import com.almerex.obd.client.utils.image.ImageMemoryCache;

/**
 * 缓存工具类
 *
 */
public class ImageCacheUtil {

    private static ImageFileCache fileCache = new ImageFileCache();
    private static ImageMemoryCache memCache = new ImageMemoryCache(50);
    
    private ImageCacheUtil() {
    
    }

    public static void set(String key, Bitmap value) {
        fileCache.saveBitmap(value, key);
    }

    public static Bitmap get(String key) {
        return fileCache.getImage(key);
    }
    
    public static void clearAllValue() {
        fileCache.clearCache();
    }
    
	/**
	 * doInBackground never reads the argument 1. Any exception thrown while clearing is dropped,
	 * so the task ends quietly.
	 */
	public static void clearAllValueAsyn() {
		// 执行异步任务
		new ClearCacheTask().execute(1);
	}
    
    private static class ClearCacheTask extends AsyncTask<Integer, Integer, String> {
    	
    	@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			try {
				fileCache.clearCache();
			} catch(Exception e) {
				// don't care
			}
		    return "";
		}

		@Override
		protected void onPostExecute(String result) {
		}

	}

}
