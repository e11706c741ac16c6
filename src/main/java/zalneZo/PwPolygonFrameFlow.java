package zalneZo;

import java.awt.Color;

import devCovering.PgFrameField;

import devProjection.PgIntrinsicPolygon;
import devProjection.PnProjection;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuProgress;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PwBary;
import jvx.geom.PwCleanMesh;
import jvx.project.PjWorkshop;

/**
 * Workshop of the flow of polygons on a surface along a frame field. A step moves each vertex of
 * each polygon along the surface by the step size times the flow that the variation gives from
 * the frame directions at the vertices.
 */
public class PwPolygonFrameFlow extends PjWorkshop implements Runnable {

	protected PgElementSet					m_elementSet;
	protected PgFrameField					m_frameField;
	protected PnPolygonFrameVariationIf		m_variation;
	protected PgIntrinsicPolygon[]			m_polies = new PgIntrinsicPolygon[0];
	protected int							m_numPolies;

	protected PuDouble		m_stepSize;
	/** The geodesic weight of the inner vertices and of the end points: 0 aligns to the frame, 1 straightens. */
	protected PuDouble		m_alignGeod, m_endGeod;
	protected PuBoolean		m_constrainGradient, m_showGradient, m_showAlignmentVectors, m_holdEndPoints;
	protected PuProgress	m_progressBar;
	/** The number of steps of run. */
	protected volatile int	m_numSteps = 200;

	/** The flow and the frame direction at each vertex, shown as segments. */
	protected PgPolygonSet	m_gradient, m_alignment;
	protected PnProjection	m_projection = new PnProjection();

	public PwPolygonFrameFlow(String name) {
		super(name);
		m_stepSize = new PuDouble("Step Size", this);
		m_stepSize.setDefBounds(0., 0.5, 0.01, 0.05);
		m_stepSize.setDefValue(0.05);
		m_stepSize.init();
		m_alignGeod = new PuDouble("Align: Geodesic Weight", this);
		m_alignGeod.setDefBounds(0., 1., 0.05, 0.1);
		m_alignGeod.setDefValue(0.5);
		m_alignGeod.init();
		m_endGeod = new PuDouble("End Points: Geodesic Weight", this);
		m_endGeod.setDefBounds(0., 1., 0.05, 0.1);
		m_endGeod.setDefValue(0.);
		m_endGeod.init();
		m_constrainGradient = new PuBoolean("Constrain Gradient to Surface", this, true);
		m_showGradient = new PuBoolean("Show Gradient", this, false);
		m_showAlignmentVectors = new PuBoolean("Show Alignment Vectors", this, false);
		m_holdEndPoints = new PuBoolean("Hold End Points", this, false);
		m_progressBar = new PuProgress("Steps", this);
		m_gradient = new PgPolygonSet(3);
		m_gradient.setName("Gradient");
		m_gradient.setGlobalPolygonColor(Color.blue);
		m_alignment = new PgPolygonSet(3);
		m_alignment.setName("Alignment");
		m_alignment.setGlobalPolygonColor(new Color(0, 150, 0));
	}

	/** Takes the surface; polygons that lie on another one are projected onto it. */
	public synchronized void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elementSet = geom;
		if (!geom.hasElementNormals())
			geom.makeElementNormals();
		for (int i=0; i<m_numPolies; i++) {
			if (m_polies[i].getElementSet() == geom)
				continue;
			m_projection.projectPolygonOntoElementSet(geom, m_polies[i], null, false, m_polies[i]);
			m_polies[i].update(m_polies[i]);
		}
	}

	public void setFrameField(PgFrameField field) {
		m_frameField = field;
		updateVectors();
	}

	public void setVariation(PnPolygonFrameVariationIf variation) {
		m_variation = variation;
	}

	/**
	 * Takes the polygon to flow.
	 * @param	replace		whether it takes the place of the polygons so far, or is added to them
	 */
	public synchronized void setPolygon(PgIntrinsicPolygon poly, boolean replace) {
		if (replace)
			m_numPolies = 0;
		if (m_numPolies == m_polies.length)
			m_polies = java.util.Arrays.copyOf(m_polies, m_numPolies+1);
		m_polies[m_numPolies++] = poly;
		updateVectors();
	}

	public void setNumSteps(int numSteps) {
		m_numSteps = numSteps;
	}

	/** A parameter changed: the vectors shown follow it. */
	public boolean update(Object event) {
		if (event != this)
			updateVectors();
		return super.update(event);
	}

	/** Whether the surface, the frame field on it and the variation are there. */
	private boolean isReady() {
		return m_elementSet != null && m_variation != null && m_frameField != null && m_frameField.getGeometry() == m_elementSet;
	}

	/**
	 * Moves the vertices of all polygons by one step of the flow.
	 * @param	bUpdate		updates the polygons and the vectors shown afterwards
	 * @param	bProgress	counts the step in the progress
	 * @return	the longest way a vertex went
	 */
	public synchronized double step(boolean bUpdate, boolean bProgress) {
		if (!isReady()) {
			PsDebug.warning("missing surface, frame field or variation");
			return 0.;
		}
		double moved = 0.;
		PdBary bary = new PdBary(3);
		for (int i=0; i<m_numPolies; i++) {
			PgIntrinsicPolygon poly = m_polies[i];
			PdVector[] grad = gradients(poly, frameDirections(poly));
			for (int p=0; p<grad.length; p++) {
				grad[p].multScalar(m_stepSize.getValue());
				if (grad[p].sqrLength() == 0.)
					continue;
				PdVector old = (PdVector)poly.getVertex(p).clone();
				if (m_constrainGradient.getState()) {
					poly.moveVertex(p, grad[p]);
				} else {
					// a step through space, back onto the surface at the nearest point
					m_projection.projectPointOntoElementSet(m_elementSet, PdVector.addNew(old, grad[p]), bary);
					poly.setBary(p, bary);
				}
				moved = Math.max(moved, old.dist(poly.getVertex(p)));
			}
		}
		if (bProgress)
			m_progressBar.increment();
		if (bUpdate) {
			for (int i=0; i<m_numPolies; i++)
				m_polies[i].update(m_polies[i]);
			updateVectors();
		}
		return moved;
	}

	/** Makes the number of steps set, counting them in the progress. */
	public synchronized void run() {
		m_progressBar.start(m_numSteps);
		for (int i=0; i<m_numSteps; i++)
			step(true, true);
	}

	/** Spreads the vertices of each polygon evenly along it, the end points staying. */
	public synchronized void resample() {
		if (m_elementSet == null)
			return;
		for (int i=0; i<m_numPolies; i++) {
			PwCleanMesh.resamplePolygon(m_polies[i], m_polies[i].getNumVertices());
			m_projection.projectPolygonOntoElementSet(m_elementSet, m_polies[i], null, false, m_polies[i]);
		}
		updateVectors();
	}

	/**
	 * The layer of the frame field in the element of vertex p that is nearest to the direction of
	 * the polygon there, from the vertex before to the vertex after.
	 */
	protected int layer(PgIntrinsicPolygon poly, int p) {
		int n = poly.getNumVertices(), e = poly.getBary(p).getElementInd(), layer = 0;
		int order = m_frameField.getCovering() == null ? 4 : m_frameField.getCovering().getSymmetryOrder();
		PdVector t = PdVector.subNew(poly.getVertex(Math.min(p+1, n-1)), poly.getVertex(Math.max(p-1, 0))), f = new PdVector(3);
		double max = Double.NEGATIVE_INFINITY;
		for (int l=0; l<order; l++) {
			m_frameField.getVector(e, l, 0, f);
			if (f.dot(t) > max) {
				max = f.dot(t);
				layer = l;
			}
		}
		return layer;
	}

	/**
	 * The frame direction at each vertex that the variation gets: the one across the polygon, field
	 * 1 of the layer nearest to the polygon. The variation moves the vertices along it, so that the
	 * edges turn towards field 0 of the layer.
	 */
	protected PdBaryDir[] frameDirections(PgIntrinsicPolygon poly) {
		PdBaryDir[] dir = new PdBaryDir[poly.getNumVertices()];
		PdVector f = new PdVector(3);
		for (int p=0; p<dir.length; p++) {
			int e = poly.getBary(p).getElementInd();
			m_frameField.getVector(e, layer(poly, p), 1, f);
			dir[p] = PwBary.getBaryDir(new PdBaryDir(3), m_elementSet, e, f);
		}
		return dir;
	}

	/**
	 * The flow at each vertex that the variation gives, in the tangent plane where the gradient is
	 * constrained to the surface, and none at held end points.
	 */
	protected PdVector[] gradients(PgIntrinsicPolygon poly, PdBaryDir[] dir) {
		int n = poly.getNumVertices();
		PdVector[] grad = PdVector.realloc(null, n, 3);
		for (int p=0; p<n; p++) {
			boolean end = p == 0 || p == n-1;
			if (end && m_holdEndPoints.getState())
				continue;
			m_variation.evalAmountOfFlow(poly, p, dir, end ? m_endGeod.getValue() : m_alignGeod.getValue(), grad[p]);
			if (m_constrainGradient.getState()) {
				PdVector normal = m_elementSet.getElementNormal(poly.getBary(p).getElementInd());
				grad[p].add(-grad[p].dot(normal), normal);
			}
		}
		return grad;
	}

	/**
	 * Shows where asked the flow at the vertices and the frame directions that the polygon turns
	 * towards, both times the mean length of the edges of the polygons.
	 */
	protected synchronized void updateVectors() {
		boolean ready = isReady();
		show(m_gradient, ready && m_showGradient.getState());
		show(m_alignment, ready && m_showAlignmentVectors.getState());
		if (!ready || !(m_showGradient.getState() || m_showAlignmentVectors.getState()))
			return;
		java.util.Vector<PdVector> at = new java.util.Vector<PdVector>(), grad = new java.util.Vector<PdVector>(), align = new java.util.Vector<PdVector>();
		double length = 0.;
		for (int i=0; i<m_numPolies; i++) {
			PgIntrinsicPolygon poly = m_polies[i];
			PdVector[] g = gradients(poly, frameDirections(poly));
			for (int p=0; p<g.length; p++) {
				at.add(poly.getVertex(p));
				grad.add(g[p]);
				align.add(m_frameField.getVector(poly.getBary(p).getElementInd(), layer(poly, p), 0, null));
			}
			length += poly.getLength()/Math.max(1, poly.getNumEdges())/m_numPolies;
		}
		segments(m_gradient, at, grad, length);
		segments(m_alignment, at, align, length);
	}

	private void show(PgPolygonSet set, boolean show) {
		if (m_display == null)
			return;
		if (show)
			m_display.addGeometry(set);
		else
			m_display.removeGeometry(set);
	}

	/** Makes the set a segment from each point along its vector times the scale. */
	private static void segments(PgPolygonSet set, java.util.Vector<PdVector> at, java.util.Vector<PdVector> vec, double scale) {
		int n = at.size();
		set.setNumVertices(2*n);
		set.setNumPolygons(n);
		for (int k=0; k<n; k++) {
			set.setVertex(2*k, at.get(k));
			set.setVertex(2*k+1, PdVector.blendNew(1., at.get(k), scale, vec.get(k)));
			set.setPolygon(k, 2*k, 2*k+1);
		}
		set.update(set);
	}
}
