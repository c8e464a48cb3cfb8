/*
 * Device-id request that also carries a communication method, fixed to "sms" for every instance.
 */
package com.evvemex.sdk.model;

public class PinInitiateRequestModel extends DeviceIdRequestModel {

    private final String commMethod = "sms";

    public PinInitiateRequestModel(String deviceId) {
        super(deviceId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the exact class qualifies, so this never equals a plain DeviceIdRequestModel with
        // the same deviceId.
        if (o == null || PinInitiateRequestModel.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        // commMethod is the same for every instance
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // commMethod is the only own field
        result = 31 * result + commMethod.hashCode();
        return result;
    }
}
