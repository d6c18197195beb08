/*
 * MessageAdapter that writes ad settings into the three builder kinds it knows (event batches, log
 * events and banner requests) by checking each builder's runtime type. Any other builder makes
 * setAdSettings throw IllegalArgumentException.
 */
package com.appbrain.ads;

import com.appbrain.message.ProtoMessage;
import com.appbrain.proto.AdSettings;
import com.appbrain.proto.BannerRequest;
import com.appbrain.proto.EventBatch;
import com.appbrain.proto.LogEvent;

import java.util.List;

/**
 * Adapter class that knows how to handle certain proto builders.
 */
public final class ProtoBuilderDispatcher extends MessageAdapter {
  public ProtoBuilderDispatcher() {
    super();
  }
  
  /**
   * The extension adapters are handed to MessageAdapter unchanged.
   */
  public ProtoBuilderDispatcher(List extensionMessageAdapters) {
    super(extensionMessageAdapters);
  }

  @Override
  public final void setAdSettings(ProtoMessage.Builder builder, AdSettings adSettings) {
    if (builder instanceof EventBatch.EventBatchBuilder) {
      ((EventBatch.EventBatchBuilder) builder).setAdSettings(adSettings);
    } else if (builder instanceof LogEvent.LogEventBuilder) {
      ((LogEvent.LogEventBuilder) builder).setAdSettings(adSettings);
    } else if (builder instanceof BannerRequest.BannerRequestBuilder) {
      ((BannerRequest.BannerRequestBuilder) builder).setAdSettings(adSettings);
    } else {
      throw new IllegalArgumentException("Unknown builder type.");
    }
  }
  
}
