// Stand-in for FastBle (com.clj.fastble): a small replacement written from this app's calls; behind it
// stands the simulated ODU of com.evderel.odustandin.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {

    private UUID[] serviceUuids;
    private String[] deviceNames;
    private String deviceMac;
    /**
     * build() stores this flag, but this stub has no getter for it, unlike FastBle's
     * BleScanRuleConfig, which exposes it through isAutoConnect().
     */
    private boolean autoConnect;
    private boolean fuzzy;
    private long scanTimeOut = 10000;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private UUID[] serviceUuids;
        private String[] deviceNames;
        private String deviceMac;
        private boolean autoConnect;
        private boolean fuzzy;
        private long timeOut = 10000;

        public Builder setServiceUuids(UUID[] uuids) {
            serviceUuids = uuids;
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... name) {
            this.fuzzy = fuzzy;
            deviceNames = name;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.serviceUuids = serviceUuids;
            config.deviceNames = deviceNames;
            config.deviceMac = deviceMac;
            config.autoConnect = autoConnect;
            config.fuzzy = fuzzy;
            config.scanTimeOut = timeOut;
            return config;
        }
    }
}
