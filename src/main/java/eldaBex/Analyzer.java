/*
 * Measures on which side of the line through p1 and p2 a point v lies, as a signed cosine in [-1,
 * 1].
 */
package eldaBex;

import jv.vecmath.PdVector;

public class Analyzer {
	public static double relativePosition(PdVector p1, PdVector p2, PdVector v) {
		if(v.equals(p1) || v.equals(p2)) return 0;
		PdVector base = PdVector.subNew(p2, p1);
		// Turns base into its perpendicular (y, -x); for p1=(0,0), p2=(1,0), v=(0,1) the result is
		// -1.
		base.set(base.getEntry(1),-base.getEntry(0));
		PdVector dv = PdVector.subNew(v, p1);
		double proj = base.dot(dv); 
		return proj/(dv.length()*base.length());
	}
}
