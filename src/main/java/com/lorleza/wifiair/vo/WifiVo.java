/*
 * Holds one Wi-Fi network's details so they can be passed between Android components as a
 * Parcelable or copied with clone. The fields are package-private so WifiVoCreator can fill them
 * while reading a parcel, and it must read them in exactly the order writeToParcel writes them.
 */
package com.lorleza.wifiair.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WIFI.
 *
 */
public class WifiVo implements Parcelable, Cloneable {

	/**
	 * Android looks up this static field by name to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<WifiVo> CREATOR = new WifiVoCreator();

	// WiFi名称
	String name;
	// WiFi地址
	String address;
	// WiFi密码
	String password;
	// WiFi安全性
	int security;
	// WiFi信号等级
	int signalLevel;
	// WiFi频率
	int frequency;
	// WiFi标签
	String label;
	// WiFi类型
	int type;
	// WiFi状态
	int status;
	// 网关
	String gateway;
	// HOST
	String host;
	// 标记
	int flags;

	private WifiVo copyVo() {
		WifiVo copy = null;
		try {
			// Object.clone copies every field shallowly; the String fields end up shared, which
			// changes nothing since strings are immutable.
			copy = (WifiVo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return copy;
	}

	@Override
	public Object clone() {
		return copyVo();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(password);
		dest.writeInt(security);
		dest.writeInt(signalLevel);
		dest.writeInt(frequency);
		dest.writeString(label);
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeString(gateway);
		dest.writeString(host);
		// this.flags is the object's field; the bare name flags here would be the method's
		// parameter.
		dest.writeInt(this.flags);
	}

}
