/*
 * Stand-in for the Sangfor SSL VPN SDK (not served by any registry): only the members the app
 * calls. No VPN tunnel is built.
 */
package com.sangfor.ssl;

public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
