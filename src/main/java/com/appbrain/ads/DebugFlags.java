package com.appbrain.ads;

// Holder for flags that change app behaviour.
abstract class DebugFlags {
    /**
     * Volatile so a change made on one thread is seen by readers on others.
     */
    private static volatile boolean enabled = false;

    /**
     * Raw ThreadLocal, so each thread holds its own override value.
     */
    public static ThreadLocal overrideAllowTestAdNetworkId = new ThreadLocal();

    public static boolean isEnabled() {
        return enabled;
    }
}
