/*
 * Decides how BottomTabActivity offers an update. Both paths show the update dialog built from the
 * activity's stored updateResponse.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.almerex.obd.client.http.ResponseCallback;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

/**
 * /forceUpdate 的应答：强制更新时弹出不可取消的提示，退出前必须更新；否则显示普通的更新对话框。
 */
class ForceUpdateResponseHandler extends ResponseCallback {
	private final BottomTabActivity owner;

	ForceUpdateResponseHandler(BottomTabActivity owner, Context context, boolean showDialog) {
		super(context, showDialog);
		this.owner = owner;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		// Skips when the reply is not status 200, has no data, or the owner is already finishing,
		// since a dialog cannot be shown on a finishing activity.
		if (response.optInt("status", 0) != 200 || data == null || owner.isFinishing()) {
			return;
		}
		if (data.optInt("force", 0) == 1) {
			// Not cancelable, so neither the back key nor an outside tap dismisses it; the only
			// way out is the update button.
			new AlertDialog.Builder(owner).setTitle("版本更新").setMessage("当前版本已停止使用，请更新后再使用。")
					.setCancelable(false)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UmengUpdateAgent.showUpdateDialog(owner, owner.updateResponse);
							// The owner finishes right after the update dialog is requested, so
							// the old version cannot be used any further.
							owner.finish();
						}
					}).show();
		} else {
			UmengUpdateAgent.showUpdateDialog(owner, owner.updateResponse);
		}
	}
}
