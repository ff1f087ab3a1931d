/*
 * Shows an error message and a service message in a fixed layout, with one OK button that
 * dismisses the dialog. It offers no hooks of its own, so callers react through the Dialog's
 * dismiss listener.
 */
package com.almerex.obd.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.almerex.obd.R;

/**
 * 检测出故障码时的提示：错误信息与客服信息，点“确定”关闭。
 */
public class ErrorDialog extends Dialog {

	public ErrorDialog(Context context, String message, String serviceMessage) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_error);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		((TextView) findViewById(R.id.dialog_service_message)).setText(serviceMessage);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
