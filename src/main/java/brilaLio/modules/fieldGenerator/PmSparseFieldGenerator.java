package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwShapeOperator;

/**
 * Makes the sparse input field: per element the direction of larger principal curvature, the
 * curvature averaged over the elements within a radius, trusted where the curvature is clearly
 * anisotropic. Along the border and along sharp edges the direction of the edge is taken and
 * fully trusted where asked to.
 */
public class PmSparseFieldGenerator extends PnModule {
	protected PuDouble	m_curvRadius, m_trustThreshold, m_sharpAngle;
	protected PuBoolean	m_relativeThreshold, m_alignToBoundary, m_alignToSharpEdges, m_showSharpEdges;
	/** Per element and side whether the edge there is sharp, from the last run. */
	private PbVector[]	m_sharpEdges;
	private PgPolygonSet	m_sharpEdgesShown;

	public PmSparseFieldGenerator() {
		setName("Sparse Field Generator");
		setStatusMessage("Compute the curvature directions");
		m_curvRadius = new PuDouble("Curvature Radius");
		m_curvRadius.setDefBounds(0, 1, 0.01, 0.1);
		m_curvRadius.setDefValue(0.1);
		m_trustThreshold = new PuDouble("Trust Threshold");
		m_trustThreshold.setDefBounds(0, 5, 0.05, 0.5);
		m_trustThreshold.setDefValue(0.5);
		m_relativeThreshold = new PuBoolean("Threshold relative to the mean", this, true);
		m_sharpAngle = new PuDouble("Sharp Edge Angle");
		m_sharpAngle.setDefBounds(0, 180, 1, 10);
		m_sharpAngle.setDefValue(60);
		m_alignToBoundary = new PuBoolean("Align to Boundary", this, true);
		m_alignToSharpEdges = new PuBoolean("Align to Sharp Edges", this, false);
		m_showSharpEdges = new PuBoolean("Show Sharp Edges", this, false);
		addParameter(m_curvRadius);
		addParameter(m_trustThreshold);
		addParameter(m_relativeThreshold);
		addParameter(m_sharpAngle);
		addParameter(m_alignToBoundary);
		addParameter(m_alignToSharpEdges);
		addParameter(m_showSharpEdges);
		if (getClass() == PmSparseFieldGenerator.class)
			init();
	}

	public void setCurvRadius(double radius) { m_curvRadius.setValue(radius); }
	/** Elements whose curvature difference reaches the threshold are trusted; relative to the mean difference where asked. */
	public void setTrustThreshold(double threshold, boolean relative) {
		m_trustThreshold.setValue(threshold);
		m_relativeThreshold.setState(relative);
	}
	public void setAlignToBoundary(boolean align) { m_alignToBoundary.setState(align); }
	public void setAlignToSharpEdges(boolean align) { m_alignToSharpEdges.setState(align); }
	public void showSharpEdges(boolean show) { m_showSharpEdges.setState(show); }
	/** Per element and side whether the edge is sharp, as found by the last run; null before. */
	public PbVector[] getSharpEdges() { return m_sharpEdges; }

	public boolean start() {
		if (!super.start())
			return false;
		int numE = m_geom.getNumElements();
		m_geom.makeElementNormals();
		PdVector[] curv = PdVector.realloc(null, numE, 2);
		PgVectorField[] dir = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, curv, false);
		// the curvature tensors k1 d1 d1^T + k2 d2 d2^T, averaged within the radius
		double[][] tensor = new double[numE][9];
		for (int e=0; e<numE; e++)
			for (int k=0; k<2; k++)
				addTensor(tensor[e], curv[e].m_data[k], dir[k].getVector(e), 1);
		double[][] mean = averageTensors(tensor, m_curvRadius.getValue());
		PgVectorField sparse = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		sparse.setGeometry(m_geom);
		sparse.setName("Sparse Field");
		PdVector trust = new PdVector(numE);
		double meanAniso = 0;
		for (int e=0; e<numE; e++) {
			double[] kd = principal(mean[e], m_geom.getElementNormal(e), sparse.getVector(e));
			curv[e].set(kd[0], kd[1]);
			trust.m_data[e] = kd[0] - kd[1];
			meanAniso += trust.m_data[e]/numE;
		}
		double threshold = m_trustThreshold.getValue()*(m_relativeThreshold.getState() ? meanAniso : 1);
		int numTrusted = 0;
		for (int e=0; e<numE; e++) {
			trust.m_data[e] = trust.m_data[e] >= threshold && trust.m_data[e] > 0 ? 1 : 0;
			numTrusted += (int)trust.m_data[e];
		}
		m_sharpEdges = makeSharpEdges(m_sharpAngle.getValue());
		PiVector[] nb = m_geom.getNeighbours();
		for (int e=0; e<numE; e++) {
			for (int k=0; k<3; k++) {
				boolean border = nb[e].m_data[k] < 0 && m_alignToBoundary.getState();
				if (!border && !(m_sharpEdges[e].m_data[k] && m_alignToSharpEdges.getState()))
					continue;
				int[] el = m_geom.getElement(e).m_data;
				PdVector d = PdVector.subNew(m_geom.getVertex(el[(k+2)%3]), m_geom.getVertex(el[(k+1)%3]));
				d.normalize();
				sparse.setVector(e, d);
				if (trust.m_data[e] == 0)
					numTrusted++;
				trust.m_data[e] = 1;
			}
		}
		m_geom.setSparseField(sparse);
		m_geom.setTrustWeights(trust);
		m_geom.setCurvatureValues(curv);
		showSharpEdgesInDisplay();
		message(numTrusted + " of " + numE + " elements trusted");
		return true;
	}

	private static void addTensor(double[] t, double k, PdVector d, double w) {
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				t[3*i+j] += w*k*d.m_data[i]*d.m_data[j];
	}

	/** For each element the area weighted mean of the tensors of the elements whose centres lie within the radius, reached across sides. */
	private double[][] averageTensors(double[][] tensor, double radius) {
		int numE = tensor.length;
		PdVector[] centre = new PdVector[numE];
		double[] area = new double[numE];
		for (int e=0; e<numE; e++) {
			centre[e] = new PdVector(3);
			for (int v : m_geom.getElement(e).m_data)
				centre[e].add(1./3, m_geom.getVertex(v));
			area[e] = m_geom.getAreaOfElement(e);
		}
		double[][] mean = new double[numE][9];
		int[] visited = new int[numE];
		java.util.Arrays.fill(visited, -1);
		int[] queue = new int[numE];
		for (int e=0; e<numE; e++) {
			int head = 0, tail = 0;
			queue[tail++] = e;
			visited[e] = e;
			double sum = 0;
			while (head < tail) {
				int f = queue[head++];
				for (int i=0; i<9; i++)
					mean[e][i] += area[f]*tensor[f][i];
				sum += area[f];
				for (int g : m_geom.getNeighbour(f).m_data)
					if (g >= 0 && visited[g] != e && centre[g].dist(centre[e]) <= radius) {
						visited[g] = e;
						queue[tail++] = g;
					}
			}
			for (int i=0; i<9; i++)
				mean[e][i] /= sum;
		}
		return mean;
	}

	/**
	 * The eigenvalues (larger, smaller) of the tensor restricted to the plane normal to n; dir
	 * receives the unit eigenvector of the larger one.
	 */
	private static double[] principal(double[] t, PdVector n, PdVector dir) {
		PdVector u = PdVector.normalToVectorNew(n);
		u.normalize();
		PdVector v = PdVector.crossNew(n, u);
		double a = quad(t, u, u), b = quad(t, u, v), c = quad(t, v, v);
		double m = (a + c)/2, d = Math.sqrt((a - c)*(a - c)/4 + b*b);
		double angle = Math.atan2(2*b, a - c)/2;
		dir.setSize(3);
		dir.blend(Math.cos(angle), u, Math.sin(angle), v);
		return new double[] {m + d, m - d};
	}

	private static double quad(double[] t, PdVector x, PdVector y) {
		double s = 0;
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				s += x.m_data[i]*t[3*i+j]*y.m_data[j];
		return s;
	}

	/** Per element and side whether the normals of the two elements there differ by more than the angle in degrees. */
	public PbVector[] makeSharpEdges(double angle) {
		m_geom.makeElementNormals();
		double cos = Math.cos(Math.toRadians(angle));
		PbVector[] sharp = new PbVector[m_geom.getNumElements()];
		for (int e=0; e<sharp.length; e++) {
			sharp[e] = new PbVector(3);
			for (int k=0; k<3; k++) {
				int f = m_geom.getNeighbour(e).m_data[k];
				sharp[e].m_data[k] = f >= 0 && m_geom.getElementNormal(e).dot(m_geom.getElementNormal(f)) < cos;
			}
		}
		return sharp;
	}

	/** Shows the sharp edges as a polygon set where asked, and removes those shown before. */
	private void showSharpEdgesInDisplay() {
		if (m_display == null)
			return;
		if (m_sharpEdgesShown != null)
			m_display.removeGeometry(m_sharpEdgesShown);
		m_sharpEdgesShown = null;
		if (!m_showSharpEdges.getState())
			return;
		PgPolygonSet ps = new PgPolygonSet(3);
		ps.setName("Sharp Edges");
		ps.setNumVertices(m_geom.getNumVertices());
		for (int v=0; v<m_geom.getNumVertices(); v++)
			ps.setVertex(v, m_geom.getVertex(v));
		for (int e=0; e<m_sharpEdges.length; e++)
			for (int k=0; k<3; k++)
				if (m_sharpEdges[e].m_data[k] && m_geom.getNeighbour(e).m_data[k] > e) {
					int[] el = m_geom.getElement(e).m_data;
					ps.addPolygon(new PiVector(el[(k+1)%3], el[(k+2)%3]));
				}
		ps.setGlobalPolygonColor(Color.red);
		m_sharpEdgesShown = ps;
		m_display.addGeometry(ps);
	}
}
