package com.lordetor.utils.thread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ThreadTest {
	@Test
	void threadWithQueueDeliversEventsAndStops() throws Exception {
		List<String> got = new CopyOnWriteArrayList<String>();
		AtomicInteger stopped = new AtomicInteger();
		ThreadWithQueue t = new ThreadWithQueue("events") {
			@Override
			protected boolean processMessage(int event, int subevent, Object data) {
				got.add(event + "/" + subevent + "/" + data);
				return true;
			}

			@Override
			protected void onThreadStop() {
				stopped.incrementAndGet();
			}
		};
		// serviceMessage before start throws InterruptedException.
		assertThrows(InterruptedException.class, () -> t.serviceMessage(1, 0, "early"));
		t.start();
		t.serviceMessage(1, 2, "a");
		t.serviceMessage(3, 4, "b");
		// The assertions below rely on stop(true) returning only after both queued events and
		// onThreadStop have run.
		t.stop(true);
		assertEquals(List.of("1/2/a", "3/4/b"), got);
		assertEquals(1, stopped.get());
	}

	@Test
	void msgQueueTimesOut() throws Exception {
		MsgQueue q = new MsgQueue("q", 10);
		assertEquals(1000, q.getCapacity());
		// On an empty queue, get gives up after 20 ms with TimeoutException.
		assertThrows(TimeoutException.class, () -> q.get(20));
		q.put(5, 6, "x");
		MsgQueueItem item = q.get(20);
		assertEquals(5, item.getEvent());
		assertEquals(6, item.getSubEvent());
	}

	@Test
	void reusableThreadStartsAndStops() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		List<String> events = new CopyOnWriteArrayList<String>();
		java.util.concurrent.atomic.AtomicReference<Thread> worker = new java.util.concurrent.atomic.AtomicReference<Thread>();
		ReusableThread t = new ReusableThread("worker") {
			public void process() {
				calls.incrementAndGet();
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}

			public void onStart() {
				events.add("start");
			}

			public void onStop() {
				events.add("stop");
				// onStop runs on the worker thread. That thread is kept so the test can join it
				// before starting again.
				worker.set(Thread.currentThread());
			}
		};
		assertEquals("STOPPED", t.getState());
		t.start();
		assertEquals("RUNNING", t.getState());
		while (calls.get() < 3) {
			Thread.sleep(5);
		}
		t.stop();
		assertEquals("STOPPED", t.getState());
		// onStop may come after stop returns, so this polls for up to 1 s.
		for (int i = 0; i < 100 && events.size() < 2; i++) {
			Thread.sleep(10);
		}
		assertEquals(List.of("start", "stop"), events);
		worker.get().join();
		// The same object starts again after its worker thread has ended.
		t.start(); // used again
		for (int i = 0; i < 100 && events.size() < 3; i++) {
			Thread.sleep(10);
		}
		assertEquals("RUNNING", t.getState());
		t.stop();
		assertEquals(List.of("start", "stop", "start"), events.subList(0, 3));
	}
}
