package com.lordetor.common.tlv.message.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's TLV message library: the attributes of a kind of message, by id.
 */
public class MessageAttributeMap {
	private final Map<Integer, MessageAttribute> attributes = new HashMap<Integer, MessageAttribute>();

	public MessageAttributeMap(MessageAttribute... atts) {
		for (MessageAttribute att : atts) {
			attributes.put(att.getId(), att);
		}
	}

	public MessageAttribute get(int id) {
		return attributes.get(id);
	}
}
