package brilaLio.modules.fieldGenerator;

import jv.geom.PgElementSet;

/**
 * Removes the singularities that lie within a number of edges of the border, by moving them onto
 * it, where they no longer count.
 */
public class PmBoundarySingularityRemover extends PmSingularityMerger {

	public PmBoundarySingularityRemover() {
		setName("Boundary Singularity Remover");
		setStatusMessage("Move singularities near the border onto it");
		if (getClass() == PmBoundarySingularityRemover.class)
			init();
	}

	/** The vertices on the border, which markBoundary tagged IS_BOUNDARY. */
	protected boolean isPartner(PmVectorAngleSmoother smoother, int v, int w) {
		return m_geom.hasTagVertex(w, PgElementSet.IS_BOUNDARY);
	}
}
