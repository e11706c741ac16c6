package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import devCovering.PgCovering;

import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * Merges singularities of opposite index that lie within a number of edges of each other: the one
 * is moved onto the other, and both vanish. The field is smoothed again afterwards.
 */
public class PmSingularityMerger extends PnModule {
	protected PuInteger m_maxDistance;

	public PmSingularityMerger() {
		setName("Singularity Merger");
		setStatusMessage("Merge close singularities of opposite index");
		m_maxDistance = new PuInteger("Max Distance (edges)");
		m_maxDistance.setDefBounds(1, 20, 1, 5);
		m_maxDistance.setDefValue(2);
		addParameter(m_maxDistance);
		if (getClass() == PmSingularityMerger.class)
			init();
	}

	/** Disabled by default. */
	public void init() {
		super.init();
		setEnabled(false);
	}

	/** Whether the singularity at v is to be moved to w. */
	protected boolean isPartner(PmVectorAngleSmoother smoother, int v, int w) {
		return smoother.getIndex(v)*smoother.getIndex(w) < 0;
	}

	public boolean start() {
		if (!super.start())
			return false;
		PgCovering cov = m_geom.getCovering();
		if (cov == null) {
			PsDebug.warning("Missing covering: smooth the field first.");
			return false;
		}
		PmVectorAngleSmoother smoother = getParameterizer().getSmoother();
		PiVector[] neighbours = PgVertexStar.makeVertexNeighbours(m_geom);
		m_geom.markBoundary();
		int numV = m_geom.getNumVertices(), moved = 0;
		int[] dist = new int[numV], queue = new int[numV];
		boolean again = true;
		while (again) {
			again = false;
			PiVector bp = cov.getBranchPoints();
			for (int b=0; b<bp.getSize() && !again; b++) {
				int v = bp.m_data[b];
				// breadth first search from v for the nearest partner
				java.util.Arrays.fill(dist, -1);
				int head = 0, tail = 0;
				queue[tail++] = v;
				dist[v] = 0;
				while (head < tail && !again) {
					int u = queue[head++];
					if (u != v && isPartner(smoother, v, u)) {
						again = smoother.moveBranchPoint(v, u);
						moved += again ? 1 : 0;
						break;
					}
					if (dist[u] == m_maxDistance.getValue())
						continue;
					for (int w : neighbours[u].m_data)
						if (dist[w] < 0) {
							dist[w] = dist[u] + 1;
							queue[tail++] = w;
						}
				}
			}
		}
		if (moved > 0)
			smoother.solveAndEval();
		message(moved + " singularities moved, " + cov.getBranchPoints().getSize() + " left");
		return true;
	}
}
