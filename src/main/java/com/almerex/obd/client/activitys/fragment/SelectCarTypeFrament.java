/*
 * Same list and behaviour as the series picker, but taps are sent with PICK_TYPE so the handler
 * can tell a chosen type from a chosen series.
 */
package com.almerex.obd.client.activitys.fragment;

import com.almerex.obd.client.activitys.PinpaiHandler;
import com.almerex.obd.client.domain.CarModelItem;

import java.util.List;

/** The car types of the picked series; a tap posts the type to the picker's handler. */
public class SelectCarTypeFrament extends SelectCarModelFrament {
	public static SelectCarTypeFrament newInstance(List<CarModelItem> items) {
		return withItems(new SelectCarTypeFrament(), items);
	}

	@Override
	int pickWhat() {
		return PinpaiHandler.PICK_TYPE;
	}
}
