package com.android.tv.torroza.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J2: the network dongle's connection message, as NetworkDongleConnectionService hands it on. */
public class NetworkDongleConnectionTest {

    @Test
    public void connectionMessageUpdatesStateAndOtherMessagesKeepIt() {
        NetworkDongleConnection connection = NetworkDongleConnection.getInstance();
        connection.parseNetworkDongleInfoXml("<dongle><connection status=\"connected\" tunerType=\"DVBT\""
                + " chipId=\"305419896\" reserved=\"2\" action=\"connect\" result=\"ok\"/></dongle>");
        assertEquals("connected", connection.getConnectStatus());
        assertEquals("DVBT", connection.getTunerType());
        assertEquals(305419896L, connection.getChipId());
        assertEquals(2, connection.getReserved());
        assertEquals("ok", connection.getResult());

        // no connection element, then one whose chip id is not a number: what was read before stays
        connection.parseNetworkDongleInfoXml("<dongle/>");
        connection.parseNetworkDongleInfoXml("<dongle><connection status=\"lost\" tunerType=\"DVBC\""
                + " chipId=\"x\" reserved=\"0\" action=\"\" result=\"\"/></dongle>");
        assertEquals("lost", connection.getConnectStatus());
        assertEquals(305419896L, connection.getChipId());
        assertEquals("ok", connection.getResult());
    }
}
