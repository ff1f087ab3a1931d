/*
 * Drives the three-step brand picker. The brand list and the two fragments each post a message
 * whose what is one of the PICK_ constants and whose obj is the picked item. Each step writes its
 * ids into fields of SelectPinpaiActivity, starts the next load and swaps which fragment is
 * visible. The last step returns the choice and closes the picker.
 */
package com.almerex.obd.client.activitys;

import android.os.Handler;
import android.os.Message;

import com.almerex.obd.client.domain.CarModelItem;
import com.almerex.obd.client.domain.PinpaiItem;

/**
 * The picks of the brand picker: a brand loads its series, a series its types, a type returns the
 * choice. The brand list and the two fragments post here (obj = the picked item).
 */
public class PinpaiHandler extends Handler {
	public static final int PICK_BRAND = 1;
	public static final int PICK_MODEL = 2;
	public static final int PICK_TYPE = 3;
	private final SelectPinpaiActivity activity;

	/**
	 * The no-argument Handler constructor binds to the Looper of the constructing thread, so
	 * create this on the main thread for the fragment calls to be safe.
	 */
	PinpaiHandler(SelectPinpaiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other what value is ignored.
		switch (msg.what) {
		case PICK_BRAND:
			// A new brand clears the factory, series and type picked before, so a stale type can't
			// be returned with the new brand.
			activity.brandId = ((PinpaiItem) msg.obj).getId();
			activity.factoryId = 0;
			activity.carModelId = 0;
			activity.carTypeId = 0;
			activity.carTypeName = "";
			// Loading starts before the model fragment is shown, so that fragment may appear empty
			// until the series arrive.
			activity.loadCarModels();
			activity.setCarTypeFragmentVisible(false);
			activity.setCarModelFragmentVisible(true);
			break;
		case PICK_MODEL:
			CarModelItem model = (CarModelItem) msg.obj;
			activity.carModelId = model.getId();
			// The factory id is taken from the series here; a brand pick alone leaves it at 0.
			activity.factoryId = model.getFactoryId();
			activity.loadCarTypes();
			activity.setCarModelFragmentVisible(false);
			activity.setCarTypeFragmentVisible(true);
			break;
		case PICK_TYPE:
			CarModelItem type = (CarModelItem) msg.obj;
			activity.carTypeId = type.getId();
			activity.carTypeName = type.getName();
			// Only this step finishes the picker, so both carTypeId and carTypeName must be set
			// before this call.
			activity.setResultAndFinish(true);
			break;
		}
	}
}
