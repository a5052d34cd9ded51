package com.lordetor.utils.net;

/**
 * Message Factory Interface, for convert message to bytes and convert bytes to message
 *
 */
public interface MessageFactoryIF<Message> {
	public byte[] flatMessage(Message msg) throws Exception;
	
	/**
	 * Inverse of flatMessage: rebuilds a message from its flat bytes.
	 */
	public Message recorverMessage(byte[] data) throws Exception;
	
	public Message createMessage(int id) throws Exception;
}
