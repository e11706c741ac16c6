package dev6.vector;

import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;

import jvx.project.PjWorkshop;

/**
 * Workshop decomposing an element-based vector field of a triangle mesh into L2-orthogonal
 * components (see PnHMFDecompose); the components are attached to the mesh as vector fields.
 */
public class PwHMF extends PjWorkshop {

	/** Decompositions, by index into DECOMPOSITIONS. */
	public static final int FD = 0, FN = 1, HMFD = 2, HMFN = 3, FIVE_TERM = 4;
	/** Names of the decompositions. */
	public static final String[] DECOMPOSITIONS = {"FD", "FN", "HMFD", "HMFN", "Five-term"};

	protected PgElementSet  m_elementSet;
	protected PgVectorField m_field;
	protected int           m_decomposition = FD;

	public PwHMF() {
		super("HMF-Decomposition");
		if (getClass() == PwHMF.class)
			init();
	}

	/** Set the mesh, which must be a PgElementSet; its first element-based field is chosen. */
	public void setGeometry(PgGeometryIf geom) {
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Geometry is not a PgElementSet.");
			return;
		}
		super.setGeometry(geom);
		m_elementSet = (PgElementSet)geom;
		PgVectorField[] fields = getElementFields();
		m_field = fields.length > 0 ? fields[0] : null;
	}

	/** The element-based vector fields of the mesh. */
	public PgVectorField[] getElementFields() {
		ArrayList<PgVectorField> fields = new ArrayList<PgVectorField>();
		for (int i = 0; m_elementSet != null && i < m_elementSet.getNumVectorFields(); i++)
			if (m_elementSet.getVectorField(i).getBasedOn() == PgVectorField.ELEMENT_BASED)
				fields.add(m_elementSet.getVectorField(i));
		return fields.toArray(new PgVectorField[0]);
	}

	public PgVectorField getField() { return m_field; }
	/** Choose the field to decompose. */
	public void setField(PgVectorField field) { m_field = field; }
	public int getDecomposition() { return m_decomposition; }
	/** Choose the decomposition, one of FD, FN, HMFD, HMFN, FIVE_TERM. */
	public void setDecomposition(int decomposition) { m_decomposition = decomposition; }

	/**
	 * Decompose the chosen field and attach the components to the mesh.
	 * @return the components, or null if no element-based field is chosen.
	 */
	public PgVectorField[] decompose() {
		if (m_field == null) {
			PsDebug.warning("No element-based vector field chosen.");
			return null;
		}
		PgVectorField[] components;
		switch (m_decomposition) {
		case FN:		components = PnHMFDecompose.decomposeFN(m_elementSet, m_field); break;
		case HMFD:		components = PnHMFDecompose.decomposeHMFD(m_elementSet, m_field); break;
		case HMFN:		components = PnHMFDecompose.decomposeHMFN(m_elementSet, m_field); break;
		case FIVE_TERM:	components = PnHMFDecompose.decomposeFiveTerm(m_elementSet, m_field); break;
		default:		components = PnHMFDecompose.decomposeFD(m_elementSet, m_field); break;
		}
		if (components == null)
			return null;
		for (PgVectorField c : components)
			m_elementSet.addVectorField(c);
		m_elementSet.update(m_elementSet);
		update(this);
		return components;
	}

	/** The L2 norm of an element-based field: the root of the sum of area times squared length. */
	public double getL2Norm(PgVectorField field) {
		double sum = 0;
		for (int f = 0; f < m_elementSet.getNumElements(); f++)
			sum += m_elementSet.getAreaOfElement(f) * field.getVector(f).sqrLength();
		return Math.sqrt(sum);
	}
}
