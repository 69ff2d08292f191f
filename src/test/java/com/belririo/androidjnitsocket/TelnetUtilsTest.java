/*
 * Checks TelnetUtils' login rules against a local shell. A wrong password must fail and the right
 * one must succeed, and a command's reply must carry the expected text. A server that accepts the
 * connection but never sends a login prompt must fail well within ten seconds.
 */
package com.belririo.androidjnitsocket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelnetUtilsTest {

    @Test
    public void loginNeedsTheRightPasswordAndAnAnsweringShell() throws Exception {
        TelnetUtils telnet = new TelnetUtils();
        try (DeviceStandIn shell = new DeviceStandIn("--shell-only")) {
            // The same instance is reused; connect disconnects any earlier session first.
            assertFalse(telnet.connect("127.0.0.1", 23, "root", "wrong"));
            assertTrue(telnet.connect("127.0.0.1", 23, "root", "<telnet-password>"));
            assertTrue(telnet.sendCommand("iwinfo wlan0 info\r").contains("Channel: 149 (5.745 GHz)"));
        }
        // This socket accepts connections but never writes, so the wait for the login prompt ends
        // at the 3000 ms socket timeout and connect returns false.
        try (ServerSocket silent = new ServerSocket(0)) {
            long start = System.currentTimeMillis();
            assertFalse(telnet.connect("127.0.0.1", silent.getLocalPort(), "root", "<telnet-password>"));
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
    }
}
