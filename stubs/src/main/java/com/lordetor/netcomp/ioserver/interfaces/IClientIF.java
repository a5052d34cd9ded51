package com.lordetor.netcomp.ioserver.interfaces;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the maker's socket IO engine: one socket, connected or accepted.
 */
public interface IClientIF {
	void init(IClientNotifyIF notify);

	/**
	 * @param timeout milliseconds, 0 for none
	 */
	void connect(InetSocketAddress remote, int timeout) throws IOException;

	/**
	 * Sends data from offset to its end.
	 */
	void send(byte[] data, int offset) throws NetCompException;

	boolean isConnected();

	InetSocketAddress getRemoteAddress();

	void disconnect() throws IOException;

	/**
	 * Closes the socket without telling the owner.
	 */
	void exit();
}
