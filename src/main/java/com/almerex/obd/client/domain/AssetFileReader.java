/*
 * Reads an asset as UTF-8 text, returning null and logging when it cannot be read. The stream is
 * always closed.
 */
package com.almerex.obd.client.domain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

import com.almerex.obd.client.utils.LogUtil;

/**
 * 读取 assets 下的文本文件（游客看到的演示数据），读不到时返回 null。
 */
public class AssetFileReader {

	private AssetFileReader() {
	}

	public static String read(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4096-byte chunks until read returns -1.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding happens once all bytes are gathered, so a multi-byte character split
			// between chunks still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.error("AssetFileReader", assetName, e.getMessage());
			// Callers must handle null.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
