package brilaLio.covering;

import devCovering.PgCovering;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnConjugateGradient;
import jvx.numeric.PnFunction;
import jvx.vector.PwVectorField;

/**
 * Class to smooth a frame or curvature field by solving an non linear always
 * positive energy. Per element (or vertex) each field vector is defined by one
 * angle. The energy wants neighbouring angles to behave similar, the matching
 * is taken into account. A smoothing factor between 0 and 1 can enforce the
 * angle to a start value (given by the field just before smoothing).
 */
public class PnFrameFieldSmoother extends PnFunction {

    protected PgElementSet m_geom;
    protected PgVectorField m_field;
    protected PgCovering m_covering;
    protected PdVector m_weights;

    protected int m_numVariables;
    private PdVector m_startAngles;
    protected double[] m_elemArea;
    protected double[] m_edgeWeight;
    protected boolean m_bVertexBased;
    protected PiVector[] m_neighbour;
    protected boolean[] m_constraint;

    protected double m_smooth;
    protected boolean m_bStripes;
    protected int m_symmetryOrder;

    private ExecutorService m_threadPool;
    private int m_numThreads;
    private int[][] m_edgeIndex;

    private boolean m_useMultithreading = true;

    /**
     * Set vector field to be smoothed. To setup the minimization problem the
     * angles between neighbouring elements or vertices as well as their areas
     * and weights for the energy have to be calculated.
     */
    public void setVectorField(PgElementSet geom, PgVectorField field,
            int symmetryOrder) {
        if (field.getGeometry() != geom) {
            PsDebug.warning("Vector field does not live on given geometry.");
            return;
        }
        m_geom = geom;
        m_field = field;
        m_covering = null;
        m_symmetryOrder = symmetryOrder;
        initializeDatastructures();
    }

    /**
     * Set frame field to be smoothed. Nearly identical to setVectorField,
     * but the matchings of the given covering are taken into account.
     */
    public void setFrameField(PgElementSet geom, PgVectorField field,
            PgCovering covering, int symmetryOrder) {
        if (field.getGeometry() != geom) {
            PsDebug.warning("Vector field does not live on given geometry.");
            return;
        }
        m_geom = geom;
        m_field = field;
        m_covering = covering;
        m_symmetryOrder = symmetryOrder;
        initializeDatastructures();
    }

    /**
     * To setup the minimization problem the angles between neighbouring
     * elements or vertices as well as their areas and weights for the energy
     * have to be calculated.
     */
    private void initializeDatastructures() {
        // A field based on 0 is treated as vertex based, so there is one angle variable per
        // vertex; otherwise there is one per element.
        m_bVertexBased = m_field.getBasedOn() == 0;
        m_numVariables = m_bVertexBased ? m_geom.getNumVertices() : m_geom
                .getNumElements();
        // Holds one relative angle per unordered neighbour pair. It is indexed by a running
        // counter i in the loop order below, and eval and evalGradient walk the pairs in exactly
        // that order.
        m_startAngles = new PdVector(m_geom.getNumEdges());
        m_elemArea = new double[m_numVariables];
        m_edgeWeight = new double[m_geom.getNumEdges()];
        double totalArea = 0;

        if (m_bVertexBased) {
            m_neighbour = new PiVector[m_numVariables];
            PiVector incidentElement = PgVertexStar.getElementPerVertex(m_geom);
            PgVertexStar star = new PgVertexStar();
            for (int v = 0; v < m_numVariables; v++) {
                // Vertices without an incident element are given an empty neighbour list.
                if (incidentElement.m_data[v] != -1) {
                    star.makeVertexStar(m_geom, v, incidentElement.m_data[v]);
                    m_neighbour[v] = PiVector.copyNew(star.getLink());
                    // the area of a vertex is a third of the areas of the elements around it
                    for (int k = 0; k < star.getSize(); k++)
                        m_elemArea[v] += m_geom.getAreaOfElement(star.getElement().m_data[k]) / 3;
                } else {
                    m_neighbour[v] = new PiVector();
                }
            }
        } else {
            m_neighbour = m_geom.getNeighbours();
        }

        int i = 0;
        m_edgeIndex = new int[m_numVariables][];
        for (int e = 0; e < m_numVariables; e++) {
            int size = m_neighbour[e].getSize();
            m_edgeIndex[e] = new int[size];
            for (int j = 0; j < size; j++) {
                int ne = m_neighbour[e].m_data[j];
                // Each pair is handled once, from its smaller index. Negative neighbour entries
                // also fail this test.
                if (ne > e) {
                    // store angle between the field vectors of e and ne
                    if (m_bVertexBased) {
                        m_startAngles.m_data[i] = PwVectorField
                                .calcVertexAngle(m_field, e, ne);
                    } else {
                        m_startAngles.m_data[i] = PwVectorField.calcAngle(
                                m_field, e, ne);
                        if (m_covering != null) {
                            // consider matching between e and ne
                            int m = m_covering.getMatching(e, j);
                            // The matching adds whole branch steps of 2*PI/symmetryOrder. For
                            // example, symmetryOrder 4 and matching 1 add PI/2, so the energy
                            // compares the matched branches.
                            m_startAngles.m_data[i] += Math.PI
                                    * 2
                                    / m_symmetryOrder
                                    * PuMath.modulo(m, m_symmetryOrder);
                        }
                    }
                    // Records the pair index for (e, j) so the multithreaded code can find it
                    // without the running counter. Slots where ne <= e stay 0 and are never read.
                    m_edgeIndex[e][j] = i;
                    i++;
                }
            }
            if (!m_bVertexBased)
                m_elemArea[e] = m_geom.getAreaOfElement(e);
            totalArea += m_elemArea[e];
        }

        // calculate edge weight from the ratio of edge length to the
        // height over this edge
        i = 0;
        for (int e = 0; e < m_numVariables; e++) {
            for (int j = 0; j < m_neighbour[e].getSize(); j++) {
                int ne = m_neighbour[e].m_data[j];
                if (ne > e) {
                    // The hinge area is a third of the two adjacent areas.
                    double hingeArea = (1.0 / 3)
                            * (m_elemArea[e] + m_elemArea[ne]);
                    // The shared edge is taken to be the one spanned by the two vertices of
                    // triangle e other than local index locE; for vertices e and ne it is the
                    // edge joining them.
                    int locE = m_bVertexBased ? 0 : m_geom.getNeighbour(e).getIndexOf(ne);
                    PdVector v1 = m_geom.getVertex(m_bVertexBased ? e : m_geom.getElement(e)
                            .getEntry((locE + 1) % 3));
                    PdVector v2 = m_geom.getVertex(m_bVertexBased ? ne : m_geom.getElement(e)
                            .getEntry((locE + 2) % 3));
                    double length = PdVector.dist(v1, v2);

                    // For example, areas 1 and 1 give a hinge area of 2/3. With edge length 1, the
                    // height is 2*sqrt(3)*2/3, about 2.309, and the ratio is about 0.433.
                    double height = Math.sqrt(3) * 2 * hingeArea / length;
                    double heightRatio = length / height;
                    // The smoothing factor is baked into the edge weights here. It must therefore
                    // be set before setVectorField or setFrameField, and later changes only affect
                    // the area term.
                    m_edgeWeight[i] = heightRatio * m_smooth;
                    i++;

                }
            }
        }
        // scale areas so that the area term does not depend on the number of variables
        for (int e = 0; e < m_numVariables; e++) {
            // After scaling, the areas sum to m_numVariables. For example, 4 elements with total
            // area 2 are each multiplied by 2.
            m_elemArea[e] *= m_numVariables / totalArea;
        }
        i++;
    }

    /**
     * Set the degree or the impact of the smoothing. Smooth = 1 ignores the old
     * angle, this is the normal use to smooth. With smooth = 0 only the
     * weighted distance to the old angles remains, so every angle is set to 0.
     */
    public void setSmoothingFactor(double smooth) {
        m_smooth = smooth;
    }

    /**
     * Set the weights for each element or vertex.
     */
    public void setWeights(PdVector weights) {
        m_weights = weights;
    }

    /**
     * Enable the stripes energy, used when a covering is set.
     */
    public void setEnabledStripes(boolean bEnableStripes) {
        m_bStripes = bEnableStripes;
    }

    /**
     * @return number of variables for minimization
     */
    public int getNumOfVariables() {
        return m_numVariables;
    }

    /**
     * Evaluate the energy.
     * 
     * @see PnFunction#eval(PdVector)
     */
    public double eval(PdVector coord) {
        if (m_useMultithreading && m_threadPool != null)
            return evalMT(coord);

        // The energy is a sum of edge terms over neighbour pairs plus a quadratic pull of each
        // variable toward 0, the start field. With non-negative weights every term is
        // non-negative.
        double energy = 0;
        int i = 0;
        for (int e = 0; e < m_numVariables; e++) {
            int size = m_neighbour[e].getSize();
            for (int j = 0; j < size; j++) {
                int ne = m_neighbour[e].m_data[j];
                if (ne > e) {
                    // The counter i must advance in the same order as in initializeDatastructures,
                    // or the angles and weights belong to the wrong pair.
                    double angle = m_startAngles.m_data[i] + coord.m_data[ne]
                            - coord.m_data[e];
                    double cos;
                    if (m_covering == null) {
                        // Without a covering, the term has period 2*PI/symmetryOrder, so
                        // directions differing by one branch cost nothing.
                        cos = (1.0 - Math.cos(m_symmetryOrder * angle))
                                / m_symmetryOrder;
                    } else if (!m_bStripes) {
                        // With a covering, the matching is already in the start angle, so only a
                        // full turn is free.
                        cos = 4 * (1.0 - Math.cos(angle));
                    } else {
                        // The stripes energy has period PI, so opposite directions count as equal.
                        cos = 1.0 - Math.cos(2.0 * angle);
                    }
                    energy += m_edgeWeight[i] * cos;
                    i++;
                }
            }
            // The factor (1 - m_smooth) means smooth = 1 removes this term and leaves the
            // variables free.
            energy += m_elemArea[e] * (1.0 - m_smooth) * m_weights.m_data[e]
                    * coord.m_data[e] * coord.m_data[e] / 2.0;
        }
        return energy;
    }

    /**
     * Evaluate the energy with help of multithreading.
     */
    private double evalMT(final PdVector coord) {
        // A thread count of 0 or less falls back to the number of available processors.
        final int numThreads = m_numThreads > 0 ? m_numThreads : Runtime
                .getRuntime().availableProcessors();

        final PdVector startAngles = m_startAngles;
        final int[][] edgeIndex = m_edgeIndex;

        Future[] result = new Future[numThreads];
        for (int t = 0; t < numThreads; t++) {
            final int tt = t;

            result[t] = m_threadPool.submit(new Callable<Double>() {
                @Override
                public Double call() {
                    double energy = 0;
                    for (int e = 0; e < m_numVariables; e++) {

                        // Variables are split round robin. For example, with 4 threads, thread 1
                        // takes e = 1, 5, 9 and so on. Each pair is counted only by the thread
                        // owning its smaller index.
                        if (e % numThreads == tt) {
                            int size = m_neighbour[e].getSize();
                            for (int j = 0; j < size; j++) {
                                int ne = m_neighbour[e].m_data[j];
                                if (ne > e) {
                                    int i = edgeIndex[e][j];
                                    double angle = startAngles.m_data[i]
                                            + coord.m_data[ne] - coord.m_data[e];
                                    double cos;
                                    if (m_covering == null) {
                                        cos = (1.0 - Math.cos(m_symmetryOrder
                                                * angle))
                                                / m_symmetryOrder;
                                    } else if (!m_bStripes) {
                                        cos = 4 * (1.0 - Math.cos(angle));
                                    } else {
                                        cos = 1.0 - Math.cos(2.0 * angle);
                                    }
                                    energy += m_edgeWeight[i] * cos;
                                }
                            }

                            energy += m_elemArea[e] * (1.0 - m_smooth)
                                    * m_weights.m_data[e] * coord.m_data[e]
                                    * coord.m_data[e] / 2.0;
                        }
                    }
                    return new Double(energy);
                }
            });
        }

        // The partial energies are summed in thread order. If a task fails, the sum collected so
        // far is returned.
        double totalEnergy = 0;
        try {
            for (int j = 0; j < result.length; j++) {
                totalEnergy += (Double) result[j].get();
            }
            return totalEnergy;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return totalEnergy;
    }

    /**
     * Evaluate the gradient.
     */
    public PdVector evalGradient(PdVector coord, PdVector gradient) {
        if (m_useMultithreading && m_threadPool != null)
            return PdVector.copyNew(evalGradientMT(coord, gradient));

        int i = 0;
        // Terms are accumulated with +=, so a passed-in gradient has to be cleared first.
        if (gradient == null)
            gradient = new PdVector(coord.getSize());
        else
            gradient.setConstant(0);

        for (int e = 0; e < m_numVariables; e++) {
            int size = m_neighbour[e].getSize();
            for (int j = 0; j < size; j++) {
                int ne = m_neighbour[e].m_data[j];
                if (ne > e) {
                    double angle = m_startAngles.m_data[i] + coord.m_data[ne]
                            - coord.m_data[e];
                    double sin;
                    if (m_covering == null) {
                        // This is the derivative of (1 - cos(n*a))/n with respect to a. The
                        // 4*sin(a) and 2*sin(2a) branches are likewise the derivatives of the
                        // matching energy terms in eval.
                        sin = Math.sin(m_symmetryOrder * angle);
                    } else if (!m_bStripes) {
                        sin = 4 * Math.sin(angle);
                    } else {
                        sin = 2.0 * Math.sin(2.0 * angle);
                    }
                    double derivative = m_edgeWeight[i] * sin;
                    // The angle grows with coord[ne] and shrinks with coord[e], so the same
                    // derivative enters with opposite signs.
                    gradient.m_data[e] -= derivative;
                    gradient.m_data[ne] += derivative;
                    i++;
                }
            }
            gradient.m_data[e] += m_elemArea[e] * (1.0 - m_smooth)
                    * m_weights.m_data[e] * coord.m_data[e];
        }
        // set gradient 0 if there is a fixed constraint to avoid a step

        if (m_constraint != null) {
            for (int e = 0; e < m_numVariables; e++) {
                if (m_constraint[e])
                    gradient.m_data[e] = 0;
            }
        }
        return gradient;
    }

    /**
     * @see #evalGradient(PdVector, PdVector)
     */
    private PdVector evalGradientMT(final PdVector coord, PdVector gradient) {
        final int numThreads = m_numThreads > 0 ? m_numThreads : Runtime
                .getRuntime().availableProcessors();
        final PdVector startAngles = m_startAngles;
        final int[][] edgeIndex = m_edgeIndex;

        // submit work to threads
        Future[] result = new Future[numThreads];
        for (int t = 0; t < numThreads; t++) {
            final int tt = t;

            result[t] = m_threadPool.submit(new Callable<PdVector>() {
                @Override
                public PdVector call() {
                    // Each task fills its own full-length vector, because a pair also writes to
                    // the neighbour ne, which may belong to another thread. Sharing one vector
                    // would race.
                    PdVector grad = new PdVector(coord.getSize());

                    for (int e = 0; e < m_numVariables; e++) {
                        if (e % numThreads == tt) {
                            int size = m_neighbour[e].getSize();
                            for (int j = 0; j < size; j++) {
                                int ne = m_neighbour[e].m_data[j];
                                if (ne > e) {
                                    int i = edgeIndex[e][j];
                                    double angle = startAngles.m_data[i]
                                            + coord.m_data[ne] - coord.m_data[e];
                                    double sin;
                                    if (m_covering == null) {
                                        sin = Math.sin(m_symmetryOrder
                                                * angle);
                                    } else if (!m_bStripes) {
                                        sin = 4 * Math.sin(angle);
                                    } else {
                                        sin = 2.0 * Math
                                                .sin(2.0 * angle);
                                    }
                                    double derivative = m_edgeWeight[i] * sin;
                                    grad.m_data[e] -= derivative;
                                    grad.m_data[ne] += derivative;
                                }
                            }
                            grad.m_data[e] += m_elemArea[e] * (1.0 - m_smooth)
                                    * m_weights.m_data[e] * coord.m_data[e];
                        }
                    }
                    return grad;
                }
            });
        }

        // wait for all threads to finish
        if (gradient == null)
            gradient = new PdVector(coord.getSize());
        else
            gradient.setConstant(0);

        try {
            // The partial gradients are added into the cleared result. If a task fails, the sum
            // collected so far is returned.
            for (int j = 0; j < result.length; j++) {
                gradient.add((PdVector) result[j].get());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (m_constraint != null) {
            for (int e = 0; e < m_numVariables; e++) {
                if (m_constraint[e])
                    gradient.m_data[e] = 0;
            }
        }
        return gradient;
    }

    /**
     * No Hessian is provided. The conjugate gradient minimizer in smoothCurvatureField uses only
     * eval and evalGradient.
     */
    public PdMatrix evalHessian(PdMatrix aHessian) {
        return null;
    }

    public void setConstraint(boolean[] constraint) {
        m_constraint = constraint;
    }

    /**
     * Calculate smoothed vector field.
     * 
     * @param geom
     *            input geometry
     * @param field
     *            field to be smoothed
     * @param elemWeights
     *            weights of each element
     * @param smooth
     *            parameter of smoothing, 0: no smoothing, 1: smoothing
     *            without regard to the weights
     * @param covering
     *            covering object to consider when calculating the matchings and
     *            angles
     * @param symmetryOrder
     *            number of branches of covering
     * @param bStripes
     *            set true to use the stripes energy
     * @return the energy
     */
    public static double smoothCurvatureField(PgElementSet geom,
            PgVectorField[] field, PdVector elemWeights, double smooth,
            PgCovering covering, int symmetryOrder, boolean bStripes,
            boolean[] constraint, ExecutorService threadPool, int numThreads) {
        PnFrameFieldSmoother energy = new PnFrameFieldSmoother();
        // The smoothing factor must be set before setFrameField, because the edge weights are
        // computed there from it. elemWeights needs one entry per variable.
        energy.setThreadPool(threadPool);
        energy.setNumThreads(numThreads);
        energy.setSmoothingFactor(smooth);
        energy.setWeights(elemWeights);
        energy.setFrameField(geom, field[0], covering, symmetryOrder);
        energy.setEnabledStripes(bStripes);
        energy.setConstraint(constraint);
        // start with zero rotation of the field
        PdVector angles = new PdVector(energy.getNumOfVariables());

        // minimize
        PnConjugateGradient cgMethod = new PnConjugateGradient();
        cgMethod.setMaxNumIterations(1000);
        // Runs at most 1000 iterations with tolerance 0.00001. The angles are updated in place,
        // and the final energy is returned.
        double energyVal = cgMethod.dfrprmn(angles, 0.00001, energy);

        // rotate every vector of curvature field by the calculated angles
        for (int i = 0; i < geom.getNumElements(); i++) {
            // All fields in the array are rotated by the same angle, but only field[0] determined
            // the angles. Each rotation is about the normal of element i.
            for (int f = 0; f < field.length; f++) {
                PdVector v = field[f].getVector(i);
                PuVectorGeom.rotatePointAroundVector(v, v,
                        geom.getElementNormal(i), angles.getEntry(i));
            }
        }
        return energyVal;
    }

    public void setNumThreads(int numThreads) {
        m_numThreads = numThreads;
    }

    public void setThreadPool(ExecutorService threadPool) {
        m_threadPool = threadPool;
    }

    public PdVector getStartAngles() {
        return m_startAngles;
    }

    /**
     * The replacement must have one entry per neighbour pair, in the order used by
     * initializeDatastructures.
     */
    public void setStartAngles(PdVector startAngles) {
        m_startAngles = startAngles;
    }

}
