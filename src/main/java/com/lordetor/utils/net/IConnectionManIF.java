package com.lordetor.utils.net;

/**
 * Interface of Connection Manager for manage connection and process messages
 *			
 */
public interface IConnectionManIF<Message> {
	// for Connection
	/**
	 * Called when a connection is established or lost to tell the status of the connection
	 *	or a connection is failed to establish, tell the error
	 * @param connection
	 * @param isConnected
	 */
	public abstract void onClientConnect(Connection<Message> connection, boolean isConnected);
	
	/**
	 * Called when a connection has been disconnect
	 * @param connection
	 */
	public abstract void onClientDisconnect(Connection<Message> connection);
	
	/**
	 * Called when a connection is really used (send and receive data) or destroyed (not used)
	 * @param connection
	 * @param bReady
	 */
	public abstract void onClientReady(Connection<Message> connection, boolean bReady);
	
	/**
	 * Called when a message is come
	 * @param msg
	 * @param sender
	 */
	public abstract void onClientMessage(Message msg, Connection<Message> sender);
}
