/*
 * Address of nine optional string parts that can pass through an Android Parcel. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them. CREATOR rebuilds
 * instances from that stream.
 */
package com.evvemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvemex.sdk.entity.AddressEntity;

public class AddressModel implements AddressEntity, Parcelable {

	/**
	 * Parcel data is positional, so this read order must match writeToParcel field for field;
	 * reordering or adding a field on one side only would shift every later value.
	 */
	protected AddressModel(Parcel in) {
		building = in.readString();
		line1 = in.readString();
		line2 = in.readString();
		line3 = in.readString();
		suburb = in.readString();
		city = in.readString();
		postCode = in.readString();
		state = in.readString();
		country = in.readString();
	}

	private String building;
	private String line1;
	private String line2;
	private String line3;
	private String suburb;
	private String city;
	private String postCode;
	private String state;
	private String country;


	@Override
	public String getBuilding() {
		return building;
	}

	@Override
	public String getCity() {
		return city;
	}

	@Override
	public String getCountry() {
		return country;
	}

	@Override
	public String getLine1() {
		return line1;
	}

	@Override
	public String getLine2() {
		return line2;
	}

	@Override
	public String getLine3() {
		return line3;
	}

	@Override
	public String getPostCode() {
		return postCode;
	}

	@Override
	public String getState() {
		return state;
	}

	@Override
	public String getSuburb() {
		return suburb;
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order building, line1-3, suburb, city, postCode, state, country is the
		// contract the parcel constructor reads back.
		dest.writeString(building);
		dest.writeString(line1);
		dest.writeString(line2);
		dest.writeString(line3);
		dest.writeString(suburb);
		dest.writeString(city);
		dest.writeString(postCode);
		dest.writeString(state);
		dest.writeString(country);
	}

	/**
	 * Android needs this public static CREATOR to rebuild the class from a Parcel.
	 */
	public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
		@Override
		public AddressModel createFromParcel(Parcel in) {
			return new AddressModel(in);
		}

		@Override
		public AddressModel[] newArray(int size) {
			// The new array is filled with nulls; the caller populates it.
			return new AddressModel[size];
		}
	};
}
