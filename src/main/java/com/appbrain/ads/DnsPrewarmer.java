/*
 * Holds one shared record of the hostname list that was last prewarmed and the elapsed-realtime
 * moment of that warm, so the prewarm task can skip repeats.
 */
package com.appbrain.ads;

final class DnsPrewarmer {
    private static DnsPrewarmer instance;

    private String hostnames;
    private long lastWarmTime = 0;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    static synchronized DnsPrewarmer getInstance() {
        if (instance == null) {
            instance = new DnsPrewarmer();
        }
        return instance;
    }

    String getHostnames() {
        return hostnames;
    }

    void setHostnames(String hostnames) {
        this.hostnames = hostnames;
    }

    long getLastWarmTime() {
        return lastWarmTime;
    }

    void setLastWarmTime(long lastWarmTime) {
        this.lastWarmTime = lastWarmTime;
    }
}
