/*
 * Tests CommandProcessing and XQueue on real threads, using latches and short sleeps to hold a
 * worker, producer or consumer at a known point. It checks that commands run in order, that a
 * failing command does not stop later ones, that a SynCommand can be waited on and cancelled, and
 * XQueue's wakeups, capacity, timeouts and alarm levels.
 */
package com.lordetor.utils.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class CommandProcessingTest {
	@Test
	void runsCommandsInOrderAndWaits() throws Exception {
		List<Integer> done = new CopyOnWriteArrayList<Integer>();
		CommandProcessing proc = new CommandProcessing("worker", 1000);
		proc.start();
		CountDownLatch gate = new CountDownLatch(1);
		// This command blocks the worker on the gate, so all commands queued after it wait until
		// countDown.
		proc.serviceCommand(c -> gate.await(), 100);
		for (int i = 0; i < 5; i++) {
			final int n = i;
			proc.serviceCommand(c -> done.add(n), 100);
		}
		proc.serviceCommand(c -> {
			throw new Exception("fails");
		}, 100);
		SynCommand last = new SynCommand(c -> done.add(99));
		proc.serviceCommand(last, 100);
		SynCommand cancelled = new SynCommand(c -> done.add(-1));
		proc.serviceCommand(cancelled, 100);
		// Still queued behind the gate, so cancel succeeds and -1 is never added.
		assertTrue(cancelled.cancel());
		gate.countDown();
		// get() returns the wrapped command once it has run.
		assertSame(last.command, last.get());
		cancelled.get();
		proc.stop(true);
		// The failing command added nothing and did not stop 99 from running after it.
		assertEquals(List.of(0, 1, 2, 3, 4, 99), done);
		assertTrue(last.isDone());
		assertFalse(last.cancel());
		SynCommand never = new SynCommand(c -> done.add(-2));
		// Never queued: cancel must release the thread blocked in get().
		Thread waiter = new Thread(never::get);
		waiter.setDaemon(true);
		waiter.start();
		Thread.sleep(100);
		assertTrue(never.cancel());
		waiter.join(2000);
		assertFalse(waiter.isAlive());
	}

	/**
	 * Runs call on a daemon thread, recording its result or whatever it throws in got.
	 */
	static Thread start(List<Object> got, java.util.concurrent.Callable<Object> call) {
		Thread t = new Thread(() -> {
			try {
				got.add(call.call());
			} catch (Throwable e) {
				got.add(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	void xqueueWaitsAgainAfterAWakeupAndFreesEachBlockedProducer() throws Exception {
		XQueue<Integer> q = new XQueue<Integer>("q", 1);
		q.setCapacity(2);
		List<Object> got = new CopyOnWriteArrayList<Object>();
		Thread consumer = start(got, () -> q.get(5000));
		Thread.sleep(100);
		// After the wakeup the consumer must go back to waiting and receive 7, not return early.
		q.wakeup();
		Thread.sleep(100);
		q.put(7, 0);
		consumer.join(5000);
		assertEquals(List.of(7), got);

		q.put(1, 0);
		q.put(2, 0);
		Thread first = start(got, () -> { q.put(3, 5000); return 3; });
		Thread second = start(got, () -> { q.put(4, 5000); return 4; });
		Thread.sleep(100);
		// Draining the full queue must free both blocked producers, not just one.
		q.getAll(new java.util.ArrayList<Integer>(), 0);
		first.join(1000);
		second.join(1000);
		assertFalse(first.isAlive() || second.isAlive(), got.toString());

		Thread third = start(got, () -> { q.put(5, 5000); return 5; });
		Thread.sleep(100);
		// The producer stays blocked across the wakeup; one get makes room, it adds 5, and the
		// size stays 2.
		q.wakeup();
		Thread.sleep(100);
		assertEquals(2, q.size());
		q.get(0);
		third.join(1000);
		assertFalse(third.isAlive());
		assertEquals(2, q.size());
	}

	@Test
	void xqueueCapacityTimeoutsAndAlarms() throws Exception {
		XQueue<Integer> q = new XQueue<Integer>("q", 1);
		// With capacity 1000, alarm levels 0.1 and 0.5 mean 100 and 500 elements.
		assertEquals(1000, q.getCapacity());
		q.setAlarm(0.1, 0.5);
		// A low level above the high one is refused.
		assertThrows(RuntimeException.class, () -> q.setAlarm(0.6, 0.5));
		for (int i = 0; i < 499; i++) {
			q.put(i, 0);
		}
		assertFalse(q.isAlarm());
		// The 500th element reaches the high level.
		q.put(499, 0);
		assertTrue(q.isAlarm());
		for (int i = 0; i < 399; i++) {
			q.get(0);
		}
		// With 101 left, above the low level, the alarm holds; taking one more, leaving 100,
		// clears it.
		assertTrue(q.isAlarm());
		assertEquals(399, q.get(0).intValue());
		assertFalse(q.isAlarm());
		q.clear();
		long t = System.nanoTime();
		assertThrows(TimeoutException.class, () -> q.get(50));
		// The timed get must wait about its full 50 ms before throwing.
		assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t) >= 45);
		q.setCapacity(2);
		q.put(1, 0);
		q.put(2, 0);
		assertThrows(TimeoutException.class, () -> q.put(3, 20));
		q.setHighmask(0.5);
		assertEquals(0.5, q.getHighmask());
	}

	@Test
	void highMaskMarksTheCommandQueue() throws Exception {
		CommandProcessing proc = new CommandProcessing("idle", 1000);
		// A tiny high mask makes a single queued command count as nearly full.
		proc.setHighMask(0.001);
		proc.start();
		CountDownLatch gate = new CountDownLatch(1);
		proc.serviceCommand(c -> gate.await(), 100);
		// Waits until the worker has taken the gate command, so the queue holds only the next one.
		while (proc.getQueueSize() > 0) {
			Thread.sleep(5);
		}
		proc.serviceCommand(c -> {}, 100);
		assertTrue(proc.isQueueNearlyFull());
		gate.countDown();
		proc.stop(true);
	}
}
