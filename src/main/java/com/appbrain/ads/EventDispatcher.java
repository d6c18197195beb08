/*
 * Shows an interstitial in response to app events such as a user coming back or an activity
 * starting. dispatch reads the stored list of pending events and adds or drops the user-comeback
 * event according to the return-to-app setting. It then tries each event that matches the
 * requested type and filter, in order, until one interstitial is shown. The shared singleton keeps
 * the time of the last successful show, and calls within two seconds of it do nothing.
 */
package com.appbrain.ads;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.appbrain.AdOptions;
import com.appbrain.AdOptions.ScreenType;
import com.appbrain.AdService;
import com.appbrain.AdService.ReturnToAppConfig;
import com.appbrain.core.Environment;
import com.appbrain.core.Logger;
import com.appbrain.core.PrefStore;
import com.appbrain.protobuf.ProtoParseException;
import com.appbrain.proto.AdSource;
import com.appbrain.proto.ComebackEvent;
import com.appbrain.proto.ComebackEvent.Builder;
import com.appbrain.proto.ComebackEvent.ComebackType;
import com.appbrain.proto.ComebackEvent.NumericValue;
import com.appbrain.proto.ComebackEvent.UserComebackParams;
import com.appbrain.proto.ComebackEventList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class handles dispatching of events (e.g. comeback events). A dispatcher
 * may show an interstitial at an appropriate time.
 */
public class EventDispatcher {
    /**
     * Synchronized on the singleton, so the two-second check and the update of lastDispatchTime
     * cannot interleave between threads.
     */
    public final synchronized void dispatch(
            final Context context, ComebackType type, EventFilter filter) {
        if (!enabled) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // With the initial Long.MIN_VALUE the check never blocks, so the first call passes. After
        // a show at 10000, calls are skipped until now reaches 12000, since 10000 > 12000 - 2000
        // is false.
        if (lastDispatchTime > now - 2000L) {
            return;
        }
        List<ComebackEvent> events = getPendingEvents();
        for (ComebackEvent event : events) {
            if (event.getType() == type && filter.matches(event)) {
                AdOptions options = new AdOptions();
                options.setAnalyticsString(event.getLabel());

                // Count 1 asks for a full-screen ad and count 2 for a dialog. Any other count, or
                // none, leaves the screen type at the AdOptions default.
                if (event.hasCount()) {
                    if (event.getCount() == 1) {
                        options.setScreenType(ScreenType.FULLSCREEN);
                    } else if (event.getCount() == 2) {
                        options.setScreenType(ScreenType.DIALOG);
                    }
                }

                NumericValue interstitialConfig;
                // Values carried by the event take precedence. Otherwise ensureLoaded is called
                // before the policy defaults are read.
                if (event.hasValueOne()) {
                    interstitialConfig = event.getValueOne();
                } else {
                    ShowPolicy.loader.ensureLoaded();
                    interstitialConfig = ShowPolicy.getInterstitialConfig();
                }
                NumericValue offerwallConfig;
                if (event.hasValueTwo()) {
                    offerwallConfig = event.getValueTwo();
                } else {
                    ShowPolicy.loader.ensureLoaded();
                    offerwallConfig = ShowPolicy.getOfferwallConfig();
                }
                // An event without its own scale falls back to the launcher's default scale.
                double scale =
                    event.hasScale() ? event.getScale() : InterstitialLauncher.getDefaultScale();
                AdSource source;
                switch (event.getType()) {
                    case USER_COMEBACK:
                        source = AdSource.USER_COMEBACK_INTERSTITIAL_EVENT;
                        break;
                    case ACTIVITY_STARTED:
                        source = AdSource.ACTIVITY_STARTED_INTERSTITIAL_EVENT;
                        break;
                    // Other event types are logged and continue with a null source instead of
                    // being skipped.
                    default:
                        Logger.logWarning("Missing OfferWallSource for InterstitialEventType "
                                + event.getType());
                        source = null;
                }
                InterstitialController interstitialController = new InterstitialController(
                        new AdRequest2(options), interstitialConfig, null, null, false);
                // The ad is preloaded for this context before show is asked to display it with the
                // offer-wall config, scale and source.
                interstitialController.preloadFor(context);
                boolean shown =
                    interstitialController.show(context, offerwallConfig, scale, source);
                // Only a shown ad updates the dispatch time and ends the loop. If it is not shown,
                // the next matching event is tried.
                if (shown) {
                    lastDispatchTime = SystemClock.elapsedRealtime();
                }
                if (shown) {
                    break;
                }
            }
        }
    }

    public interface EventFilter {
        boolean matches(ComebackEvent event);
    }

    /**
     * The last time we dispatched an event. We are only allowed to dispatch an
     * event every two seconds.
     */
    private long lastDispatchTime = Long.MIN_VALUE;
    private boolean enabled = true;

    public static EventDispatcher getInstance() {
        return InstanceHolder.getInstance();
    }

    // Holder forces class-init to happen lazily during call to getInstance().
    private static abstract class InstanceHolder {
        private static final EventDispatcher instance = new EventDispatcher();

        static EventDispatcher getInstance() {
            return instance;
        }
    }

    /**
     * Starts from a URL-safe Base64 serialized event list stored under "actintevts". A Base64
     * decoding or parse failure leaves the list empty, and the return-to-app setting then decides
     * what happens to the user-comeback event.
     */
    private static List<ComebackEvent> getPendingEvents() {
        List<ComebackEvent> result = new ArrayList<ComebackEvent>();
        Preferences.loader.ensureLoaded();
        String evtList = Preferences.getString("actintevts", null);
        if (evtList != null) {
            try {
                byte[] decoded = Base64.decode(evtList, Base64.URL_SAFE);
                ComebackEventList list = ComebackEventList.parseFrom(decoded);
                result.addAll(list.getEventsList());
            } catch (ProtoParseException e) {
            } catch (IllegalArgumentException e) {
            }
        }

        Preferences.loader.ensureLoaded();
        PrefStore prefStore = Environment.getInstance().getPreferences();
        // The stored int is used as an enum ordinal. When it is absent it defaults to
        // FROM_DASHBOARD, which returns the stored events unchanged.
        ReturnToAppConfig config = AdService.ReturnToAppConfig.values()[prefStore.getInt(
                "usrcmbtr_conf", ReturnToAppConfig.FROM_DASHBOARD.ordinal())];
        if (config == ReturnToAppConfig.FROM_DASHBOARD) {
            return result;
        } else if (config == ReturnToAppConfig.OFF) {
            // OFF removes every user-comeback event and keeps the others.
            Iterator<ComebackEvent> iterator = result.iterator();
            while (iterator.hasNext()) {
                ComebackEvent evt = iterator.next();
                if (evt.getType() == ComebackType.USER_COMEBACK) {
                    iterator.remove();
                }
            }
        } else if (config == ReturnToAppConfig.ON) {
            // ON keeps any stored user-comeback event as it is. Only when none exists does it
            // append a default one labelled "event_user_comeback" with no scale, so dispatch uses
            // the default scale for it.
            for (ComebackEvent evt : result) {
                if (evt.getType() == ComebackType.USER_COMEBACK) {
                    return result;
                }
            }
            Builder comebackEventBuilder = ComebackEvent.newBuilder();
            comebackEventBuilder.setUserComebackParams(UserComebackParams.newBuilder().build());
            comebackEventBuilder.setType(ComebackType.USER_COMEBACK);
            comebackEventBuilder.setLabel("event_user_comeback");
            comebackEventBuilder.clearScale();
            result.add(comebackEventBuilder.build());
        } else {
            Logger.logError("Unhandled config: " + config);
        }
        return result;
    }
}
