/*
 * Stand-in for the Sangfor SSL VPN SDK (not served by any registry): only the members the app
 * calls. No VPN tunnel is built.
 */
package com.sangfor.ssl.common;

public class VpnCommon {

    private VpnCommon() {
    }

    /**
     * "a.b.c.d" as one number, a in the highest byte; 0 for text that is not an IPv4 address.
     */
    public static long ipToLong(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return 0;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }
}
