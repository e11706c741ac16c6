package brilaLio.modules.parameterizer;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.covering.PnFrameFieldHodge;
import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PgSharpConstraints;
import brilaLio.modules.PnModule;
import brilaLio.modules.fieldGenerator.PmConstraintsGenerator;

import dev6.numeric.PnConjugateGradientMatrixMT;
import dev6.numeric.PnMumpsSolver;

import devCovering.PgFrameField;
import devCovering.PnFrameField;

import java.util.TreeMap;

import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.numeric.PnSparseMatrix;

/**
 * Estimates the gaps across the cut paths (the Hodge decomposition step): the potential whose
 * gradient is nearest to the frame field, scaled to the quad size, in least squares, with the
 * gaps free but for the constraints of the constraints generator, which they meet. The result is
 * the parameterization with real gaps.
 */
public class PmGapEstimator extends PnModule {
	/** Quads per mean edge length of the mesh. */
	protected PuDouble	m_scaleFactor;
	private PdVector	m_estimatedGaps;
	/** The gap block of the inverse of the matrix of the last least squares, null before or where the solve failed. */
	private PdMatrix	m_gapInverse;

	public PmGapEstimator() {
		setName("Gap Estimator");
		setStatusMessage("Estimate the gaps by the Hodge decomposition");
		m_scaleFactor = new PuDouble("Scale Factor");
		m_scaleFactor.setDefBounds(0.1, 10, 0.1, 1);
		m_scaleFactor.setDefValue(1);
		addParameter(m_scaleFactor);
		if (getClass() == PmGapEstimator.class)
			init();
	}

	public void setScaleFactor(double scale) { m_scaleFactor.setValue(scale); }
	/** The real gaps of the last run, null before. */
	public PdVector getEstimatedGaps() { return m_estimatedGaps; }
	/** How the least squares moves the gaps: the gap block of the inverse of its matrix, for the gaps of the last run. */
	public PdMatrix getGapInverse() { return m_gapInverse; }

	public boolean start() {
		m_estimatedGaps = null;
		m_gapInverse = null;
		if (!super.start())
			return false;
		if (m_geom.getFrameField() == null || m_geom.getCutPaths() == null) {
			PsDebug.warning("Missing frame field or cut paths.");
			return false;
		}
		m_geom.setFrameScaleFactor(m_scaleFactor.getValue()/meanEdgeLength(m_geom));
		PgTextureMapOnCovering tex = makeTextureMap(this);
		PdVector gaps = estimate(tex);
		if (gaps == null)
			return false;
		m_estimatedGaps = PdVector.copyNew(gaps);
		m_geom.setGaps(gaps);
		m_geom.setParamTexture(tex.getTextureValues(null));
		message(gaps.getSize()/2 + " gaps, distance " + (float)tex.distL2(scaledField(m_geom)));
		return true;
	}

	/**
	 * Solves for the vertex values and the gaps, stores the vertex values and the summand of the
	 * gaps in the texture map, keeps the gap block of the inverse of the matrix (in double
	 * precision, for the rounding) and returns the gaps; null where the solve fails.
	 */
	private PdVector estimate(PgTextureMapOnCovering tex) {
		PgParamGeom geom = m_geom;
		int numV = geom.getNumVertices(), numG = numGaps(this);
		int n = 2*numV + numG, order = geom.getCovering().getSymmetryOrder();
		PiVector[] vr = tex.getVertexRotation();
		PiVector[][] symbInds = tex.getSymbolicSummandInds();
		PdVector[][][] symbVals = tex.getSymbolicSummandVals();
		PgVectorField[] field = scaledField(geom).getFields();
		@SuppressWarnings("unchecked")
		TreeMap<Integer, Double>[] rows = new TreeMap[n];
		for (int i=0; i<n; i++)
			rows[i] = new TreeMap<Integer, Double>();
		PdVector rhs = new PdVector(n);
		PdVector unit = new PdVector(3);
		PdVector[] grad = PdVector.realloc(null, 3, 3);
		PdVector col = new PdVector(2);
		// the gaps that meet the constraints: valid(g) = valid(0) + sum of g_k (valid(e_k) - valid(0))
		PdVector[] valid = new PdVector[numG+1];
		for (int k=numG; k>=0; k--) {
			valid[k] = new PdVector(numG);
			if (k < numG)
				valid[k].m_data[k] = 1;
			tex.makeValidGapsAndConstraintValues(valid[k]);
			if (k < numG)
				valid[k].sub(valid[numG]);
		}
		for (int e=0; e<geom.getNumElements(); e++) {
			double area = geom.getAreaOfElement(e);
			for (int i=0; i<3; i++) {
				unit.setConstant(0);
				unit.m_data[i] = 1;
				PgUtil.calcLinearGradient(geom, e, unit, grad[i]);
			}
			for (int c=0; c<2; c++) {
				// the gradient of component c is the sum of the unknowns times these vectors
				TreeMap<Integer, PdVector> coef = new TreeMap<Integer, PdVector>();
				for (int i=0; i<3; i++) {
					int r = vr[e].m_data[i], v = geom.getElement(e).m_data[i];
					for (int d=0; d<2 && r != Integer.MAX_VALUE; d++) {
						col.set(d == 0 ? 1 : 0, d == 0 ? 0 : 1);
						PnFrameField.rot(col, r, order);
						addCoef(coef, 2*v+d, col.m_data[c], grad[i]);
					}
					for (int j=0; symbInds != null && symbInds[e][i] != null && j<symbInds[e][i].getSize(); j++)
						for (int k=0; k<=numG; k++)
							addCoef(coef, k < numG ? 2*numV + k : -1, symbVals[e][i][j].m_data[c]*valid[k].m_data[symbInds[e][i].m_data[j]], grad[i]);
				}
				PdVector target = coef.containsKey(-1) ? PdVector.subNew(field[c].getVector(e), coef.remove(-1)) : field[c].getVector(e);
				for (Integer a : coef.keySet()) {
					PdVector ca = coef.get(a);
					rhs.m_data[a] += area*ca.dot(target);
					for (Integer b : coef.keySet())
						rows[a].merge(b, area*ca.dot(coef.get(b)), Double::sum);
				}
			}
		}
		PnSparseMatrix matrix = new PnSparseMatrix(n, n);
		double trace = 0;
		for (int i=0; i<n; i++)
			trace += rows[i].getOrDefault(i, 0.);
		for (int i=0; i<n; i++) {
			rows[i].merge(i, 1e-9*trace/n + 1e-300, Double::sum);
			for (Integer j : rows[i].keySet())
				matrix.appendEntry(i, j, rows[i].get(j));
		}
		PdVector x = new PdVector(n), ek = new PdVector(n), column = new PdVector(n);
		m_gapInverse = new PdMatrix(numG, numG);
		try {
			long handle = PnMumpsSolver.factor(matrix, PnMumpsSolver.Type.GENERAL_SYMMETRIC);
			PnMumpsSolver.solve(handle, x, rhs);
			for (int k=0; k<numG; k++) {
				ek.setConstant(0);
				ek.m_data[2*numV + k] = 1;
				PnMumpsSolver.solve(handle, column, ek);
				System.arraycopy(column.m_data, 2*numV, m_gapInverse.m_data[k], 0, numG);
			}
			PnMumpsSolver.free(handle);
		} catch (Exception e) {
			m_gapInverse = null;
			new PnConjugateGradientMatrixMT().solve(matrix, x, rhs);
		}
		for (int v=0; v<numV; v++) {
			tex.getUValues().m_data[v] = x.m_data[2*v];
			tex.getVValues().m_data[v] = x.m_data[2*v+1];
		}
		PdVector gaps = new PdVector(numG);
		System.arraycopy(x.m_data, 2*numV, gaps.m_data, 0, numG);
		tex.makeValidGapsAndConstraintValues(gaps);
		tex.makeSummandFromGaps(gaps);
		return gaps;
	}

	private static void addCoef(TreeMap<Integer, PdVector> coef, int index, double s, PdVector grad) {
		if (s == 0)
			return;
		PdVector c = coef.get(index);
		if (c == null)
			coef.put(index, c = new PdVector(3));
		c.add(s, grad);
	}

	/** The mean length of the edges of the elements. */
	public static double meanEdgeLength(PgParamGeom geom) {
		double sum = 0;
		int num = 0;
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] el = geom.getElement(e).m_data;
			for (int i=0; i<el.length; i++, num++)
				sum += geom.getVertex(el[i]).dist(geom.getVertex(el[(i+1)%el.length]));
		}
		return num == 0 ? 1 : sum/num;
	}

	/** The frame field of the geometry multiplied by its frame scale factor, or where none is set by that of scale 1. */
	public static PgFrameField scaledField(PgParamGeom geom) {
		PgFrameField f = PgFrameField.copyNew(geom.getFrameField());
		double s = geom.getFrameScaleFactor();
		f.multScalar(Double.isNaN(s) ? 1/meanEdgeLength(geom) : s);
		return f;
	}

	/** The number of gap variables: two per cut path and per constraint. */
	public static int numGaps(PnModule module) {
		PgSharpConstraints sc = getConstraints(module);
		return 2*(module.getGeometry().getCutPaths().length + (sc == null ? 0 : sc.getNumConstraintsCut()));
	}

	/** The constraints that the constraints generator of the parameterizer made for this geometry, or null. */
	private static PgSharpConstraints getConstraints(PnModule module) {
		if (module == null || module.getParameterizer() == null)
			return null;
		PnModule gen = module.getParameterizer().getUsedModuleGlobalID(11);
		if (!(gen instanceof PmConstraintsGenerator))
			return null;
		PgSharpConstraints sc = ((PmConstraintsGenerator)gen).getConstraints();
		return sc != null && sc.getNumConstraintsCut() > 0 ? sc : null;
	}

	/**
	 * The texture map on the geometry of the module with the cut paths and bridges of the geometry
	 * and the constraints of the parameterizer's constraints generator.
	 */
	public static PgTextureMapOnCovering makeTextureMap(PnModule module) {
		PgParamGeom geom = module.getGeometry();
		PgTextureMapOnCovering tex = new PgTextureMapOnCovering();
		tex.setGeometry(geom);
		tex.setCutPaths(geom.getCutPaths(), geom.getBridges(), getConstraints(module));
		return tex;
	}

	/**
	 * The parameterization with the gaps of the geometry: its summand from the gaps and the vertex
	 * values of the Hodge decomposition of the scaled frame field. Stores it in the geometry and
	 * returns its distance to the scaled field.
	 */
	public static double solve(PnModule module, PgTextureMapOnCovering tex) {
		PgParamGeom geom = module.getGeometry();
		tex.makeSummandFromGaps(geom.getGaps());
		PgFrameField field = scaledField(geom);
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(geom);
		hodge.setField(field);
		hodge.setVertexRotation(tex.getVertexRotation());
		hodge.setSolver(PnFrameFieldHodge.SOLVER_CG);
		hodge.calcDivAndHarmonicPotential(tex);
		geom.setParamTexture(tex.getTextureValues(null));
		return tex.distL2(field);
	}
}
