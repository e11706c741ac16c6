// Stand-in for the host framework (jvx.util.PuPriorityQueue), written from the project's calls.
package jvx.util;

/**
 * A priority queue of the indices 0..n-1 with a key each: a binary heap that gives the index of
 * smallest key first. An index keeps its key after it left the queue.
 */
public class PuPriorityQueue {
	private final double[] m_key;
	/** The heap of indices, and the position of each index in it (-1 when not in the queue). */
	private final int[] m_heap, m_pos;
	private int m_size;

	/** A queue holding all indices 0..n-1, each with the given key. */
	public PuPriorityQueue(int n, double key) {
		m_key = new double[n];
		m_heap = new int[n];
		m_pos = new int[n];
		for (int i = 0; i < n; i++) { m_key[i] = key; m_heap[i] = i; m_pos[i] = i; }
		m_size = n;
	}

	/** An empty queue for the indices 0..n-1. */
	public PuPriorityQueue(int n) {
		this(n, 0);
		java.util.Arrays.fill(m_pos, -1);
		m_size = 0;
	}

	public boolean isEmpty() { return m_size == 0; }
	/** Whether the index is in the queue. */
	public boolean isElement(int i) { return m_pos[i] >= 0; }
	/** Puts an index that is not in the queue into it with the key. */
	public void enqueue(int i, double key) {
		m_key[i] = key;
		m_heap[m_size] = i;
		m_pos[i] = m_size++;
		up(m_pos[i]);
	}
	/** Sets the key of an index in the queue, up or down. */
	public void changeKey(int i, double key) {
		m_key[i] = key;
		up(m_pos[i]);
		down(m_pos[i]);
	}
	/** The smallest key in the queue. */
	public double getKeyOfMin() { return m_key[m_heap[0]]; }
	/** The key of the index, also after it left the queue. */
	public double getKey(int i) { return m_key[i]; }

	/** Removes the index of smallest key from the queue and returns it. */
	public int extractMin() {
		if (m_size == 0) throw new IllegalStateException("queue is empty");
		int min = m_heap[0];
		m_size--;
		m_pos[min] = -1;
		if (m_size > 0) {
			m_heap[0] = m_heap[m_size];
			m_pos[m_heap[0]] = 0;
			down(0);
		}
		return min;
	}
	/** Lowers the key of an index in the queue. */
	public void decreaseKey(int i, double key) {
		m_key[i] = key;
		up(m_pos[i]);
	}

	private void up(int p) {
		while (p > 0 && m_key[m_heap[(p - 1) / 2]] > m_key[m_heap[p]]) { swap(p, (p - 1) / 2); p = (p - 1) / 2; }
	}
	private void down(int p) {
		for (int c; (c = 2 * p + 1) < m_size; p = c) {
			if (c + 1 < m_size && m_key[m_heap[c + 1]] < m_key[m_heap[c]]) c++;
			if (m_key[m_heap[p]] <= m_key[m_heap[c]]) return;
			swap(p, c);
		}
	}
	private void swap(int a, int b) {
		int t = m_heap[a]; m_heap[a] = m_heap[b]; m_heap[b] = t;
		m_pos[m_heap[a]] = a;
		m_pos[m_heap[b]] = b;
	}
}
