/*
 * Stand-in for the cast companion library's NoConnectionException, which no package registry
 * serves. Thrown by the cast manager's device calls while no cast device is connected.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoConnectionException() {
        super("Not connected to a cast device");
    }
}
