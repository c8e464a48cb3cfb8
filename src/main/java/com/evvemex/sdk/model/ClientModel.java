/*
 * Client personal details with a passport, a main address and an alternate address, passed through
 * an Android Parcel. Strings are written directly. Nested addresses and the passport go in as
 * Parcelables. The parcel constructor must read every field in exactly the order writeToParcel
 * writes it.
 */
package com.evvemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvemex.sdk.entity.AddressEntity;
import com.evvemex.sdk.entity.ClientEntity;
import com.evvemex.sdk.entity.PassportEntity;

public class ClientModel implements ClientEntity, Parcelable {
	private PassportModel passport;
	private String dateOfBirth;
	private AddressModel address;
	private AddressModel alternateAddress;
	private String emailAddress;
	private String title;
	private String firstName;
	private String lastName;
	private String middleName;
	private String mobileNumber;
	private String phoneNumber;
	private String sex;
	private String driversLicenceNumber;

	/**
	 * Parcel reads are positional: the passport comes last here because writeToParcel writes it
	 * last, not where it is declared.
	 */
	protected ClientModel(Parcel in) {
		dateOfBirth = in.readString();
		// Uses AddressModel's class loader so the nested parcelable can be rebuilt; a null written
		// by writeParcelable reads back as null.
		address = in.readParcelable(AddressModel.class.getClassLoader());
		alternateAddress = in.readParcelable(AddressModel.class.getClassLoader());
		emailAddress = in.readString();
		title = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		middleName = in.readString();
		mobileNumber = in.readString();
		phoneNumber = in.readString();
		sex = in.readString();
		driversLicenceNumber = in.readString();
		// Must stay the final read to match the final write below.
		passport = in.readParcelable(PassportModel.class.getClassLoader());
	}

	@Override
	public AddressEntity getAddress() {
		return address;
	}

	@Override
	public AddressEntity getAlternateAddress() {
		return alternateAddress;
	}

	@Override
	public String getDateOfBirth() {
		return dateOfBirth;
	}

	@Override
	public String getDriversLicenceNumber() {
		return driversLicenceNumber;
	}

	@Override
	public String getEmailAddress() {
		return emailAddress;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public String getMiddleName() {
		return middleName;
	}

	@Override
	public String getMobileNumber() {
		return mobileNumber;
	}

	@Override
	public PassportEntity getPassport() {
		return passport;
	}

	@Override
	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public String getSex() {
		return sex;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dateOfBirth);
		// writeParcelable records the class and then calls the address's own writeToParcel,
		// passing the flags on.
		dest.writeParcelable(address, flags);
		dest.writeParcelable(alternateAddress, flags);
		dest.writeString(emailAddress);
		dest.writeString(title);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(middleName);
		dest.writeString(mobileNumber);
		dest.writeString(phoneNumber);
		dest.writeString(sex);
		dest.writeString(driversLicenceNumber);
		// Written last; moving this line means moving the matching read in the constructor too.
		dest.writeParcelable(passport, flags);
	}

	/**
	 * Android needs this static CREATOR to rebuild the class from a Parcel.
	 */
	public static final Creator<ClientModel> CREATOR = new Creator<ClientModel>() {
		@Override
		public ClientModel createFromParcel(Parcel in) {
			return new ClientModel(in);
		}

		@Override
		public ClientModel[] newArray(int size) {
			return new ClientModel[size];
		}
	};
}
