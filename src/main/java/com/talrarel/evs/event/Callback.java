/*
 * Callback interface with one method and no arguments, used both for finished work and for
 * detected shakes.
 */
package com.talrarel.evs.event;

/**
 * Told when a piece of work (or a gesture, see TaskRunner) is done.
 */
public interface Callback {
    void onFinish();
}
