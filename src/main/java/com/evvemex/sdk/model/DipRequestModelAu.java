/*
 * Pairs a key identifier with an ephemeral key as one request value. Two instances are equal when
 * both strings match, with null matching null, and the hash folds the same two fields.
 */
package com.evvemex.sdk.model;

public class DipRequestModelAu {

    private String keyId;
    private String ephemeralKey;

    public DipRequestModelAu(String keyId, String ephemeralKey) {
        this.keyId = keyId;
        this.ephemeralKey = ephemeralKey;
    }

    public String getEphemeralKey() {
        return ephemeralKey;
    }

    public String getKeyId() {
        return keyId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DipRequestModelAu.class != o.getClass()) return false;

        DipRequestModelAu au = (DipRequestModelAu) o;

        if (keyId != null ? !keyId.equals(au.keyId) : au.keyId != null) return false;
        return ephemeralKey != null ? ephemeralKey.equals(au.ephemeralKey) : au.ephemeralKey == null;
    }

    @Override
    public int hashCode() {
        int result = keyId != null ? keyId.hashCode() : 0;
        // Example: if keyId hashes to 5 and ephemeralKey is null, the result is 31 * 5 + 0 = 155.
        result = 31 * result + (ephemeralKey != null ? ephemeralKey.hashCode() : 0);
        return result;
    }
}
