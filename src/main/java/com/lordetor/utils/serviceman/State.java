/*
 * Lifecycle states ServiceImpl reports by name through getState.
 */
package com.lordetor.utils.serviceman;

public enum State
{
    STOPPED, STOPPING, STARTED, STARTING, DIED,
    CONNECTED, CONNECTING, DISCONNECTED, DISCONNCTING, ERROR
}
