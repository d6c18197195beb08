/*
 * Reads a comma-separated hostname list from the config key "pdn". Unless the same list was warmed
 * within the last eight minutes, it records the list and warm time, then resolves each name on a
 * background thread and discards the results.
 */
package com.appbrain.ads;

import android.os.SystemClock;

import com.appbrain.core.BackgroundExecutor;
import com.appbrain.core.Environment;

import java.net.InetAddress;

final class DnsPrewarmerTask implements Runnable {
    private final DnsPrewarmer prewarmer;

    DnsPrewarmerTask(DnsPrewarmer prewarmer) {
        this.prewarmer = prewarmer;
    }

    @Override
    public final void run() {
        final String hostnames = Environment.getInstance().getConfig().getString("pdn", null);
        // 480000 ms is eight minutes. A changed list is warmed at once, even inside that window.
        if (hostnames == null
                || (hostnames.equals(prewarmer.getHostnames())
                        && SystemClock.elapsedRealtime()
                                <= prewarmer.getLastWarmTime() + 480000L)) {
            // already prewarmed recently
            return;
        }
        // State is updated before the lookups run, so a run right after this one is skipped even
        // while lookups are still pending.
        prewarmer.setHostnames(hostnames);
        prewarmer.setLastWarmTime(SystemClock.elapsedRealtime());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String hostname : hostnames.split(",")) {
                    try {
                        InetAddress.getByName(hostname);
                    } catch (Throwable e) {
                        // Lookup failures are ignored.
                    }
                }
            }
        });
    }
}
