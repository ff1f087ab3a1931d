package com.almerex.obd.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 违章查询城市（聚合城市列表的一项）；engine/classa 为 1 时需要发动机号/车架号，engineno/classno 为所需后几位，0 为全部
 */
public class City implements Parcelable {
	private String city_name;
	private String city_code;
	private String engine;
	private String engineno;
	private String classa;
	private String classno;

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

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}

	public String getClassa() {
		return classa;
	}

	public void setClassa(String classa) {
		this.classa = classa;
	}

	public String getClassno() {
		return classno;
	}

	public void setClassno(String classno) {
		this.classno = classno;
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
		dest.writeStringArray(new String[] { city_name, city_code, engine, engineno, classa,
				classno });
	}

	public static final Creator<City> CREATOR = new Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			String[] v = in.createStringArray();
			City c = new City();
			c.city_name = v[0];
			c.city_code = v[1];
			c.engine = v[2];
			c.engineno = v[3];
			c.classa = v[4];
			c.classno = v[5];
			return c;
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
