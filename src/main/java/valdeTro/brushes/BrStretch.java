package valdeTro.brushes;

import valdeTro.util.PuUtil;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;

/** Stretches the region along the direction of the larger principal curvature of each element. */
public class BrStretch extends Brush {

	public BrStretch() {
		super("Stretch", 1, "Stretch factor", 0.1, 3, 2);
	}

	protected PdMatrix[] transforms(PgElementSet domain, PiVector elements, PgVectorField[] frames) {
		PdMatrix[] maps = new PdMatrix[elements.getSize()];
		for (int i=0; i<maps.length; ++i)
			maps[i] = PuUtil.scaleInDirectionMatrix(frames[0].getVector(elements.getEntry(i)), m_parameter.getValue());
		return maps;
	}
}
