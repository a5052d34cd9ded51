package com.lordetor.netcomp.ioserver.interfaces;

/**
 * Stand-in for the maker's socket IO engine: what a client tells its owner.
 */
public interface IClientNotifyIF {
	int onConnect(boolean bIsConnected);

	int onDisconnect();

	/**
	 * @param data a block of bytes as it was read, holding any number of frames or parts of them
	 */
	int onReceive(byte[] data);
}
