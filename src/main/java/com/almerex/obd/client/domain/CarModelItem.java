/*
 * Holds a car model's id, name and factory id and moves them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order, int then string
 * then int, or every value after a mismatch is read wrongly.
 */
package com.almerex.obd.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class CarModelItem implements Parcelable {
	private int id;
	private String name;
	private int factoryId;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getFactoryId() {
		return factoryId;
	}
	public void setFactoryId(int factoryId) {
		this.factoryId = factoryId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(factoryId);
	}

	public static final Parcelable.Creator<CarModelItem> CREATOR = new CarModelItemCreator();
	
	public CarModelItem(){
		
	}
	
	public CarModelItem(Parcel parcel){
		id = parcel.readInt();
		name = parcel.readString();
		factoryId = parcel.readInt();
	}
}
