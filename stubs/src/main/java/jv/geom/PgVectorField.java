// Stand-in for the host framework (jv.geom.PgVectorField), written from the project's calls.
package jv.geom;

import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;

/** Vectors of one dimension attached to a geometry, one per vertex (based on 0) or per element (based on 1). */
public class PgVectorField extends PsObject {
	public static final int VERTEX_BASED = 0;
	public static final int ELEMENT_BASED = 1;
	protected int m_dim;
	protected int m_basedOn;
	protected PdVector[] m_vector = new PdVector[0];
	protected PgPointSet m_geom;

	public PgVectorField(int dim, int basedOn) { m_dim = dim; m_basedOn = basedOn; }

	public int getDimOfVectors() { return m_dim; }
	public int getBasedOn() { return m_basedOn; }
	public int getNumVectors() { return m_vector.length; }
	public void setNumVectors(int n) { m_vector = PdVector.realloc(m_vector, n, m_dim); }
	public PdVector getVector(int i) { return m_vector[i]; }
	public PdVector[] getVectors() { return m_vector; }
	public void setVector(int i, PdVector v) { m_vector[i].copyArray(v); }
	/** Takes copies of the vectors; their number becomes the number of vectors. */
	public void setVectors(PdVector[] v) {
		setNumVectors(v.length);
		for (int i = 0; i < v.length; i++) m_vector[i].copyArray(v[i]);
	}
	/** Attaches the field to the geometry, with a vector for each of its vertices or elements. */
	public void setGeometry(PgGeometryIf geom) {
		m_geom = (PgPointSet)geom;
		int n = m_basedOn == ELEMENT_BASED ? ((PgElementSet)geom).getNumElements() : m_geom.getNumVertices();
		setNumVectors(n);
	}
	public PgElementSet getGeometry() { return m_geom instanceof PgElementSet ? (PgElementSet)m_geom : null; }
	public void copy(PgVectorField f) {
		m_dim = f.m_dim;
		m_basedOn = f.m_basedOn;
		m_geom = f.m_geom;
		m_vector = PgPointSet.copy(f.m_vector);
		setName(f.getName());
	}
	/** Subtracts f vector by vector. */
	public void sub(PgVectorField f) { for (int i = 0; i < m_vector.length; i++) m_vector[i].sub(f.m_vector[i]); }
	public void add(PgVectorField f) { for (int i = 0; i < m_vector.length; i++) m_vector[i].add(f.m_vector[i]); }
	/**
	 * Sets each vector to the gradient, on the element, of the piecewise linear function whose value
	 * at vertex v is entry comp of values[v] (element-based field on a triangle mesh).
	 */
	public void computeGradient(PgElementSet geom, PdVector[] values, int comp) {
		setNumVectors(geom.getNumElements());
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] t = geom.getElement(e).m_data;
			PdVector corner = new PdVector(values[t[0]].m_data[comp], values[t[1]].m_data[comp], values[t[2]].m_data[comp]);
			jvx.geom.PgUtil.calcLinearGradient(geom, e, corner, m_vector[e]);
		}
	}
	public Object clone() {
		PgVectorField f = (PgVectorField)super.clone();
		f.m_vector = PgPointSet.copy(m_vector);
		return f;
	}
}
