/*
 * Runs mediated banner loading for one AdId: it obtains a source list, tries one source at a time,
 * and reports the first banner that loads to listener c. The static factory creates the controller
 * and requests the sources. f() is the step function, called once the list arrives and again after
 * each failure. It starts a new attempt only when no banner is shown and no attempt is still
 * LOADING. Each attempt is an entry whose state moves from LOADING to LOADED, TIMEOUT or
 * DESTROYED. Adapter callbacks and the timeout runnable check that state first, so stale events do
 * nothing.
 */
package com.appbrain.b;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.appbrain.AdId;
import com.appbrain.ads.v;
import com.appbrain.c.ai;
import com.appbrain.c.t;
import com.appbrain.d.a$f;
import com.appbrain.d.a$k;
import com.appbrain.mediation.AppBrainBannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class b {
    public static final String TAG = "b";
    public final Context context;
    public final AdId adId;
    public final String d;
    public final c e;
    /**
     * Passed to ai.a together with the runnable that turns a still-LOADING attempt into TIMEOUT.
     * It is read through v.a with 5000L as the second argument.
     */
    public final long f;
    /**
     * Passed to ai.a together with the refresh runnable n after a successful load.
     */
    public final long refreshIntervalMs;
    /**
     * f() takes the next source from sources.a() and treats null as the list being exhausted.
     */
    public final j sources = new j();
    /**
     * Each adapter load that f() starts is added here as an entry of nested type a, and it stays
     * until h() clears the list.
     */
    public final List attempts = new ArrayList();
    /**
     * The banner being shown. While it is non-null, f() starts no further attempts.
     */
    public com.appbrain.b.a.BannerWrapper j;
    /**
     * Starts true and is only ever cleared, by i(b) on a NO_FILL; nothing in the shown code sets
     * it back.
     */
    public boolean k = true;
    /**
     * Keeps the wait runnable in f() from being scheduled more than once per controller, since it
     * is never reset.
     */
    public boolean l;
    /**
     * Set by d(). Once it is true, the refresh runnable, the wait runnable and the source callback
     * do nothing.
     */
    public boolean m;
    public final Runnable n = new Runnable() {
        @Override
        public final void run() {
            // Only notifies the listener through a(); the controller itself starts no new load
            // here.
            if (!b.a(b.this)) {
                b.e();
                b.c(b.this).a();
            }
        }
    };

    /**
     * LOADING and TIMEOUT are the live states: adapter callbacks are honoured only in them, so a
     * success that arrives after TIMEOUT is still accepted.
     */
    public enum State {
        LOADING,
        TIMEOUT,
        LOADED,
        DESTROYED
    }

    /**
     * a(View) receives the loaded view, or null once every source has failed. b() reports a failed
     * source request, c() a click, and a() comes from the refresh runnable.
     */
    public interface c {
        void a();

        void a(View view);

        void b();

        void c();
    }

    public b(Context context, AdId adId, String adKey, c listener) {
        this.context = context;
        this.adId = adId;
        this.d = adKey;
        this.e = listener;
        v.a();
        f = v.a("medbaloti", 5000L);
        v.a();
        refreshIntervalMs = v.a("medbarefti", 60000L);
    }

    public static b a(Context context, AdId adId, c listener) {
        i registry = i.a();
        com.appbrain.i.c$a.a adType = com.appbrain.i.c$a.a.BANNER;
        String adKey = registry.a(adId, adType);
        final b controller = new b(context, adId, adKey, listener);
        g.a().a(controller.adId, adType, new t() {
            @Override
            public final void accept(Object arg) {
                a$k adResponse = (a$k) arg;
                if (!b.a(controller)) {
                    // A response that is null or has a_4() equal to 0 skips loading entirely and
                    // reports through the listener's b().
                    if (adResponse != null && adResponse.a_4() != 0) {
                        i.a().a(b.d(controller), adResponse.c());
                        b.e(controller).a(adResponse);
                        b.f(controller);
                        return;
                    }
                    b.e();
                    b.b(controller);
                    b.c(controller).b();
                }
            }
        });
        return controller;
    }

    /**
     * Per-attempt record holding one wrapper and its state, which starts as LOADING.
     */
    public static final class a {
        public State state = State.LOADING;
        public final com.appbrain.b.a.BannerWrapper a;

        public a(com.appbrain.b.a.BannerWrapper adapter) {
            a = adapter;
        }

        public a(com.appbrain.b.a.BannerWrapper adapter, byte unused) {
            this(adapter);
        }

        public static State a(a entry) {
            return entry.state;
        }

        public static State a(a entry, State state) {
            entry.state = state;
            return state;
        }

        public static com.appbrain.b.a.BannerWrapper b(a entry) {
            return entry.a;
        }

        /**
         * Marking the entry DESTROYED makes any later callback from this adapter a no-op.
         */
        public static void c(a entry) {
            entry.a.d();
            entry.state = State.DESTROYED;
        }
    }

    public static com.appbrain.b.a.BannerWrapper a(b controller, com.appbrain.b.a.BannerWrapper adapter) {
        controller.j = adapter;
        return adapter;
    }

    public static void a(b controller, a$f adSource, h errorCode) {
        controller.a(adSource, errorCode);
    }

    public static boolean a(b controller) {
        return controller.m;
    }

    public static AdId b(b controller) {
        return controller.adId;
    }

    public static c c(b controller) {
        return controller.e;
    }

    public static String d(b controller) {
        return controller.d;
    }

    public static j e(b controller) {
        return controller.sources;
    }

    public static String e() {
        return TAG;
    }

    public static void f(b controller) {
        controller.f();
    }

    public static com.appbrain.b.a.BannerWrapper g(b controller) {
        return controller.j;
    }

    public static void h(b controller) {
        controller.g();
    }

    /**
     * Clears k and always returns false.
     */
    public static boolean i(b controller) {
        controller.k = false;
        return false;
    }

    public static void j(b controller) {
        controller.h();
    }

    public static long k(b controller) {
        return controller.refreshIntervalMs;
    }

    public static Runnable l(b controller) {
        return controller.n;
    }

    /** Logs a failed mediated load and moves on to the next source. */
    public final void a(a$f adSource, h errorCode) {
        Log.println(Log.DEBUG, "AppBrain", "Failed to load mediated banner from " +
                adSource.b_4() + ": " + errorCode);
        // Passes the key, the source's c() and the error to i.a() before trying the next source.
        i.a().a(d, adSource.c(), errorCode);
        // f() returns early while another attempt is still LOADING, so a failure never starts a
        // second attempt in parallel.
        f();
    }

    public final boolean a() {
        return j != null;
    }

    public final void b() {
        com.appbrain.b.a.BannerWrapper adapter = j;
        if (adapter != null) {
            adapter.b();
        }
    }

    public final void c() {
        com.appbrain.b.a.BannerWrapper adapter = j;
        if (adapter != null) {
            adapter.c();
        }
    }

    /**
     * Destroys the shown banner, then every live attempt through h(). m is set last, and the
     * delayed runnables check it when they run.
     */
    public final void d() {
        com.appbrain.b.a.BannerWrapper adapter = j;
        if (adapter != null) {
            adapter.d();
            i.a().d(d);
        }
        h();
        m = true;
    }

    public final void f() {
        if (j != null) {
            return;
        }
        // At most one attempt is LOADING at a time. Its failure callback or timeout runnable calls
        // back into f().
        for (a entry : (List<a>) attempts) {
            if (a.a(entry) == State.LOADING) {
                return;
            }
        }
        final a$f source = sources.a();
        // With no sources left, a TIMEOUT entry can still succeed late, so final failure is
        // deferred through ai.a, using a wait value read from v.a.
        if (source == null) {
            for (a entry : (List<a>) attempts) {
                if (a.a(entry) == State.TIMEOUT) {
                    if (!l) {
                        l = true;
                        v.a();
                        long waitDelay = v.a("medbawati", 5000L);
                        ai.a(new Runnable() {
                            @Override
                            public final void run() {
                                // Reports final failure only if the controller is still alive and
                                // no banner has arrived in the meantime.
                                if (!b.a(b.this) && b.g(b.this) == null) {
                                    b.h(b.this);
                                }
                            }
                        }, waitDelay);
                    }
                    return;
                }
            }
            // Reached when no entry is LOADING or TIMEOUT and j is null, meaning every attempt is
            // DESTROYED.
            g();
            return;
        }
        Log.println(Log.DEBUG, "AppBrain", "Loading mediated banner from " + source.b_4());
        com.appbrain.b.a.BannerWrapper adapter = com.appbrain.b.a.b(source);
        // A missing adapter counts as a failed source, and a(...) re-enters f(). Example: with
        // sources [ADMOB without its class, APPBRAIN], ADMOB fails with ADAPTER_NOT_FOUND and
        // APPBRAIN is tried next.
        if (adapter == null) {
            a(source, h.ADAPTER_NOT_FOUND);
            return;
        }
        // While k is set the alternate config g may be used; once a no-fill clears it, the
        // default e is.
        String config = com.appbrain.b.a.a(source, !k);
        // The entry is registered as LOADING before the adapter is asked to load, so f() sees it
        // as in flight.
        final a entry = new a(adapter, (byte) 0);
        attempts.add(entry);
        AppBrainBannerAdapter.a listener = new AppBrainBannerAdapter.a() {
            @Override
            public final void a() {
                ai.b();
                // Ignores callbacks after DESTROYED or after a prior success, but accepts one that
                // arrives after TIMEOUT.
                if (b.a.a(entry) != b.State.LOADING && b.a.a(entry) != b.State.TIMEOUT) {
                    return;
                }
                Log.println(Log.DEBUG, "AppBrain", "Successfully loaded mediated banner from " + source.b_4());
                b.a.a(entry, b.State.LOADED);
                // This entry must be LOADED before h() runs: h() destroys every LOADING or TIMEOUT
                // entry, so this one survives while the others are stopped.
                b.j(b.this);
                i registry = i.a();
                registry.a(b.d(b.this), source.c());
                registry.b(b.d(b.this));
                registry.b(b.d(b.this), source.c());
                // The wrapper becomes j only after the attempts are cleared, and its view is then
                // handed to the listener.
                b.a(b.this, b.a.b(entry));
                b.c(b.this).a(b.g(b.this).a());
                b.e();
                b.k(b.this);
                // Schedules the refresh after refreshIntervalMs, e.g. 60000 ms by default.
                ai.a(b.l(b.this), b.k(b.this));
            }

            @Override
            public final void a(h errorCode) {
                ai.b();
                if (b.a.a(entry) != b.State.LOADING && b.a.a(entry) != b.State.TIMEOUT) {
                    return;
                }
                // The entry is destroyed first so that f(), reached through a(...), no longer
                // counts it as LOADING.
                b.a.c(entry);
                // After a NO_FILL the remaining sources get their e() configuration instead of
                // g().
                if (errorCode == h.NO_FILL) {
                    b.i(b.this);
                }
                b.a(b.this, source, errorCode);
            }

            @Override
            public final void b() {
                ai.b();
                // Clicks are forwarded only for the attempt that actually loaded.
                if (b.a.a(entry) == b.State.LOADED) {
                    Log.println(Log.DEBUG, "AppBrain", "Mediated banner from " + source.b_4() + " clicked");
                    i.a().c(b.d(b.this));
                    b.c(b.this).c();
                }
            }
        };
        // A false return, whether the adapter refused or something was thrown, destroys the entry
        // and moves on to the next source as ERROR.
        if (!adapter.a(context, config, listener)) {
            a.c(entry);
            a(source, h.ERROR);
            return;
        }
        ai.a(new Runnable() {
            @Override
            public final void run() {
                // Only a still-LOADING attempt times out. The adapter is left alive so that a late
                // success can still be shown, while f() moves on to the next source.
                if (b.a.a(entry) == b.State.LOADING) {
                    b.a.a(entry, b.State.TIMEOUT);
                    b.a(b.this, source, h.TIMEOUT);
                }
            }
        }, f);
    }

    /**
     * Final failure: passes the key to i.a() and gives the listener null instead of a view.
     */
    public final void g() {
        i.a().a(d);
        e.a(null);
    }

    /**
     * Destroys the live attempts and empties the list. LOADED and DESTROYED entries are simply
     * dropped, and the shown banner stays in j.
     */
    public final void h() {
        for (a entry : (List<a>) attempts) {
            if (a.a(entry) == State.LOADING || a.a(entry) == State.TIMEOUT) {
                a.c(entry);
            }
        }
        attempts.clear();
    }
}
