/*
 * Checks SDKNetworkUtils.getIP against the server started for each test. A working lookup returns
 * the caller's address and keeps it for a later call without a callback. An answer without data.ip
 * and a refused connection both give "". GET_IP_URL is static and rewritten before every lookup,
 * so each lookup points it at the URL it needs.
 */
package com.zenlalia.simplesdk.utils;

import static org.junit.Assert.assertEquals;

import com.zenlalia.simplesdk.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SDKNetworkUtilsTest {

    private StandInServer server;
    private String result;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("wx0123456789", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String lookUp(String url) throws InterruptedException {
        SDKNetworkUtils.GET_IP_URL = url;
        // Reset so that idleUntil waits for this lookup's callback, not one from an earlier
        // lookup.
        result = null;
        SDKNetworkUtils.getIP(ip -> result = ip);
        TestSupport.idleUntil(() -> result != null);
        return result;
    }

    @Test
    public void getIpHandsOnTheCallersAddressAndKeepsIt() throws Exception {
        assertEquals("127.0.0.1", lookUp(server.baseUrl() + "/service/getIpInfo.php?ip=myip"));
        // Called with a null callback, getIP returns the address kept from the lookup above.
        assertEquals("127.0.0.1", SDKNetworkUtils.getIP(null));
    }

    @Test
    public void noAddressGivesEmpty() throws Exception {
        // An answer without data.ip.
        assertEquals("", lookUp(server.baseUrl() + "/sns/oauth2/access_token"));
        // No service at all.
        int closedPort;
        // Port 0 lets the system choose a free port, and closing the socket leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("", lookUp("http://127.0.0.1:" + closedPort + "/service/getIpInfo.php?ip=myip"));
    }
}
