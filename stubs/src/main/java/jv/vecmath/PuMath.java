// Stand-in for the host framework (jv.vecmath.PuMath), written from the project's calls.
package jv.vecmath;

/** Numeric helpers. */
public class PuMath {
	/** a mod n in 0..n-1, also for negative a. */
	public static int modulo(int a, int n) { return ((a % n) + n) % n; }
	public static double sqr(double x) { return x * x; }
	public static double sinh(double x) { return Math.sinh(x); }
	public static double asinh(double x) { return Math.log(x + Math.sqrt(x * x + 1)); }
	/** The inverse hyperbolic cosine, for x >= 1. */
	public static double acosh(double x) { return Math.log(x + Math.sqrt(x * x - 1)); }
	/** The greatest common divisor, never negative; gcd(0, 0) is 0. */
	public static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);
		while (b != 0) { int t = a % b; a = b; b = t; }
		return a;
	}
	/** The least common multiple, never negative; 0 where a or b is 0. */
	public static int lcm(int a, int b) { return a == 0 || b == 0 ? 0 : Math.abs(a / gcd(a, b) * b); }
	/**
	 * Heap sort of the first n values: afterwards index[k] is the position of the k-th smallest
	 * value and the values themselves are in ascending order.
	 */
	public static void heapsort(int n, double[] value, int[] index) {
		for (int i = 0; i < n; i++) index[i] = i;
		for (int start = n / 2 - 1; start >= 0; start--) sift(value, index, start, n);
		for (int end = n - 1; end > 0; end--) {
			swap(value, index, 0, end);
			sift(value, index, 0, end);
		}
	}
	private static void sift(double[] v, int[] idx, int i, int n) {
		while (2 * i + 1 < n) {
			int c = 2 * i + 1;
			if (c + 1 < n && v[c + 1] > v[c]) c++;
			if (v[i] >= v[c]) return;
			swap(v, idx, i, c);
			i = c;
		}
	}
	private static void swap(double[] v, int[] idx, int a, int b) {
		double t = v[a]; v[a] = v[b]; v[b] = t;
		int s = idx[a]; idx[a] = idx[b]; idx[b] = s;
	}
}
