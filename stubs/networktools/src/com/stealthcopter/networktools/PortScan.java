/*
 * Stand-in for com.stealthcopter.networktools (not served): only the members the app calls.
 * PortScan.onAddress(host).setMethodTCP().setPort(p).setTimeOutMillis(ms).doScan() returns the ports that accept
 * a TCP connection within the timeout.
 */
package com.stealthcopter.networktools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PortScan {
    private final String address;
    private final List<Integer> ports = new ArrayList<>();
    private int timeOutMillis = 1000;

    private PortScan(String address) {
        this.address = address;
    }

    public static PortScan onAddress(String address) {
        return new PortScan(address);
    }

    /**
     * This stub's body is empty because doScan only ever tries TCP connects, whereas the library's
     * setMethodTCP chooses TCP over its UDP scan method.
     */
    public PortScan setMethodTCP() {
        return this;
    }

    public PortScan setPort(int port) {
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("Port must be between 1 and 65535");
        }
        ports.clear();
        ports.add(port);
        return this;
    }

    public PortScan setTimeOutMillis(int timeOutMillis) {
        if (timeOutMillis < 0) {
            throw new IllegalArgumentException("Timeout cannot be negative");
        }
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public ArrayList<Integer> doScan() {
        ArrayList<Integer> open = new ArrayList<>();
        for (int port : ports) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), timeOutMillis);
                open.add(port);
            } catch (IOException closed) {
                // not open (refused, unreachable or timed out)
            }
        }
        return open;
    }
}
