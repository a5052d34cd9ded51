package com.lordetor.common.tlv.message.attribute;

/**
 * Stand-in for the maker's TLV message library: an attribute's id and the type of its value.
 */
public class MessageAttribute {
	public enum Type {
		INTEGER, LONG, STRING, BINARY
	}

	private final int id;
	private final Type type;

	public MessageAttribute(int id, Type type) {
		this.id = id;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public Type getType() {
		return type;
	}
}
