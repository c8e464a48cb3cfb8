/*
 * Holds a token with its account id, card summary fields and a client object, and can travel
 * through an Android Parcel. Identity is the token alone: two instances with the same token are
 * equal whatever their other fields hold, and the hash follows the same rule. Only displayName can
 * be changed after construction.
 */
package com.evvemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenModel implements Parcelable {

    private String externalAccountId;
    private String token;
    private String panLastFour;
    private String productType;
    private String provider;
    private String displayName;
    private ClientModel client;

    public TokenModel() {
    }

    /**
     * Sets only the account id and token; the remaining fields stay null.
     */
    public TokenModel(String externalAccountId, String token) {
        this.externalAccountId = externalAccountId;
        this.token = token;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later value.
     */
    protected TokenModel(Parcel in) {
        externalAccountId = in.readString();
        token = in.readString();
        panLastFour = in.readString();
        productType = in.readString();
        provider = in.readString();
        displayName = in.readString();
        // The ClientModel class loader lets the parcel resolve the nested object's class when
        // reading it.
        client = in.readParcelable(ClientModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(externalAccountId);
        dest.writeString(token);
        dest.writeString(panLastFour);
        dest.writeString(productType);
        dest.writeString(provider);
        dest.writeString(displayName);
        dest.writeParcelable(client, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TokenModel> CREATOR = new Creator<TokenModel>() {
        @Override
        public TokenModel createFromParcel(Parcel in) {
            return new TokenModel(in);
        }

        @Override
        public TokenModel[] newArray(int size) {
            return new TokenModel[size];
        }
    };

    public ClientModel getClient() {
        return client;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExternalAccountId() {
        return externalAccountId;
    }

    public String getPanLastFour() {
        return panLastFour;
    }

    public String getProductType() {
        return productType;
    }

    public String getProvider() {
        return provider;
    }

    public String getToken() {
        return token;
    }

    /**
     * Changing the display name leaves equals and hashCode unchanged, so an instance already in a
     * hash set or map stays findable.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TokenModel.class != o.getClass()) return false;

        TokenModel that = (TokenModel) o;

        return token != null ? token.equals(that.token) : that.token == null;
    }

    @Override
    public int hashCode() {
        return token == null ? 0 : token.hashCode();
    }
}
