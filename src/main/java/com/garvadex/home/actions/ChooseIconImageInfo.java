/*
 * Wraps an int flag and a resource-name string as a Parcelable, so one icon choice can be passed
 * between Android components and rebuilt from a Parcel through CREATOR.
 */
package com.garvadex.home.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class ChooseIconImageInfo implements Parcelable{
	public int choosedFlag;
	public String resName;
	
	public ChooseIconImageInfo() {
		resName = "";
	}
	
	/**
	 * Reads the int first and the string second, the same order writeToParcel writes them;
	 * changing the order in only one of the two corrupts the values read back.
	 */
	public ChooseIconImageInfo(Parcel in) {
		choosedFlag = in.readInt();
		resName = in.readString();
	}
	public static final Creator<ChooseIconImageInfo> CREATOR = new Creator<ChooseIconImageInfo>() {
		@Override
		public ChooseIconImageInfo[] newArray(int size) {
			return new ChooseIconImageInfo[size];
		}

		@Override
		public ChooseIconImageInfo createFromParcel(Parcel in) {
			return new ChooseIconImageInfo(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(choosedFlag);
		dest.writeString(resName);
	}
}
