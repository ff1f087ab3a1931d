/*
 * Handles the head-picture upload reply. A status of 200 shows success. Any other status shows the
 * server's msg or a default text, and a failed request shows that default text.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.ResponseCallback;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONObject;

/**
 * /upLoadHead 的应答：告诉用户头像是否已上传。
 */
class UploadHeadResponseHandler extends ResponseCallback {
	private final BottomTabActivity owner;

	UploadHeadResponseHandler(BottomTabActivity owner, Context context, boolean showDialog) {
		super(context, showDialog);
		this.owner = owner;
	}

	@Override
	public void onSuccess(JSONObject response) {
		// A missing status reads as 0, so a reply without it counts as a failure.
		if (response.optInt("status", 0) == 200) {
			ToastUtil.show(owner, "头像上传成功", Toast.LENGTH_SHORT);
		} else {
			ToastUtil.show(owner, response.optString("msg", "头像上传失败"), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(owner, "头像上传失败", Toast.LENGTH_SHORT);
	}
}
