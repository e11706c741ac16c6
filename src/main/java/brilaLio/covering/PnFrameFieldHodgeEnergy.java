package brilaLio.covering;

import devCovering.PgFrameField;
import devCovering.PnStiffMatrixOnCovering;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnFunction;
import jvx.numeric.PnSparseMatrix;

/**
 * The Hodge system of PnFrameFieldHodge as an energy to minimize: the squared residual
 * |B x - r|^2 / 2 of the stiffness system on the covering, bordered by the rows of the Lagrange
 * multipliers where constraints are set (their right side 0). Its minima solve the system.
 */
public class PnFrameFieldHodgeEnergy extends PnFunction {
	private final PgElementSet	m_geom;
	private final PgFrameField	m_field;
	private final PiVector[]	m_vertexRotation;
	private final boolean		m_conforming, m_rotateGradient;
	private PdVector[][]		m_summand;
	private PnSparseMatrix		m_constraint;
	/** The bordered matrix and its right side, made on first use. */
	private PnSparseMatrix		m_matrix;
	private PdVector			m_rv;

	public PnFrameFieldHodgeEnergy(PgElementSet geom, PgFrameField field, PiVector[] vertexRotation, boolean conforming, boolean rotateGradient) {
		m_geom = geom;
		m_field = field;
		m_vertexRotation = vertexRotation;
		m_conforming = conforming;
		m_rotateGradient = rotateGradient;
	}

	/** The texture summands per element corner, or null. */
	public void setPotentialSummand(PdVector[][] summand) {
		m_summand = summand;
		m_matrix = null;
	}

	/** The constraint rows, or null. */
	public void setLagrangeMultiplier(PnSparseMatrix constraint) {
		m_constraint = constraint;
		m_matrix = null;
	}

	private void assureSystem() {
		if (m_matrix != null)
			return;
		m_matrix = PnStiffMatrixOnCovering.computeStiffnessMatrix(m_geom, m_field.getCovering(), m_vertexRotation, m_conforming, null);
		m_rv = PnStiffMatrixOnCovering.computeRightVector(m_geom, m_field, m_vertexRotation, m_summand, m_conforming, m_rotateGradient, null);
		if (m_constraint != null && m_constraint.getNumRows() > 0) {
			int k = m_constraint.getNumRows();
			PnSparseMatrix b = new PnSparseMatrix();
			b.concatMatrices(m_matrix, PnSparseMatrix.transposeNew(m_constraint), m_constraint, new PnSparseMatrix(k, k));
			m_matrix = b;
			m_rv.setSize(m_rv.getSize() + k);
		}
	}

	public int getNumOfVariables() {
		assureSystem();
		return m_matrix.getNumCols();
	}

	/** B x - r */
	private PdVector residual(PdVector x) {
		assureSystem();
		PdVector res = m_matrix.leftMultMatrix(new PdVector(m_rv.getSize()), x);
		res.sub(m_rv);
		return res;
	}

	public double eval(PdVector x) {
		return residual(x).sqrLength()/2.;
	}

	/** B (B x - r), as B is symmetric. */
	public PdVector evalGradient(PdVector x, PdVector grad) {
		if (grad == null)
			grad = new PdVector(x.getSize());
		assureSystem();
		m_matrix.leftMultMatrix(grad, residual(x));
		return grad;
	}
}
