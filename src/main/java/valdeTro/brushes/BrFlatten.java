package valdeTro.brushes;

import valdeTro.util.PuUtil;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Flattens the region: turns each element's normal toward the area-weighted mean normal of the
 * region, by the given part of the angle between them.
 */
public class BrFlatten extends Brush {

	public BrFlatten() {
		super("Flatten", 3, "Amount", 0, 1, 1);
	}

	protected PdMatrix[] transforms(PgElementSet domain, PiVector elements, PgVectorField[] frames) {
		int n = elements.getSize();
		PdVector[] normals = new PdVector[n];
		double[] areas = new double[n];
		for (int i=0; i<n; ++i) {
			normals[i] = frames[2].getVector(elements.getEntry(i));
			areas[i] = domain.getAreaOfElement(elements.getEntry(i));
		}
		PdVector mean = n > 0 ? PuUtil.weightedMeanOf(normals, areas) : null;
		PdMatrix[] maps = new PdMatrix[n];
		for (int i=0; i<n; ++i)
			maps[i] = PuUtil.rotateVectorIntoVectorMatrix(normals[i], PuUtil.interpolate(mean, normals[i], m_parameter.getValue()));
		return maps;
	}
}
