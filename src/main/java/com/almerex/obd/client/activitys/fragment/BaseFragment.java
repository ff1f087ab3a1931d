/*
 * A support Fragment base that also implements Parcelable, reporting no special contents and
 * writing nothing into the parcel.
 */
package com.almerex.obd.client.activitys.fragment;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
