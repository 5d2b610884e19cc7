/*
 * Stand-in for com.stealthcopter.networktools (not served by any registry): only the members the app calls.
 * Ping.onAddress(host).setTimeOutMillis(ms).doPing() tells whether the host answers, with the JVM's
 * InetAddress.isReachable (ICMP where allowed, else a TCP echo probe).
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping {
    private final InetAddress address;
    private int timeOutMillis = 1000;

    private Ping(InetAddress address) {
        this.address = address;
    }

    public static Ping onAddress(String address) throws UnknownHostException {
        return new Ping(InetAddress.getByName(address));
    }

    public static Ping onAddress(InetAddress address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        if (timeOutMillis < 0) {
            throw new IllegalArgumentException("Timeout cannot be negative");
        }
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public PingResult doPing() throws UnknownHostException {
        PingResult result = new PingResult();
        try {
            result.isReachable = address.isReachable(timeOutMillis);
        } catch (IOException e) {
            result.isReachable = false;
        }
        return result;
    }
}
