// Stand-in for the host framework (jv.viewer.PvDisplay), written from the project's calls.
// Not a renderer: it draws its geometries flat, as seen from +z, fitted to their bounds.
package jv.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.PopupMenu;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A display: an AWT canvas that draws its geometries flat, of their x and y coordinates, element
 * sets filled in their element colours or else their global element colour. A click becomes a
 * pick for the pick listeners: on a vertex near the mouse, on the element under it, or on the
 * display; a drag moves on from there. A rectangle drawn with shift
 * held marks the vertices in it, with control held unmarks them; the right button opens the menu
 * Method, Delete, Remove Marked Vertices of the selected geometry. Camera 3 shows y and z; the
 * other camera and look settings are accepted and change nothing.
 */
public class PvDisplay extends Canvas implements PvDisplayIf, PsUpdateIf {
	private static final int PICK_RADIUS = 8;
	private final Vector<PgGeometryIf> m_geoms = new Vector<PgGeometryIf>();
	private final Vector<PvPickListenerIf> m_pickListeners = new Vector<PvPickListenerIf>();
	private PgGeometryIf m_selected;
	private PvViewer m_viewer;
	/** The extent fitted to 0.9 of the shorter side of the canvas, and its centre. */
	private double m_ext, m_cx, m_cy;
	private boolean m_fitted;
	private int m_cameraType;
	private boolean m_3DLook, m_zBuffer, m_adaptiveSize;
	private final PvCameraIf m_camera = new PvCameraIf() {
		private int m_dist = 1;
		public void setDist(int dist) { m_dist = dist; }
		public PdVector getViewDir() { return new PdVector(0, 0, -1); }
		public String toString() { return "camera at distance " + m_dist; }
	};
	/** The pick under way: the grabbed vertex, or the start of a marking rectangle. */
	private PgPointSet m_dragGeom;
	private int m_dragVertex = -1;
	private boolean m_dragElement;
	private Point m_markStart, m_markEnd;
	private final PopupMenu m_popup = new PopupMenu();

	public PvDisplay() {
		setBackground(Color.white);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { pressed(e); }
			public void mouseDragged(MouseEvent e) { dragged(e); }
			public void mouseReleased(MouseEvent e) { released(e); }
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		// the right mouse button opens the method menu of the selected geometry
		Menu method = new Menu("Method"), delete = new Menu("Delete");
		MenuItem remove = new MenuItem("Remove Marked Vertices");
		remove.addActionListener(e -> removeMarkedVertices());
		delete.add(remove);
		method.add(delete);
		m_popup.add(method);
		add(m_popup);
	}
	/** Removes the marked vertices of the selected point set and updates it. */
	private void removeMarkedVertices() {
		if (!(m_selected instanceof PgPointSet)) return;
		PgPointSet ps = (PgPointSet)m_selected;
		for (int i = 0; i < ps.getNumVertices(); i++) if (ps.hasTagVertex(i, PsObject.IS_SELECTED)) ps.setTagVertex(i, 2);
		ps.removeMarkedVertices();
		ps.update(ps);
	}
	void setViewer(PvViewer viewer) { m_viewer = viewer; }

	public Component getCanvas() { return this; }
	public Dimension getPreferredSize() { return new Dimension(500, 400); }

	public void addGeometry(PgGeometryIf geom) {
		if (geom == null || m_geoms.contains(geom)) return;
		m_geoms.add(geom);
		if (geom instanceof PsObject) ((PsObject)geom).addUpdateListener(this);
		if (!m_fitted) fit();
		if (m_selected == null) selectGeometry(geom);
		repaint();
	}
	public void removeGeometry(PgGeometryIf geom) {
		if (!m_geoms.remove(geom)) return;
		if (geom instanceof PsObject) ((PsObject)geom).removeUpdateListener(this);
		if (m_selected == geom) selectGeometry(m_geoms.isEmpty() ? null : m_geoms.lastElement());
		repaint();
	}
	public void removeGeometries() {
		for (PgGeometryIf g : new Vector<PgGeometryIf>(m_geoms)) removeGeometry(g);
	}
	public boolean containsGeometry(PgGeometryIf geom) { return m_geoms.contains(geom); }
	public PgGeometryIf[] getGeometries() { return m_geoms.toArray(new PgGeometryIf[0]); }
	/** Makes geom the geometry that menus and marking work on, and tells the pick listeners. */
	public void selectGeometry(PgGeometryIf geom) {
		if (geom == m_selected) return;
		m_selected = geom;
		for (PvPickListenerIf l : new Vector<PvPickListenerIf>(m_pickListeners)) l.selectGeometry(geom);
		if (m_viewer != null) m_viewer.geometrySelected(this, geom);
	}
	public PgGeometryIf getSelectedGeometry() { return m_selected; }

	/** A geometry or the display changed: draw anew. */
	public boolean update(Object event) { repaint(); return true; }

	public void addPickListener(PvPickListenerIf l) { if (!m_pickListeners.contains(l)) m_pickListeners.add(l); }
	public void removePickListener(PvPickListenerIf l) { m_pickListeners.remove(l); }
	public boolean hasPickListener(PvPickListenerIf l) { return m_pickListeners.contains(l); }

	public PvCameraIf getCamera() { return m_camera; }
	public void selectCamera(int camera) { m_cameraType = camera; }
	public void setEnabled3DLook(boolean enabled) { m_3DLook = enabled; }
	public void setEnabledZBuffer(boolean enabled) { m_zBuffer = enabled; }
	public void setEnabledAdaptiveSize(boolean enabled) { m_adaptiveSize = enabled; }

	/** Fits the view to the x and y bounds of the visible geometries. */
	public void fit() {
		double minX = Double.POSITIVE_INFINITY, minY = minX, maxX = Double.NEGATIVE_INFINITY, maxY = maxX;
		for (PgGeometryIf g : getGeometries()) {
			if (!(g instanceof PgPointSet) || !((PgGeometry)g).isVisible()) continue;
			PgPointSet p = (PgPointSet)g;
			for (int i = 0; i < p.getNumVertices(); i++) {
				PdVector d = p.getVertex(i);
				minX = Math.min(minX, x(d));
				maxX = Math.max(maxX, x(d));
				minY = Math.min(minY, y(d));
				maxY = Math.max(maxY, y(d));
			}
		}
		if (minX > maxX) return;
		double ext = Math.max(maxX - minX, maxY - minY);
		m_ext = ext > 0 ? ext : 1;
		m_cx = (minX + maxX) / 2;
		m_cy = (minY + maxY) / 2;
		m_fitted = true;
		repaint();
	}
	/** Pixels per unit at the canvas's present size: 1 before a fit. */
	private double scale() { return m_fitted ? 0.9 * Math.min(getWidth(), getHeight()) / m_ext : 1; }
	private int sx(double x) { return (int)Math.round(getWidth() / 2 + (x - m_cx) * scale()); }
	private int sy(double y) { return (int)Math.round(getHeight() / 2 - (y - m_cy) * scale()); }
	/** Camera 3 looks along the x axis, so the view shows y and z; the others show x and y. */
	private double x(PdVector v) { return m_cameraType == 3 && v.m_data.length > 2 ? v.m_data[1] : v.m_data[0]; }
	private double y(PdVector v) { return m_cameraType == 3 && v.m_data.length > 2 ? v.m_data[2] : v.m_data.length > 1 ? v.m_data[1] : 0; }
	/** The point in space under the screen point: x and y from the view, z = 0. */
	private PdVector world(Point p) {
		return new PdVector(m_cx + (p.x - getWidth() / 2) / scale(), m_cy - (p.y - getHeight() / 2) / scale(), 0);
	}

	public void paint(Graphics g) {
		// surfaces first, so that lines and points added before them stay in sight
		Vector<PgGeometryIf> order = new Vector<PgGeometryIf>(m_geoms);
		order.sort(java.util.Comparator.comparing(gi -> !(gi instanceof PgElementSet)));
		for (PgGeometryIf gi : order) {
			if (!(gi instanceof PgPointSet) || !((PgGeometry)gi).isVisible()) continue;
			PgPointSet p = (PgPointSet)gi;
			PdVector[] v = p.getVertices();
			if (p instanceof PgElementSet && hasTexture((PgElementSet)p)) paintTexture((Graphics2D)g, (PgElementSet)p, v);
			else if (p instanceof PgElementSet) {
				PgElementSet e = (PgElementSet)p;
				for (int i = 0; i < e.getNumElements(); i++) {
					int[] d = e.getElement(i).m_data;
					int[] xs = new int[d.length], ys = new int[d.length];
					for (int k = 0; k < d.length; k++) { xs[k] = sx(x(v[d[k]])); ys[k] = sy(y(v[d[k]])); }
					g.setColor(e.isShowingElementColors() ? e.getElementColor(i) : e.getGlobalElementColor());
					g.fillPolygon(xs, ys, d.length);
					// filled without edges, the outline takes the fill colour and closes the gaps between elements
					if (e.isShowingEdges()) g.setColor(Color.darkGray);
					g.drawPolygon(xs, ys, d.length);
					String label = e.getElement(i).getName();
					if (e.isShowingElementLabels() && label != null && d.length > 0) {
						g.setColor(Color.black);
						g.drawString(label, java.util.Arrays.stream(xs).sum() / d.length, java.util.Arrays.stream(ys).sum() / d.length);
					}
				}
			} else if (p instanceof PgPolygonSet) {
				PgPolygonSet s = (PgPolygonSet)p;
				for (int i = 0; i < s.getNumPolygons(); i++) {
					g.setColor(s.getPolygonColor(i));
					int[] d = s.getPolygon(i).m_data;
					for (int k = 0; k + 1 < d.length; k++) g.drawLine(sx(x(v[d[k]])), sy(y(v[d[k]])), sx(x(v[d[k + 1]])), sy(y(v[d[k + 1]])));
				}
			} else if (p instanceof PgPolygon) {
				g.setColor(((PgPolygon)p).getGlobalPolygonColor());
				int n = p.getNumVertices(), ne = ((PgPolygon)p).getNumEdges();
				for (int k = 0; k < ne; k++) g.drawLine(sx(x(v[k])), sy(y(v[k])), sx(x(v[(k + 1) % n])), sy(y(v[(k + 1) % n])));
			} else if (p instanceof PgTetraSet) {
				g.setColor(Color.gray);
				for (PiVector t : ((PgTetraSet)p).getTetras())
					for (int a = 0; a < 4; a++)
						for (int b = a + 1; b < 4; b++) g.drawLine(sx(x(v[t.m_data[a]])), sy(y(v[t.m_data[a]])), sx(x(v[t.m_data[b]])), sy(y(v[t.m_data[b]])));
			}
			boolean dots = p.isShowingVertices() || p.isShowingVertexColors() || p.getClass() == PgPointSet.class;
			for (int i = 0; dots && i < p.getNumVertices(); i++) {
				g.setColor(p.hasTagVertex(i, PsObject.IS_SELECTED) ? Color.red : p.getVertexColor(i));
				g.fillOval(sx(x(v[i])) - 3, sy(y(v[i])) - 3, 6, 6);
				// an outline, so that vertices of the background colour show
				g.setColor(Color.gray);
				g.drawOval(sx(x(v[i])) - 3, sy(y(v[i])) - 3, 6, 6);
			}
		}
		if (m_markStart != null && m_markEnd != null) {
			g.setColor(Color.red);
			g.drawRect(Math.min(m_markStart.x, m_markEnd.x), Math.min(m_markStart.y, m_markEnd.y),
				Math.abs(m_markEnd.x - m_markStart.x), Math.abs(m_markEnd.y - m_markStart.y));
		}
	}

	private static boolean hasTexture(PgElementSet e) {
		return e.isShowingElementTexture() && e.getTextureImage() != null && e.getElementTextures() != null;
	}
	/**
	 * Fills each element with its part of the texture image, mapped affinely onto each triangle of
	 * a fan from its first corner, and outlines it where edges show. The elements are drawn from low
	 * to high mean z, so the near side of a closed surface covers its far side.
	 */
	private void paintTexture(Graphics2D g, PgElementSet e, PdVector[] v) {
		Image img = e.getTextureImage();
		int iw = img.getWidth(this), ih = img.getHeight(this);
		if (iw <= 0 || ih <= 0) return;
		final double[] depth = new double[e.getNumElements()];
		Integer[] order = new Integer[depth.length];
		for (int i = 0; i < depth.length; i++) {
			order[i] = i;
			for (int k : e.getElement(i).m_data) depth[i] += v[k].m_data.length > 2 ? v[k].m_data[2] / e.getDimOfElement(i) : 0;
		}
		Arrays.sort(order, (a, b) -> Double.compare(depth[a], depth[b]));
		Shape clip = g.getClip();
		for (int i : order) {
			int[] d = e.getElement(i).m_data;
			PdVector[] t = e.getElementTextures()[i];
			int[] xs = new int[d.length], ys = new int[d.length];
			for (int k = 0; k < d.length; k++) { xs[k] = sx(v[d[k]].m_data[0]); ys[k] = sy(y(v[d[k]])); }
			for (int k = 1; k + 1 < d.length && t != null; k++) {
				int[] c = {0, k, k + 1};
				AffineTransform image = triangle(c, t, iw, ih, null, null), screen = triangle(c, null, 0, 0, xs, ys);
				try {
					screen.concatenate(image.createInverse());
				} catch (NoninvertibleTransformException ex) {
					continue;
				}
				g.setClip(clip);
				g.clip(new Polygon(new int[] {xs[0], xs[k], xs[k + 1]}, new int[] {ys[0], ys[k], ys[k + 1]}, 3));
				g.drawImage(img, screen, this);
			}
			g.setClip(clip);
			if (e.isShowingEdges()) { g.setColor(Color.darkGray); g.drawPolygon(xs, ys, d.length); }
		}
	}
	/** The map of the unit triangle onto the corners c: their texture points in image pixels, or else their screen points. */
	private static AffineTransform triangle(int[] c, PdVector[] t, int iw, int ih, int[] xs, int[] ys) {
		double[] x = new double[3], y = new double[3];
		for (int k = 0; k < 3; k++) {
			x[k] = t != null ? t[c[k]].m_data[0] * iw : xs[c[k]];
			y[k] = t != null ? (1 - t[c[k]].m_data[1]) * ih : ys[c[k]];
		}
		return new AffineTransform(x[1] - x[0], y[1] - y[0], x[2] - x[0], y[2] - y[0], x[0], y[0]);
	}

	/** The element of an element set under the screen point, with barycentric coordinates, or null. */
	private PdBary elementAt(PgElementSet e, Point p) {
		PdVector[] v = e.getVertices();
		for (int i = e.getNumElements() - 1; i >= 0; i--) {
			int[] d = e.getElement(i).m_data;
			for (int k = 1; k + 1 < d.length; k++) {
				double[] b = bary(p, v[d[0]], v[d[k]], v[d[k + 1]]);
				if (b == null || b[0] < 0 || b[1] < 0 || b[2] < 0) continue;
				PdBary r = new PdBary(d.length);
				r.setElementInd(i);
				r.m_data[0] = b[0];
				r.m_data[k] = b[1];
				r.m_data[k + 1] = b[2];
				return r;
			}
		}
		return null;
	}
	private double[] bary(Point p, PdVector a, PdVector b, PdVector c) {
		double ax = sx(x(a)), ay = sy(y(a)), bx = sx(x(b)), by = sy(y(b)), cx = sx(x(c)), cy = sy(y(c));
		double det = (bx - ax) * (cy - ay) - (cx - ax) * (by - ay);
		if (det == 0) return null;
		double l1 = ((p.x - ax) * (cy - ay) - (cx - ax) * (p.y - ay)) / det;
		double l2 = ((bx - ax) * (p.y - ay) - (p.x - ax) * (by - ay)) / det;
		return new double[] {1 - l1 - l2, l1, l2};
	}
	/** The point of the element given by the barycentric coordinates. */
	private static PdVector point(PgElementSet e, PdBary b) {
		int[] d = e.getElement(b.getElementInd()).m_data;
		PdVector r = new PdVector(e.getDimOfVertices());
		for (int k = 0; k < d.length; k++) r.add(b.m_data[k], e.getVertex(d[k]));
		return r;
	}

	private void pressed(MouseEvent e) {
		requestFocus();
		m_dragGeom = null;
		m_dragVertex = -1;
		m_dragElement = false;
		if (e.getButton() == MouseEvent.BUTTON3) {
			m_popup.show(this, e.getX(), e.getY());
			return;
		}
		if ((e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) != 0) {
			m_markStart = e.getPoint();
			return;
		}
		Point p = e.getPoint();
		// a vertex near the mouse, of the visible geometries in reverse order of drawing
		for (int gi = m_geoms.size() - 1; gi >= 0 && m_dragGeom == null; gi--) {
			if (!(m_geoms.get(gi) instanceof PgPointSet) || !((PgGeometry)m_geoms.get(gi)).isVisible()) continue;
			PgPointSet ps = (PgPointSet)m_geoms.get(gi);
			double best = PICK_RADIUS * PICK_RADIUS;
			for (int i = 0; i < ps.getNumVertices(); i++) {
				PdVector v = ps.getVertex(i);
				double dx = sx(x(v)) - p.x, dy = sy(y(v)) - p.y;
				if (dx * dx + dy * dy <= best) { best = dx * dx + dy * dy; m_dragGeom = ps; m_dragVertex = i; }
			}
		}
		for (PvPickListenerIf l : new Vector<PvPickListenerIf>(m_pickListeners))
			if (m_dragVertex >= 0) l.pickVertex(m_dragGeom, m_dragVertex, m_dragGeom.getVertex(m_dragVertex));
		PvPickEvent pos = event(p);
		m_dragElement = pos.getBary() != null;
		for (PvPickListenerIf l : new Vector<PvPickListenerIf>(m_pickListeners)) {
			if (m_dragElement) l.pickInitial(pos);
			else if (m_dragVertex < 0) l.pickDisplay(pos);
		}
	}
	/** The pick event at the screen point: on the top element there, or on the display. */
	private PvPickEvent event(Point p) {
		for (int gi = m_geoms.size() - 1; gi >= 0; gi--) {
			if (!(m_geoms.get(gi) instanceof PgElementSet) || !((PgGeometry)m_geoms.get(gi)).isVisible()) continue;
			PgElementSet es = (PgElementSet)m_geoms.get(gi);
			PdBary b = elementAt(es, p);
			if (b != null) return new PvPickEvent(this, point(es, b), es, b, null);
		}
		return new PvPickEvent(this, world(p), null, null, null);
	}
	private void dragged(MouseEvent e) {
		if (m_markStart != null) { m_markEnd = e.getPoint(); repaint(); return; }
		Vector<PvPickListenerIf> listeners = new Vector<PvPickListenerIf>(m_pickListeners);
		if (m_dragVertex >= 0) {
			PdVector v = (PdVector)m_dragGeom.getVertex(m_dragVertex).clone();
			PdVector w = world(e.getPoint());
			v.m_data[0] = w.m_data[0];
			if (v.getSize() > 1) v.m_data[1] = w.m_data[1];
			for (PvPickListenerIf l : listeners) l.dragVertex(m_dragGeom, m_dragVertex, v);
			return;
		}
		PvPickEvent pos = event(e.getPoint());
		for (PvPickListenerIf l : listeners) {
			if (m_dragElement && pos.getBary() != null) l.dragInitial(pos);
			else if (!m_dragElement) l.dragDisplay(pos);
		}
	}
	private void released(MouseEvent e) {
		if (m_markStart == null) return;
		Point a = m_markStart, b = e.getPoint();
		boolean mark = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0;
		m_markStart = m_markEnd = null;
		PdVector lo = world(new Point(Math.min(a.x, b.x), Math.max(a.y, b.y))), hi = world(new Point(Math.max(a.x, b.x), Math.min(a.y, b.y)));
		if (m_selected instanceof PgPointSet) {
			PgPointSet ps = (PgPointSet)m_selected;
			for (int i = 0; i < ps.getNumVertices(); i++) {
				PdVector v = ps.getVertex(i);
				if (v.m_data[0] < lo.m_data[0] || v.m_data[0] > hi.m_data[0] || y(v) < lo.m_data[1] || y(v) > hi.m_data[1]) continue;
				if (mark) ps.setTagVertex(i, PsObject.IS_SELECTED);
				else ps.clearTagVertex(i, PsObject.IS_SELECTED);
			}
			ps.update(ps);
		}
		PvPickEvent pos = new PvPickEvent(this, lo, m_selected, null, new PdVector[] {lo, hi});
		for (PvPickListenerIf l : new Vector<PvPickListenerIf>(m_pickListeners)) {
			if (mark) l.markVertices(pos);
			else l.unmarkVertices(pos);
		}
		repaint();
	}
}
