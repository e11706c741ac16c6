package eldaBex;

import eldaBex.branchgraph.PgBranchGraph;

import jv.geom.PgElementSet;

/**
 * Implementations receive a copy and may change its vertices freely.
 */
public interface LevelFunction {
	
	/**
	 * Applies the level function to the geometry, here represented
	 * as a copied (!) branchcut-geometry.
	 * The level function may modify the geometry.
	 */	
	public void applyTo(PgElementSet cutGeom,
			PgBranchGraph bg,
			int layer);
}
