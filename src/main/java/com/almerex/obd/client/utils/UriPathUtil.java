/*
 * Maps a picked image Uri to a file path. Content Uris are looked up in the media store's DATA
 * column; any other scheme uses the Uri's own path.
 */
package com.almerex.obd.client.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri（file:// 或 content://）转成文件路径。
 */
public class UriPathUtil {

	private UriPathUtil() {
	}

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// Only the first row is read. An empty cursor falls through to the null
					// return.
					return cursor.getString(0);
				}
			} catch (Exception e) {
				// A failed query is logged and yields null instead of propagating.
				LogUtil.error("UriPathUtil", "query failed", e.getMessage());
			} finally {
				if (cursor != null) {
					// Closed in finally, so the cursor is released on the early return as well.
					cursor.close();
				}
			}
			return null;
		}
		return uri.getPath();
	}
}
