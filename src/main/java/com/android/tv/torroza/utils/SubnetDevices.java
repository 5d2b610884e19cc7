package com.android.tv.torroza.utils;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.subnet.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Finds the hosts of this device's local /24 subnet that answer a ping, with the MAC address the system's ARP
 * table gives for each (null when it has none). DongleCheckActivity looks among them for a network dongle.
 */
public class SubnetDevices {
    private static final int PING_TIMEOUT_MS = 500;
    private static final int THREADS = 32;

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }

    private final String localAddress;

    private SubnetDevices(String localAddress) {
        this.localAddress = localAddress;
    }

    public static SubnetDevices fromLocalAddress() throws SocketException {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                    return new SubnetDevices(address.getHostAddress());
                }
            }
        }
        throw new IllegalAccessError("Could not access local ip address");
    }

    public SubnetDevices findDevices(final OnSubnetDeviceFound listener) {
        new Thread(() -> {
            String prefix = localAddress.substring(0, localAddress.lastIndexOf('.') + 1);
            ArrayList<Device> found = new ArrayList<>();
            ExecutorService executor = Executors.newFixedThreadPool(THREADS);
            for (int i = 1; i < 255; i++) {
                final String ip = prefix + i;
                executor.execute(() -> {
                    try {
                        if (Ping.onAddress(ip).setTimeOutMillis(PING_TIMEOUT_MS).doPing().isReachable) {
                            Device device = new Device(ip, macOf(ip));
                            synchronized (found) {
                                found.add(device);
                            }
                            listener.onDeviceFound(device);
                        }
                    } catch (IOException ignored) {
                        // an address that can't be pinged is no device
                    }
                });
            }
            executor.shutdown();
            try {
                executor.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listener.onFinished(found);
        }).start();
        return this;
    }

    /** The MAC address of ip in the system's ARP table (/proc/net/arp), or null. */
    private static String macOf(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && columns[0].equals(ip) && !columns[3].equals("00:00:00:00:00:00")) {
                    return columns[3];
                }
            }
        } catch (IOException ignored) {
            // no ARP table readable
        }
        return null;
    }
}
