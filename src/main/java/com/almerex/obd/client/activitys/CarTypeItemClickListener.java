/*
 * Row click listener for the car-type picker. It posts the CarModelItem at the clicked position to
 * the activity's handler, which records the choice.
 */
package com.almerex.obd.client.activitys;

import android.view.View;
import android.widget.AdapterView;

/** A row of the older car-type picker: hands the type to the picker's handler. */
class CarTypeItemClickListener implements AdapterView.OnItemClickListener {
	private final SelectChexingActivity activity;

	CarTypeItemClickListener(SelectChexingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes carTypes directly, so the list must have no header views.
		activity.handler.obtainMessage(0, activity.carTypes.get(position)).sendToTarget();
	}
}
