/*
 * Inflates a new footer row on each call with no parent, leaving the caller to attach it, for
 * example as a list footer.
 */
package com.almerex.obd.client.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.almerex.obd.R;

/**
 * 列表底部“正在加载”行。
 */
public class LoadingViewFactory {

	private LoadingViewFactory() {
	}

	public static View create(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.row_footer, null);
	}
}
