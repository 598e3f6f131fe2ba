/*
 * Serializable record describing one device: image path, name, network-add type, country, device
 * type and the mMarkSn key. All fields are public and mutable, filled by the constructor and
 * printed by toString.
 */
package com.garvadex.home.bean;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String imagePath,deviceName,addNetWorktype;
	public int country,deviceType;
	public String mMarkSn;//唯一标识值 mMarkSn

	/**
	 * The sixth argument, storesn, becomes mMarkSn. No argument is checked, so nulls are stored as
	 * given.
	 */
	public DeviceInfo(String imagePath, String deviceName, String addNetWorktype, int country, int deviceType, String storesn  ) {
		this.imagePath = imagePath;
		this.deviceName = deviceName;
		this.addNetWorktype = addNetWorktype;
		this.country = country;
		this.deviceType = deviceType;
		this.mMarkSn = storesn;
	}

	@Override
	public String toString() {
		return "DeviceInfo [imagePath=" + imagePath + ", deviceName="
				+ deviceName + ", addNetWorktype=" + addNetWorktype
				+ ", country=" + country + ", deviceType=" + deviceType
				+ ", mMarkSn=" + mMarkSn + "]";
	}
	
	

}
