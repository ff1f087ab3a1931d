/*
 * Handler that stores the picked car type's id and name on SelectChexingActivity. Message what is
 * ignored.
 */
package com.almerex.obd.client.activitys;

import android.os.Handler;
import android.os.Message;

import com.almerex.obd.client.domain.CarModelItem;

/** A car type picked in the older picker (obj = the CarModelItem). */
class CarTypeHandler extends Handler {
	private final SelectChexingActivity activity;

	CarTypeHandler(SelectChexingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// obj must be a CarModelItem; any other object throws ClassCastException.
		CarModelItem type = (CarModelItem) msg.obj;
		activity.carTypeId = type.getId();
		activity.carTypeName = type.getName();
	}
}
