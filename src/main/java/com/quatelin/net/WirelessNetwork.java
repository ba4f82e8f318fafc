/*
 * Holds one scanned network's values in public final fields set once by the constructor; there is
 * no validation or conversion, so null names and any strength value are kept as given.
 */
package com.quatelin.net;

/**
 * A wireless network seen by a {@link WirelessAdapter}.
 */
public class WirelessNetwork {
    public final String mac;
    public final String ssid;
    public final long strength;
    public final boolean connectable;
    public final boolean securityEnabled;

    /**
     * @param mac The access point's hardware address
     * @param ssid The network's name
     * @param strength The signal strength
     * @param connectable Whether the network can be joined
     * @param securityEnabled Whether the network is secured
     */
    public WirelessNetwork(String mac, String ssid, long strength, boolean connectable, boolean securityEnabled) {
        this.mac = mac;
        this.ssid = ssid;
        this.strength = strength;
        this.connectable = connectable;
        this.securityEnabled = securityEnabled;
    }
}
