/*
 * Callback that takes decoded frames from a Connection and decides how and where they are
 * processed.
 */
package com.lordetor.utils.net;

import java.util.ArrayList;

public interface FrameReceiver {
	public <Message> int onFrame(byte[] data, Connection<Message> sender);

	public <Message> int onFrames(ArrayList<byte[]> data, Connection<Message> sender);
}
