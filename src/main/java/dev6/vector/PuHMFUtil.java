package dev6.vector;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Finite element assembly on triangle meshes for the decompositions of PnHMFDecompose and the
 * bases of PnHMFBases: piecewise linear hat functions, either conforming (Lagrange, one per vertex)
 * or non-conforming (Crouzeix-Raviart, one per edge midpoint), and their gradients and
 * cogradients (gradients turned by 90 degrees about the element normal), as element-based fields.
 */
public class PuHMFUtil {

	/** Kind of hat functions: Lagrange per vertex, Crouzeix-Raviart per edge. */
	public enum FemType { LAGRANGE, CROUZEIX_RAVIART }

	/** Operator applied to the hat functions. */
	public enum OperatorType { GRADIENT, COGRADIENT }

	/** Number of degrees of freedom: vertices or edges. */
	private static int getNumDofs(PgElementSet geom, FemType type) {
		return type == FemType.LAGRANGE ? geom.getNumVertices() : geom.getNumEdges();
	}

	/**
	 * The degrees of freedom of element f by local index k: vertex k, or the edge opposite vertex
	 * k, i.e. side k of the element.
	 */
	private static int[] getDofs(PgElementSet geom, int f, FemType type) {
		return type == FemType.LAGRANGE ? geom.getElement(f).m_data : geom.getElementEdges()[f].m_data;
	}

	/**
	 * The operator applied to the three hat functions of element f, constant on f. With the edge
	 * e_k = p_{k+2} - p_{k+1} opposite vertex k and the unit normal N, the Lagrange gradient is
	 * N x e_k / (2 area), the Crouzeix-Raviart gradient is -2 times that, and the cogradient is N
	 * x gradient.
	 */
	private static PdVector[] getLocalBasis(PgElementSet geom, int f, FemType type, OperatorType op) {
		int[] el = geom.getElement(f).m_data;
		PdVector normal = geom.getElementNormal(f);
		double scale = (type == FemType.LAGRANGE ? 0.5 : -1.) / geom.getAreaOfElement(f);
		PdVector[] basis = new PdVector[3];
		for (int k = 0; k < 3; k++) {
			PdVector edge = PdVector.subNew(geom.getVertex(el[(k + 2) % 3]), geom.getVertex(el[(k + 1) % 3]));
			basis[k] = PdVector.crossNew(normal, edge);
			basis[k].multScalar(scale);
			if (op == OperatorType.COGRADIENT)
				basis[k] = PdVector.crossNew(normal, basis[k]);
		}
		return basis;
	}

	/** Builds the edges and the element normals that the assembly reads. */
	private static void prepare(PgElementSet geom) {
		geom.setEnabledEdges(true);
		geom.makeEdgeStars();
		geom.makeElementNormals();
	}

	/**
	 * Matrix of the L2 products of the operators applied to the hat functions: entry (i,j) is the
	 * integral of &lt;rowOp phi_i, colOp psi_j&gt;, with rows the degrees of freedom of rowType and
	 * columns those of colType.
	 */
	public static PnSparseMatrix assembleMixedStiffnessMatrix(PgElementSet geom,
						FemType rowType, OperatorType rowOp, FemType colType, OperatorType colOp) {
		prepare(geom);
		PnSparseMatrix m = new PnSparseMatrix(getNumDofs(geom, rowType), getNumDofs(geom, colType));
		for (int f = 0; f < geom.getNumElements(); f++) {
			PdVector[] rowBasis = getLocalBasis(geom, f, rowType, rowOp);
			PdVector[] colBasis = getLocalBasis(geom, f, colType, colOp);
			int[] rowDofs = getDofs(geom, f, rowType), colDofs = getDofs(geom, f, colType);
			double area = geom.getAreaOfElement(f);
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					m.appendEntry(rowDofs[i], colDofs[j], area * rowBasis[i].dot(colBasis[j]));
		}
		m.validate();
		return m;
	}

	/**
	 * Stiffness matrix of the gradients of the conforming (vertex) or non-conforming (edge) hat
	 * functions. It is also that of their cogradients.
	 */
	public static PnSparseMatrix assembleStiffnessMatrix(PgElementSet geom, boolean conforming) {
		FemType type = conforming ? FemType.LAGRANGE : FemType.CROUZEIX_RAVIART;
		return assembleMixedStiffnessMatrix(geom, type, OperatorType.GRADIENT, type, OperatorType.GRADIENT);
	}

	/**
	 * Load vector of an element-based field: entry i is the integral of &lt;vf, op phi_i&gt;.
	 */
	public static PdVector assembleRHS(PgElementSet geom, PgVectorField vf, boolean conforming, boolean cogradient) {
		prepare(geom);
		FemType type = conforming ? FemType.LAGRANGE : FemType.CROUZEIX_RAVIART;
		PdVector b = new PdVector(getNumDofs(geom, type));
		for (int f = 0; f < geom.getNumElements(); f++) {
			PdVector[] basis = getLocalBasis(geom, f, type, cogradient ? OperatorType.COGRADIENT : OperatorType.GRADIENT);
			int[] dofs = getDofs(geom, f, type);
			double area = geom.getAreaOfElement(f);
			for (int k = 0; k < 3; k++)
				b.m_data[dofs[k]] += area * basis[k].dot(vf.getVector(f));
		}
		return b;
	}

	/**
	 * Forces the coefficients of the boundary degrees of freedom to zero: their rows and columns
	 * become those of the identity and their right-hand sides zero, so A stays symmetric. The
	 * degrees of freedom are vertices where A has a row per vertex, else edges.
	 */
	public static void applyDirichletBC(PnSparseMatrix A, PdVector b, PgElementSet geom) {
		boolean conforming = A.getNumRows() == geom.getNumVertices();
		PiVector bnd = conforming ? getBndVertexIndices(geom) : getBndEdgeIndices(geom);
		boolean[] isBnd = new boolean[A.getNumRows()];
		for (int i = 0; i < bnd.getSize(); i++) isBnd[bnd.m_data[i]] = true;
		PdVector[] entries = A.getEntries();
		for (int i = 0; i < A.getNumRows(); i++)
			for (int k = 0; k < A.getNumEntries(i); k++) {
				int j = A.getColIndex(i, k);
				if (isBnd[i] || isBnd[j]) entries[i].m_data[k] = 0;
			}
		for (int i = 0; i < bnd.getSize(); i++) {
			A.setEntry(bnd.m_data[i], bnd.m_data[i], 1);
			b.m_data[bnd.m_data[i]] = 0;
		}
	}

	/**
	 * Element-based field sum_i coeffs_i op phi_i, with the hat functions and the operator that the
	 * coefficients were computed for.
	 */
	public static PgVectorField coeffsToGradientField(PgElementSet geom, PdVector coeffs, boolean conforming, boolean cogradient) {
		prepare(geom);
		FemType type = conforming ? FemType.LAGRANGE : FemType.CROUZEIX_RAVIART;
		PgVectorField vf = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		vf.setGeometry(geom);
		for (int f = 0; f < geom.getNumElements(); f++) {
			PdVector[] basis = getLocalBasis(geom, f, type, cogradient ? OperatorType.COGRADIENT : OperatorType.GRADIENT);
			int[] dofs = getDofs(geom, f, type);
			for (int k = 0; k < 3; k++)
				vf.getVector(f).add(coeffs.m_data[dofs[k]], basis[k]);
		}
		return vf;
	}

	/** The edges that lie in one element only, ascending. */
	public static PiVector getBndEdgeIndices(PgElementSet geom) {
		int[] count = new int[geom.getNumEdges()];
		for (PiVector edges : geom.getElementEdges())
			for (int e : edges.m_data) count[e]++;
		PiVector bnd = new PiVector();
		for (int e = 0; e < count.length; e++)
			if (count[e] == 1) bnd.addEntry(e);
		return bnd;
	}

	/** The vertices of the boundary edges, ascending. */
	public static PiVector getBndVertexIndices(PgElementSet geom) {
		boolean[] isBnd = new boolean[geom.getNumVertices()];
		PiVector bndEdges = getBndEdgeIndices(geom);
		for (int i = 0; i < bndEdges.getSize(); i++)
			for (int v : geom.getEdges()[bndEdges.m_data[i]].m_data) isBnd[v] = true;
		PiVector bnd = new PiVector();
		for (int v = 0; v < isBnd.length; v++)
			if (isBnd[v]) bnd.addEntry(v);
		return bnd;
	}
}
