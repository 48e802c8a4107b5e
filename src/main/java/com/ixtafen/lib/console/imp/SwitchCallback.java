package com.ixtafen.lib.console.imp;

/**
 * Receiver of a debug console switch; the switches registered so far need no callback methods.
 */
public interface SwitchCallback {
}
