// Stand-in for the host framework (jv.vecmath.PdVector), written from the project's calls.
package jv.vecmath;

/** A vector of doubles with a name and bit tags; m_data holds the entries, its length the size. */
public class PdVector implements Cloneable {
	public double[] m_data;
	protected String m_name;
	protected int m_tag;

	public PdVector() { m_data = new double[0]; }
	public PdVector(int size) { m_data = new double[size]; }
	/** A vector of the single entry x. */
	public PdVector(double x) { m_data = new double[] {x}; }
	public PdVector(double x, double y) { m_data = new double[] {x, y}; }
	public PdVector(double x, double y, double z) { m_data = new double[] {x, y, z}; }
	public PdVector(double[] data) { m_data = data.clone(); }

	public int getSize() { return m_data.length; }
	public void setSize(int size) {
		if (size == m_data.length) return;
		double[] d = new double[size];
		System.arraycopy(m_data, 0, d, 0, Math.min(size, m_data.length));
		m_data = d;
	}
	public double getEntry(int i) { return m_data[i]; }
	public void setEntry(int i, double v) { m_data[i] = v; }
	/** Appends an entry at the end. */
	public void addEntry(double v) { setSize(m_data.length + 1); m_data[m_data.length - 1] = v; }
	public void removeEntry(int i) {
		double[] d = new double[m_data.length - 1];
		System.arraycopy(m_data, 0, d, 0, i);
		System.arraycopy(m_data, i + 1, d, i, d.length - i);
		m_data = d;
	}
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public void setTag(int tag) { m_tag |= 1 << tag; }
	public void clearTag(int tag) { m_tag &= ~(1 << tag); }
	public boolean hasTag(int tag) { return (m_tag & (1 << tag)) != 0; }

	public void set(double x, double y) { setSize(2); m_data[0] = x; m_data[1] = y; }
	public void set(double x, double y, double z) { setSize(3); m_data[0] = x; m_data[1] = y; m_data[2] = z; }
	public void set(double[] data) { m_data = data.clone(); }
	public void setConstant(double c) { java.util.Arrays.fill(m_data, c); }
	public static void setConstant(PdVector[] v, double c) { for (PdVector x : v) x.setConstant(c); }
	/** Makes this a copy of v, taking its size. */
	public void copy(PdVector v) { if (m_data.length != v.m_data.length) m_data = new double[v.m_data.length]; System.arraycopy(v.m_data, 0, m_data, 0, m_data.length); }
	/** Copies the leading entries of v that fit, keeping this size. */
	public void copyArray(PdVector v) { System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length)); }
	public static PdVector copyNew(PdVector v) { return v == null ? null : (PdVector)v.clone(); }
	/** Copies len vectors of src from srcPos into dst from dstPos, entry by entry. */
	public static void copy(PdVector[] dst, int dstPos, PdVector[] src, int srcPos, int len) {
		for (int i = 0; i < len; i++) {
			if (dst[dstPos + i] == null) dst[dstPos + i] = new PdVector(src[srcPos + i].getSize());
			dst[dstPos + i].copy(src[srcPos + i]);
		}
	}
	public Object clone() {
		try {
			PdVector v = (PdVector)super.clone();
			v.m_data = m_data.clone();
			return v;
		} catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}
	/** Returns an array of n vectors of size dim; existing vectors of v are kept, and v itself is filled where it has length n. */
	public static PdVector[] realloc(PdVector[] v, int n, int dim) {
		PdVector[] r = v != null && v.length == n ? v : new PdVector[n];
		for (int i = 0; i < n; i++) {
			if (v != null && i < v.length && v[i] != null) { r[i] = v[i]; r[i].setSize(dim); }
			else r[i] = new PdVector(dim);
		}
		return r;
	}
	public static PdVector[][] alloc(int n, int m, int dim) {
		PdVector[][] r = new PdVector[n][];
		for (int i = 0; i < n; i++) r[i] = realloc(null, m, dim);
		return r;
	}

	public void add(PdVector v) { for (int i = 0; i < m_data.length; i++) m_data[i] += v.m_data[i]; }
	/** this += s*v */
	public void add(double s, PdVector v) { for (int i = 0; i < m_data.length; i++) m_data[i] += s * v.m_data[i]; }
	public void sub(PdVector v) { for (int i = 0; i < m_data.length; i++) m_data[i] -= v.m_data[i]; }
	/** this = a - b */
	public void sub(PdVector a, PdVector b) { setSize(a.getSize()); for (int i = 0; i < m_data.length; i++) m_data[i] = a.m_data[i] - b.m_data[i]; }
	public void multScalar(double s) { for (int i = 0; i < m_data.length; i++) m_data[i] *= s; }
	/** this = s*v */
	public void multScalar(PdVector v, double s) { setSize(v.getSize()); for (int i = 0; i < m_data.length; i++) m_data[i] = s * v.m_data[i]; }
	/** this = a*u + b*v */
	public void blend(double a, PdVector u, double b, PdVector v) {
		setSize(u.getSize());
		for (int i = 0; i < m_data.length; i++) m_data[i] = a * u.m_data[i] + b * v.m_data[i];
	}
	public void blend(double a, PdVector u, double b, PdVector v, double c, PdVector w) {
		setSize(u.getSize());
		for (int i = 0; i < m_data.length; i++) m_data[i] = a * u.m_data[i] + b * v.m_data[i] + c * w.m_data[i];
	}
	public static PdVector blendNew(double a, PdVector u, double b, PdVector v) { PdVector r = new PdVector(u.getSize()); r.blend(a, u, b, v); return r; }
	public static PdVector addNew(PdVector a, PdVector b) { PdVector r = (PdVector)a.clone(); r.add(b); return r; }
	public static PdVector subNew(PdVector a, PdVector b) { PdVector r = (PdVector)a.clone(); r.sub(b); return r; }
	/** this = a x b (3-vectors; 2-vectors count as vectors of the plane z = 0). */
	public void cross(PdVector a, PdVector b) {
		double az = a.m_data.length > 2 ? a.m_data[2] : 0, bz = b.m_data.length > 2 ? b.m_data[2] : 0;
		double x = a.m_data[1] * bz - az * b.m_data[1];
		double y = az * b.m_data[0] - a.m_data[0] * bz;
		double z = a.m_data[0] * b.m_data[1] - a.m_data[1] * b.m_data[0];
		set(x, y, z);
	}
	public static PdVector crossNew(PdVector a, PdVector b) { PdVector r = new PdVector(3); r.cross(a, b); return r; }

	public double dot(PdVector v) { return dot(this, v); }
	public static double dot(PdVector a, PdVector b) {
		double s = 0;
		for (int i = 0; i < a.m_data.length; i++) s += a.m_data[i] * b.m_data[i];
		return s;
	}
	public double sqrLength() { return dot(this, this); }
	public double length() { return Math.sqrt(sqrLength()); }
	public double sqrDist(PdVector v) { double s = 0; for (int i = 0; i < m_data.length; i++) { double d = m_data[i] - v.m_data[i]; s += d * d; } return s; }
	public double dist(PdVector v) { return Math.sqrt(sqrDist(v)); }
	public static double dist(PdVector a, PdVector b) { return a.dist(b); }
	/** Scales to unit length; a zero vector stays unchanged. */
	public void normalize() { double l = length(); if (l > 0) multScalar(1. / l); }
	public void setLength(double len) { double l = length(); if (l > 0) multScalar(len / l); }
	/** The angle between a and b in degrees. */
	public static double angle(PdVector a, PdVector b) {
		double la = a.length(), lb = b.length();
		if (la == 0 || lb == 0) return 0;
		double c = Math.max(-1, Math.min(1, dot(a, b) / (la * lb)));
		return Math.toDegrees(Math.acos(c));
	}
	/** The angle at the corner c between p-c and q-c, in degrees. */
	public static double angle(PdVector c, PdVector p, PdVector q) { return angle(subNew(p, c), subNew(q, c)); }
	/** The signed angle in radians from a to b, turning positively about the axis n. */
	public static double angleWithOrientation(PdVector a, PdVector b, PdVector n) {
		PdVector c = crossNew(a, b);
		return Math.atan2(dot(c, n) / Math.max(n.length(), Double.MIN_VALUE), dot(a, b));
	}
	/** A unit vector normal to v (in the plane: v turned by 90 degrees). */
	public static PdVector normalToVectorNew(PdVector v) {
		int n = v.getSize();
		PdVector r = new PdVector(n);
		if (n == 2) { r.set(-v.m_data[1], v.m_data[0]); r.normalize(); return r; }
		int k = 0;
		for (int i = 1; i < n; i++) if (Math.abs(v.m_data[i]) < Math.abs(v.m_data[k])) k = i;
		PdVector e = new PdVector(n);
		e.m_data[k] = 1;
		r.blend(1, e, -dot(e, v) / Math.max(v.sqrLength(), Double.MIN_VALUE), v);
		r.normalize();
		return r;
	}
	/** this = m*this */
	public void leftMultMatrix(PdMatrix m) { leftMultMatrix(m, (PdVector)clone()); }
	/** this = m*v */
	public void leftMultMatrix(PdMatrix m, PdVector v) { m.leftMultMatrix(this, v); }

	public String toString() {
		StringBuilder b = new StringBuilder();
		if (m_name != null) b.append(m_name).append(" = ");
		b.append('[');
		for (int i = 0; i < m_data.length; i++) b.append(i > 0 ? ", " : "").append(m_data[i]);
		return b.append(']').toString();
	}
}
