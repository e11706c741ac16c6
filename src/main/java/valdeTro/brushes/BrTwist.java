package valdeTro.brushes;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/** Turns the region in its tangent planes: each element about its normal, by the angle in degrees. */
public class BrTwist extends Brush {

	public BrTwist() {
		super("Twist", 2, "Angle", -180, 180, 30);
	}

	protected PdMatrix[] transforms(PgElementSet domain, PiVector elements, PgVectorField[] frames) {
		PdMatrix[] maps = new PdMatrix[elements.getSize()];
		for (int i=0; i<maps.length; ++i) {
			maps[i] = new PdMatrix(3);
			PuReflect.makeRotation(maps[i], frames[2].getVector(elements.getEntry(i)), Math.toRadians(m_parameter.getValue()));
		}
		return maps;
	}
}
