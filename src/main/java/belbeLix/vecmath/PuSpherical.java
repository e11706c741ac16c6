package belbeLix.vecmath;

import jv.vecmath.PdVector;

/**
 *  This class provides methods for calculation in spherical geometry
 */
 
public class PuSpherical {

	
/*==============================================================================
                     methods for spherical transformation
 ==============================================================================*/

  /** make an arc of the unit circle in the (x,y) plane, interpolating
   *  the angles of v0 and v1 with the x axis
   */
  public static PdVector[] connect(PdVector v0, PdVector v1, int n) {
	// Needs n >= 2. Each ti = i/(n-1) runs from 0 to 1, so arc[0] has the angle of v0 and arc[n-1]
	// the angle of v1.
	PdVector [] arc = new PdVector[n];
	for (int i = 0; i<n; i++)
		arc[i] = new PdVector(3);
	
	PdVector xaxis = new PdVector(1.0, 0.0, 0.0);
	// PdVector.angle gives degrees, hence the conversion to radians. Example: v0 along y gives 90
	// degrees, so phi1 = pi/2.
	double phi1 = (Math.PI/180) * PdVector.angle(xaxis, v0);
	double phi2 = (Math.PI/180) * PdVector.angle(xaxis, v1);
	
	for(int i=0; i<n; i++) {	
		double ti = (double)i/(n-1);
		// Linear blend of the two angles. Example: phi1 = 0, phi2 = pi/2 and n = 3 give the angles
		// 0, pi/4 and pi/2.
		double factor = ti*phi2 + (1-ti)*phi1;
		arc[i].m_data[0] = Math.cos(factor);
		arc[i].m_data[1] = Math.sin(factor);
		arc[i].m_data[2] = 0.0;
	}	
	
	return arc;
  }
 
  /** Generate geodesic arc between two points on a sphere
   *  Assume angle PdVector.angle(v0,v1) < Pi
   * @param v0 start vector
   * @param v1 end vector (assumed to be of appopriate length and angle with v0)
   * @param n number of vertices on arc
   * @return geodesic arc from v0 to v1
   */
  public static PdVector[] makeEdge(PdVector v0, PdVector v1, int n) {
	PdVector[] arc = new PdVector[n];
		// Get normal vector to triangle plane containing v0 and v1. 
		// To generate points on the circle within this plane 
		// we want another basis vector orthogonal to v0. 
		// So in essence we generate a local coordinate frame such that
		// v0 ~ [1,0,0] and binorm ~ [0,1,0] 
		PdVector n01 = PdVector.crossNew(v0, v1);
		// v0 and v1 must not be parallel, or n01 is zero and bn has no direction.
		PdVector bn  = PdVector.crossNew(n01,v0); // binorm vector
		bn.normalize(); // orthogonal to v0
		// Angle between v0 and v1
		double psi = Math.PI/180*PdVector.angle(v0,v1);
		double t;
		// create circle from v0 to v1
		for (int j=0; j<n; j++){
			// standard parametrization of unit circle in (x,y) local coords
			t = j*psi/(n-1); 
			// bn has unit length, so the points lie on a unit circle only if v0 has unit length.
			// At j = n-1, t = psi and the point points the same way as v1.
			arc[j] = PdVector.blendNew(Math.cos(t), v0, Math.sin(t), bn);
		}		
		
		return arc;
	}
}
