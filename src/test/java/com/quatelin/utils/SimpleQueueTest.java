/*
 * Tests SimpleQueue blocking. get and pop both wait for a push, get leaves the head in place while
 * pop removes it, and listeners receive the size after each change.
 */
package com.quatelin.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SimpleQueueTest {

	@Test
	public void popWaitsForAPushAndServesInOrder() throws Exception {
		final SimpleQueue<String> queue = new SimpleQueue<String>();
		final List<Integer> sizes = new ArrayList<Integer>();
		queue.registerQueueListener(new SimpleQueue.QueueListener() {
			public void onQueueChanged(int size) {
				sizes.add(size);
			}
		});

		Thread producer = new Thread() {
			public void run() {
				try {
					// The delay lets the main thread block in get before anything is pushed.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				queue.push("first");
				queue.push("second");
			}
		};
		producer.start();
		assertEquals("first", queue.get());
		assertEquals("first", queue.pop());
		producer.join();
		assertEquals("second", queue.pop());
		assertEquals(0, queue.size());
		// Two pushes and two pops give four size reports, the last of them 0.
		assertEquals(4, sizes.size());
		assertEquals(Integer.valueOf(0), sizes.get(3));
	}

	@Test
	public void aPushReachesAPopWhileAGetWaitsToo() throws Exception {
		final SimpleQueue<String> queue = new SimpleQueue<String>();
		final String[] popped = new String[1];
		Thread getter = new Thread() {
			public void run() {
				queue.get();
			}
		};
		Thread popper = new Thread() {
			public void run() {
				popped[0] = queue.pop();
			}
		};
		for (Thread waiter : new Thread[] { getter, popper }) {
			waiter.setDaemon(true);
			waiter.start();
			// Each waiter is started only after the one before it blocks, so both are waiting when
			// the push comes.
			while (waiter.getState() != Thread.State.WAITING)
				Thread.sleep(10);
		}
		queue.push("only");
		// The join times out rather than hanging. Both threads are daemons, so a waiter left
		// blocked cannot keep the JVM running.
		popper.join(5000);
		assertEquals("only", popped[0]);
	}
}
