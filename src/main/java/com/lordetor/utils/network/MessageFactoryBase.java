/*
 * Turns unpacked packet payloads into messages. recorverMessage reads a command id from the front
 * in the configured byte order, asks the subclass's create for a message of that id, and binds the
 * remaining bytes to it. flatMessage delegates to the message's own flat.
 */
package com.lordetor.utils.network;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Command Message Factory<br>
 * used to recorver the command message 
 * 
 *
 */
public abstract class MessageFactoryBase<Message extends NetMessage> implements MessageFactoryIF<Message> {

	private final ByteOrder byteorder;


	/**
	 * constructor
	 * 
	 * @param byteorder
	 */
	public MessageFactoryBase(ByteOrder byteorder) {
		this.byteorder = byteorder;
	}

	public ByteOrder getOrder(){
		return byteorder;
	}
	
	public byte[] flatMessage(Message msg) throws Exception{
		return msg.flat();
	}
	
	public Message recorverMessage(byte[] data) throws Exception{
		if (data == null) {
			throw new NetException(new NullPointerException("Message.recorver(): data is null"));
		}

		// The payload must hold the 4-byte id plus at least one more byte; for example, a 12-byte
		// payload gives the id and 8 bytes to bind.
		if (data.length <= 4) {
			throw new NetException("MessageFactoryBase.recorverMessage(): data.length is not enough for EAMMessage");
		}

		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(byteorder);
		
		int id = extractCommandId(buf);  
		Message msg = create(id);		
				
		byte[] remain = new byte[buf.remaining()];
		buf.get(remain);
		msg.bind(remain);
		return msg;
	}

	/**
	 * may overrided by sub class 
	 * @param buf
	 * @return
	 */
	protected int extractCommandId(ByteBuffer buf) {
		// An override must leave the buffer positioned just after the id, because every byte after
		// that position is what gets bound.
		return buf.getInt();
	}
	
	/**
	 * 工厂方法，创建message
	 * @param id
	 * @return
	 * @throws Exception
	 */
	protected abstract  Message create(int id) throws Exception;
	
}
