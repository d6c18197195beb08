/*
 * Wraps one mediation adapter for an interstitial and tracks it through a state machine: first
 * null, then LOADING, then LOADED or LOADING_TIMEOUT, then OPENING and OPENED, with DESTROYED as
 * the end state. load and show drive the adapter, and the adapter reports back through the
 * Callback methods. Each callback is applied only in the states listed for it; otherwise it is
 * logged and ignored. The timers posted by load and show act only if the state has not moved
 * since. Results go to the Listener, which decides what to try next.
 */
package com.appbrain.adview;

import android.content.Context;
import android.util.Log;

import com.appbrain.adlog.MediationProto.AdSource;
import com.appbrain.ads.Preferences;
import com.appbrain.mediation.AppBrainInterstitialAdapter;
import com.appbrain.util.ThreadUtil;

import java.util.EnumSet;
import java.util.Set;

/**
 * A wrapped mediation adapter for interstitials that keeps track of the state of the adapter.
 */
public class MediatedInterstitial implements AppBrainInterstitialAdapter.Callback {
  private final long loadTimeoutMs;
  private final long showTimeoutMs;
  private final Context context;
  private final AdapterFactory.InterstitialWrapper adapter;
  private final AdSource config;
  private final Listener listener;

  /**
   * The current state of the mediated interstitial.
   */
  public enum State {
    LOADING, LOADING_TIMEOUT, LOADED, OPENING, OPENED, DESTROYED
  }

  /**
   * A listener for state updates.
   */
  public interface Listener {
    void onLoaded();
    void onLoadFailed(AdapterError error);
    void onOpened();
    void onOpenFailed(AdapterError error);
    void onShowTimeout();
    void onClosed();
    void onClicked();
  }

  private State state;

  MediatedInterstitial(Context context, AdapterFactory.InterstitialWrapper adapter,
      AdSource config, Listener listener) {
    this.context = context;
    this.adapter = adapter;
    this.config = config;
    this.listener = listener;
    // When the preferences hold no value, the load timeout defaults to 5000 ms and the show
    // timeout to 3000 ms.
    this.loadTimeoutMs = Preferences.getInstance().getLong("medinloti", 5000);
    this.showTimeoutMs = Preferences.getInstance().getLong("medinshoti", 3000);
  }

  /**
   * Returns the state of this adapter.
   */
  public State getState() {
    return state;
  }

  /**
   * Loads the ad using the mediation adapter.
   */
  public void load(boolean triedTest) {
    // A wrapper loads at most once; any later call returns without doing anything.
    if (state != null) {
      return;
    }
    state = State.LOADING;
    Log.println(Log.DEBUG, "AppBrain", "Requesting mediated interstitial from "
        + config.getNetwork());

    // triedTest is used only here, to let AdapterFactory.selectUrl pick the request parameters.
    String params = AdapterFactory.selectUrl(config, triedTest);
    // A refused request fails straight away with ERROR, which destroys the wrapper and calls
    // onLoadFailed before load returns.
    if (!adapter.request(context, params, this)) {
      onAdapterLoadFailed(AdapterError.ERROR);
      return;
    }
    ThreadUtil.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The timeout marks LOADING_TIMEOUT and reports TIMEOUT but does not destroy the adapter,
        // so a late onAdLoaded still moves the wrapper to LOADED.
        if (state != State.LOADING) {
          return;
        }
        state = State.LOADING_TIMEOUT;
        Log.println(Log.DEBUG, "AppBrain",
            "Timeout loading mediated interstitial from " + config.getNetwork());
        listener.onLoadFailed(AdapterError.TIMEOUT);
      }
    }, loadTimeoutMs);
  }

  /**
   * Logs the event either way and returns true only when the current state is in the given set.
   */
  private boolean checkState(Set<State> states, String action) {
    ThreadUtil.checkMainThread();
    String msg = "Mediated interstitial from " + config.getNetwork() + " " + action;
    if (states.contains(state)) {
      Log.println(Log.DEBUG, "AppBrain", msg);
      return true;
    } else {
      Log.println(Log.DEBUG, "AppBrain", msg + ", but ignoring because of unexpected state: "
          + state);
      return false;
    }
  }

  private void onAdapterLoadFailed(AdapterError error) {
    // onAdFailed is the adapter's only failure callback, so a failure while OPENING is treated as
    // an open failure rather than a load failure.
    if (state == State.OPENING) {
      onAdapterOpenFailed(error);
      return;
    }
    if (checkState(EnumSet.of(State.LOADING, State.LOADING_TIMEOUT), "failed to load: " + error)) {
      destroy();
      listener.onLoadFailed(error);
    }
  }

  private void onAdapterOpenFailed(AdapterError error) {
    if (checkState(EnumSet.of(State.OPENING), "failed to open: " + error)) {
      destroy();
      listener.onOpenFailed(error);
    }
  }

  /**
   * Opens the loaded ad using the mediation adapter.
   */
  public boolean show() {
    // Only a LOADED wrapper can be shown; false means nothing was opened.
    if (state != State.LOADED) {
      return false;
    }
    state = State.OPENING;
    Log.println(Log.DEBUG, "AppBrain", "Showing mediated interstitial from " + config.getNetwork());
    if (!adapter.show()) {
      onAdapterOpenFailed(AdapterError.ERROR);
      return false;
    }
    ThreadUtil.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The show timeout only notifies the listener; the state stays OPENING, so a later
        // onAdOpened or onAdClosed is still accepted.
        if (state != State.OPENING) {
          return;
        }
        Log.println(Log.DEBUG, "AppBrain",
            "Timeout showing mediated interstitial from " + config.getNetwork());
        listener.onShowTimeout();
      }
    }, showTimeoutMs);
    return true;
  }

  @Override
  public void onAdLoaded() {
    if (checkState(EnumSet.of(State.LOADING, State.LOADING_TIMEOUT), "loaded")) {
      state = State.LOADED;
      listener.onLoaded();
    }
  }

  @Override
  public void onAdOpened() {
    if (checkState(EnumSet.of(State.OPENING), "opened")) {
      state = State.OPENED;
      listener.onOpened();
    }
  }

  @Override
  public void onAdClosed() {
    // A close is accepted from OPENING as well, so an adapter that never reported opening can
    // still close and notify the listener.
    if (checkState(EnumSet.of(State.OPENING, State.OPENED), "closed")) {
      destroy();
      listener.onClosed();
    }
  }

  @Override
  public void onAdClicked() {
    // A click while OPENING is taken as proof of opening and moves the state to OPENED.
    // listener.onOpened is not called on this path, and a later onAdOpened is ignored because the
    // state is no longer OPENING.
    if (state == State.OPENING) {
      // Assume we opened successfully on click.
      state = State.OPENED;
    }
    if (checkState(EnumSet.of(State.OPENED), "clicked")) {
      listener.onClicked();
    }
  }

  @Override
  public void onAdFailed(AdapterError adapterError) {
    onAdapterLoadFailed(adapterError);
  }

  /**
   * Destroys all resources held by this mediation adapter.
   */
  public void destroy() {
    // The adapter is destroyed only once, however often this is called, for example by both the
    // queue and a failure path.
    if (state != State.DESTROYED) {
      Log.println(Log.DEBUG, "AppBrain",
          "Destroying mediated interstitial from " + config.getNetwork());
      state = State.DESTROYED;
      adapter.destroy();
    }
  }
}
