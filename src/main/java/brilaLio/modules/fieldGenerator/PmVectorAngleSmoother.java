package brilaLio.modules.fieldGenerator;

import brilaLio.covering.PnFrameFieldSmoother;
import brilaLio.modules.PnModule;

import devCovering.PgCovering;
import devCovering.PgFrameField;
import devCovering.PnFrameField;

import devGraph.PnGraphOnElementSet;

import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.vector.PwVectorField;

/**
 * Smooths the frame field by turning the frame of each element. The first run makes the frame
 * field from the sparse field and smooths it as a cross field, then derives the covering from it;
 * later runs keep the matchings of the covering, so that singularities moved by applyChange stay
 * where they were put.
 */
public class PmVectorAngleSmoother extends PnModule {
	/** Weight of the smoothness against keeping the trusted directions of the sparse field. */
	protected PuDouble	m_smoothing;
	private double		m_energy = Double.NaN;

	public PmVectorAngleSmoother() {
		setName("Field Smoother");
		setStatusMessage("Smooth the frame field");
		m_smoothing = new PuDouble("Smoothing");
		m_smoothing.setDefBounds(0, 1, 0.01, 0.1);
		m_smoothing.setDefValue(0.9);
		addParameter(m_smoothing);
		if (getClass() == PmVectorAngleSmoother.class)
			init();
	}

	public void setSmoothing(double smoothing) { m_smoothing.setValue(smoothing); }

	public boolean start() {
		if (!super.start())
			return false;
		return !Double.isNaN(solveAndEval());
	}

	/** Forgets the energy of the last smoothing. */
	public void reset() {
		m_energy = Double.NaN;
	}

	/** The energy of the last smoothing, NaN where none ran since the last reset. */
	public double getEnergy() { return m_energy; }

	/**
	 * Smooths the frame field, making it from the sparse field where the geometry has none, and
	 * returns the energy of the smoothed field, NaN where there is no field to smooth.
	 */
	public double solveAndEval() {
		if (m_geom == null)
			return Double.NaN;
		PgFrameField field = m_geom.getFrameField();
		boolean fresh = field == null || m_geom.getCovering() == null;
		if (field == null) {
			field = makeFrameField();
			if (field == null)
				return Double.NaN;
			m_geom.setFrameField(field);
		}
		PdVector weights = m_geom.getTrustWeights();
		if (weights == null || weights.getSize() != m_geom.getNumElements()) {
			weights = new PdVector(m_geom.getNumElements());
			weights.setConstant(1);
		}
		if (!m_geom.hasElementNormals())
			m_geom.makeElementNormals();
		PgCovering cov = fresh ? null : m_geom.getCovering();
		int order = cov == null ? 4 : cov.getSymmetryOrder();
		m_energy = PnFrameFieldSmoother.smoothCurvatureField(m_geom, field.getFields(), weights,
				m_smoothing.getValue(), cov, order, false, null, null, 0);
		if (fresh) {
			field.setCovering(null);
			PnFrameField.makeCovering(field, null, 0);
			m_geom.setCovering(field.getCovering());
		} else
			m_geom.setUpdateBranchpoints(true);
		message("energy " + (float)m_energy + ", " + m_geom.getCovering().getBranchPoints().getSize() + " singularities");
		return m_energy;
	}

	/**
	 * The frame field of the sparse field: field 0 its direction in the plane of each element, field
	 * 1 that turned by a quarter; elements without a direction take their first edge.
	 */
	private PgFrameField makeFrameField() {
		PgVectorField sparse = m_geom.getSparseField();
		if (sparse == null) {
			PsDebug.warning("Missing sparse field: run the sparse field generator first.");
			return null;
		}
		m_geom.makeElementNormals();
		PgFrameField field = new PgFrameField(null);
		PgVectorField[] f = new PgVectorField[2];
		for (int k=0; k<2; k++) {
			f[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			f[k].setGeometry(m_geom);
			f[k].setName("Frame Field " + k);
			field.setField(k, f[k]);
		}
		for (int e=0; e<m_geom.getNumElements(); e++) {
			PdVector n = m_geom.getElementNormal(e);
			PdVector d = PdVector.copyNew(sparse.getVector(e));
			d.add(-d.dot(n), n);
			if (d.length() < 1e-12) {
				int[] el = m_geom.getElement(e).m_data;
				d = PdVector.subNew(m_geom.getVertex(el[1]), m_geom.getVertex(el[0]));
			}
			d.normalize();
			f[0].setVector(e, d);
			f[1].setVector(e, PdVector.crossNew(n, d));
		}
		return field;
	}

	/**
	 * The index of the singularity at the vertex, in steps of the symmetry order: the angle defect
	 * at the vertex and the turning of the field around it, that is across each edge the angle
	 * from field 0 of the element to the layer that the matching takes it to; 0 at border vertices.
	 */
	public int getIndex(int vertex) {
		PgCovering cov = m_geom.getCovering();
		PgVertexStar star = new PgVertexStar();
		int e = PgVertexStar.getElementPerVertex(m_geom).m_data[vertex];
		if (cov == null || e < 0)
			return 0;
		star.makeVertexStar(m_geom, vertex, e);
		if (!star.isClosed())
			return 0;
		int n = cov.getSymmetryOrder();
		double turn = 2*Math.PI;
		for (int j=0; j<star.getSize(); j++) {
			int el = star.getElement().m_data[j], loc = star.getVertexLocInd().m_data[j], side = (loc+1)%3;
			int[] t = m_geom.getElement(el).m_data;
			turn -= Math.toRadians(PdVector.angle(m_geom.getVertex(vertex), m_geom.getVertex(t[side]), m_geom.getVertex(t[(loc+2)%3])));
			double alpha = PwVectorField.calcAngle(m_geom.getFrameField().getField(0), el, m_geom.getNeighbour(el).m_data[side]);
			turn += Math.IEEEremainder(alpha + 2*Math.PI*cov.getMatching(el, side)/n, 2*Math.PI);
		}
		return (int)Math.round(turn*n/(2*Math.PI));
	}

	/**
	 * Changes the matchings across the edges of the vertex path so that the index of its first
	 * vertex grows by delta and that of its last vertex shrinks by delta; the vertices between keep
	 * theirs. A singularity at the start thus moves to the end.
	 */
	public void applyChange(PiVector vertexPath, int delta) {
		PgCovering cov = m_geom.getCovering();
		if (cov == null || vertexPath == null)
			return;
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
		PgVertexStar star = new PgVertexStar();
		for (int i=0; i+1<vertexPath.getSize(); i++) {
			int a = vertexPath.m_data[i], b = vertexPath.m_data[i+1];
			star.makeVertexStar(m_geom, a, elementPerVertex.m_data[a]);
			for (int j=0; j<star.getSize(); j++) {
				int e = star.getElement().m_data[j], loc = star.getVertexLocInd().m_data[j];
				// the side of e after a is crossed going around a, and counts in a's index
				if (m_geom.getElement(e).m_data[(loc+2)%3] != b)
					continue;
				int side = (loc+1)%3;
				cov.setMatching(e, side, cov.getMatching(e, side) + delta);
				int nb = m_geom.getNeighbour(e).m_data[side];
				if (nb >= 0) {
					int back = m_geom.getNeighbour(nb).getIndexOf(e);
					cov.setMatching(nb, back, cov.getMatching(nb, back) - delta);
				}
				break;
			}
		}
	}

	/**
	 * Moves the singularity at the vertex to the other vertex along a shortest path; where one is
	 * there already, they cancel. Returns false where the vertex is no singularity or no path
	 * joins them.
	 */
	public boolean moveBranchPoint(int from, int to) {
		int index = getIndex(from);
		PiVector path = PnGraphOnElementSet.makeShortestPath(m_geom, from, to, 0);
		if (index == 0 || path == null)
			return false;
		applyChange(path, -(int)Math.signum(index));
		m_geom.setUpdateBranchpoints(true);
		return true;
	}
}
