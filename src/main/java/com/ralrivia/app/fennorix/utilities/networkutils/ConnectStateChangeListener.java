package com.ralrivia.app.fennorix.utilities.networkutils;

/**
 * Told when the connection comes back.
 */
public interface ConnectStateChangeListener {

    void onConnectedListener();
}
