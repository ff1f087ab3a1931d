/*
 * Bare Dialog subclass that only applies the caller's theme; content and buttons are set by the
 * caller.
 */
package com.almerex.obd.client.view;

import android.app.Dialog;
import android.content.Context;

/**
 * POS 机刷卡提示对话框，内容由调用者设置。
 */
public class PosDialog extends Dialog {

	public PosDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
