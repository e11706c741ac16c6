// Stand-in for the host framework (jv.vecmath.PuReflect), written from the project's calls.
package jv.vecmath;

/** Rotations and reflections as matrices. */
public class PuReflect {
	/** m = the 3x3 matrix turning by angle (radians) about the axis, right-handed. */
	public static void makeRotation(PdMatrix m, PdVector axis, double angle) {
		m.setSize(3);
		for (int j = 0; j < 3; j++) {
			PdVector e = new PdVector(3);
			e.m_data[j] = 1;
			PuVectorGeom.rotatePointAroundVector(e, e, axis, angle);
			m.setColumn(j, e);
		}
	}
}
