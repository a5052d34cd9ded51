package com.lordetor.utils.net;

import java.util.ArrayList;

/**
 * Do nothing, FrameReceiver, call method of Connection.processDataFrame to process the received frame
 *
 */
public class BasicFrameReceiver implements FrameReceiver {
	/**
	 * The frame is processed in the calling thread, and 0 is always returned.
	 */
	public <Message> int onFrame(byte[] data, Connection<Message> sender) {
		sender.processDataFrame(data);
		
		return 0;
	}

	public <Message> int onFrames(ArrayList<byte[]> ar, Connection<Message> sender) {
		// Frames are handled one by one in list order.
		for (int i = 0; i < ar.size(); i++) {
			onFrame(ar.get(i), sender);
		}
		
		return 0;
	}
}
