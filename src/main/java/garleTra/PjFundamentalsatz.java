package garleTra;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Locale;

import jv.function.PuComplexFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.number.PuBoolean;
import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
 * Project of the fundamental theorem of algebra: a closed curve (circle, square or regular N-gon)
 * in the domain display and its image under a polynomial p in the image display. The winding number
 * of the image curve about 0 counts the zeros of p inside the curve. The zeros of p are shown as
 * points in the domain; while they are enabled they can be added and moved, and p is rebuilt from
 * them.
 */
public class PjFundamentalsatz extends PjProject {
	/** Shapes of the domain curve, see setShape. */
	public static final int SHAPE_CIRCLE = 0, SHAPE_SQUARE = 1, SHAPE_NGON = 2;
	/** Display modes, see setMode. */
	public static final int MODE_FLAT = 0, MODE_PERSPECTIVE = 1;
	/** Camera numbers of the displays: perspective and orthographic. */
	private static final int CAMERA_PERSPECTIVE = 0, CAMERA_ORTHO = 1;
	/** Number of vertices of the domain curve. */
	private static final int NUM_CURVE_VERTICES = 240;
	/** The filled domain is cut into this many angular segments of this many rings. */
	private static final int NUM_SEGMENTS = 12, NUM_RINGS = 8;
	/** Points on the unit circle at which a function is sampled to get its coefficients; bounds the degree. */
	private static final int NUM_SAMPLES = 64;

	/** The polynomial p in the variable z. */
	public PuComplexFunction m_function;
	/** The zeros of p in the domain. */
	public PgPointSet m_polyZerosPS;
	/** Winding number of the image curve about 0. */
	public PuInteger m_WindingNumber;
	/** Radius of the domain curve. */
	public PuDouble m_radius;
	/** Number of corners of the N-gon. */
	public PuInteger m_numOfNgonCorners;
	/** Zeros are computed, shown and editable. */
	public PuBoolean m_enableZeros;
	/** Shows the whole preimage of the image curve in the domain. */
	public PuBoolean m_showCovering;
	/** Fills the segments of the domain and their images. */
	public PuBoolean m_showFilledSegments;
	public PdColor m_segmentColor;
	public PdColor m_polygonColor;

	protected PvDisplay m_dispDomain, m_dispImage;
	/** Domain curve and its image. */
	protected PgPolygon m_curve, m_imageCurve;
	/** Filled segments of the domain and their images. */
	protected PgElementSet m_segments, m_imageSegments;
	/** The preimage of the image curve: one polygon per sheet. */
	protected PgPolygonSet m_covering;
	/** The point 0 of the image plane. */
	protected PgPointSet m_origin;
	protected int m_shape = SHAPE_CIRCLE;
	/** Coefficients of p, the constant first; the last one is not 0 unless p is 0. */
	protected PuComplex[] m_coef;
	/** The expression of m_coef as it was given. */
	private String m_validExpression;
	/** The coordinates of the zeros that p was last made of or shown with. */
	private double[] m_zeroCoords = new double[0];
	/** Time of the press that picked a zero; a pick of a segment in the same press adds no zero. */
	private long m_zeroPickTime = -1;

	public PjFundamentalsatz() {
		super("Fundamental Theorem of Algebra");
		m_function = new PuComplexFunction(1, 1);
		m_function.setName("Polynomial");
		m_function.setExpression("z");
		m_function.setParent(this);
		m_WindingNumber = new PuInteger("Winding Number", this);
		m_radius = new PuDouble("Radius", this);
		m_radius.setDefBounds(0.1, 5.0, 0.1, 0.5);
		m_radius.setDefValue(1.0);
		m_radius.init();
		m_numOfNgonCorners = new PuInteger("Corners", this);
		m_numOfNgonCorners.setDefBounds(3, 20, 1, 2);
		m_numOfNgonCorners.setDefValue(5);
		m_numOfNgonCorners.init();
		m_enableZeros = new PuBoolean("Enable Zeros", this, true);
		m_showCovering = new PuBoolean("Show Covering", this, false);
		m_showFilledSegments = new PuBoolean("Fill Segments", this, false);
		m_segmentColor = newColor("Segment Color", new Color(255, 150, 50));
		m_polygonColor = newColor("Polygon Color", new Color(0, 0, 160));

		m_curve = new PgPolygon(2);
		m_curve.setName("Domain Curve");
		m_imageCurve = new PgPolygon(2);
		m_imageCurve.setName("Image Curve");
		m_segments = newSegments("Segments");
		m_imageSegments = newSegments("Image Segments");
		m_covering = new PgPolygonSet(2);
		m_covering.setName("Covering");
		m_polyZerosPS = new PgPointSet(2);
		m_polyZerosPS.setName("Zeros");
		m_polyZerosPS.setParent(this);
		m_polyZerosPS.showVertices(true);
		m_origin = new PgPointSet(2);
		m_origin.setName("Origin");
		m_origin.addVertex(new PdVector(0, 0));
		m_origin.setGlobalVertexColor(Color.red);

		m_dispDomain = new PvDisplay();
		m_dispImage = new PvDisplay();
		// added in the order of drawing; the zeros lie on top and are picked first
		m_dispDomain.addGeometry(m_segments);
		m_dispDomain.addGeometry(m_covering);
		m_dispDomain.addGeometry(m_curve);
		m_dispDomain.addGeometry(m_polyZerosPS);
		m_dispDomain.selectGeometry(m_polyZerosPS);
		m_dispImage.addGeometry(m_imageSegments);
		m_dispImage.addGeometry(m_imageCurve);
		m_dispImage.addGeometry(m_origin);
		setDisplay(m_dispDomain);
		addDisplay(m_dispImage);

		m_coef = coefficients(m_function);
		m_validExpression = m_function.getExpression();
		setColors();
		computeZeros();
		computeCurve();
	}
	private PdColor newColor(String name, Color color) {
		PdColor c = new PdColor();
		c.setName(name);
		c.setParent(this);
		c.setColor(color);
		return c;
	}
	private static PgElementSet newSegments(String name) {
		PgElementSet s = new PgElementSet(2);
		s.setName(name);
		s.showEdges(false);
		s.showElementColors(true);
		s.setVisible(false);
		return s;
	}

	public PvDisplayIf getDispDomain() { return m_dispDomain; }
	public PvDisplayIf getDispImage() { return m_dispImage; }

	/** Shows the current state in the panel when the viewer starts the project. */
	public void start() {
		super.start();
		m_WindingNumber.update(m_WindingNumber);
		fireZeros();
	}

	/** Shape of the domain curve: SHAPE_CIRCLE, SHAPE_SQUARE or SHAPE_NGON. */
	public void setShape(int shape) {
		m_shape = shape;
		computeCurve();
	}
	/** MODE_FLAT looks straight onto both planes, MODE_PERSPECTIVE in perspective with 3-D look. */
	public void setMode(int mode) {
		for (PvDisplayIf d : new PvDisplayIf[] {m_dispDomain, m_dispImage}) {
			d.selectCamera(mode == MODE_PERSPECTIVE ? CAMERA_PERSPECTIVE : CAMERA_ORTHO);
			d.setEnabled3DLook(mode == MODE_PERSPECTIVE);
			d.update(d);
		}
	}

	/** The antiderivative of the current expression with constant 0, as an expression. */
	public String integrate() {
		PuComplex[] c = coefficients(m_function);
		if (c == null) {
			PsDebug.warning("Cannot integrate '" + m_function.getExpression() + "': no polynomial");
			return m_function.getExpression();
		}
		PuComplex[] a = new PuComplex[c.length + 1];
		a[0] = new PuComplex();
		for (int k = 0; k < c.length; k++) a[k + 1] = PuComplex.mult(c[k], 1.0 / (k + 1));
		return toExpression(a);
	}

	public boolean update(Object event) {
		if (event == m_function) {
			PuComplex[] c = coefficients(m_function);
			if (c == null) {
				PsDebug.warning("'" + m_function.getExpression() + "' is no polynomial of degree below " + NUM_SAMPLES + ", the last polynomial stays");
				m_function.setExpression(m_validExpression);
			} else {
				m_coef = c;
				m_validExpression = m_function.getExpression();
				computeZeros();
				computeImage();
				m_dispDomain.fit();
			}
			// the panel shows the expression in force
			fireZeros();
			return true;
		} else if (event == m_polyZerosPS) {
			// marking zeros updates them too, but changes no zero
			if (!java.util.Arrays.equals(zeroCoords(), m_zeroCoords)) setPolynomialFromZeros();
			return true;
		} else if (event == m_radius || event == m_numOfNgonCorners) {
			computeCurve();
			return true;
		} else if (event == m_enableZeros) {
			computeZeros();
			fireZeros();
			m_dispDomain.fit();
			return true;
		} else if (event == m_showCovering || event == m_showFilledSegments) {
			computeImage();
			m_dispDomain.fit();
			return true;
		} else if (event == m_segmentColor || event == m_polygonColor) {
			setColors();
			computeImage();
			return true;
		} else if (event == m_WindingNumber) {
			return true;
		}
		return super.update(event);
	}

	/** Tells the displays and the panel that the zeros of p changed. */
	private void fireZeros() { m_polyZerosPS.update(m_polyZerosPS); }
	private double[] zeroCoords() {
		double[] d = new double[2 * m_polyZerosPS.getNumVertices()];
		for (int i = 0; i < d.length; i++) d[i] = m_polyZerosPS.getVertex(i / 2).m_data[i % 2];
		return d;
	}

	/** Makes p the product of the factors (z - zero), times the leading coefficient of p. */
	protected void setPolynomialFromZeros() {
		PuComplex lead = m_coef[m_coef.length - 1];
		if (lead.abs() == 0) lead = new PuComplex(1, 0);
		int n = m_polyZerosPS.getNumVertices();
		PuComplex[] zeros = new PuComplex[n];
		for (int i = 0; i < n; i++) {
			PdVector v = m_polyZerosPS.getVertex(i);
			zeros[i] = new PuComplex(v.m_data[0], v.m_data[1]);
		}
		m_function.setExpression(toProduct(lead, zeros));
		m_coef = coefficients(m_function);
		m_validExpression = m_function.getExpression();
		m_zeroCoords = zeroCoords();
		computeImage();
	}

	/** Fills m_polyZerosPS with the zeros of p while zeros are enabled, and shows or hides it. */
	protected void computeZeros() {
		m_polyZerosPS.setNumVertices(0);
		m_polyZerosPS.setVisible(m_enableZeros.getState());
		PuComplex[] z = m_enableZeros.getState() ? roots(m_coef) : new PuComplex[0];
		m_polyZerosPS.setNumVertices(z.length);
		for (int i = 0; i < z.length; i++) m_polyZerosPS.setVertex(i, z[i].re, z[i].im);
		m_zeroCoords = zeroCoords();
	}

	/** Builds the domain curve of the current shape and radius, its segments, and the image. */
	protected void computeCurve() {
		double r = m_radius.getValue();
		if (m_shape == SHAPE_SQUARE) {
			int perSide = NUM_CURVE_VERTICES / 4 + 1;
			PuPolygonUtil.computeSquare(m_curve, perSide, perSide, r);
		} else if (m_shape == SHAPE_NGON) {
			int n = m_numOfNgonCorners.getValue();
			PuPolygonUtil.computeRegularNgon(m_curve, n, Math.max(2, NUM_CURVE_VERTICES / n + 1), r);
		} else {
			// a circle is a regular polygon of many corners
			PuPolygonUtil.computeRegularNgon(m_curve, NUM_CURVE_VERTICES, 2, r);
		}
		computeSegments();
		m_curve.update(m_curve);
		computeImage();
		m_dispDomain.fit();
	}

	/**
	 * Cuts the domain inside the curve into triangles between rings scaled towards 0 and colours
	 * them by angular segment, alternating the segment colour and a lighter shade of it.
	 */
	protected void computeSegments() {
		int n = m_curve.getNumVertices();
		m_segments.setNumVertices(1 + NUM_RINGS * n);
		m_segments.setVertex(0, 0, 0);
		for (int j = 1; j <= NUM_RINGS; j++)
			for (int k = 0; k < n; k++) {
				PdVector c = m_curve.getVertex(k);
				m_segments.setVertex(ring(j, k, n), c.m_data[0] * j / NUM_RINGS, c.m_data[1] * j / NUM_RINGS);
			}
		m_segments.setNumElements(0);
		m_segments.setNumElements(n * (2 * NUM_RINGS - 1));
		int e = 0;
		for (int k = 0; k < n; k++) {
			int k1 = (k + 1) % n;
			m_segments.setElement(e++, 0, ring(1, k, n), ring(1, k1, n));
			for (int j = 2; j <= NUM_RINGS; j++) {
				m_segments.setElement(e++, ring(j - 1, k, n), ring(j, k, n), ring(j, k1, n));
				m_segments.setElement(e++, ring(j - 1, k, n), ring(j, k1, n), ring(j - 1, k1, n));
			}
		}
	}
	private static int ring(int j, int k, int n) { return 1 + (j - 1) * n + k; }

	/** Colours the curves, the covering and the segments. */
	protected void setColors() {
		Color c = m_polygonColor.getColor();
		m_curve.setGlobalPolygonColor(c);
		m_imageCurve.setGlobalPolygonColor(c);
		m_covering.setGlobalPolygonColor(PdColor.blend(0.4, c, 0.6, Color.white));
		Color s = m_segmentColor.getColor(), light = PdColor.blend(0.5, s, 0.5, Color.white);
		int perSegment = 2 * NUM_RINGS - 1, n = m_segments.getNumElements() / perSegment;
		for (int i = 0; i < m_segments.getNumElements(); i++)
			m_segments.setElementColor(i, (i / perSegment) * NUM_SEGMENTS / Math.max(1, n) % 2 == 0 ? s : light);
	}

	/** Maps the curve (and the segments, where shown) by p, computes the winding number and the covering. */
	protected void computeImage() {
		int n = m_curve.getNumVertices();
		m_imageCurve.setNumVertices(n);
		for (int i = 0; i < n; i++) {
			PuComplex w = eval(m_curve.getVertex(i));
			m_imageCurve.setVertex(i, w.re, w.im);
		}
		m_imageCurve.setClosed(true);
		boolean fill = m_showFilledSegments.getState();
		m_segments.setVisible(fill);
		m_imageSegments.setVisible(fill);
		if (fill) {
			setColors();
			int nv = m_segments.getNumVertices(), ne = m_segments.getNumElements();
			m_imageSegments.setNumVertices(nv);
			for (int i = 0; i < nv; i++) {
				PuComplex w = eval(m_segments.getVertex(i));
				m_imageSegments.setVertex(i, w.re, w.im);
			}
			m_imageSegments.setNumElements(ne);
			for (int i = 0; i < ne; i++) m_imageSegments.setElement(i, m_segments.getElement(i));
			m_imageSegments.setElementColors(m_segments.getElementColors());
		}
		m_covering.setVisible(m_showCovering.getState());
		if (m_showCovering.getState()) computeCovering();
		m_WindingNumber.setValue(PuPolygonUtil.computeWindingNumberAlciatore(m_imageCurve, new PdVector(0, 0)));
		m_WindingNumber.update(m_WindingNumber);
		m_segments.update(m_segments);
		m_covering.update(m_covering);
		m_imageSegments.update(m_imageSegments);
		m_imageCurve.update(m_imageCurve);
		m_dispImage.fit();
	}
	private PuComplex eval(PdVector v) { return horner(m_coef, new PuComplex(v.m_data[0], v.m_data[1])); }

	/**
	 * Builds the preimage of the image curve: for each vertex w of the image curve the n solutions of
	 * p(z) = w, followed from vertex to vertex. Sheet k is an open polygon through the k-th solutions,
	 * ending where another sheet starts; one of the sheets is the domain curve itself.
	 */
	protected void computeCovering() {
		int deg = m_coef.length - 1, n = m_imageCurve.getNumVertices();
		m_covering.setNumPolygons(0);
		m_covering.setNumVertices(0);
		if (deg < 1 || n == 0) return;
		m_covering.setNumVertices(deg * (n + 1));
		PuComplex[] q = m_coef.clone();
		PuComplex[] z = null;
		for (int j = 0; j <= n; j++) {
			PdVector w = m_imageCurve.getVertex(j % n);
			q[0] = PuComplex.sub(m_coef[0], new PuComplex(w.m_data[0], w.m_data[1]));
			if (z == null) z = roots(q);
			else aberth(q, z);
			for (int k = 0; k < deg; k++) m_covering.setVertex(k * (n + 1) + j, z[k].re, z[k].im);
		}
		m_covering.setNumPolygons(deg);
		for (int k = 0; k < deg; k++) {
			int[] p = new int[n + 1];
			for (int j = 0; j <= n; j++) p[j] = k * (n + 1) + j;
			m_covering.getPolygon(k).m_data = p;
		}
	}

	// ----- editing the zeros in the domain display

	/** A pressed zero: remembered so that the segment under it gets no new zero. */
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
		if (geom == m_polyZerosPS) m_zeroPickTime = EventQueue.getMostRecentEventTime();
	}
	/** Moves a zero while zeros are enabled. */
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
		if (geom != m_polyZerosPS || !m_enableZeros.getState()) return;
		m_polyZerosPS.setVertex(index, vertex);
		m_polyZerosPS.update(m_polyZerosPS);
	}
	/** A click away from all geometries adds a zero there. */
	public void pickDisplay(PvPickEvent pos) { addZero(pos.getVertex()); }
	/** A click on a filled segment adds a zero there, unless it picked a zero. */
	public void pickInitial(PvPickEvent pos) {
		if (pos.getGeometry() == m_segments && m_zeroPickTime != EventQueue.getMostRecentEventTime()) addZero(pos.getVertex());
	}
	/** Adds a zero at the point while zeros are enabled. */
	protected void addZero(PdVector v) {
		if (!m_enableZeros.getState()) return;
		m_polyZerosPS.addVertex(new PdVector(v.m_data[0], v.m_data[1]));
		m_polyZerosPS.update(m_polyZerosPS);
	}

	// ----- polynomials

	/** The value of the polynomial with coefficients c (constant first) at z. */
	static PuComplex horner(PuComplex[] c, PuComplex z) {
		PuComplex r = new PuComplex();
		for (int k = c.length - 1; k >= 0; k--) r.mult(z).add(c[k]);
		return r;
	}

	/**
	 * The coefficients of f, constant first, from its values on the unit circle; null where f is
	 * no polynomial of degree below NUM_SAMPLES, as seen at two points off the circle.
	 */
	static PuComplex[] coefficients(PuComplexFunction f) {
		int m = NUM_SAMPLES;
		PuComplex[] v = new PuComplex[m];
		for (int j = 0; j < m; j++) {
			v[j] = f.eval(PuComplex.polarToRect(1, 2 * Math.PI * j / m));
			if (!Double.isFinite(v[j].re) || !Double.isFinite(v[j].im)) return null;
		}
		PuComplex[] c = new PuComplex[m];
		double max = 0;
		for (int k = 0; k < m; k++) {
			c[k] = new PuComplex();
			for (int j = 0; j < m; j++) c[k].add(PuComplex.mult(v[j], PuComplex.polarToRect(1, -2 * Math.PI * j * k / m)));
			c[k].mult(1.0 / m);
			max = Math.max(max, c[k].abs());
		}
		int deg = 0;
		for (int k = 0; k < m; k++) {
			if (Math.abs(c[k].re) <= 1e-10 * max) c[k].re = 0;
			if (Math.abs(c[k].im) <= 1e-10 * max) c[k].im = 0;
			if (c[k].abs() > 0) deg = k;
		}
		PuComplex[] r = java.util.Arrays.copyOf(c, deg + 1);
		for (PuComplex z : new PuComplex[] {new PuComplex(0.3, 0.4), new PuComplex(-2.9, 1.9)}) {
			PuComplex fz = f.eval(z);
			if (!(PuComplex.sub(fz, horner(r, z)).abs() <= 1e-7 * (1 + fz.abs()))) return null;
		}
		return r;
	}

	/** The zeros of the polynomial with coefficients c (constant first), each as often as its order. */
	static PuComplex[] roots(PuComplex[] c) {
		int n = c.length - 1, low = 0;
		if (n < 1 || c[n].abs() == 0) return new PuComplex[0];
		while (c[low].abs() == 0) low++;
		PuComplex[] z = new PuComplex[n];
		// zeros at 0 exactly, the others from a circle enclosing all of them
		double bound = 0;
		for (int k = low; k < n; k++) bound = Math.max(bound, Math.pow(new PuComplex(c[k]).div(c[n]).abs(), 1.0 / (n - k)));
		for (int k = 0; k < n; k++)
			z[k] = k < low ? new PuComplex() : PuComplex.polarToRect(2 * bound, 2 * Math.PI * k / (n - low) + 0.4);
		if (low < n) {
			PuComplex[] rest = java.util.Arrays.copyOfRange(c, low, n + 1);
			PuComplex[] zr = java.util.Arrays.copyOfRange(z, low, n);
			aberth(rest, zr);
			System.arraycopy(zr, 0, z, low, n - low);
		}
		return z;
	}

	/** Improves the approximate zeros z of the polynomial c all at once, by the iteration of Aberth and Ehrlich. */
	static void aberth(PuComplex[] c, PuComplex[] z) {
		int n = z.length;
		PuComplex[] d = new PuComplex[n];
		for (int k = 1; k <= n; k++) d[k - 1] = PuComplex.mult(c[k], k);
		for (int iter = 0; iter < 500; iter++) {
			double step = 0;
			for (int k = 0; k < n; k++) {
				PuComplex p = horner(c, z[k]);
				if (p.abs() == 0) continue;
				PuComplex ratio = p.div(horner(d, z[k]));
				PuComplex sum = new PuComplex();
				for (int j = 0; j < n; j++) {
					PuComplex diff = PuComplex.sub(z[k], z[j]);
					if (j != k && diff.abs() > 0) sum.add(new PuComplex(1, 0).div(diff));
				}
				PuComplex w = PuComplex.mult(ratio, sum).mult(-1).add(1);
				w = new PuComplex(ratio).div(w);
				if (!Double.isFinite(w.re) || !Double.isFinite(w.im)) continue;
				z[k].sub(w);
				step = Math.max(step, w.abs() / (1 + z[k].abs()));
			}
			if (step < 1e-15) return;
		}
	}

	/** The polynomial as a sum of terms, highest power first. */
	static String toExpression(PuComplex[] c) {
		StringBuilder s = new StringBuilder();
		for (int k = c.length - 1; k >= 0; k--) {
			String a = format(c[k]);
			if (a.equals("0")) continue;
			String mono = k == 0 ? "" : k == 1 ? "z" : "z^" + k;
			String term = k == 0 ? a : a.equals("1") ? mono : a.equals("-1") ? "-" + mono : a + "*" + mono;
			if (s.length() > 0 && !term.startsWith("-")) s.append('+');
			s.append(term);
		}
		return s.length() == 0 ? "0" : s.toString();
	}

	/** The polynomial lead * (z - zeros[0]) * ... as a product, equal factors taken together as powers. */
	static String toProduct(PuComplex lead, PuComplex[] zeros) {
		ArrayList<String> factors = new ArrayList<String>();
		ArrayList<Integer> powers = new ArrayList<Integer>();
		for (PuComplex z : zeros) {
			String a = format(z);
			String f = a.equals("0") ? "z" : a.startsWith("-") ? "(z+" + a.substring(1) + ")" : "(z-" + a + ")";
			int i = factors.indexOf(f);
			if (i >= 0) powers.set(i, powers.get(i) + 1);
			else { factors.add(f); powers.add(1); }
		}
		String l = format(lead);
		if (factors.isEmpty()) return l;
		StringBuilder s = new StringBuilder(l.equals("1") ? "" : l.equals("-1") ? "-" : l + "*");
		for (int i = 0; i < factors.size(); i++) {
			if (i > 0) s.append('*');
			s.append(factors.get(i));
			if (powers.get(i) > 1) s.append('^').append(powers.get(i));
		}
		return s.toString();
	}

	/** A complex number as an expression, with at most four decimals; in parentheses where it has two parts. */
	static String format(PuComplex c) {
		String re = format(c.re), im = format(c.im);
		if (im.equals("0")) return re;
		String i = im.equals("1") ? "i" : im.equals("-1") ? "-i" : im + "*i";
		if (re.equals("0")) return i;
		return "(" + re + (i.startsWith("-") ? "" : "+") + i + ")";
	}
	private static String format(double x) {
		String s = String.format(Locale.ROOT, "%.4f", x).replaceAll("0+$", "").replaceAll("\\.$", "");
		return s.equals("-0") ? "0" : s;
	}
}
