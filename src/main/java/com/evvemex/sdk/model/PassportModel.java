/*
 * Holds a passport number, issuing country and expiry date, and can travel through an Android
 * Parcel. The parcel constructor and writeToParcel must read and write the same fields in the same
 * order.
 */
package com.evvemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvemex.sdk.entity.PassportEntity;

import java.util.Date;

public class PassportModel implements PassportEntity, Parcelable {

    private String number;
    private String issuingCountry;
    private Date expiry;

    protected PassportModel(Parcel in) {
        number = in.readString();
        issuingCountry = in.readString();
        // Expiry travels as epoch milliseconds, the long that writeToParcel writes.
        expiry = new Date(in.readLong());
    }

    @Override
    public Date getExpiry() {
        return expiry;
    }

    @Override
    public String getIssuingCountry() {
        return issuingCountry;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(issuingCountry);
        // Expiry must be non-null here; a null expiry throws NullPointerException.
        dest.writeLong(expiry.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor and allocates typed
     * arrays for them.
     */
    public static final Creator<PassportModel> CREATOR = new Creator<PassportModel>() {
        @Override
        public PassportModel createFromParcel(Parcel in) {
            return new PassportModel(in);
        }

        @Override
        public PassportModel[] newArray(int size) {
            return new PassportModel[size];
        }
    };
}
