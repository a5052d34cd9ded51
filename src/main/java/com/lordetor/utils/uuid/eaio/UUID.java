package com.lordetor.utils.uuid.eaio;

import com.lordetor.utils.text.HexStringBuilder;

/**
 * A time-based UUID: the time and the clock sequence with the node, 16 hex digits each.
 */
public class UUID extends com.lordetor.utils.uuid.UUID {
	private final long time;
	private final long clockSeqAndNode;

	public UUID(long time, long clockSeqAndNode) {
		this.time = time;
		this.clockSeqAndNode = clockSeqAndNode;
	}

	@Override
	public String toString() {
		return toString(true);
	}

	@Override
	public String toString(boolean separate_group) {
		try {
			return toAppender(new StringBuilder(), separate_group).toString();
		} catch (Exception e) {
			return "";
		}
	}

	// With separate_group the value is written in 8-4-4-4-12 groups joined by dashes.
	@Override
	public Appendable toAppender(Appendable appender, boolean separate_group) throws Exception {
		String dash = separate_group ? "-" : "";
		HexStringBuilder hex = new HexStringBuilder(appender);
		// The shifts pick each group, because only the low digits are printed. time
		// 0x0123456789ABCDEF gives "01234567-89AB-CDEF".
		hex.append(time >>> 32, 8).append(dash);
		hex.append(time >>> 16, 4).append(dash);
		hex.append(time, 4).append(dash);
		// The top 16 bits of clockSeqAndNode, then its low 48 bits as 12 digits.
		hex.append(clockSeqAndNode >>> 48, 4).append(dash);
		hex.append(clockSeqAndNode, 12);
		return appender;
	}

	@Override
	public int compareTo(com.lordetor.utils.uuid.UUID that) {
		// Compares the 32-digit undashed text, so the order is by string and works across UUID
		// subclasses.
		return toString(false).compareTo(that.toString(false));
	}
}
