/*
 * Holds card data in one of two shapes, chosen by which constructor is used: card details (number,
 * expiry, security code) or display data (web and terms links plus card-back text). Fields the
 * chosen constructor does not set stay null. Equality and hashing cover all seven fields.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.DipEntity;

public class DipModel implements DipEntity {

    private String cardNumber;
    private String expiryMonth;
    private String expiryYear;
    private String csc;
    private String webUrl;
    private String termsUrl;
    private String cardBackText;

    /**
     * Card-details form: the URL and card-back text fields remain null.
     */
    public DipModel(String cardNumber, String expiryMonth, String expiryYear, String csc) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.csc = csc;
    }

    /**
     * Display form: card number, expiry and security code remain null.
     */
    public DipModel(String webUrl, String termsUrl, String cardBackText){
        this.webUrl = webUrl;
        this.termsUrl = termsUrl;
        this.cardBackText = cardBackText;
    }

    @Override
    public String getCardBackText() {
        return cardBackText;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String getExpiryMonth() {
        return expiryMonth;
    }

    @Override
    public String getExpiryYear() {
        return expiryYear;
    }

    @Override
    public String getSecurityCode() {
        // Exposes the csc field under the interface's getSecurityCode name.
        return csc;
    }

    @Override
    public String getTermsUrl() {
        return termsUrl;
    }

    @Override
    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an exact class match qualifies, so subclass instances never equal a DipModel.
        if (o == null || DipModel.class != o.getClass()) return false;

        DipModel model = (DipModel) o;

        // Each field is compared null-safely: two nulls match, but a null against a value does
        // not; the first mismatch returns false.
        if (cardNumber != null ? !cardNumber.equals(model.cardNumber) : model.cardNumber != null)
            return false;
        if (expiryMonth != null ? !expiryMonth.equals(model.expiryMonth) : model.expiryMonth != null)
            return false;
        if (expiryYear != null ? !expiryYear.equals(model.expiryYear) : model.expiryYear != null)
            return false;
        if (csc != null ? !csc.equals(model.csc) : model.csc != null) return false;
        if (termsUrl != null ? !termsUrl.equals(model.termsUrl) : model.termsUrl != null) return false;
        if (cardBackText != null ? !cardBackText.equals(model.cardBackText) : model.cardBackText != null) return false;
        return webUrl != null ? webUrl.equals(model.webUrl) : model.webUrl == null;
    }

    @Override
    public int hashCode() {
        // Folds all seven fields in a fixed order with multiplier 31, counting null as 0. Any
        // field added to equals must be added here too, so that equal objects keep equal hashes.
        int result = cardNumber != null ? cardNumber.hashCode() : 0;
        result = 31 * result + (expiryMonth != null ? expiryMonth.hashCode() : 0);
        result = 31 * result + (expiryYear != null ? expiryYear.hashCode() : 0);
        result = 31 * result + (csc != null ? csc.hashCode() : 0);
        result = 31 * result + (webUrl != null ? webUrl.hashCode() : 0);
        result = 31 * result + (termsUrl != null ? termsUrl.hashCode() : 0);
        result = 31 * result + (cardBackText != null ? cardBackText.hashCode() : 0);
        return result;
    }
}
