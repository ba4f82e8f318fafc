/*
 * Tests that WirelessAdapter strips the braces from its GUID, maps its state to a number, and
 * keeps one list of available networks that it fills and empties in place.
 */
package com.quatelin.net;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class WirelessAdapterTest {

    @Test
    public void keepsItsNetworksInOneSharedList() throws Exception {
        WirelessAdapter adapter = new WirelessAdapter("{A1-B2}", "Wi-Fi", WirelessAdapter.AdapterState.CONNECTED);
        assertEquals("A1-B2", adapter.getGuid());
        assertEquals(1, adapter.getState());

        Vector<WirelessNetwork> networks = adapter.getAvailableNetworks();
        adapter.addAvailableNetwork("00-11", "home", "-60", true, true);
        assertEquals(1, networks.size());
        // The strength string "-60" is parsed to the int -60.
        assertEquals(-60, networks.get(0).strength);
        try {
            adapter.addAvailableNetwork("00-12", "cafe", "strong", true, false);
            fail();
        }
        catch (NumberFormatException expected) {
        }
        assertSame(networks, adapter.getAvailableNetworks());
        // After a strength that is not a number, the same list object is empty, so the earlier
        // home entry is gone as well.
        assertTrue(networks.isEmpty());
    }
}
