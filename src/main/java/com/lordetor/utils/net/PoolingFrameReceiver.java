/*
 * Frame receiver backed by a fixed pool of worker threads that share one bounded task queue.
 * onFrame and onFrames enqueue a task and return 0 at once, and each worker takes tasks off the
 * queue and runs them until stop clears the running flag. stop wakes the queue and then waits on
 * each worker in turn until it has left its loop.
 */
package com.lordetor.utils.net;

import com.lordetor.utils.concurrent.XQueue;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class PoolingFrameReceiver extends BasicFrameReceiver {
	private boolean running = true;
	private WorkerThread[] workers;
	private final XQueue<Runnable> tasks;

	class WorkerThread implements Runnable {
		private Thread currentthread;

		public void run() {
			currentthread = Thread.currentThread();

			// Timeouts and interrupts from the queue are ignored, so the loop just rechecks
			// running; other task exceptions are printed and the worker carries on.
			while (running) {
				try {
					Runnable object = tasks.get(0);
					object.run();
				} catch (InterruptedException | TimeoutException ex) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// wake up any thread blocked in waitTerminated()
			synchronized (this) {
				currentthread = null;
				notifyAll();
			}
		}

		protected synchronized void waitTerminated() {
			while (currentthread != null)
				try {
					this.wait();
				} catch (InterruptedException ex) {
				}
		}
	}

	public PoolingFrameReceiver(int threads, int queuesize) {
		super();
		// A non-positive size gives a queue capped at Integer.MAX_VALUE.
		if (queuesize <= 0) {
			queuesize = Integer.MAX_VALUE;
		}
		tasks = new XQueue<Runnable>("PoolingExecutorQueue", queuesize);
		// create thread pool
		workers = new WorkerThread[threads];
		for (int idx = 0; idx < threads; idx++) {
			workers[idx] = new WorkerThread();
			new Thread(workers[idx]).start();
		}
	}

	public synchronized void stop() {
		this.running = false;

		tasks.wakeup();
		tasks.wakeup();

		for (WorkerThread w : workers)
			w.waitTerminated();

		workers = null;
	}

	@Override
	public <Message> int onFrame(final byte[] data, final Connection<Message> sender) {
		// Inside the local class the unqualified onFrame resolves to the method inherited from
		// BasicFrameReceiver, so the worker processes the frame rather than queueing it again; a
		// failed put silently drops it.
		class FrameTask extends BasicFrameReceiver implements Runnable {
			@Override
			public void run() {
				onFrame(data, sender);
			}
		}

		try {
			tasks.put(new FrameTask(), 0);
		} catch (TimeoutException ex) {
		} catch (InterruptedException ex) {
		}

		return 0;
	}

	@Override
	public <Message> int onFrames(final ArrayList<byte[]> data, final Connection<Message> sender) {
		class FrameTask extends BasicFrameReceiver implements Runnable {
			@Override
			public void run() {
				onFrames(data, sender);
			}
		}

		try {
			tasks.put(new FrameTask(), 0);
		} catch (TimeoutException ex) {
		} catch (InterruptedException ex) {
		}

		return 0;
	}

}
