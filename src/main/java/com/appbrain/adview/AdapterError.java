package com.appbrain.adview;

import com.appbrain.adlog.MediationProto.AdResult;

/**
 * Each value carries the AdResult code logged for it.
 */
public enum AdapterError {
  /**
   * No adapter was available.
   */
  ADAPTER_NOT_FOUND(AdResult.ADAPTER_NOT_FOUND),
  /**
   * No fill happened from the mediation source.
   */
  NO_FILL(AdResult.NO_FILL),
  /**
   * Some kind of error.
   */
  ERROR(AdResult.ERROR),
  /**
   * The mediation adapter timed out.
   */
  TIMEOUT(AdResult.TIMEOUT),
  ;

  private final AdResult adapterCode;

  private AdapterError(AdResult code) {
    this.adapterCode = code;
  }

  public AdResult getCode() {
    return adapterCode;
  }
}
