/*
 * Frames payloads as NetDataPack length-prefixed packets and pulls every complete packet out of a
 * buffer per decode call.
 */
package com.lordetor.utils.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LordetorFrameCodec implements FrameCodec {

	public byte[] encode(ByteBuffer data) {
		return NetDataPack.pack1(data);
	}

	public ArrayList<byte[]> decode(ByteBuffer data) throws Exception {
		ArrayList<byte[]> ar = new ArrayList<byte[]>();
		byte[] buf = null;
		// Stops at the first incomplete packet; an invalid length makes unpack throw, and no list
		// is returned.
		while ((buf = NetDataPack.unpack(data)) != null) {
			ar.add(buf);
		}
		return ar;
	}

}
