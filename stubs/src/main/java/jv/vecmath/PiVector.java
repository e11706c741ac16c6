// Stand-in for the host framework (jv.vecmath.PiVector), written from the project's calls.
package jv.vecmath;

/** A vector of ints with a name and bit tags; m_data holds the entries, its length the size. */
public class PiVector implements Cloneable {
	public int[] m_data;
	protected String m_name;
	protected int m_tag;

	public PiVector() { m_data = new int[0]; }
	public PiVector(int size) { m_data = new int[size]; }
	public PiVector(int a, int b) { m_data = new int[] {a, b}; }
	public PiVector(int a, int b, int c) { m_data = new int[] {a, b, c}; }
	public PiVector(int a, int b, int c, int d) { m_data = new int[] {a, b, c, d}; }
	public PiVector(int[] data) { m_data = data.clone(); }

	public int getSize() { return m_data.length; }
	public void setSize(int size) {
		if (size == m_data.length) return;
		int[] d = new int[size];
		System.arraycopy(m_data, 0, d, 0, Math.min(size, m_data.length));
		m_data = d;
	}
	public int getEntry(int i) { return m_data[i]; }
	public void setEntry(int i, int v) { m_data[i] = v; }
	public int getFirstEntry() { return m_data[0]; }
	public int getLastEntry() { return m_data[m_data.length - 1]; }
	/** Appends an entry at the end. */
	public void addEntry(int v) { setSize(m_data.length + 1); m_data[m_data.length - 1] = v; }
	public void removeEntry(int i) {
		int[] d = new int[m_data.length - 1];
		System.arraycopy(m_data, 0, d, 0, i);
		System.arraycopy(m_data, i + 1, d, i, d.length - i);
		m_data = d;
	}
	/** The first position of value v, or -1. */
	public int getIndexOf(int v) {
		for (int i = 0; i < m_data.length; i++) if (m_data[i] == v) return i;
		return -1;
	}
	/** Replaces every entry oldValue by newValue. */
	public void changeValue(int oldValue, int newValue) {
		for (int i = 0; i < m_data.length; i++) if (m_data[i] == oldValue) m_data[i] = newValue;
	}
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public void setTag(int tag) { m_tag |= 1 << tag; }
	public void clearTag(int tag) { m_tag &= ~(1 << tag); }
	public boolean hasTag(int tag) { return (m_tag & (1 << tag)) != 0; }

	public void set(int a) { m_data = new int[] {a}; }
	public void set(int a, int b) { m_data = new int[] {a, b}; }
	public void set(int[] data) { m_data = data.clone(); }
	public void setConstant(int c) { java.util.Arrays.fill(m_data, c); }
	/** Makes this a copy of v, taking its size. */
	public void copy(PiVector v) { m_data = v.m_data.clone(); }
	/** Copies the leading entries of v that fit, keeping this size. */
	public void copyArray(PiVector v) { System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length)); }
	/** Whether v has the same entries as this vector. */
	public boolean equals(PiVector v) { return v != null && java.util.Arrays.equals(m_data, v.m_data); }
	public static PiVector copyNew(PiVector v) { return v == null ? null : (PiVector)v.clone(); }
	public Object clone() {
		try {
			PiVector v = (PiVector)super.clone();
			v.m_data = m_data.clone();
			return v;
		} catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}
	/** Reverses the order of the entries and returns this vector. */
	public PiVector invert() {
		for (int i = 0, j = m_data.length - 1; i < j; i++, j--) { int t = m_data[i]; m_data[i] = m_data[j]; m_data[j] = t; }
		return this;
	}
	/** Appends the entries of v. */
	public void concat(PiVector v) {
		int n = m_data.length;
		setSize(n + v.m_data.length);
		System.arraycopy(v.m_data, 0, m_data, n, v.m_data.length);
	}
	public static PiVector concatNew(PiVector a, PiVector b) {
		if (a == null) return copyNew(b);
		PiVector r = (PiVector)a.clone();
		if (b != null) r.concat(b);
		return r;
	}
	/** Returns an array of n vectors; existing vectors of v are kept as they are, new ones are empty. */
	public static PiVector[] realloc(PiVector[] v, int n) {
		PiVector[] r = new PiVector[n];
		for (int i = 0; i < n; i++) r[i] = (v != null && i < v.length && v[i] != null) ? v[i] : new PiVector();
		return r;
	}
	/** Returns an array of n vectors of size len, v itself where it holds n slots; existing vectors of v are kept. */
	public static PiVector[] realloc(PiVector[] v, int n, int len) {
		PiVector[] r = v != null && v.length == n ? v : new PiVector[n];
		for (int i = 0; i < n; i++) {
			if (v != null && i < v.length && v[i] != null) { r[i] = v[i]; r[i].setSize(len); }
			else r[i] = new PiVector(len);
		}
		return r;
	}
	/** Adds the constant c to every entry. */
	public void add(int c) { for (int i = 0; i < m_data.length; i++) m_data[i] += c; }
	public void add(PiVector v) { for (int i = 0; i < m_data.length; i++) m_data[i] += v.m_data[i]; }
	public void sub(PiVector v) { for (int i = 0; i < m_data.length; i++) m_data[i] -= v.m_data[i]; }
	public void multScalar(int s) { for (int i = 0; i < m_data.length; i++) m_data[i] *= s; }
	public int sum() { int s = 0; for (int x : m_data) s += x; return s; }

	public String toString() {
		StringBuilder b = new StringBuilder();
		if (m_name != null) b.append(m_name).append(" = ");
		b.append('[');
		for (int i = 0; i < m_data.length; i++) b.append(i > 0 ? ", " : "").append(m_data[i]);
		return b.append(']').toString();
	}
}
