/*
 * Mutable holder with public fields; the one-argument constructor sets only dip and leaves the
 * rest null.
 */
package com.evvemex.sdk.model;

public class DipResponseModel {

    public String cardBackText;
    public String cardUrl;
    public String termsUrl;
    public String dip;

    public DipResponseModel() {
    }

    public DipResponseModel(String dip) {
        this.dip = dip;
    }
}
