package com.lordetor.utils.uuid.eaio;

/**
 * Time-based UUIDs, their value taken from com.eaio.uuid.UUIDGen.
 */
public class UUIDGen {
	public static UUID newUUID() {
		// The time comes from newTime on every call; the clock sequence and node come from
		// getClockSeqAndNode.
		return new UUID(com.eaio.uuid.UUIDGen.newTime(), com.eaio.uuid.UUIDGen.getClockSeqAndNode());
	}
}
