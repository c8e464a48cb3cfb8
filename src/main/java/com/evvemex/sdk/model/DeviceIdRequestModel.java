/*
 * Carries a device identifier as a request value; equality and hashing use that identifier alone,
 * so two requests for the same device compare equal.
 */
package com.evvemex.sdk.model;

public class DeviceIdRequestModel {

    private String deviceId;

    public DeviceIdRequestModel(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain
        // DeviceIdRequestModel, even when the deviceId matches.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceIdRequestModel that = (DeviceIdRequestModel) o;

        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }
}
