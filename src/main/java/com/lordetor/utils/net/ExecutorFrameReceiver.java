/*
 * Runs frame processing on an Executor instead of the receiving thread. Each call wraps the frame
 * or frame list in a task that passes it to processDataFrame on a pool thread. Both methods return
 * 0 at once. The order in which separate tasks run depends on the executor.
 */
package com.lordetor.utils.net;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecutorFrameReceiver implements FrameReceiver {
	private final Executor executor;
	public ExecutorFrameReceiver(Executor executor) {
		this.executor = executor;
	}
	
	private static Log logger = LogFactory.getLog(ExecutorFrameReceiver.class);

	public <Message> int onFrame(final byte[] data, final Connection<Message> sender) {
		try {
			// A local subclass of BasicFrameReceiver, so the call inside run reaches the inherited
			// synchronous version rather than this queuing method.
			class FrameTask extends BasicFrameReceiver implements Runnable {

				public void run() {
					try {
						// inherited BasicFrameReceiver.onFrame processes the frame in this thread
						onFrame(data, sender);
					} catch (Exception e) {
						if (logger.isWarnEnabled())
							logger.warn("Exception " + e, e);
					}
				}
			}
			// If execute throws, for instance because the executor refuses the task, the frame is
			// logged and lost.
			executor.execute(new FrameTask());
		} catch (Exception e) {
			if (logger.isWarnEnabled())
				logger.warn("Exception " + e, e);
		}
		
		return 0;
	}

	public <Message> int onFrames(final ArrayList<byte[]> data, final Connection<Message> sender) {
		try {
			// One task handles the whole batch, so frames from a single decode keep their order
			// relative to each other.
			class FrameTask extends BasicFrameReceiver implements Runnable {
				public void run() {
					try {
						// inherited BasicFrameReceiver.onFrames processes the frames in this thread
						onFrames(data, sender);
					} catch (Exception e) {
						if (logger.isWarnEnabled())
							logger.warn("Exception " + e, e);
					}
				}
			}
			executor.execute(new FrameTask());
		} catch (Exception e) {
			if (logger.isWarnEnabled())
				logger.warn("Exception " + e, e);
		}
		
		return 0;
	}

}
