/*
 * Frame receiver that defers processing onto the command queue of CommandProcessing. onFrame and
 * onFrames wrap their arguments in a Command and return 0 at once, and the BasicFrameReceiver
 * handling runs later, when the queued command is invoked. If queueing times out or is
 * interrupted, a warning is logged and the frames are dropped.
 */
package com.lordetor.utils.net;

import com.lordetor.utils.concurrent.Command;
import com.lordetor.utils.concurrent.CommandProcessing;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadedFrameReceiver extends CommandProcessing implements FrameReceiver {

	public ThreadedFrameReceiver() {
		super();
	}

	public ThreadedFrameReceiver(String name, int capacity) {
		super(name, capacity);
	}

	private static Log logger = LogFactory.getLog(ThreadedFrameReceiver.class);

	@Override
	public <Message> int onFrame(final byte[] data, final Connection<Message> sender) {
		try {
			// The unqualified onFrame here resolves to the method FrameTask inherits from
			// BasicFrameReceiver, not to this outer override, so the frame is processed instead of
			// being queued again.
			class FrameTask extends BasicFrameReceiver implements Command {
				public void invoke(CommandProcessing context) throws Exception {
					onFrame(data, sender);
				}
			}

			serviceCommand(new FrameTask(), 0);
		} catch (TimeoutException ex) {
			if (logger.isWarnEnabled())
				logger.warn("Timeout queueing receive " + data.length + " bytes from " + sender);
		} catch (InterruptedException ex) {
			if (logger.isWarnEnabled())
				logger.warn("Interupted while queueing receive " + data.length + " bytes from " + sender);
		}
		return 0;
	}

	@Override
	public <Message> int onFrames(final ArrayList<byte[]> data, final Connection<Message> sender) {

		try {
			class FrameTask extends BasicFrameReceiver implements Command {
				public void invoke(CommandProcessing context) throws Exception {
					onFrames(data, sender);
				}
			}

			serviceCommand(new FrameTask(), 0);
		} catch (TimeoutException ex) {
			if (logger.isWarnEnabled()) logger.warn("Timeout queueing receive " + data.size() + " frames from " + sender);
		} catch (InterruptedException ex) {
			if (logger.isWarnEnabled()) logger.warn("Interupted while queueing receive " + data.size() + " frames from " + sender);
		}
		return 0;
	}
}
