/*
 * Posts a report bundle to the API server under "up" and parses any reply as a ConfigRequest, with
 * callers sharing one lazily created instance. Request envelopes are built by the MessageAdapter,
 * whose apply attaches ad settings only to report-bundle builders.
 */
package com.appbrain.ads;

import com.appbrain.envelope.RequestWrapper;
import com.appbrain.message.InvalidMessageException;
import com.appbrain.message.MessageBase;
import com.appbrain.message.Payload;
import com.appbrain.proto.AdSettings;
import com.appbrain.proto.ConfigRequest;
import com.appbrain.proto.ReportBundle;
import com.appbrain.remote.RemoteClient;

/**
 * Class to fetch config data from the backend.
 */
public final class ConfigFetcher extends RemoteClient {

  public static ConfigFetcher instance;

  public final MessageAdapter callback = new MessageAdapter() {
    @Override
    public final void apply(MessageBase.Builder builder, AdSettings value) {
      if (builder instanceof ReportBundle.Builder) {
        ((ReportBundle.Builder) builder).setAdSettings(value);
      }
    }
  };

  public ConfigFetcher() {
    super(Settings.API_SERVER);
  }

  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
  public static synchronized ConfigFetcher getInstance() {
    if (instance == null) {
      instance = new ConfigFetcher();
    }
    return instance;
  }

  /**
   * @return The parsed config, or null if no response was received.
   */
  public final ConfigRequest fetchUpdate(ReportBundle reportBundle)
      throws InvalidMessageException {
    byte[] bytes = post(reportBundle, "up");
    // A null body from post means no response and is returned as null; a body that fails to parse
    // throws InvalidMessageException.
    return bytes == null ? null : ConfigRequest.parseFrom(bytes);
  }

  @Override
  public final RequestWrapper.Builder createRequest(Payload payload, String appId) {
    return callback.buildRequest(payload, appId);
  }
}
