package devCovering;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

/**
 * A frame field: two element based vector fields on the geometry of a covering, field 1 being
 * roughly field 0 turned by a quarter about the element normals. Layer l of the frame of an element
 * is its frame turned by l steps of the covering's symmetry: for order 4 the layers of field 0 are
 * f0, f1, -f0, -f1.
 */
public class PgFrameField {
	/** The covering the frames live on; may be null, then the fields name the geometry. */
	protected PgCovering		m_covering;
	protected PgVectorField[]	m_field = new PgVectorField[2];
	protected String			m_name;

	public PgFrameField(PgCovering covering) {
		m_covering = covering;
	}

	public PgCovering getCovering() {
		return m_covering;
	}

	public void setCovering(PgCovering covering) {
		m_covering = covering;
	}

	/** The geometry of the covering, or else that of the fields. */
	public PgElementSet getGeometry() {
		if (m_covering != null)
			return m_covering.getGeometry();
		return m_field[0] == null ? null : m_field[0].getGeometry();
	}

	/** Makes the two fields, one vector per element of the geometry, where they are missing. */
	public void assureFields() {
		PgElementSet geom = getGeometry();
		for (int i=0; i<2; i++) {
			if (m_field[i] != null && m_field[i].getNumVectors() == geom.getNumElements())
				continue;
			m_field[i] = new PgVectorField(geom.getDimOfVertices(), PgVectorField.ELEMENT_BASED);
			m_field[i].setGeometry(geom);
			m_field[i].setName((m_name == null ? "Field" : m_name) + i);
		}
	}

	public PgVectorField[] getFields() {
		return m_field;
	}

	public PgVectorField getField(int i) {
		return m_field[i];
	}

	public void setField(int i, PgVectorField field) {
		m_field[i] = field;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Layer layer of field k at the element: for symmetry order 4 (or without a covering) the
	 * stored fields with signs, for other orders field k turned by layer*2pi/order about the
	 * element normal.
	 *
	 * @param	out	receives the vector; a new one where null
	 */
	public PdVector getVector(int e, int layer, int k, PdVector out) {
		if (out == null)
			out = new PdVector(3);
		int order = m_covering == null ? 4 : m_covering.getSymmetryOrder();
		if (order == 4) {
			int l = Math.floorMod(k + layer, 4);
			out.copy(m_field[l%2].getVector(e));
			if (l >= 2)
				out.multScalar(-1.);
			return out;
		}
		PgElementSet geom = getGeometry();
		PdVector n = geom.getElementNormal(e);
		if (n == null) {
			geom.makeElementNormals();
			n = geom.getElementNormal(e);
		}
		PuVectorGeom.rotatePointAroundVector(out, m_field[k].getVector(e), n, 2.*Math.PI*layer/order);
		return out;
	}

	public void multScalar(double s) {
		for (PgVectorField f : m_field)
			for (PdVector v : f.getVectors())
				v.multScalar(s);
	}

	/** Adds the fields of the given frame field, vector by vector. */
	public void add(PgFrameField field) {
		for (int i=0; i<2; i++)
			m_field[i].add(field.m_field[i]);
	}

	/** Makes this a copy of the given frame field, with copies of its fields. */
	public void copy(PgFrameField field) {
		m_covering = field.m_covering;
		m_name = field.m_name;
		for (int i=0; i<2; i++) {
			if (field.m_field[i] == null) {
				m_field[i] = null;
				continue;
			}
			if (m_field[i] == null)
				m_field[i] = new PgVectorField(field.m_field[i].getDimOfVectors(), PgVectorField.ELEMENT_BASED);
			m_field[i].copy(field.m_field[i]);
		}
	}

	public static PgFrameField copyNew(PgFrameField field) {
		PgFrameField f = new PgFrameField(field.m_covering);
		f.copy(field);
		return f;
	}
}
