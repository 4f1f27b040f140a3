/*
 * Stand-in for the cast companion library's TransientNetworkDisconnectionException, which no
 * package registry serves. Thrown while the connection to the cast device is suspended.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransientNetworkDisconnectionException() {
        super("Temporarily lost the connection to the cast device");
    }
}
