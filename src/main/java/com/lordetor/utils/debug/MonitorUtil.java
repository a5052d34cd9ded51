/*
 * Groups the state enums for connections, links and the application, each starting at NOT_INIT.
 */
package com.lordetor.utils.debug;

public class MonitorUtil {
	public enum ConnState {
		NOT_INIT, INITIALIZED, CONNECTING, CONNECTED, CONNECT_FAILED, DISCONNECTED
	}

	public enum LinkState {
		NOT_INIT, INITIALIZED, EXITED
	}

	public enum AppState {
		NOT_INIT, INITIALIZING, RUNNING, EXITING, EXITED, TERMINATED
	}
}
