/*
 * Builds a two-button confirm dialog from a fixed layout and routes the OK click to whichever
 * listeners are set. The three listener setters all write the same field, so whichever was called
 * last wins.
 */
package com.almerex.obd.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.almerex.obd.R;

/**
 * 确认对话框：标题（可为 null）、内容、“取消”与“确定”。“取消”关闭对话框；“确定”交给监听者，
 * OnConfirmDialogListener 自己决定是否关闭，Callback 点击后对话框关闭。
 */
public class ConfirmDialog extends Dialog {

	public interface OnConfirmDialogListener {
		void onConfirm();
	}

	public interface Callback {
		void onClicked(View v);
	}

	private OnConfirmDialogListener confirmListener;
	private Callback callback;

	public ConfirmDialog(Context context, String title, String message) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_confirm);
		TextView titleView = (TextView) findViewById(R.id.dialog_title);
		// A null title hides the title view instead of showing empty text.
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls cancel, not dismiss, so any cancel listener registered on the Dialog also
				// fires.
				cancel();
			}
		});
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When both are set, the confirm listener runs before the callback. With only the
				// confirm listener set, the dialog stays open.
				if (confirmListener != null) {
					confirmListener.onConfirm();
				}
				if (callback != null) {
					callback.onClicked(v);
					dismiss();
				}
			}
		});
	}

	public void setOnConfirmListener(OnConfirmDialogListener listener) {
		confirmListener = listener;
	}

	/**
	 * Alias of setOnConfirmListener.
	 */
	public void setListener(OnConfirmDialogListener listener) {
		setOnConfirmListener(listener);
	}

	/**
	 * Alias of setOnConfirmListener.
	 */
	public void setDialogListener(OnConfirmDialogListener listener) {
		setOnConfirmListener(listener);
	}

	/**
	 * After this callback returns from an OK click, the dialog is dismissed.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
