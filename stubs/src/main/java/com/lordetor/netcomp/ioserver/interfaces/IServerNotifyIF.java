package com.lordetor.netcomp.ioserver.interfaces;

/**
 * Stand-in for the maker's socket IO engine: what a server tells its owner.
 */
public interface IServerNotifyIF {
	/**
	 * Hands over a client that the server accepted; it reads once the owner inits it.
	 */
	int onAccept(IClientIF client);

	int onClose();
}
