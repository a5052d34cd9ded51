package com.lordetor.utils.network;

/**
 * 任何的Message定义,都要有对应的pack/unpack动作.<br>
 * <p>
 * The difference between pack and flat:<br>
 * pack is : size + flat(data)<br>
 * </p>
 * 
 */
public interface MessageFactoryIF<Message>{
	
	/**
	 * Rebuilds a message from raw bytes; any failure is reported by throwing.
	 */
	Message recorverMessage(byte[] data) throws Exception;
	
	/**
	 * 对于 XXXMessage子类, pack就是flat
	 * 
	 * @return
	 */
	byte[] flatMessage(Message msg) throws Exception;
}
