/*
 * Gives each reached element the same uniform scaling of space, the parameter times the identity,
 * with a factor between 0.1 and 3 and 1.5 by default.
 */
package valdeTro.brushes;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;

/** Scales the region: a factor above 1 lets it swell, below 1 shrink. */
public class BrScale extends Brush {

	public BrScale() {
		super("Scale", 0, "Scale factor", 0.1, 3, 1.5);
	}

	protected PdMatrix[] transforms(PgElementSet domain, PiVector elements, PgVectorField[] frames) {
		PdMatrix[] maps = new PdMatrix[elements.getSize()];
		for (int i=0; i<maps.length; ++i) {
			maps[i] = new PdMatrix(3);
			// With factor 1.5, the map takes (2,0,0) to (3,0,0).
			maps[i].setDiagonal(m_parameter.getValue());
		}
		return maps;
	}
}
