/*
 * Base type for messages that MessageFactoryBase serializes; length must equal the exact
 * serialized size.
 */
package com.lordetor.utils.net;

import java.nio.ByteBuffer;

/**
 * The base class of the message
 *
 */
public abstract class MessageBase {
	public MessageBase() {
		super();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	public abstract void serialize(ByteBuffer buf) throws Exception;

	public abstract void deSerialize(ByteBuffer buf) throws Exception;

	public abstract int length();
}
