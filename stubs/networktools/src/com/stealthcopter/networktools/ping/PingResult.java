/* Stand-in for com.stealthcopter.networktools (not served): the result of one Ping.doPing(). */
package com.stealthcopter.networktools.ping;

public class PingResult {
    public boolean isReachable;
}
