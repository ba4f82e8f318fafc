package com.quatelin.net;

/**
 * The NetworkManager of Windows and Mac computers.
 */
public class PcNetworkManager extends NetworkManager {
}
