/*
 * Callbacks a Connection makes to its manager from onConnect, onDisconnect, setReady and
 * onMessage. ConnectionDispatcher also delivers decoded messages through onClientMessage.
 */
package com.lordetor.utils.network;

/**
 * 对于每一个ConnectionMan的行为有一个泛型的约定,<br>
 * 
 */
public interface IConnectionManIF<MSG extends NetMessage>
{
	void onClientConnect(Connection<MSG> connection, boolean isConnected);

	void onClientDisconnect(Connection<MSG> connection);

	void onClientReady(Connection<MSG> connection, boolean bReady);
	
	/**
	 * 当有需要处理的消息的时候,回调这个接口<br>
	 * 
	 * @param eamMsg
	 * @param connection
	 */
	void onClientMessage(MSG eamMsg, Connection<MSG> connection);
}
