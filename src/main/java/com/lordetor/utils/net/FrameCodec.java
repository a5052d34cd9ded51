/*
 * Turns payloads into wire frames and splits a receive buffer back into complete frames.
 */
package com.lordetor.utils.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract interface FrameCodec {
	byte[] encode(ByteBuffer bb);
	/**
	 * Should consume only complete frames, leaving partial ones in the buffer, and return an empty
	 * list when none are ready.
	 */
	ArrayList<byte[]> decode(ByteBuffer bb) throws Exception;
}
