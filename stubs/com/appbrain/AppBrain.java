// Stand-in for the AppBrain SDK's entry point: no ad server exists here, so the remote settings
// are empty and test devices are only remembered.
package com.appbrain;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class AppBrain {
    /** The remote settings that the app reads; with no server every key is unset. */
    public interface RemoteSettings {
        String get(String key);
    }

    private static final Set<String> sTestDevices = new HashSet<>();
    private static final RemoteSettings sSettings = key -> null;

    private AppBrain() {
    }

    public static void init(Context context) {
    }

    public static void addTestDevice(String deviceId) {
        sTestDevices.add(deviceId);
    }

    public static RemoteSettings getSettings() {
        return sSettings;
    }
}
