package brilaLio.modules.parameterizer;

import brilaLio.covering.PnTopologyOnCovering;
import brilaLio.modules.PnModule;

import devCovering.PgCovering;
import devCovering.PgFrameField;
import devCovering.PgPathOnCovering;

import devGraph.PgGraphOnElementSet;
import devGraph.PnGraphOnElementSet;

import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Cuts the surface open: a shortest path tree of the elements, whose dual graph is the cut
 * graph, and the cut paths along it, the loops of the homology and the paths from the branch
 * points, each with its bridge. Where asked, the frames are first turned along the tree so that
 * the matching across each tree edge is 0.
 */
public class PmGraphBuilder extends PnModule {
	protected PuBoolean m_alignVectors;

	public PmGraphBuilder() {
		setName("Graph Builder");
		setStatusMessage("Cut the surface open");
		m_alignVectors = new PuBoolean("Align Vectors along the Tree", this, false);
		addParameter(m_alignVectors);
		if (getClass() == PmGraphBuilder.class)
			init();
	}

	public void setAlignVectors(boolean align) { m_alignVectors.setState(align); }

	public boolean start() {
		if (!super.start())
			return false;
		PgCovering cov = m_geom.getCovering();
		if (cov == null) {
			PsDebug.warning("Missing covering: smooth the field first.");
			return false;
		}
		PgGraphOnElementSet tree = new PgGraphOnElementSet(m_geom, 1);
		PnGraphOnElementSet.makeShortestPathTree(tree);
		if (m_alignVectors.getState() && m_geom.getFrameField() != null)
			alignVectors(tree);
		PgGraphOnElementSet cutGraph = PnGraphOnElementSet.makeDualGraph(tree);
		PiVector bridges = new PiVector();
		PgPathOnCovering[] paths = PnTopologyOnCovering.computePathsOnCovering(m_geom, cov, cutGraph, bridges, cov.getSymmetryOrder());
		if (paths == null)
			return false;
		m_geom.setElementTree(tree);
		m_geom.setCutPaths(paths);
		m_geom.setBridges(bridges);
		message(paths.length + " cut paths, " + cov.getBranchPoints().getSize() + " branch points");
		return true;
	}

	/**
	 * Turns the frame of every element, going from the roots of the tree to its leaves, by the
	 * matching from its parent, and changes the matchings to match: across the tree edges they
	 * become 0.
	 */
	private void alignVectors(PgGraphOnElementSet tree) {
		PgFrameField field = m_geom.getFrameField();
		PgCovering cov = m_geom.getCovering();
		int numE = m_geom.getNumElements();
		int[] queue = new int[numE];
		boolean[] done = new boolean[numE];
		int head = 0, tail = 0;
		for (int e=0; e<numE; e++)
			if (tree.getParent(e) < 0) {
				queue[tail++] = e;
				done[e] = true;
			}
		PdVector f0 = new PdVector(3), f1 = new PdVector(3);
		while (head < tail) {
			int p = queue[head++];
			for (int c : tree.getNeighbours(p).m_data) {
				if (done[c])
					continue;
				done[c] = true;
				queue[tail++] = c;
				int m = cov.getMatching(p, m_geom.getNeighbour(p).getIndexOf(c));
				if (m == 0)
					continue;
				field.getVector(c, m, 0, f0);
				field.getVector(c, m, 1, f1);
				field.getField(0).getVector(c).copy(f0);
				field.getField(1).getVector(c).copy(f1);
				for (int k=0; k<3; k++) {
					cov.setMatching(c, k, cov.getMatching(c, k) + m);
					int nb = m_geom.getNeighbour(c).m_data[k];
					if (nb >= 0) {
						int back = m_geom.getNeighbour(nb).getIndexOf(c);
						cov.setMatching(nb, back, cov.getMatching(nb, back) - m);
					}
				}
			}
		}
	}
}
