/*
 * Obtains the install referrer and caches it in preferences. The singleton's constructor starts
 * background work that reads the cached value. If nothing is cached and fewer than five attempts
 * have been made, it connects to the install-referrer service. A one-shot latch is released once
 * the cached value is found, the attempt limit is reached, the service callback finishes, or the
 * connection throws. awaitReferrer waits on that latch with a timeout. Listeners in the list
 * receive the referrer string, or null once attempts are used up.
 */
package com.appbrain.ads;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appbrain.ReferrerReceiver;
import com.appbrain.core.Environment;
import com.appbrain.core.Logger;
import com.appbrain.core.PrefStore;
import com.appbrain.core.ReferrerListener;
import com.appbrain.proto.ReportReason;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Class to instrument Install Referral API calls. */
final class InstallReferrerTracker {
    private static InstallReferrerTracker instance;

    /**
     * Keeps the application context rather than the caller's, since the instance lives for the
     * rest of the process.
     */
    public static synchronized InstallReferrerTracker getInstance(Context context) {
        if (instance == null) {
            instance = new InstallReferrerTracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Number of service requests made. It is persisted, so the limit of five spans app launches.
     */
    private int attempts;
    /**
     * Volatile because it is written on background and callback threads and read by awaitReferrer
     * on the caller's thread.
     */
    private volatile InstallReferrerDetails referrer;
    /**
     * Released at most once in effect; a countDown after it reaches zero does nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private final List<ReferrerListener> listeners = new ArrayList<ReferrerListener>();


    /** Loads the cached referrer, or requests it, in the background. */
    private InstallReferrerTracker(final Context appContext) {
        Environment.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                loadCachedReferrer();
                // Returning here leaves the latch to the connection callback, or to the catch
                // when the connection throws.
                if (referrer == null && attempts < 5) {
                    // At most five requests are made across launches. For example, a stored count
                    // of 4 leads to one more request that stores 5. After that, later launches
                    // skip to the latch and give listeners null.
                    requestReferrer(appContext);
                    return;
                }

                latch.countDown();
                synchronized (listeners) {
                    for (ReferrerListener listener : listeners) {
                        // Reached with a null referrer once attempts are used up; listeners then
                        // get null.
                        listener.accept(referrer == null ? null : referrer.installReferrer);
                    }
                }
            }
        });
    }

    private void loadCachedReferrer() {
        PrefStore prefs = Environment.getInstance().getPreferences();
        // Missing keys mean zero attempts and no cached referrer.
        attempts = prefs.getInt("install_referrer_attempts", 0);
        String referrer = prefs.getString("install_referrer", null);
        if (referrer != null) {
            // Cached timestamps default to 0 when they were never stored.
            int referrerTime = prefs.getInt("referrer_click_timestamp", 0);
            int installTime = prefs.getInt("install_begin_timestamp", 0);
            this.referrer = new InstallReferrerDetails(referrer, referrerTime, installTime);
        }
    }

    private void requestReferrer(Context context) {
        // The count is saved before connecting, so a failed or abandoned connection still uses up
        // an attempt.
        attempts++;
        Environment.applyEditor(
                Environment.getInstance().getPreferences().edit().putInt("install_referrer_attempts", attempts));

        try {
            long startMillis = SystemClock.elapsedRealtime();

            InstallReferrerClient installReferrerClient =
                    InstallReferrerClient.newBuilder(context).build();

            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only OK reads the referrer. DEVELOPER_ERROR is logged and other codes fall
                    // through. Every path then ends the connection and releases the latch,
                    // including when handling the response throws.
                    switch (responseCode) {
                        case InstallReferrerResponse.OK:
                            try {
                                handleReferrerResponse(context, installReferrerClient);
                            } catch (Exception e) {
                                Logger.logWarning("handle_referrer_resp", e);
                            }
                            break;
                        case InstallReferrerResponse.DEVELOPER_ERROR:
                            Logger.logWarning("developer error");
                            break;
                    }
                    installReferrerClient.endConnection();
                    latch.countDown();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {}
            });
        } catch (Throwable t) {
            // Waiters are released at once. Missing install-referrer library is reported once and
            // abandons the request; other failures are only logged.
            latch.countDown();
            if (t instanceof NoClassDefFoundError || t instanceof ClassNotFoundException) {
                EventQueue.getInstance().enqueue(
                        EventQueue.createEvent(ReportReason.REFERRER_DEP_NOT_PRESENT), false);
                Log.println(Log.ERROR, "AppBrain",
                        "Couldn't find referrer API dependency. "
                                + "Please check https://docs.adnet.example/setup for the correct "
                                + "AppBrain SDK setup.");

                // If the InstallReferrer library is not provided, we can't download the referrer.
                return;
            }
            Logger.logWarning("conn installref", t);
        }
    }

    private void handleReferrerResponse(Context context, InstallReferrerClient installReferrerClient)
            throws RemoteException {
        ReferrerDetails refDet = installReferrerClient.getInstallReferrer();
        String referrer = refDet.getInstallReferrer();
        // A null referrer is stored as an empty string. loadCachedReferrer then finds a non-null
        // value on the next launch and makes no new request.
        if (referrer == null) {
            referrer = "";
        }

        // The service reports timestamps as longs in seconds; InstallReferrerDetails narrows them
        // to int before they are cached.
        this.referrer = new InstallReferrerDetails(
                referrer, refDet.getReferrerClickTimestampSeconds(), refDet.getInstallBeginTimestampSeconds());
        Environment.applyEditor(Environment.getInstance().getPreferences().edit()
                .putString("install_referrer", referrer)
                .putInt("install_begin_timestamp", this.referrer.installBeginTimestamp)
                .putInt("referrer_click_timestamp", this.referrer.referrerClickTimestamp));

        // The referrer is handed to ReferrerReceiver before the listeners in the list are
        // notified.
        ReferrerReceiver.handleReferrer(context, referrer, null);

        // Notify listeners.
        synchronized (listeners) {
            for (ReferrerListener listener : listeners) {
                listener.accept(this.referrer.installReferrer);
            }
        }
    }

    /**
     * Blocks up to the given timeout and waits for the referrer. Returns null if the referrer
     * is not available.
     */
    public final InstallReferrerDetails awaitReferrer(int timeout, TimeUnit unit) {
        try {
            // On timeout or interruption this returns the current value, which may be null while a
            // request is still running.
            latch.await(timeout, unit);
        } catch (InterruptedException e) {
            // Ignored.
        }
        return referrer;
    }

    static final class InstallReferrerDetails {
        final String installReferrer;
        final int referrerClickTimestamp;
        final int installBeginTimestamp;

        public InstallReferrerDetails(String referrer, long clickTimestamp, long installTimestamp) {
            installReferrer = referrer;
            // The casts keep only the low 32 bits of each long.
            referrerClickTimestamp = (int) clickTimestamp;
            installBeginTimestamp = (int) installTimestamp;
        }

        @Override
        public String toString() {
            return "InstallReferrerDetails{"
                    + "installReferrer='" + installReferrer + '\''
                    + ", referrerClickTimestamp=" + referrerClickTimestamp
                    + ", installBeginTimestamp=" + installBeginTimestamp
                    + '}';
        }
    }
}
