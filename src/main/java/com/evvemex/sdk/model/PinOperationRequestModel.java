/*
 * Device-id request carrying an operation identifier plus an encrypted payload: ciphertext,
 * encrypted key, public-key fingerprint, OAEP hashing algorithm and IV, each stored as given.
 */
package com.evvemex.sdk.model;

/**
 * equals and hashCode are inherited, so they compare only deviceId and the exact class. The
 * operation and payload fields play no part.
 */
public class PinOperationRequestModel extends DeviceIdRequestModel {

    private String operationId;
    private String encryptedData;
    private String publicKeyFingerprint;
    private String encryptedKey;
    private String oaepHashingAlgorithm;
    private String iv;


    /**
     * Argument order matters: operationId comes first and deviceId second. Both are strings, so
     * swapping them still compiles.
     */
    public PinOperationRequestModel(String operationId, String deviceId, String encryptedData, String publicKeyFingerprint, String encryptedKey, String oaepHashingAlgorithm, String iv) {
        super(deviceId);
        this.operationId = operationId;
        this.encryptedData = encryptedData;
        this.publicKeyFingerprint = publicKeyFingerprint;
        this.encryptedKey = encryptedKey;
        this.oaepHashingAlgorithm = oaepHashingAlgorithm;
        this.iv = iv;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getIv() {
        return iv;
    }

    public String getOaepHashingAlgorithm() {
        return oaepHashingAlgorithm;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getPublicKeyFingerprint() {
        return publicKeyFingerprint;
    }
}
