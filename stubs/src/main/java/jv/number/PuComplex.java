// Stand-in for the host framework (jv.number.PuComplex), written from the project's calls.
package jv.number;

/**
 * A complex number re + i*im. Instance methods change this number and return it; static methods
 * return a new number.
 */
public class PuComplex implements Cloneable {
	public static final PuComplex ZERO = new PuComplex(0, 0);
	public static final PuComplex ONE = new PuComplex(1, 0);
	public double re;
	public double im;

	public PuComplex() {}
	public PuComplex(double re) { this.re = re; }
	public PuComplex(double re, double im) { this.re = re; this.im = im; }
	public PuComplex(PuComplex c) { re = c.re; im = c.im; }

	public double re() { return re; }
	public double im() { return im; }
	public PuComplex set(double re, double im) { this.re = re; this.im = im; return this; }
	public double abs() { return Math.hypot(re, im); }
	/** The argument in (-pi, pi]. */
	public double arg() { return Math.atan2(im, re); }

	public PuComplex add(PuComplex c) { re += c.re; im += c.im; return this; }
	public PuComplex add(double r) { re += r; return this; }
	public PuComplex sub(PuComplex c) { re -= c.re; im -= c.im; return this; }
	public PuComplex mult(double r) { re *= r; im *= r; return this; }
	public PuComplex mult(PuComplex c) { return set(re * c.re - im * c.im, re * c.im + im * c.re); }
	public PuComplex div(PuComplex c) {
		double d = c.re * c.re + c.im * c.im;
		return set((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
	}
	public PuComplex sqr() { return mult(this); }
	public PuComplex sqrt() {
		double r = Math.sqrt(abs()), a = arg() / 2;
		return set(r * Math.cos(a), r * Math.sin(a));
	}
	public PuComplex exp() { double e = Math.exp(re); return set(e * Math.cos(im), e * Math.sin(im)); }
	public PuComplex cos() { return set(Math.cos(re) * Math.cosh(im), -Math.sin(re) * Math.sinh(im)); }

	public static PuComplex add(PuComplex a, PuComplex b) { return new PuComplex(a).add(b); }
	public static PuComplex add(PuComplex a, double r) { return new PuComplex(a).add(r); }
	public static PuComplex sub(PuComplex a, PuComplex b) { return new PuComplex(a).sub(b); }
	public static PuComplex mult(PuComplex a, PuComplex b) { return new PuComplex(a).mult(b); }
	public static PuComplex mult(PuComplex a, double r) { return new PuComplex(a).mult(r); }
	public static PuComplex conj(PuComplex a) { return new PuComplex(a.re, -a.im); }
	public static PuComplex sqr(PuComplex a) { return new PuComplex(a).sqr(); }
	public static PuComplex exp(PuComplex a) { return new PuComplex(a).exp(); }
	/** The logarithm on its principal branch, imaginary part in (-pi, pi]. */
	public static PuComplex log(PuComplex a) { return new PuComplex(Math.log(a.abs()), a.arg()); }
	/** The logarithm on its principal branch. */
	public static PuComplex logPB(PuComplex a) { return log(a); }
	/** a^b = exp(b log a); 0^b is 0. */
	public static PuComplex pow(PuComplex a, PuComplex b) {
		if (a.re == 0 && a.im == 0) return new PuComplex(b.re == 0 && b.im == 0 ? 1 : 0, 0);
		return log(a).mult(b).exp();
	}
	public static PuComplex polarToRect(double r, double phi) { return new PuComplex(r * Math.cos(phi), r * Math.sin(phi)); }
	/** The Moebius map (a z + b) / (c z + d). */
	public static PuComplex moebius(PuComplex a, PuComplex b, PuComplex c, PuComplex d, PuComplex z) {
		return mult(a, z).add(b).div(mult(c, z).add(d));
	}

	public Object clone() { return new PuComplex(this); }
	public boolean equals(Object o) { return o instanceof PuComplex && ((PuComplex)o).re == re && ((PuComplex)o).im == im; }
	public int hashCode() { return Double.hashCode(re) * 31 + Double.hashCode(im); }
	/** Written as re+im*i (or re-|im|*i), which the expression parser of PuComplexFunction reads back. */
	public String toString() { return re + (im < 0 || (im == 0 && 1 / im < 0) ? "-" : "+") + Math.abs(im) + "*i"; }
}
