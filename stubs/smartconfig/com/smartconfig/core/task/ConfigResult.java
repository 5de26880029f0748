/*
 * Stand-in for the SmartConfig library, which no registry serves (see README.md): the outcome
 * for one charger.
 */
package com.smartconfig.core.task;

public final class ConfigResult {
    private final boolean successful;
    private final String deviceId;

    ConfigResult(boolean successful, String deviceId) {
        this.successful = successful;
        this.deviceId = deviceId;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
