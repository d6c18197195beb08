package com.appbrain.adview;

import com.appbrain.util.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages which mediation candidates for interstitials that are pending.
 */
public class MediationQueue {
  private final List<MediatedInterstitial> candidates = new ArrayList<MediatedInterstitial>();
  private MediatedInterstitial selected;
  /**
   * Becomes true once takeSelected hands out a candidate; from then on the queue accepts nothing
   * and reports pending, stopping the controller's load loop.
   */
  private boolean shown;

  /**
   * Adds a candidate to the queue.
   */
  public void add(MediatedInterstitial candidate) {
    if (shown) {
      ErrorReporter.report("Interstitial already shown");
      return;
    }
    candidates.add(candidate);
  }

  /**
   * If the interstitial was taken or any adapters are still loading or loaded.
   */
  public boolean hasPending() {
    if (shown) {
      return true;
    }
    for (MediatedInterstitial candidate : candidates) {
      MediatedInterstitial.State state = candidate.getState();
      // LOADING_TIMEOUT does not count as pending, so the next candidate may start while a
      // timed-out one can still finish.
      if (state == MediatedInterstitial.State.LOADING
          || state == MediatedInterstitial.State.LOADED) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns if there's any mediation adapter with a load timeout.
   */
  public boolean hasLoadTimeout() {
    for (MediatedInterstitial candidate : candidates) {
      if (candidate.getState() == MediatedInterstitial.State.LOADING_TIMEOUT) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns if there is a loaded candidate available.
   */
  public boolean hasSelected() {
    return selected != null;
  }

  /**
   * Selects the first loaded mediation adapter and destroys all candidates after it.
   */
  public void select() {
    if (shown) {
      ErrorReporter.report("Interstitial already shown");
      return;
    }
    MediatedInterstitial loaded = null;
    // Candidates are in priority order: the first LOADED one wins and every later one is
    // destroyed, even ones still loading.
    for (MediatedInterstitial candidate : candidates) {
      if (loaded != null) {
        candidate.destroy();
      } else if (candidate.getState() == MediatedInterstitial.State.LOADED) {
        loaded = candidate;
      }
    }
    selected = loaded;
  }

  /**
   * Takes the selected interstitial and disables all others in the queue.
   */
  public MediatedInterstitial takeSelected() {
    if (shown) {
      return null;
    }
    if (selected == null) {
      return null;
    }
    // Disable other candidates.
    for (MediatedInterstitial candidate : candidates) {
      // The selected candidate stays alive; every other one is destroyed since only one ad is
      // shown.
      if (candidate != selected) {
        candidate.destroy();
      }
    }
    shown = true;
    return selected;
  }

  /**
   * Destroys and removes all interstitials in the queue.
   */
  public void clear() {
    // Leaves the shown flag as is, so a queue that was taken stays closed.
    for (MediatedInterstitial candidate : candidates) {
      candidate.destroy();
    }
    candidates.clear();
    selected = null;
  }
}
