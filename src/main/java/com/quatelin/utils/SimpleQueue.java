/*
 * A FIFO queue in which pop and get block until an element has been pushed. Registered listeners
 * are told the resulting size after each push or pop. Both notifications run while the queue's
 * lock is held.
 */
package com.quatelin.utils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class SimpleQueue<T> implements Serializable {

	private static final long serialVersionUID = -525473227391723757L;

	private Vector<T> queue = new Vector<T>();
	private Vector<QueueListener> listeners = new Vector<QueueListener>();
	
	public synchronized void push(T obj) {
		queue.add(obj);
		notifyListeners(queue.size());
		// Wakes every thread blocked in pop or get.
		notifyAll();
	}
	
	public synchronized T pop() {
		while (queue.size() == 0) {
			try {
				// An interrupt is swallowed here and the loop goes back to waiting.
				wait();
			} catch (Exception e) {}
		}
		// Listeners receive the size the queue will have after this removal, and they are called
		// before the element is actually removed.
		notifyListeners(queue.size()-1);
		return queue.remove(0);
	}

	public Iterator<T> iterator(){
		return queue.iterator();
	}
	
	public synchronized T get() {
		while (queue.size() == 0) {
			try {
				wait();
			} catch (Exception e) {}
		}

		// Unlike pop, this leaves the head in place and notifies no listener.
		return queue.get(0);
	}
	
	public int size() {
		return queue.size();
	}
	
	public void registerQueueListener(QueueListener listener) {
		listeners.add(listener);
	}
	
	public void unregisterQueueListener(QueueListener listener) {
		listeners.remove(listener);
	}
	
	public void clear() {
		queue.clear();
	}
	
	private void notifyListeners(int size) {
		for(QueueListener listener : listeners) {
			listener.onQueueChanged(size);
		}
	}
	
	public interface QueueListener {
		public void onQueueChanged(int size);
	}
}
