/* Stand-in for com.stealthcopter.networktools (not served): a host found on the local subnet. */
package com.stealthcopter.networktools.subnet;

public class Device {
    public final String ip;
    public final String mac;

    public Device(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "Device{ip='" + ip + "', mac='" + mac + "'}";
    }
}
