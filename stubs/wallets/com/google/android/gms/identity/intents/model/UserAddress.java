// Stand-in for Google Play services' UserAddress (not served by any registry): the card holder's address.
package com.google.android.gms.identity.intents.model;

public class UserAddress {
    String name, address1, address2, locality, administrativeArea, countryCode, postalCode, phoneNumber;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only the name can be read back in this stub; the public class also has getters for the other
     * fields that the builder sets.
     */
    public String getName() {
        return name;
    }

    public static class Builder {
        private final UserAddress address = new UserAddress();

        public Builder setName(String name) {
            address.name = name;
            return this;
        }

        public Builder setAddress1(String address1) {
            address.address1 = address1;
            return this;
        }

        public Builder setAddress2(String address2) {
            address.address2 = address2;
            return this;
        }

        public Builder setLocality(String locality) {
            address.locality = locality;
            return this;
        }

        public Builder setAdministrativeArea(String administrativeArea) {
            address.administrativeArea = administrativeArea;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            address.countryCode = countryCode;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            address.postalCode = postalCode;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            address.phoneNumber = phoneNumber;
            return this;
        }

        public UserAddress build() {
            return address;
        }
    }
}
