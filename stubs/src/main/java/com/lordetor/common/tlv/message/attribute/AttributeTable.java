package com.lordetor.common.tlv.message.attribute;

import com.lordetor.common.tlv.message.IPCCIO;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's TLV message library: a message's attributes, each written as a 2-byte id, a 2-byte
 * length and the value, little-endian. Values read from bytes stay raw until parseAllOpts types them through
 * the map.
 */
public class AttributeTable {
	private final MessageAttributeMap map;
	private final Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();

	public AttributeTable() {
		this(null);
	}

	public AttributeTable(MessageAttributeMap map) {
		this.map = map;
	}

	public void set(MessageAttribute att, Object value) {
		set(att.getId(), value);
	}

	public void set(int id, Object value) {
		values.put(id, value);
	}

	public Object get(MessageAttribute att) {
		return get(att.getId());
	}

	public Object get(int id) {
		return values.get(id);
	}

	public int getLength() {
		int length = 0;
		for (Object value : values.values()) {
			length += 4 + encode(value).length;
		}
		return length;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		for (Map.Entry<Integer, Object> entry : values.entrySet()) {
			byte[] value = encode(entry.getValue());
			out.write(IPCCIO.intToBytes(entry.getKey(), 2));
			out.write(IPCCIO.intToBytes(value.length, 2));
			out.write(value);
		}
	}

	public void readFrom(byte[] data, int offset, int length) throws IOException {
		values.clear();
		int end = offset + length;
		while (offset < end) {
			if (offset + 4 > end) {
				throw new IOException("Truncated attribute header at " + offset);
			}
			int id = (int) bytesToLong(data, offset, 2);
			int size = (int) bytesToLong(data, offset + 2, 2);
			offset += 4;
			if (offset + size > end) {
				throw new IOException("Truncated attribute " + id);
			}
			values.put(id, Arrays.copyOfRange(data, offset, offset + size));
			offset += size;
		}
	}

	/**
	 * Turns the raw values of the attributes that the map knows into values of their types.
	 */
	public void parseAllOpts() {
		if (map == null) {
			return;
		}
		for (Map.Entry<Integer, Object> entry : values.entrySet()) {
			MessageAttribute att = map.get(entry.getKey());
			if (att != null && entry.getValue() instanceof byte[]) {
				byte[] raw = (byte[]) entry.getValue();
				switch (att.getType()) {
				case INTEGER:
					entry.setValue((int) bytesToLong(raw, 0, raw.length));
					break;
				case LONG:
					entry.setValue(bytesToLong(raw, 0, raw.length));
					break;
				case STRING:
					entry.setValue(new String(raw, StandardCharsets.UTF_8));
					break;
				default:
				}
			}
		}
	}

	private static long bytesToLong(byte[] bytes, int offset, int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[offset + i] & 0xFF);
		}
		return value;
	}

	private static byte[] encode(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof Integer) {
			return IPCCIO.intToBytes((Integer) value, 4);
		}
		if (value instanceof Long) {
			long v = (Long) value;
			byte[] bytes = new byte[8];
			for (int i = 0; i < 8; i++) {
				bytes[i] = (byte) (v >>> (8 * i));
			}
			return bytes;
		}
		return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
	}
}
