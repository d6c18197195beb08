/*
 * Lazily created singleton client for the ad server, built on ServerClient with
 * Settings.serverConfig. Each fetch method sends its message under a short action code ("ai", "ev"
 * or "ba") through fetchMessage. fetchMessage calls sendRequest and parses the returned bytes with
 * the parser it is given. Request envelopes come from the ProtoBuilderDispatcher held in mAdapter.
 */
package com.appbrain.ads;

import com.appbrain.message.MessageParseException;
import com.appbrain.message.MessageParser;
import com.appbrain.message.SerializableMessage;
import com.appbrain.network.ServerClient;
import com.appbrain.proto.BannerRequest;
import com.appbrain.proto.ConfigRequest;
import com.appbrain.proto.EventBatch;
import com.appbrain.proto.LogEvent;
import com.appbrain.proto.OfferList;
import com.appbrain.request.RequestEnvelope;

/**
 * Class that makes requests to the servers.
 */
public final class ServerRequester extends ServerClient {

  // Singleton
  public static ServerRequester instance;
  public final MessageAdapter mAdapter = new ProtoBuilderDispatcher();

  public ServerRequester() {
    super(Settings.serverConfig);
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized ServerRequester getInstance() {
    if (instance == null) {
      instance = new ServerRequester();
    }
    return instance;
  }

  /**
   * Fetches an event batch to determine the ad settings.
   */
  public final ConfigRequest fetchAdInfo(EventBatch data) throws MessageParseException {
    return (ConfigRequest) fetchMessage(data, "ai", ConfigRequest.parser());
  }
  
  public final ConfigRequest fetchEvent(LogEvent data) throws MessageParseException {
    return (ConfigRequest) fetchMessage(data, "ev", ConfigRequest.parser());
  }
  
  public final OfferList fetchBannerData(BannerRequest data) throws MessageParseException {
    return (OfferList) fetchMessage(data, "ba", OfferList.parser());
  }

  @Override
  public final RequestEnvelope.Builder createRequest(SerializableMessage data, String baseUrl) {
    return mAdapter.buildRequest(data, baseUrl);
  }
  
  public final Object fetchMessage(SerializableMessage data, String action, MessageParser parser)
      throws MessageParseException {
    byte[] result = sendRequest(data, action);
    // When no bytes come back, the fetch methods return null instead of throwing, so callers such
    // as the impression sender check for null before using the response.
    if (result == null) {
      return null;
    }
    return parser.parse(result);
  }
}
