package brilaLio.covering;

import dev.numeric.PnTaucsSolver;

import dev6.numeric.PnCSparseCholesky;
import dev6.numeric.PnConjugateGradientMatrixMT;

import devCovering.PgCovering;
import devCovering.PgFrameField;
import devCovering.PnCovering;
import devCovering.PnFrameField;
import devCovering.PnStiffMatrixOnCovering;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnConjugateGradient;
import jvx.numeric.PnSparseMatrix;

/**
 * Hodge decomposition of frame fields.
 */

public class PnFrameFieldHodge {
    /**
     * Temporarily interrupt the solver if it is running.
     * @param bStopped
     */
    public void setStopped(boolean bStopped){
        // Has an effect only after the energy-based branch of solve has run once.
        if (m_cgMethod != null)
            m_cgMethod.setStopped(bStopped);
    }

    /**
     * Effectively no iteration cap; the run ends on m_eps or when stopped.
     */
    public static final int MAX_ITERATIONS= Integer.MAX_VALUE;
    public static final int SOLVER_CG = 0;
    public static final int SOLVER_TAUCS = 1;
    public static final int SOLVER_CSPARSEJ = 2;
    private int m_solver = SOLVER_CG;


    protected PgElementSet m_geom;
    protected PgFrameField m_field; // Used to determine symmetry order.
    /**
     * Used only by the energy-based conjugate gradient branch.
     */
    protected double m_eps = 1.e-12;
    protected PiVector[] m_vertexRotation;
    protected PnConjugateGradient m_cgMethod;
    protected PnSparseMatrix m_constraint;
    private PdVector m_constraintRv;

    private PnSparseMatrix m_matrix;
    private boolean m_conforming;
    private PdVector m_weights;

public void
setGeometry(PgElementSet geom) {
    m_geom= geom;
}

public void
setField(PgFrameField field) {
    m_field= field;
    // A new field invalidates the cached stiffness matrix.
    m_matrix= null;
}

public void
setEps(double eps) { m_eps= eps;}

/**
 * Set linear constraints and their right hand side, appended as Lagrange multiplier rows.
 */
public void
setConstraint(PnSparseMatrix constraint, PdVector constraintRv) {
    m_constraint= constraint;
    m_constraintRv= constraintRv;
    // New constraints invalidate the cached bordered matrix.
    m_matrix= null;
}

/**
 *
 * @param summand offsets on given faces. Can be null.
 * @param conforming Whether conforming energy is used.
 * @param rotateGradient Whether the gradient is rotated in the right vector.
 */
private PdVector
solve(PdVector[][] summand, boolean conforming, boolean rotateGradient) {
    // Compare before storing the new flag, because computeMatrix reads m_conforming and the cached
    // matrix is reused unless setField cleared it or the energy type changed.
    boolean conformingChanged= (m_conforming != conforming);
    m_conforming= conforming;
    PdVector coord;

    if (m_solver == SOLVER_CG || m_solver == SOLVER_TAUCS || m_solver == SOLVER_CSPARSEJ) {
        // For taucs and cg, we use the sparse matrix implementation.
        if ((m_matrix == null) || conformingChanged)
            computeMatrix();

        // Create rv: sum of rvs.
        PdVector rv= PnStiffMatrixOnCovering.computeRightVector(
                m_geom, m_field,
                m_vertexRotation, summand,
                conforming, rotateGradient, m_weights);
        // Same test as in computeMatrix, so a constraint matrix with zero rows leaves both the
        // matrix and the right vector unbordered.
        if ((m_constraint != null) && (m_constraint.getNumRows() > 0)) {
            int numConstraints= m_constraint.getNumRows();
            rv.setSize(rv.getSize() + numConstraints);
            // The constraint right-hand side fills the last k entries, matching the bordered rows
            // added in computeMatrix. For example, a right vector of size 20 with 3 constraints
            // grows to 23.
            System.arraycopy(m_constraintRv.m_data, 0, rv.m_data, rv.getSize() - numConstraints, numConstraints);
        }

        // solve: Ax=rv.
        coord= new PdVector(m_matrix.getNumCols());

        // The shift is applied to the cached matrix on every solve, so repeated calls add it
        // again.
        if (m_solver == SOLVER_TAUCS || m_solver == SOLVER_CSPARSEJ) {
            // Add a small amount to the diagonal.
            m_matrix.addDiagonal(1e-19);
        }

        boolean ok= false;
        // Try taucs if chosen.
        if (m_solver == SOLVER_TAUCS)
            ok= PnTaucsSolver.solve(null, m_matrix, coord, rv);
        if (m_solver == SOLVER_CSPARSEJ) {
            ok= PnCSparseCholesky.solve(m_matrix, coord, rv) != null;
        }

        // If unsuccessful or default solver chosen now use the cg.
        if (m_solver == SOLVER_CG || !ok) {
            PnConjugateGradientMatrixMT solver = new PnConjugateGradientMatrixMT();
            solver.solve(m_matrix, coord, rv);
        }
    }
    else {
        // Solve for divergence field by conjugate gradient method.
        PnFrameFieldHodgeEnergy energy= new PnFrameFieldHodgeEnergy(m_geom, m_field,
                m_vertexRotation, conforming, !conforming);
        energy.setPotentialSummand(summand);
        energy.setLagrangeMultiplier(m_constraint);

        coord= new PdVector(energy.getNumOfVariables());
        // Create an instance of conjugate gradient optimizer.
        m_cgMethod= new PnConjugateGradient();
        m_cgMethod.setStopped(false);
        m_cgMethod.setMaxNumIterations(PnFrameFieldHodge.MAX_ITERATIONS);
        // Run optimization method.
        m_cgMethod.dfrprmn(coord, m_eps, energy);
    }

    return coord;
}

private void
computeMatrix() {
    m_matrix= PnStiffMatrixOnCovering.computeStiffnessMatrix(m_geom, m_field.getCovering(), m_vertexRotation, m_conforming, m_weights);
    m_matrix.compress();
    if ((m_constraint != null) && (m_constraint.getNumRows() > 0)) {
        // Add constraint lines.
        int numConstraints= m_constraint.getNumRows();
        PnSparseMatrix newSm= new PnSparseMatrix();
        PnSparseMatrix topLeft= m_matrix;
        PnSparseMatrix bottomLeft= m_constraint;
        PnSparseMatrix topRight= PnSparseMatrix.transposeNew(m_constraint);
        PnSparseMatrix bottomRight= new PnSparseMatrix(numConstraints, numConstraints);
        // Builds the bordered system [A Cᵀ; C 0]. With a 2n×2n stiffness matrix and k constraint
        // rows, the result is square of size 2n+k.
        newSm.concatMatrices(topLeft, topRight, bottomLeft, bottomRight);
        m_matrix= newSm;
    }
}


//////////////////////////////////////////////////////////////////////////////
/// Interface:
//////////////////////////////////////////////////////////////////////////////

public PgFrameField
calcDivField() {
    // Non-triangle meshes give null to the caller.
    if (m_geom.getDimOfElements() != 3) {
        PsDebug.warning("Elements must be triangles.");
        return null;
    }
    if (m_vertexRotation == null)
        m_vertexRotation= PnCovering.makeVertexRotation(m_field.getCovering());

    // A conforming solve without rotation gives the gradient (divergence) part.
    PdVector coord= solve(null, true, false);

    // Calculate divergence field on triangles.
    PgFrameField gradField= derivePotential(coord, null);
    gradField.setName("Div field");
    return gradField;
}

public PgFrameField
calcDivFreeField() {
    PgFrameField field= calcDivField();
    if (field == null)
        return null;
    // Div-free part = field − div part.
    field.multScalar(-1.);
    field.add(m_field);
    field.setName("Div free field");
    return field;
}

public PgFrameField
calcHarmonicField() {
    PgFrameField field= calcDivField();
    if (field == null)
        return null;
    field.add(calcRotFieldNonConforming());
    // Harmonic part = field − (div part + rot* part).
    field.multScalar(-1.);
    field.add(m_field);
    field.setName("Harmonic field");
    return field;
}

public PgFrameField
calcRotFieldNonConforming() {
    if (m_geom.getDimOfElements() != 3) {
        PsDebug.warning("Elements must be triangles.");
        return null;
    }

    // A nonconforming solve with the gradient rotated gives the rot* part.
    PdVector coord= solve(null, false, true);

    // Calculate rot* field on triangles.
    PgFrameField gradField= new PgFrameField(m_field.getCovering());
    gradField.assureFields();
    gradField.setName("Rot* field");
    PdVector gradX;
    PdVector gradY;
    for (int e= 0; e < m_geom.getNumElements(); e++) {
        gradX= gradField.getField(0).getVector(e);
        gradY= gradField.getField(1).getVector(e);
        PnStiffMatrixOnCovering.calcGradNonConf(m_geom, m_field.getCovering(), e, coord, gradX, gradY, true);
    }
    return gradField;
}

public PgFrameField
projectToRotStarFree() {
    PgFrameField field= calcRotFieldNonConforming();
    if (field == null)
        return null;
    field.multScalar(-1.);
    field.add(m_field);
    field.setName("Curl* free field");
    return field;
}

public PdVector[][]
calcDivAndHarmonicPotential(PdVector[][] summand) {
    if (m_geom.getDimOfElements() != 3) {
        PsDebug.warning("Elements must be triangles.");
        return null;
    }
    if (m_vertexRotation == null)
        m_vertexRotation= PnCovering.makeVertexRotation(m_field.getCovering());

    PdVector coord= solve(summand, true, false);

    // find texture coordinates.
    int numElements= m_geom.getNumElements();
    // One 2D value per triangle corner, left at zero when the corner's rotation is
    // Integer.MAX_VALUE.
    PdVector[][] tex= PdVector.alloc(numElements, 3, 2); // 2d Vectors.
    int numLayers= m_field.getCovering().getSymmetryOrder();
    for (int e= 0; e < numElements; e++) {
        for (int i=0; i<3; i++) {
            // Do not bring vertices with rotation = MAX_INT out of 0 value.
            if (m_vertexRotation[e].m_data[i] != Integer.MAX_VALUE) {
                int vertex= m_geom.getElement(e).m_data[i];
                // The solution interleaves u and v per vertex: vertex 5 reads indices 10 and 11,
                // then is rotated into this triangle's layer.
                tex[e][i].m_data[0]= coord.m_data[2 * vertex];
                tex[e][i].m_data[1]= coord.m_data[2 * vertex + 1];
                PnFrameField.rot(tex[e][i], m_vertexRotation[e].m_data[i], numLayers);
            }
            // Add the summand offsets.
            if (summand != null)
                tex[e][i].add(summand[e][i]);
        }
    }
    return tex;
}

public void
calcDivAndHarmonicPotential(PgTextureMapOnCovering tex) {
    if (m_geom.getDimOfElements() != 3) {
        PsDebug.warning("Elements must be triangles.");
        return;
    }
    if (m_vertexRotation == null)
        m_vertexRotation= PnCovering.makeVertexRotation(m_field.getCovering());

    PdVector[] uSummand= tex.getUSummand();
    PdVector[] vSummand= tex.getVSummand();
    int numE= m_geom.getNumElements();
    PdVector[][] summand= new PdVector[numE][3];

    for (int e= 0; e < numE; e++) {
        for (int i=0; i<3; i++) {
            // Packs the u and v offsets of corner i of element e into one 2D summand.
            summand[e][i]= new PdVector(uSummand[e].m_data[i], vSummand[e].m_data[i]);
        }
    }

    PdVector coord= solve(summand, true, false);

    // find texture coordinates.
    int numV= m_geom.getNumVertices();
    // Copies only the first 2·numV entries; any trailing Lagrange multipliers are dropped.
    for (int v= 0; v < numV; v++) {
        tex.getUValues().m_data[v]= coord.m_data[2 * v];
        tex.getVValues().m_data[v]= coord.m_data[2 * v + 1];
    }
}

/**
 * Recompute the vertex values of the texture map from its flattened summands.
 *
 * @param tex   Texture map on the covering; its u and v values are overwritten.
 * @param hodge Hodge solver to use, a new one is created if null.
 */
public static void
harmonify(PgTextureMapOnCovering tex, PnFrameFieldHodge hodge) {
    // An empty field only supplies the covering; the right vector then comes from the summands.
    PgFrameField nullField= new PgFrameField(tex.getGeometry().getCovering());
    nullField.assureFields();
    if (hodge == null) {
        hodge= new PnFrameFieldHodge();
        hodge.setGeometry(tex.getGeometry());
        hodge.setVertexRotation(tex.getVertexRotation());
    }
    // Also drops any matrix cached in a reused solver.
    hodge.setField(nullField);
    PdVector[][] summand= tex.flattenSummand(null);
    PdVector coord= hodge.solve(summand, true, false);

    // find texture coordinates.
    PgTextureMapOnCovering.splitValues(coord, tex.getUValues(), tex.getVValues());
}

/**
 * Calculates the derivative of the potential given on the vertices of the geometry.
 * @param coord   potential values on the vertices.
 * @param summand per element offsets, can be null.
 * @return PgFrameField the gradient field of the potential.
 */
public PgFrameField
derivePotential(PdVector coord, PdVector[][] summand) {
    return PnFrameFieldHodge.derivePotential(m_geom, m_field.getCovering(), coord, summand, m_vertexRotation);
}

public static PgFrameField
derivePotential(PgElementSet geom, PgCovering cov, PdVector coord, PdVector[][] summand, PiVector[] vertexRotation) {
    // Read from the covering, as in calcDivAndHarmonicPotential.
    int numLayers= cov.getSymmetryOrder();
    if (vertexRotation == null) {
        vertexRotation= PnCovering.makeVertexRotation(cov);
    }
    PgFrameField gradField= new PgFrameField(cov);
    gradField.assureFields();
    gradField.setName("Derivative");
    PdVector gradX;
    PdVector gradY;
    int numElements= geom.getNumElements();
    for (int e= 0; e < numElements; e++) {
        gradX= gradField.getField(0).getVector(e);
        gradY= gradField.getField(1).getVector(e);
        PnStiffMatrixOnCovering.calcGrad(geom, vertexRotation, numLayers, e, coord, gradX, gradY, summand, false);
    }
    return gradField;
}

public void setSolver(int solver) { m_solver = solver; }

//////////////////////////////////////////////////////////////////////////////
/// static access functions
static public PdVector[][]
harmonify(PgElementSet geom, PgCovering covering, PdVector[][] tex, int solver, PnSparseMatrix constraint, PdVector constraintRv) {
    PgFrameField nullField= new PgFrameField(covering);
    nullField.assureFields();
    PnFrameFieldHodge hodge= new PnFrameFieldHodge();
    hodge.setGeometry(geom);
    hodge.setField(nullField);
    hodge.setConstraint(constraint, constraintRv);
    hodge.setSolver(solver);
    return hodge.calcDivAndHarmonicPotential(tex);
}

public void setVertexRotation(PiVector[] vr) {
    m_vertexRotation= vr;
}

public void setWeights(PdVector weights) {
    m_weights = weights;
}

}
