// Stand-in for the host framework (jvx.util.PuQueue), written from the project's calls.
package jvx.util;

import java.util.ArrayDeque;

/** A first-in first-out queue of ints. */
public class PuQueue {
	private final ArrayDeque<Integer> m_queue;

	/** A queue holding the given entries, the first of them at the front. */
	public PuQueue(int[] entries) {
		this(entries.length);
		for (int e : entries) m_queue.addLast(e);
	}
	/** An empty queue with room for the given number of entries; it grows beyond. */
	public PuQueue(int capacity) { m_queue = new ArrayDeque<Integer>(capacity); }

	public boolean isEmpty() { return m_queue.isEmpty(); }
	/** Appends the entry at the end. */
	public void enqueue(int entry) { m_queue.addLast(entry); }
	/** Removes and returns the entry at the front. */
	public int extractFirst() { return m_queue.removeFirst(); }
}
