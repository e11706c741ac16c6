package brilaLio.geom;

import devCovering.PgCoveringSurface;
import devCovering.PgFrameField;
import devCovering.PgPathOnCovering;
import devCovering.PnCovering;

import devGraph.PgGraphOnElementSet;

import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A triangle mesh with the data of its parameterization: the covering and frame field, the sparse
 * input field with its trust weights, curvature, the cut graph (element tree, cut paths, bridges,
 * gaps) and the resulting textures, and the flags that tell what to show or to recompute.
 */
public class PgParamGeom extends PgCoveringSurface {
	protected PgFrameField			m_frameField;
	/** The size of the quads the frame field is scaled to; NaN where none is set. */
	protected double				m_frameScaleFactor = Double.NaN;
	protected PgVectorField			m_sparseField;
	/** Per element how far the sparse field is trusted, 0 for not at all. */
	protected PdVector				m_trustWeights;
	/** Texture coordinates per element corner: the parameterization, its discontinuous form, a scratch one to show. */
	protected PdVector[][]			m_paramTexture, m_discoTexture, m_tmpTexture;
	/** Per element the two principal curvatures, and the curvature directions. */
	protected PdVector[]			m_curvatureValues;
	protected PgVectorField			m_curvatureField;
	/** The spanning tree of the elements the cut graph is the dual of. */
	protected PgGraphOnElementSet	m_elementTree;
	protected PgPathOnCovering[]	m_cutPaths;
	protected PiVector				m_bridges;
	/** The gaps across the cut paths, u and v interleaved, then those of the constraints. */
	protected PdVector				m_gaps;
	protected PgVectorField[]		m_gradientField;
	protected boolean				m_fixMatching, m_showField, m_showGradientField, m_updateField;

	public PgParamGeom() {
		super();
	}

	public PgFrameField getFrameField() { return m_frameField; }
	public void setFrameField(PgFrameField field) { m_frameField = field; }
	public double getFrameScaleFactor() { return m_frameScaleFactor; }
	public void setFrameScaleFactor(double factor) { m_frameScaleFactor = factor; }
	public PgVectorField getSparseField() { return m_sparseField; }
	public void setSparseField(PgVectorField field) { m_sparseField = field; }
	public PdVector getTrustWeights() { return m_trustWeights; }
	public void setTrustWeights(PdVector weights) { m_trustWeights = weights; }
	public PdVector[][] getParamTexture() { return m_paramTexture; }
	public void setParamTexture(PdVector[][] tex) { m_paramTexture = tex; }
	public PdVector[][] getDiscontinuousTexture() { return m_discoTexture; }
	public void setDiscontinuousTexture(PdVector[][] tex) { m_discoTexture = tex; }
	public PdVector[][] getTmpTexture() { return m_tmpTexture; }
	public void setTmpTexture(PdVector[][] tex) { m_tmpTexture = tex; }
	public PdVector[] getCurvatureValues() { return m_curvatureValues; }
	public void setCurvatureValues(PdVector[] values) { m_curvatureValues = values; }
	public PgVectorField getCurvatureVectorField() { return m_curvatureField; }
	public void setCurvatureVectorField(PgVectorField field) { m_curvatureField = field; }
	public PgGraphOnElementSet getElementTree() { return m_elementTree; }
	public void setElementTree(PgGraphOnElementSet tree) { m_elementTree = tree; }
	public PgPathOnCovering[] getCutPaths() { return m_cutPaths; }
	public void setCutPaths(PgPathOnCovering[] paths) { m_cutPaths = paths; }
	public PiVector getBridges() { return m_bridges; }
	public void setBridges(PiVector bridges) { m_bridges = bridges; }
	public PdVector getGaps() { return m_gaps; }
	public void setGaps(PdVector gaps) { m_gaps = gaps; }

	/** Whether the matching of the covering is to be kept as it is. */
	public boolean getFixMatching() { return m_fixMatching; }
	public void setFixMatching(boolean fix) { m_fixMatching = fix; }
	public void setGradientField(PgVectorField[] field) { m_gradientField = field; }
	public void showField(boolean show) { m_showField = show; }
	public void showGradientField(boolean show) { m_showGradientField = show; }
	/** Marks the shown field as changed. */
	public void setUpdateField(boolean update) { m_updateField = update; }

	/** Recomputes the branch points of the covering from its matchings, where asked to. */
	public void setUpdateBranchpoints(boolean update) {
		if (!update || m_covering == null)
			return;
		PiVector bp = new PiVector(), bt = new PiVector();
		PnCovering.filterBranchPoints(m_covering, bp, bt, m_covering.getSymmetryOrder());
		m_covering.setBranchPoints(bp, bt);
	}

	/** Removes the texture of the elements; the textures of a parameterization stay. */
	public void removeTexture() {
		m_elementTexture = null;
		showElementTexture(false);
	}

	/** Computes the data of the mesh that the parameterization reads: neighbours, normals and edges. */
	public void loadCache() {
		makeNeighbour();
		makeElementNormals();
		makeVertexNormals();
		allocateEdgeStars();
	}

	/** Drops all data of the parameterization; the mesh stays. */
	public void reset() {
		removeTexture();
		m_paramTexture = null;
		m_discoTexture = null;
		m_tmpTexture = null;
		m_covering = null;
		m_frameField = null;
		m_frameScaleFactor = Double.NaN;
		m_sparseField = null;
		m_trustWeights = null;
		m_curvatureValues = null;
		m_curvatureField = null;
		m_elementTree = null;
		m_cutPaths = null;
		m_bridges = null;
		m_gaps = null;
		m_gradientField = null;
	}
}
