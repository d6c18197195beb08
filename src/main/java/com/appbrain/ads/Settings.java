/*
 * Declares the server endpoints as ServerUrl constants. Each has a config name, port and secure
 * flag, and most have a path with a config key that names its override. Derived constants copy a
 * base URL through toBuilder and change only the path.
 */
package com.appbrain.ads;

import com.appbrain.core.ServerUrl;

/**
 * Static server endpoints used to serve ads and to fetch configuration.
 */
abstract class Settings {
    /**
     * The host string lists a primary and a backup host, separated by a comma.
     */
    public static final ServerUrl PSERVER =
            ServerUrl.of("https://primary.adnet.example,https://backup.adnet.example")
            .setConfigName("pserver").setPath("/api/pb?action=").setPathConfigKey("ppath")
            .setPort(8086).setSecure().build();

    public static final ServerUrl ADSERVER =
            ServerUrl.of("https://serve-one.adnet.example,https://serve-two.adnet.example")
            .setConfigName("adserver").setSecure().setPort(8092).build();

    /**
     * Same hosts and port as ADSERVER, with the API path added.
     */
    public static final ServerUrl ADSERVER_PATH = ADSERVER.toBuilder().setPath("/api/pb?action=")
            .setPathConfigKey("ppath").build();

    /**
     * Private base for OFFERWALL and NO_GOOGLE_PLAY, which differ from it only in path and path
     * key.
     */
    private static final ServerUrl OWSERVER = ServerUrl.of("https://serve-one.adnet.example")
            .setConfigName("owserver").setSecure().setPort(8092).build();

    public static final ServerUrl OFFERWALL =
            OWSERVER.toBuilder().setPath("/offerwall/").setPathConfigKey("offer_url").build();

    public static final ServerUrl NO_GOOGLE_PLAY =
            OWSERVER.toBuilder().setPath("/no-google-play").setPathConfigKey("noplaypath").build();

    public static final ServerUrl MEDIATION = ServerUrl.of("https://broker.adnet.example")
            .setConfigName("medserver").setPath("/api/mediation?action=").setSecure().setPort(8113)
            .build();
}
