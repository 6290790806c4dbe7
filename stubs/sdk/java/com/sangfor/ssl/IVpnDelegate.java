/*
 * Stand-in for the Sangfor SSL VPN SDK (not served by any registry): only the members the app
 * calls. No VPN tunnel is built.
 */
package com.sangfor.ssl;

/**
 * Receives the results of the SDK's asynchronous steps.
 */
public interface IVpnDelegate {

    /** vpnResult: 1 init ok, 2 auth ok, 3 logout, 4 cancel, -1 auth failed, -2 init failed. */
    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] data);

    void reloginCallback(int status, int result);
}
