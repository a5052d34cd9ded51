/*
 * Converts MessageBase objects to and from byte arrays in a fixed byte order. Subclasses map a
 * command id to a new empty message through create.
 */
package com.lordetor.utils.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Message Factory base class, implements some methods of message factory
 *
 */

public abstract class MessageFactoryBase<Message extends MessageBase> implements MessageFactoryIF<Message> {
	private final ByteOrder byteorder;
	
	public MessageFactoryBase(ByteOrder byteorder) {
		this.byteorder = byteorder;
	}

	public byte[] flatMessage(Message msg) throws Exception {
		// The array is sized from msg.length(), so serialize must write exactly that many bytes or
		// it overflows or leaves zeros.
		byte[] bs = new byte[msg.length()];
		ByteBuffer buf = ByteBuffer.wrap(bs);
		buf.order(byteorder);
		
		msg.serialize(buf);

		buf.flip();
		return bs;
	}

	public Message recorverMessage(byte[] data) throws Exception {
		if (data == null) {
			throw new NetException(new NullPointerException("LRMessage.recorver(): data is null"));
		}
		// At least 5 bytes are needed: 4 for the command id and one or more for the rest of the
		// message.
		if (data.length <= 4) {
			throw new NetException("LRMessage.recorver(): data.length is not enough for LRMessage");
		}

		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(byteorder);
		int id = extractCommandId(buf);
		Message msg = create(id);
		// The whole array, command id included, must match the message's declared length; e.g. a
		// 12-byte message needs exactly 12 bytes.
		if (msg.length() != buf.remaining())
			throw new NetException("LRMessage.recorver(): data.length (" + buf.remaining()
					+ ") is not correct for nessage " + msg.getClass().getSimpleName());

		msg.deSerialize(buf);

		return msg;
	}
	protected abstract Message create(int id) throws Exception;

	protected int extractCommandId(ByteBuffer buf) {
		int id = buf.getInt();
		// Rewinds to 0 so deSerialize reads the command id again as part of the message.
		buf.position(0);
		return id;
	}
	
}
