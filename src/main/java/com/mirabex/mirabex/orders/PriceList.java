/*
 * A price list entry that can be passed between Android components as a Parcelable; it writes and
 * reads its id, external code and name.
 */
package com.mirabex.mirabex.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirabex.al_classes.types.Mobi_PriceList;

public class PriceList extends Mobi_PriceList implements Parcelable {
	/**
	 * Используется для формирования надписи в выпадающем списке прайс-листов
	 */
	@Override
	public String toString() {
		return PriceList_Name;
	}
	
	public static final Creator<PriceList> CREATOR = new Creator<PriceList>() {
		@Override
		public PriceList createFromParcel(Parcel in) {
			return new PriceList(in);
		}
		
		@Override
		public PriceList[] newArray(int size) {
			return new PriceList[size];
		}
	};
	
	/**
	 * positionId is stored as PriceList_Id and id as Ext_Code.
	 */
	public PriceList(int positionId, long id, String name) {
		PriceList_Id = positionId;
		Ext_Code = id;
		PriceList_Name = name;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(PriceList_Id);
		dest.writeLong(Ext_Code);
		dest.writeString(PriceList_Name);
	}
	
	/**
	 * Fields must be read in the exact order writeToParcel writes them: int, then long, then
	 * String.
	 */
	protected PriceList(Parcel parcel) {
		PriceList_Id = parcel.readInt();
		Ext_Code = parcel.readLong();
		PriceList_Name = parcel.readString();
	}
}
