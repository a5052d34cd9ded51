/*
 * Bounded first-in-first-out queue of MsgQueueItem objects shared between producer and consumer
 * threads. One ReentrantLock guards the list, and two conditions let put wait while the list is at
 * capacity and let get wait while it is empty. Each successful put signals one waiting getter and
 * each get signals one waiting putter. Both take a millisecond timeout: a positive value bounds
 * the wait, and zero or less waits without limit.
 */
package com.lordetor.utils.thread;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MsgQueue {
    /**
     * Items are appended at the tail and taken from the head, always while holding lock.
     */
    private final List<MsgQueueItem> queue = new LinkedList<MsgQueueItem>();
    final Lock lock = new ReentrantLock();
    final Condition notFull = lock.newCondition();
    final Condition notEmpty = lock.newCondition();
    private String name = "";
    private int capacity;

    public MsgQueue(final String name, int capacity) {
        // Any requested capacity under 1000 is raised to 1000, so new MsgQueue("q", 10) holds up
        // to 1000 items, while 20000 is kept as given.
        if (capacity < 1000) {
            capacity = 1000;
        }
        this.name = name;
        this.capacity = capacity;
    }

    /**
     * Waiters recheck their loop condition after this signal, so a waiter whose queue state is
     * unchanged goes back to waiting, and a timed waiter keeps its remaining time.
     */
    public void wakeup() {
        lock.lock();
        notEmpty.signalAll();
        notFull.signalAll();
        lock.unlock();
    }

    public void put(final MsgQueueItem item, final long timeOutMiliseconds) throws TimeoutException,InterruptedException {
        lock.lock();
        try {
            if (timeOutMiliseconds > 0) {
                long nanos = TimeUnit.MILLISECONDS.toNanos(timeOutMiliseconds);
                // awaitNanos returns the time still left, so the total wait stays within the
                // timeout even across spurious or early wakeups.
                while (queue.size() >= capacity && nanos > 0)
                    nanos = notFull.awaitNanos(nanos);
            }
            else {
                while (queue.size() >= capacity)
                    notFull.await();
            }
            // The queue can still be full here only when a timed wait ran out, because an untimed
            // wait leaves its loop only once there is room.
            if (queue.size() >= capacity){
                throw new TimeoutException("The Queue is full");
            }
            queue.add(item);
            notEmpty.signal();
        }
        catch (InterruptedException e){
            throw e;
        }
        finally {
            lock.unlock();
        }
    }

    public void put(final int event, final int subevent, final Object o, long miliseconds) throws TimeoutException,InterruptedException {
        this.put (new MsgQueueItem(event, subevent, o), miliseconds);
    }
    public void put(final int event, final int subevent, final Object o) throws TimeoutException,InterruptedException {
        this.put (new MsgQueueItem(event, subevent, o), 0);
    }

    public MsgQueueItem get(final long timeOutMiliseconds) throws InterruptedException,TimeoutException {
        MsgQueueItem ret = null;
        lock.lock();
        try {
            if (timeOutMiliseconds > 0) {
                long nanos = TimeUnit.MILLISECONDS.toNanos(timeOutMiliseconds);
                while (queue.isEmpty() && nanos > 0) {
                    nanos = notEmpty.awaitNanos(nanos);
                }
            } else {
                while (queue.isEmpty()) {
                    notEmpty.await();
                }
            }

            // As in put, only a timed wait can get here with nothing queued, and the caller then
            // gets TimeoutException rather than null.
            if (queue.isEmpty())
                throw new TimeoutException("The queue is empty");
            ret = queue.remove(0);      // remove from head
            notFull.signal();
        } catch (InterruptedException e) {
            throw e;
        } finally {
            lock.unlock();
        }
        return ret;
    }

    public boolean isEmpty() {
        boolean ret = true;
        lock.lock();
        // The result is a snapshot taken under the lock and may already be stale when the caller
        // uses it.
        ret = queue.isEmpty();
        lock.unlock();
        return ret;
    }

    public int size() {
        int ret = 0;
        lock.lock();
        ret = queue.size();
        lock.unlock();
        return ret;
    }

    public final int getCapacity() {
        return capacity;
    }

    public final String getName() {
        return name;
    }
    public final void setName(final String name) {
        /*This Function does not garantee of being thread sefe. Because
        the name read and write not atomic so that can not check the thread safety.
        Here the user should lock the object by themself. But this function do not
        provide interface to lock them and do not garantee critical section protection
        Do not use this function if the name of this msgqueue needs to protect.
        Here only useful for instantiation.
        */
        this.name = name;
    }
}
