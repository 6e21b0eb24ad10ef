/*
 * Rebuilds a WifiVo from a parcel by reading its twelve fields back in the order
 * WifiVo.writeToParcel wrote them. Changing either order without the other shifts every later
 * field.
 */
package com.lorleza.wifiair.vo;

import android.os.Parcel;
import android.os.Parcelable;

final class WifiVoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		WifiVo wifiVo = new WifiVo();
		wifiVo.name = source.readString();
		wifiVo.address = source.readString();
		wifiVo.password = source.readString();
		wifiVo.security = source.readInt();
		wifiVo.signalLevel = source.readInt();
		wifiVo.frequency = source.readInt();
		wifiVo.label = source.readString();
		wifiVo.type = source.readInt();
		wifiVo.status = source.readInt();
		wifiVo.gateway = source.readString();
		wifiVo.host = source.readString();
		wifiVo.flags = source.readInt();
		return wifiVo;
	}

	@Override
	public Object[] newArray(final int size) {
		// Returns an array of the right element type with every entry null.
		return new WifiVo[size];
	}
}
