/*
 * Turns a parcel back into a CarModelItem by passing it to CarModelItem's parcel constructor, and
 * makes typed arrays when a list of them is unparcelled.
 */
package com.almerex.obd.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a CarModelItem from a parcel (CarModelItem.CREATOR). */
class CarModelItemCreator implements Parcelable.Creator<CarModelItem> {
	@Override
	public CarModelItem createFromParcel(Parcel source) {
		return new CarModelItem(source);
	}

	@Override
	public CarModelItem[] newArray(int size) {
		return new CarModelItem[size];
	}
}
