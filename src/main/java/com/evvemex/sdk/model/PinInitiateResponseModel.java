/*
 * Wraps an operation identifier as a response value, equal and hashed by that identifier alone,
 * with null handled.
 */
package com.evvemex.sdk.model;

public class PinInitiateResponseModel {

    private String operationId;

    public PinInitiateResponseModel(String operationId) {
        this.operationId = operationId;
    }

    public String getOperationId() {
        return operationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an exact class match qualifies, so subclass instances never compare equal.
        if (o == null || PinInitiateResponseModel.class != o.getClass()) return false;

        PinInitiateResponseModel that = (PinInitiateResponseModel) o;

        return operationId != null ? operationId.equals(that.operationId) : that.operationId == null;
    }

    @Override
    public int hashCode() {
        return operationId != null ? operationId.hashCode() : 0;
    }
}
