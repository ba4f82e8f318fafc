/*
 * Holds one wireless adapter's identifier, description and numeric state, plus a list of networks
 * it can see. Both constructors route through the private setters, so the identifier always has a
 * single leading "{" and a single trailing "}" stripped. Networks enter the list through
 * addAvailableNetwork, but getAvailableNetworks empties that same list first and then returns the
 * list object itself, so entries added before that call are dropped.
 */
package com.quatelin.net;

import com.quatelin.os.OS;

import java.util.Vector;

public class WirelessAdapter {
    //System Constants
    public static enum AdapterState {
	/**
	 * These numbers are what getValue returns, and so what the enum-based constructor stores in
	 * state.
	 */
	NOT_READY(0),
	CONNECTED(1),
	AD_HOC_NETWORK_FORMED(2),
	DISCONNECTING(3),
	DISCONNECTED(4),
	ASSOCIATING(5),
	DISCOVERING(6),
	AUTHENTICATING(7);
	
	private final int state;
	
	private AdapterState(int state) { this.state = state; }
	
	public int getValue() { return state; } 
    }
    
    //Instance Variables
    private String guid = null;
    private String description = null;
    private int state = 0;
    private Vector<WirelessNetwork> networks = new Vector<WirelessNetwork>();
    
    //Constructors
    public WirelessAdapter(String guid, String description, int state) {
	setGuid(guid);
	setDescription(description);
	setState(state);
    }
    
    public WirelessAdapter(String guid, String description, AdapterState state) {
	setGuid(guid);
	setDescription(description);
	setState(state.getValue());
    }
    
    //Getters and Setters
    public String getGuid() { return guid; }
    
    public String getDescription() { return description; }
    
    public int getState() { return state; }
    
    public Vector<WirelessNetwork> getAvailableNetworks() throws Exception {
	// Clearing first means each call starts from an empty list, and callers receive the adapter's
	// own Vector.
	networks.clear();
	
	switch (OS.name) {
	case WINDOWS:
	    break;
	}
	
	return networks; 
    }
    
    public void addAvailableNetwork(String mac, String SSID, String strength, boolean connectable, boolean securityEnabled) {
	// The text strength is parsed as a decimal long, so non-numeric text throws
	// NumberFormatException before anything is added.
	networks.add(new WirelessNetwork(mac, SSID, Long.valueOf(strength), connectable, securityEnabled));
    }
    
    public void addAvailableNetwork(String mac, String SSID, long strength, boolean connectable, boolean securityEnabled) {
	networks.add(new WirelessNetwork(mac, SSID, strength, connectable, securityEnabled));
    }
    
    /**
     * Each bracket is removed independently: "{ABC-1}" becomes "ABC-1", "{ABC" becomes "ABC", and
     * "ABC" is kept unchanged.
     */
    private void setGuid(String guid) {
	//Remove the beginning bracket
	if (guid.startsWith("{")) guid = guid.substring(1);
	
	//Remove the ending bracket
	if (guid.endsWith("}")) guid = guid.substring(0, guid.length()-1);
	
	this.guid = guid;
    } 
    
    private void setDescription(String description) { this.description = description; }
    
    private void setState(int state) { this.state = state; }
}
