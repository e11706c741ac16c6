package brilaLio.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * The base complex of a quad parameterization and its subdivision. The points of the lattice of
 * spacing 2^-level in the parameter plane (half that where the branch points lie at its halves),
 * mapped onto the surface, are the vertices of a quad
 * mesh; neighbours in the lattice are joined by tracing the lattice lines across the elements and
 * the transitions between their charts. The base complex is the coarse layout of this mesh: the
 * lines of edges that go straight on from the singular vertices (valence other than 4) and the
 * corners of the faces that are no quads, up to the next such vertex.
 */
public class PwBaseComplexParam extends PjWorkshop {
	/** The number of halvings of the unit lattice in the subdivision. */
	protected PuInteger		m_level;
	protected PgParamGeom	m_geom;
	private PgPolygonSet	m_complex;
	private PgElementSet	m_quads;
	private String			m_info = "";

	public PwBaseComplexParam() {
		super("Base Complex");
		m_level = new PuInteger("Subdivision Level", this);
		m_level.setDefBounds(0, 4, 1, 1);
		m_level.setDefValue(0);
		if (getClass() == PwBaseComplexParam.class)
			init();
	}

	public void init() {
		super.init();
		m_level.init();
	}

	public void setGeometry(PgGeometryIf geom) {
		if (geom == null || geom instanceof PgParamGeom)
			setGeometry((PgParamGeom)geom);
		else
			PsDebug.warning("Geometry must be of type PgParamGeom.");
	}
	public void setGeometry(PgParamGeom geom) { m_geom = geom; }
	public PgParamGeom getGeometry() { return m_geom; }
	public PuInteger getLevel() { return m_level; }
	/** A line on the last base complex or subdivision made. */
	public String getInfo() { return m_info; }
	public PgPolygonSet getBaseComplex() { return m_complex; }
	public PgElementSet getSubdivision() { return m_quads; }

	/** Makes the base complex of the parameterization and shows it; returns null where there is no parameterization. */
	public PgPolygonSet viewBaseComplex() {
		QuadLayout layout = extract(1.);
		if (layout == null)
			return null;
		PgPolygonSet complex = layout.makeBaseComplex();
		complex.setName("Base Complex of " + m_geom.getName());
		complex.setGlobalPolygonColor(Color.red);
		show(m_complex, complex);
		m_complex = complex;
		m_info = layout.m_numSingular + " singular points, " + complex.getNumPolygons() + " separatrices";
		update(this);
		return complex;
	}

	/** Makes the quad mesh of the lattice of the subdivision level and shows it; returns null where there is no parameterization. */
	public PgElementSet subdivideBaseComplex() {
		QuadLayout layout = extract(Math.pow(2, -m_level.getValue()));
		if (layout == null)
			return null;
		PgElementSet quads = layout.m_quads;
		quads.setName("Subdivision " + m_level.getValue() + " of " + m_geom.getName());
		show(m_quads, quads);
		m_quads = quads;
		int numQuads = 0;
		for (int e=0; e<quads.getNumElements(); e++)
			numQuads += quads.getDimOfElement(e) == 4 ? 1 : 0;
		m_info = quads.getNumVertices() + " vertices, " + numQuads + " quads of " + quads.getNumElements() + " faces";
		update(this);
		return quads;
	}

	private void show(PgGeometryIf old, PgGeometryIf geom) {
		if (m_display == null)
			return;
		if (old != null)
			m_display.removeGeometry(old);
		m_display.addGeometry(geom);
		m_display.update(geom);
	}

	private QuadLayout extract(double spacing) {
		if (m_geom == null || m_geom.getParamTexture() == null) {
			PsDebug.warning("Missing parameterization.");
			return null;
		}
		// the gaps put the branch points at halves of the lattice too: they are to be vertices
		PiVector bp = m_geom.getCovering() == null ? null : m_geom.getCovering().getBranchPoints();
		PdVector[][] tex = m_geom.getParamTexture();
		boolean half = false;
		for (int e=0; bp != null && e<tex.length; e++)
			for (int k=0; k<3; k++)
				half |= bp.getIndexOf(m_geom.getElement(e).m_data[k]) >= 0 && !onLattice(tex[e][k], spacing) && onLattice(tex[e][k], spacing/2);
		return new QuadLayout(m_geom, tex, half ? spacing/2 : spacing);
	}

	private static boolean onLattice(PdVector t, double spacing) {
		return Math.abs(t.m_data[0]/spacing - Math.rint(t.m_data[0]/spacing)) < 1e-6 && Math.abs(t.m_data[1]/spacing - Math.rint(t.m_data[1]/spacing)) < 1e-6;
	}

	/** The quad mesh of a lattice in a parameterization, with the cyclic order of the edges at each vertex. */
	public static class QuadLayout {
		private static final double EPS = 1e-9;
		private final PgElementSet	m_geom;
		private final PdVector[][]	m_tex;
		private final double		m_spacing, m_tol;
		/** The vertices of the quad mesh and, per vertex, an element it lies in and its place in that chart. */
		private final ArrayList<PdVector>	m_points = new ArrayList<PdVector>();
		private final HashMap<Long, ArrayList<Integer>>	m_cells = new HashMap<Long, ArrayList<Integer>>();
		/** Per vertex the neighbours in counterclockwise order. */
		private int[][]				m_star;
		public PgElementSet			m_quads;
		public int					m_numSingular;
		private boolean[]			m_special;
		private int[]				m_rep;

		public QuadLayout(PgElementSet geom, PdVector[][] tex, double spacing) {
			m_geom = geom;
			// a copy, as vertices between two that the parameterization puts at one point are put there
			m_tex = new PdVector[tex.length][3];
			for (int e=0; e<tex.length; e++)
				for (int k=0; k<3; k++)
					m_tex[e][k] = PdVector.copyNew(tex[e][k]);
			m_spacing = spacing;
			double len = 0;
			for (int e=0; e<geom.getNumElements(); e++)
				len += geom.getVertex(geom.getElement(e).m_data[0]).dist(geom.getVertex(geom.getElement(e).m_data[1]));
			m_tol = 1e-6*len/Math.max(1, geom.getNumElements());
			build();
		}

		private static double cross(double ax, double ay, double bx, double by) { return ax*by - ay*bx; }

		/** The nearest whole number of quarter turns counterclockwise from (ux, uy) to (wx, wy). */
		private static int quarterTurns(double ux, double uy, double wx, double wy) {
			return (int)Math.round(Math.atan2(cross(ux, uy, wx, wy), ux*wx + uy*wy)/(Math.PI/2));
		}

		/** The barycentric coordinates of the point (x, y) of the chart of element e. */
		private double[] bary(int e, double x, double y) {
			double[] t0 = m_tex[e][0].m_data, t1 = m_tex[e][1].m_data, t2 = m_tex[e][2].m_data;
			double a = cross(t1[0]-t0[0], t1[1]-t0[1], t2[0]-t0[0], t2[1]-t0[1]);
			double l1 = cross(x-t0[0], y-t0[1], t2[0]-t0[0], t2[1]-t0[1])/a;
			double l2 = cross(t1[0]-t0[0], t1[1]-t0[1], x-t0[0], y-t0[1])/a;
			return new double[] {1-l1-l2, l1, l2};
		}

		private PdVector point(int e, double[] l) {
			PdVector p = new PdVector(3);
			for (int k=0; k<3; k++)
				p.add(l[k], m_geom.getVertex(m_rep[m_geom.getElement(e).m_data[k]]));
			return p;
		}

		private long key(long x, long y, long z) { return (x*73856093L) ^ (y*19349663L) ^ (z*83492791L); }

		/** The index of the vertex at the point, made where there is none near it; -1 where none is found and add is false. */
		private int vertexAt(PdVector p, boolean add) {
			long[] c = new long[3];
			for (int k=0; k<3; k++)
				c[k] = (long)Math.floor(p.m_data[k]/m_tol);
			for (int dx=-1; dx<=1; dx++)
				for (int dy=-1; dy<=1; dy++)
					for (int dz=-1; dz<=1; dz++) {
						ArrayList<Integer> list = m_cells.get(key(c[0]+dx, c[1]+dy, c[2]+dz));
						if (list != null)
							for (int i : list)
								if (m_points.get(i).dist(p) <= m_tol)
									return i;
					}
			if (!add)
				return -1;
			m_points.add(p);
			m_cells.computeIfAbsent(key(c[0], c[1], c[2]), k -> new ArrayList<Integer>()).add(m_points.size()-1);
			return m_points.size()-1;
		}

		private void build() {
			int numE = m_geom.getNumElements();
			putBetweenAtOnePoint();
			// vertices that the parameterization puts at one point, as two singularities it joins, make one vertex
			m_rep = new int[m_geom.getNumVertices()];
			for (int v=0; v<m_rep.length; v++)
				m_rep[v] = v;
			for (boolean joined=true; joined; ) {
				joined = false;
				for (int e=0; e<numE; e++) {
					int k = collapsed(e), a = m_geom.getElement(e).m_data[(k+1)%3], b = m_geom.getElement(e).m_data[(k+2)%3];
					if (k >= 0 && m_rep[a] != m_rep[b]) {
						m_rep[a] = m_rep[b] = Math.min(m_rep[a], m_rep[b]);
						joined = true;
					}
				}
			}
			// the lattice points in each element that is neither flipped nor flat, with the element and chart
			ArrayList<int[]> occElement = new ArrayList<int[]>();
			ArrayList<double[]> occPlace = new ArrayList<double[]>();
			for (int e=0; e<numE; e++) {
				double[] t0 = m_tex[e][0].m_data, t1 = m_tex[e][1].m_data, t2 = m_tex[e][2].m_data;
				if (cross(t1[0]-t0[0], t1[1]-t0[1], t2[0]-t0[0], t2[1]-t0[1]) <= EPS)
					continue;
				double h = m_spacing;
				int i0 = (int)Math.ceil(Math.min(t0[0], Math.min(t1[0], t2[0]))/h - EPS), i1 = (int)Math.floor(Math.max(t0[0], Math.max(t1[0], t2[0]))/h + EPS);
				int j0 = (int)Math.ceil(Math.min(t0[1], Math.min(t1[1], t2[1]))/h - EPS), j1 = (int)Math.floor(Math.max(t0[1], Math.max(t1[1], t2[1]))/h + EPS);
				for (int i=i0; i<=i1; i++)
					for (int j=j0; j<=j1; j++) {
						double[] l = bary(e, i*h, j*h);
						if (l[0] < -EPS || l[1] < -EPS || l[2] < -EPS)
							continue;
						int v = vertexAt(point(e, l), true);
						occElement.add(new int[] {e, v});
						occPlace.add(new double[] {i*h, j*h});
					}
			}
			int numV = m_points.size();
			// the half edges from each vertex, traced along the four lattice directions into the elements,
			// and from each the next one counterclockwise, traced a quarter turn to the left
			ArrayList<ArrayList<Integer>> target = new ArrayList<ArrayList<Integer>>(), next = new ArrayList<ArrayList<Integer>>();
			for (int v=0; v<numV; v++) {
				target.add(new ArrayList<Integer>());
				next.add(new ArrayList<Integer>());
			}
			double[][] unit = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
			for (int o=0; o<occElement.size(); o++) {
				int e = occElement.get(o)[0], v = occElement.get(o)[1];
				double[] q = occPlace.get(o);
				double[] l0 = bary(e, q[0], q[1]);
				for (double[] d : unit) {
					// leave out the directions that leave the element through a side the point lies on
					double[] l = bary(e, q[0] + d[0], q[1] + d[1]);
					boolean out = false;
					for (int k=0; k<3; k++)
						out |= l0[k] < EPS && l[k] - l0[k] < -EPS;
					if (out)
						continue;
					int w = trace(e, q[0], q[1], q[0] + m_spacing*d[0], q[1] + m_spacing*d[1]);
					if (w < 0 || w == v || target.get(v).contains(Integer.valueOf(w)))
						continue;
					target.get(v).add(Integer.valueOf(w));
					next.get(v).add(Integer.valueOf(trace(e, q[0], q[1], q[0] - m_spacing*d[1], q[1] + m_spacing*d[0])));
				}
			}
			// the edges traced from both ends, in the counterclockwise order of the half edges
			m_star = new int[numV][];
			for (int v=0; v<numV; v++) {
				ArrayList<Integer> nb = new ArrayList<Integer>(), tv = target.get(v);
				// at the boundary the walk starts at the half edge after the gap, which no other one has as next
				int start = 0;
				for (int j=0; j<tv.size(); j++)
					if (!next.get(v).contains(tv.get(j)))
						start = j;
				for (int k=start; k>=0 && k<tv.size() && !nb.contains(tv.get(k)); k=tv.indexOf(next.get(v).get(k)))
					nb.add(tv.get(k));
				Integer self = Integer.valueOf(v);
				nb.removeIf(w -> !target.get(w).contains(self));
				m_star[v] = new int[nb.size()];
				for (int k=0; k<nb.size(); k++)
					m_star[v][k] = nb.get(k);
			}
			makeFaces();
		}

		/**
		 * Follows the segment from (ax, ay) to (bx, by) of the chart of element e across the elements
		 * and returns the vertex at its end, or -1 where it leaves the surface or ends at no vertex.
		 */
		private int trace(int e, double ax, double ay, double bx, double by) {
			for (int step=0, prev=-1; step<10000; step++) {
				int joined = collapsed(e);
				double[] lb = bary(e, bx, by);
				if (joined < 0 && lb[0] >= -EPS && lb[1] >= -EPS && lb[2] >= -EPS)
					return vertexAt(point(e, lb), false);
				double[] la = bary(e, ax, ay);
				int side = -1;
				double s = Double.POSITIVE_INFINITY;
				// an element with a side at one point is a segment, which the segment crosses where it enters
				if (joined >= 0) {
					int in = m_geom.getNeighbour(e).getIndexOf(prev);
					if (in < 0 || in == joined)
						return -1;
					side = 3 - joined - in;
					s = 0;
				}
				for (int k=0; k<3 && joined < 0; k++)
					if (lb[k] < -EPS) {
						double sk = Math.max(0, la[k])/(Math.max(0, la[k]) - lb[k]);
						// through a vertex of the mesh the segment goes on around it, not back
						if (m_geom.getNeighbour(e).m_data[k] == prev && sk < EPS)
							sk = 1;
						// from a vertex of the mesh it leaves counterclockwise about the vertex, as turning left
						if (sk < s - EPS || sk < s + EPS && la[(k+2)%3] > 1 - EPS) {
							s = sk;
							side = k;
						}
					}
				int nb = m_geom.getNeighbour(e).m_data[side];
				prev = e;
				if (nb < 0)
					return -1;
				double cx = ax + s*(bx - ax), cy = ay + s*(by - ay);
				// the transition into the chart of the neighbour: a quarter turn and a translation
				int[] el = m_geom.getElement(e).m_data;
				int ia = (side+1)%3, ib = (side+2)%3;
				int na = m_geom.getElement(nb).getIndexOf(el[ia]), nbb = m_geom.getElement(nb).getIndexOf(el[ib]);
				double[] pa = m_tex[e][ia].m_data, pb = m_tex[e][ib].m_data, qa = m_tex[nb][na].m_data, qb = m_tex[nb][nbb].m_data;
				double ux = pb[0]-pa[0], uy = pb[1]-pa[1], wx = qb[0]-qa[0], wy = qb[1]-qa[1];
				int r = quarterTurns(ux, uy, wx, wy);
				double cos = r%2 == 0 ? (r == 0 ? 1 : -1) : 0, sin = r%2 == 0 ? 0 : (r == 1 ? 1 : -1);
				double tx = (qa[0] + qb[0] - cos*(pa[0] + pb[0]) + sin*(pa[1] + pb[1]))/2;
				double ty = (qa[1] + qb[1] - sin*(pa[0] + pb[0]) - cos*(pa[1] + pb[1]))/2;
				ax = cos*cx - sin*cy + tx;
				ay = sin*cx + cos*cy + ty;
				double nx = cos*bx - sin*by + tx;
				by = sin*bx + cos*by + ty;
				bx = nx;
				e = nb;
			}
			return -1;
		}

		/** The faces left of the half edges: the next half edge from the end turns most to the right. */
		private void makeFaces() {
			int numV = m_star.length;
			m_quads = new PgElementSet(3);
			m_quads.setNumVertices(numV);
			for (int v=0; v<numV; v++)
				m_quads.setVertex(v, m_points.get(v));
			HashSet<Long> used = new HashSet<Long>();
			m_special = new boolean[numV];
			for (int v=0; v<numV; v++) {
				if (m_star[v].length != 4) {
					m_special[v] = true;
					m_numSingular++;
				}
			}
			for (int v=0; v<numV; v++)
				for (int w : m_star[v]) {
					PiVector face = new PiVector();
					int a = v, b = w;
					while (!used.contains(Long.valueOf((long)a*numV + b)) && face.getSize() <= 8) {
						used.add(Long.valueOf((long)a*numV + b));
						face.addEntry(a);
						int k = indexOf(m_star[b], a);
						int c = m_star[b][(k - 1 + m_star[b].length)%m_star[b].length];
						a = b;
						b = c;
					}
					if (face.getSize() < 3 || face.getSize() > 5 || a != v)
						continue;
					m_quads.addElement(face);
					if (face.getSize() != 4) {
						for (int u : face.m_data)
							m_special[u] = true;
						m_numSingular++;
					}
				}
		}

		/**
		 * Puts each vertex whose neighbours include two that the parameterization puts at one point
		 * of its chart, not in one element with it, at that point too: it lies between two
		 * singularities that the gaps join there, where the least squares cannot put it.
		 */
		private void putBetweenAtOnePoint() {
			int[] first = new int[m_geom.getNumVertices()];
			Arrays.fill(first, -1);
			for (int e=m_geom.getNumElements()-1; e>=0; e--)
				for (int v : m_geom.getElement(e).m_data)
					first[v] = e;
			ArrayList<double[]> moves = new ArrayList<double[]>();
			for (int c=0; c<first.length; c++) {
				// the neighbours in the order around c, in the chart of its first element: vertex, element, corner of c, quarter turns
				ArrayList<int[]> ring = new ArrayList<int[]>();
				ArrayList<double[]> place = new ArrayList<double[]>();
				double[] at = null;
				int turn = 0;
				for (int e=first[c]; e >= 0 && ring.size() < m_geom.getNumElements() && (ring.isEmpty() || e != first[c]); ) {
					int[] el = m_geom.getElement(e).m_data;
					int k = indexOf(el, c), w = el[(k+1)%3];
					double[] d = turned(m_tex[e][(k+1)%3].m_data[0] - m_tex[e][k].m_data[0], m_tex[e][(k+1)%3].m_data[1] - m_tex[e][k].m_data[1], turn);
					for (int i=0; i<ring.size(); i++)
						if (indexOf(el, ring.get(i)[0]) < 0 && indexOf(m_geom.getElement(ring.get(i)[1]).m_data, w) < 0 && Math.hypot(place.get(i)[0] - d[0], place.get(i)[1] - d[1]) < EPS)
							at = d;
					ring.add(new int[] {w, e, k, turn});
					place.add(d);
					// across the side from c to w, turned as the side is
					int f = m_geom.getNeighbour(e).m_data[(k+2)%3];
					if (f >= 0) {
						int[] fl = m_geom.getElement(f).m_data;
						double[] u = m_tex[f][indexOf(fl, w)].m_data, o = m_tex[f][indexOf(fl, c)].m_data;
						double[] v = turned(u[0] - o[0], u[1] - o[1], turn);
						turn += quarterTurns(v[0], v[1], d[0], d[1]);
					}
					e = f;
				}
				// around a singularity the chart turns, and the neighbours around it lie on more than one sheet
				for (int i=0; at != null && turn%4 == 0 && i<ring.size(); i++) {
					double[] d = turned(at[0], at[1], -ring.get(i)[3]);
					moves.add(new double[] {ring.get(i)[1], ring.get(i)[2], d[0], d[1]});
				}
			}
			for (double[] m : moves)
				m_tex[(int)m[0]][(int)m[1]].add(new PdVector(m[2], m[3]));
		}

		/** The vector (x, y) turned by r quarter turns counterclockwise. */
		private static double[] turned(double x, double y, int r) {
			for (int i=0; i<(r%4 + 4)%4; i++) {
				double t = x;
				x = -y;
				y = t;
			}
			return new double[] {x, y};
		}

		/** The side of element e whose ends the parameterization puts at one point, or -1. */
		private int collapsed(int e) {
			for (int k=0; k<3; k++)
				if (m_tex[e][(k+1)%3].dist(m_tex[e][(k+2)%3]) < EPS)
					return k;
			return -1;
		}

		private static int indexOf(int[] a, int x) {
			for (int i=0; i<a.length; i++)
				if (a[i] == x)
					return i;
			return -1;
		}

		/**
		 * The separatrices: from each special vertex along each edge, going straight on at the
		 * vertices of valence 4, up to the next special vertex.
		 */
		public PgPolygonSet makeBaseComplex() {
			int numV = m_star.length;
			PgPolygonSet ps = new PgPolygonSet(3);
			ps.setNumVertices(numV);
			for (int v=0; v<numV; v++)
				ps.setVertex(v, m_points.get(v));
			HashSet<Long> traced = new HashSet<Long>();
			for (int s=0; s<numV; s++) {
				if (!m_special[s])
					continue;
				for (int first : m_star[s]) {
					if (traced.contains(Long.valueOf((long)Math.min(s, first)*numV + Math.max(s, first))))
						continue;
					PiVector line = new PiVector(new int[] {s});
					int prev = s, cur = first;
					for (int step=0; step<numV; step++) {
						traced.add(Long.valueOf((long)Math.min(prev, cur)*numV + Math.max(prev, cur)));
						line.addEntry(cur);
						if (m_special[cur] || m_star[cur].length != 4)
							break;
						int next = m_star[cur][(indexOf(m_star[cur], prev) + 2)%4];
						prev = cur;
						cur = next;
					}
					ps.addPolygon(line);
				}
			}
			return ps;
		}
	}
}
