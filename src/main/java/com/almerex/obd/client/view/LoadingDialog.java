/*
 * Shows the loading layout in the app dialog style. Touches outside do not close it, but the back
 * key still can.
 */
package com.almerex.obd.client.view;

import android.app.Dialog;
import android.content.Context;

import com.almerex.obd.R;

/**
 * 加载中对话框（转圈与“加载中...”）。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
	}
}
