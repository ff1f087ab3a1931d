/*
 * City carries a city's name and code across Android components. writeToParcel writes both fields
 * as one two-element string array, and CREATOR reads that array back in the same order into a new
 * City. The no-argument constructor lets the reader build an empty City and fill its fields
 * directly.
 */
package com.almerex.obd.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 违章查询城市（聚合城市列表的一项）
 */
public class City implements Parcelable {
	private String city_name;
	private String city_code;

	public City() {
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	@Override
	public String toString() {
		return "City{" + city_name + "," + city_code + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order matters: index 0 is the name and index 1 is the code, which is what
		// createFromParcel expects when it reads the array back.
		dest.writeStringArray(new String[] { city_name, city_code });
	}

	public static final Creator<City> CREATOR = new Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			// This relies on writeToParcel having written exactly two elements, because it reads
			// v[0] and v[1] without a length check.
			String[] v = in.createStringArray();
			City c = new City();
			c.city_name = v[0];
			c.city_code = v[1];
			return c;
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
