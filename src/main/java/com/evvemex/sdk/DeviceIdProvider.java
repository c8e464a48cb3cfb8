/*
 * Supplies a stable device identifier: the first getDeviceId call reads it from SessionStore, and
 * if none is stored, generates a random UUID string and saves it; later calls serve it from
 * memory.
 */
package com.evvemex.sdk;

import java.util.UUID;

interface DeviceIdProvider {

    String getDeviceId();

    class DeviceIdProviderImpl implements DeviceIdProvider {

        private String deviceId;

        private final SessionStore storage;

        public DeviceIdProviderImpl(SessionStore storage) {
            this.storage = storage;
        }

        @Override
        public String getDeviceId() {
            if (this.deviceId == null) {
                this.deviceId = this.storage.getDeviceId();
                if (this.deviceId == null) {
                    this.deviceId = this.generateId();
                    this.storage.setDeviceId(this.deviceId);
                }
            }

            return this.deviceId;
        }

        private String generateId() {
            return UUID.randomUUID().toString();
        }

    }

}
