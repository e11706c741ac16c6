/*
 * Works with points of the Poincaré disk as the first entries of PdVector objects. It moves points
 * with Möbius automorphisms and samples geodesics evenly in hyperbolic distance. It converts
 * between the disk, the hyperboloid, the Klein disk and a band picture. From these it builds
 * meshes: a geodesic quadrilateral grid, and the {p,q} fundamental triangle, whose corners sit at
 * fixed vertex positions that reflect, rotate and the tile tests rely on. It also searches, for
 * the words in r, s, R, S and t read from a map file, a triple A, B, C whose products square to
 * the identity and whose quarter tube closes up around a corner, and writes the triples to a
 * report. p and q are static, so whichever constructor or setParameter call ran last decides them
 * for every instance and static helper.
 */
package belbeLix.vecmath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.number.PuComplex;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/** 
 * Hyperbolic geometry on the Poincare disk model and search of
 * generators and space models for regular maps.
 * 
 * The Schlafli parameters p and q are <B>static</B>.
*/

public class PuHyperbolic {


	/**
	 * Static, so isTranslation and every instance see the p and q stored by the latest constructor
	 * or setParameter call.
	 */
	protected static int m_p;                       	// p of {p,q} the Schlafli symbol
	protected static int m_q;                       	// q of {p,q} the Schlafli symbol
	protected int m_g;									// the genus
	protected int m_i;									// index of the map of this genus
	/**
	 * Bounds the range of lines of the map file that searchGenerator scans.
	 */
	protected int m_ordG;								// order of the group G
	
/*------------------------------------------------------------- CONSTRUCTORS --*/
	
	public PuHyperbolic(int p, int q, int g, int i, int ordG)
	{		
		// Writing the static fields here also changes p and q for every instance built earlier.
		m_p = p;		m_q = q;		
		m_g = g;		m_i = i;	m_ordG = ordG;
	}
	
	/**
	 * Needed before static helpers that read m_p and m_q, such as isTranslation, when no instance
	 * has been built.
	 */
	public static void setParameter(int p, int q)
	{		
		m_p = p;
		m_q = q;
	}
	
/*------------------------------------------------------------ STATIC METHODS --*/

/**
 * Give a new PgElementSet with a refined quadrilateral made of hyperbolic arcs.
 * @param z1 : first corner
 * @param z2 : second corner
 * @param z3 : third corner
 * @param z4 : fourth corner
 * @param numInt: number of points on each side 
 */
    public static PgElementSet refinedPolygon(PdVector z1, PdVector z2, PdVector z3, PdVector z4, int numInt)
	{
		
        // The vertices form a numInt by numInt grid stored row by row, with vertex (i,j) at index
        // i*numInt+j. numInt below 2 yields no elements, and makeEdge then divides by numInt-1 =
        // 0.
        PgElementSet newf= new PgElementSet(3);
        newf.setNumVertices(numInt*numInt);
        newf.setNumElements((numInt-1)*(numInt-1));
        // The two sides run along the geodesics z1 to z3 and z2 to z4. Row i is the geodesic
        // between their i-th samples, so z1 and z2 end row 0 and z3 and z4 end the last row.
        PdVector[] firstSide=makeEdge(z1,z3,numInt);
        PdVector[] thirdSide=makeEdge(z2,z4,numInt);
        int ind=0;
        for(int i=0;i<numInt;i++)
    	{
    			PdVector[] v=makeEdge(firstSide[i],thirdSide[i],numInt);
    			for(int j=0;j<numInt;j++)
    			{
    				newf.setVertex(ind, v[j]);
    				ind++;
    		    }
       	}
        ind=0;
        for(int i=0;i<numInt-1;i++)
        	for(int j=0; j<numInt-1;j++)
        		{
            	// Quad (i,j) walks its grid square in index order. For numInt=3 the first quad is
            	// (0,1,4,3), and there are 4 quads in all.
            	newf.setElement(ind, i*numInt+j, i*numInt+j+1, (i+1)*numInt+j+1, (i+1)*numInt+j);
            	ind++;
        		}
        // Normals are computed only after every element has been set.
        newf.makeElementNormals();
        return newf;		
	}
	
	
	/**
	 * Give a set of points on the hyperbolic geodesic from z1 to z2,
	 * equally spaced in hyperbolic distance.
	 *
	 *@param numInt: number of points in the edge
	 */
	 
	public static PdVector[] makeEdge(PdVector z1,PdVector z2,int numInt) {
		// The method moves z1 to the origin with z -> (z-z1)/(1-conj(z1)z). The geodesic to the
		// image w of z2 is then the radius towards w. Points at radius tanh(i*dh/(numInt-1)) lie
		// evenly spaced in hyperbolic distance and are mapped back. Only entries 0 and 1 are read,
		// and every result has third entry 0.
		int numIntPoint=numInt;
        PdVector[] v=new PdVector[numIntPoint];
        PuComplex z2c = new PuComplex(z2.m_data[0], z2.m_data[1]);
   	 	PuComplex z1c = new PuComplex(z1.m_data[0], z1.m_data[1]);
   	 	PuComplex transz2c = PuComplex. moebius( PuComplex.ONE,PuComplex.mult(z1c,-1.), 
       		 										PuComplex.mult( PuComplex.conj(z1c),-1.) , PuComplex.ONE, z2c );
   	 	// dh = atanh(|w|). The last sample lands at radius |w|, so the edge ends exactly at z2.
   	 	// |w| has to stay below 1, which means both points lie inside the disk.
   	 	double dh=0.5*Math.log((1.+transz2c.abs())/(1.-transz2c.abs()));
   	 	for (int i=0; i<numIntPoint;i++)
   	 	{   		 		
   	 		double t= i*dh/(numIntPoint-1);
   	 		// Example with z1=0, z2=(0.5,0) and numInt=3: dh is about 0.549, t is 0, 0.275 and
   	 		// 0.549, and the radii are 0, about 0.268 and 0.5.
   	 		t=Math.sinh(t)/Math.cosh(t);
   	 		PuComplex tmp = PuComplex.polarToRect( t,transz2c.arg());
   	 		// This Möbius map with +z1 undoes the first one, so i=0 returns z1 itself.
   	 		PuComplex invtmp = PuComplex.moebius(PuComplex.ONE,z1c,PuComplex.conj(z1c),
        	 			PuComplex.ONE,tmp);
        	 	v[i] = new PdVector(invtmp.re(),invtmp.im(), 0.);
        	 	}
        return v;
    }
	
	/**
	 * Give a polygon approximating the unit circle.
	 */
	public static PgPolygon drawUnitCircle()
	{
		PgPolygon unitCircle = new PgPolygon();
		unitCircle.setNumVertices(60);
		// Angles run to 2*pi*59/59, so vertex 59 repeats vertex 0 and closes the loop with 59
		// distinct points.
		for(int i=0; i< 60; i++){
			unitCircle.setVertex(i, Math.cos(2. * Math.PI * i / 59.),
                                 Math.sin(2. * Math.PI * i / 59.), 0.);
		}
		unitCircle.setName("Unit Circle");
		unitCircle.showVertices(false);		
		return unitCircle;
	}
		
	/**
	 * Angle at v0 between the circle arcs from v0 towards v1 and v2,
	 * returned in [0, 2*pi).
	 */
	public static double computeAreaHyperbolic(PdVector v0, PdVector v1, PdVector v2) {
		// Entries 1 and 2 of each argument are read as real and imaginary parts. Each helper
		// vector becomes (vk-v0)/(1-conj(v0)vk), the image of vk under the automorphism that sends
		// v0 to the origin.
		PdVector m_vv1= new PdVector(3);
		PdVector m_vv2= new PdVector(3);		
		m_vv1.set(
				(v0.m_data[1] - v1.m_data[1]) * (v0.m_data[1] * v1.m_data[1] + v0.m_data[2] * v1.m_data[2] - 1.)
						+ (v0.m_data[2] - v1.m_data[2])
						* (v0.m_data[1] * v1.m_data[2] - v0.m_data[2] * v1.m_data[1]),
				(v0.m_data[1] - v1.m_data[1])
						* (v0.m_data[2] * v1.m_data[1] - v0.m_data[1] * v1.m_data[2])
						+ (v0.m_data[2] - v1.m_data[2])
						* (v0.m_data[1] * v1.m_data[1] + v0.m_data[2] * v1.m_data[2] - 1.));
		// Written out in real parts, the numerator is (v0-v1) times the conjugate of
		// (conj(v0)v1-1), and this divisor is that factor's squared modulus.
		m_vv1.multScalar(1d / ((v0.m_data[1] * v1.m_data[1] + v0.m_data[2]
				* v1.m_data[2] - 1.)
				* (v0.m_data[1] * v1.m_data[1] + v0.m_data[2] * v1.m_data[2] - 1.) + (v0.m_data[1]
				* v1.m_data[2] - v0.m_data[2] * v1.m_data[1])
				* (v0.m_data[1] * v1.m_data[2] - v0.m_data[2] * v1.m_data[1])));
		m_vv2.set(
				(v0.m_data[1] - v2.m_data[1]) * (v0.m_data[1] * v2.m_data[1] + v0.m_data[2] * v2.m_data[2] - 1.)
						+ (v0.m_data[2] - v2.m_data[2])
						* (v0.m_data[1] * v2.m_data[2] - v0.m_data[2] * v2.m_data[1]),
				(v0.m_data[1] - v2.m_data[1])
						* (v0.m_data[2] * v2.m_data[1] - v0.m_data[1] * v2.m_data[2])
						+ (v0.m_data[2] - v2.m_data[2])
						* (v0.m_data[1] * v2.m_data[1] + v0.m_data[2] * v2.m_data[2] - 1.));
		m_vv2.multScalar(1d / ((v0.m_data[1] * v2.m_data[1] + v0.m_data[2]
				* v2.m_data[2] - 1.)
				* (v0.m_data[1] * v2.m_data[1] + v0.m_data[2] * v2.m_data[2] - 1.) + (v0.m_data[1]
				* v2.m_data[2] - v0.m_data[2] * v2.m_data[1])
				* (v0.m_data[1] * v2.m_data[2] - v0.m_data[2] * v2.m_data[1])));
		// computeCircleAngle returns a signed value in (-2*pi, 2*pi), and negatives are shifted up
		// by 2*pi. Example: -3*pi/2 becomes pi/2.
		double angle = computeCircleAngle(m_vv1, m_vv2);
		if (angle < 0d) {
			angle += (2d * Math.PI);
		}
		return angle;
	}
	
	/**
	 * Computing the Euclidean angle between two points, seen from the center
	 * of the circle through them that is orthogonal to the unit circle.
	 */
	private static double computeCircleAngle(PdVector start, PdVector end) {
		double startAngle, endAngle, d, s, e, cx, cy, x, y;
		// d is the 2D determinant of the two points. It is near zero when they are collinear with
		// the origin, including when one of them is the origin, and then 0 is returned.
		d = start.m_data[0] * end.m_data[1] - start.m_data[1] * end.m_data[0];
		if (Math.abs(d) < 1d / 10000000000d) {
			return 0d;
		}
		s = start.m_data[0] * start.m_data[0] + start.m_data[1] * start.m_data[1] + 1d;
		e = end.m_data[0] * end.m_data[0] + end.m_data[1] * end.m_data[1] + 1d;
		// The center c solves 2*p.c = |p|^2+1 for both points, which puts both on one circle
		// orthogonal to the unit circle. The solution uses Cramer's rule with determinant d.
		cx = (end.m_data[1] * s - start.m_data[1] * e) / (2d * d);
		cy = (start.m_data[0] * e - end.m_data[0] * s) / (2d * d);
		// Done with the center
		x = start.m_data[0] - cx;
		y = start.m_data[1] - cy;
		// Each branch passes atan a ratio of size at most 1. The resulting angles fall in (-pi/4,
		// 7*pi/4], so their difference lies in (-2*pi, 2*pi).
		if (Math.abs(x) > Math.abs(y)) {
			startAngle = Math.atan(y / x);
			if (x<0d) {
				startAngle += Math.PI;
			}
		} else {
			startAngle = Math.PI / 2 - Math.atan(x / y);
			if (y<0d) {
				startAngle += Math.PI;
			}
		}
		x = end.m_data[0] - cx;
		y = end.m_data[1] - cy;
		if (Math.abs(x) > Math.abs(y)) {
			endAngle = Math.atan(y / x);
			if (x<0d) {
				endAngle += Math.PI;
			}
		} else {
			endAngle = Math.PI / 2 - Math.atan(x / y);
			if (y<0d) {
				endAngle += Math.PI;
			}
		}
		// The difference is folded as follows. Above pi it gives start-end, which is negative. In
		// (0,pi] it is returned as is. In (-pi,0] it gives -diff. At -pi or below it is returned
		// as is. Example: diff 3*pi/2 returns -3*pi/2.
		if (endAngle - startAngle > Math.PI) {
			return (startAngle - endAngle);
		}
		if (endAngle - startAngle > 0d) {
			return (endAngle - startAngle);
		}
		if (endAngle - startAngle > -Math.PI) {
			return (startAngle - endAngle);
		}
		return (endAngle - startAngle);
	}
	 
	/**
	 * giving the hyperbolic distance between z1 and z2 
	 */
public static  double hyperbolicDistance(PdVector z1,PdVector z2)
{
	
   	 // Unlike makeEdge, this reads entries 1 and 2. It applies the same Möbius map that sends z1
   	 // to the origin.
   	 PuComplex z2c = new PuComplex(z2.m_data[1], z2.m_data[2]);
	 PuComplex z1c = new PuComplex(z1.m_data[1], z1.m_data[2]);
	 PuComplex transz2c = PuComplex. moebius( PuComplex.ONE,PuComplex.mult(z1c,-1.), 
	  										PuComplex.mult( PuComplex.conj(z1c),-1.) , PuComplex.ONE, z2c );
	 // Returns atanh(|w|). For z1 at the origin and z2 with entries 1 and 2 equal to 0.5 and 0,
	 // this is about 0.549.
	 double hd=0.5*Math.log((1.+transz2c.abs())/(1.-transz2c.abs()));
	 return hd;
}

/**
 * Reflect the triangle of ft across the line through its first and third corners,
 * add the reflected vertices to ft and store the reflected triangle as element 1.
*/
public static void reflect(PgElementSet ft,int discr)
{
	// Expects the corner layout of getFundTriangle: corners at vertex indices 0, discr-1 and
	// 2*(discr-1).
	PdVector[] f_vertex = ft.getVertices();
	PdVector dir=PdVector.subNew(f_vertex[0], f_vertex[2*(discr-1)]);
	
    dir.normalize();// Line where to reflect AC
    // Turning by pi about a line that lies in the z=0 plane maps each point of that plane to its
    // mirror image across the line. Here the line runs through corners 0 and 2*(discr-1).
    PdVector reflect1=new PdVector(3);double phi=Math.PI;
    PdVector reflect2=new PdVector(3);
    PdVector reflect3=new PdVector(3);
    PuVectorGeom.rotatePointAroundLine(reflect1, f_vertex[0],f_vertex[2*(discr-1)],dir,phi);
    PuVectorGeom.rotatePointAroundLine(reflect2, f_vertex[discr-1],f_vertex[2*(discr-1)],dir,phi);
    PuVectorGeom.rotatePointAroundLine(reflect3, f_vertex[2*(discr-1)],f_vertex[2*(discr-1)],dir,phi);
    // The reflected edges are resampled along geodesics between the reflected corners, not by
    // reflecting each stored vertex.
    PdVector[] Edge1=makeEdge(reflect1, reflect2,discr);
    PdVector[] Edge2=makeEdge(reflect2, reflect3,discr);
    PdVector[] Edge3=makeEdge(reflect3, reflect1,discr);

    int ind=0;
    int currNumVertex=ft.getNumVertices();
    // Appends 3*(discr-1) vertices after the existing ones and makes sure element slot 1 exists.
    ft.setNumVertices(currNumVertex+3*(discr-1));
    if (ft.getNumElements()<2) ft.setNumElements(2);
    
    PiVector elt=new PiVector(3*(discr-1));
	
	// Each edge drops its last point, which is the next edge's first. This stores each corner once
	// and keeps the corners at offsets 0, discr-1 and 2*(discr-1) of the new element.
	for(PdVector[] e:new PdVector[][]{Edge1,Edge2,Edge3})
         for(int i=0;i<e.length-1;i++)
         {
         	ft.setVertex(ind+currNumVertex,e[i]);
         	elt.setEntry(ind, ind+currNumVertex);
         	ind++;
		 }
  // Element 1 is overwritten on every call.
  ft.setElement(1,elt);

}
		 
/**
 * Rotation with center origin and the given angle of the triangle currelt of ft.
 * <P> The rotated vertices are added to ft; returns the rotated triangle.
 */
public static PiVector rotate(PiVector currelt,PgElementSet ft, double angle, int discr)
{
	// Only the three corners are rotated, about the z-axis through the origin, and angle is passed
	// unchanged to rotatePointAroundVector.
	PdVector rot1=new PdVector(3);PdVector rot2=new PdVector(3);PdVector rot3=new PdVector(3);
	PuVectorGeom.rotatePointAroundVector(rot1,ft.getVertex(currelt.getEntry(0)),new PdVector(0.,0.,1.),angle); 
	PuVectorGeom.rotatePointAroundVector(rot2,ft.getVertex(currelt.getEntry(discr-1)),new PdVector(0.,0.,1.),angle); 
	PuVectorGeom.rotatePointAroundVector(rot3,ft.getVertex(currelt.getEntry(2*(discr-1))),new PdVector(0.,0.,1.),angle); 

    int currNumVertices=ft.getNumVertices();
    // Vertices are appended as in reflect, but no element is added to ft. The caller has to store
    // the returned vector, which keeps the same corner layout and can therefore be rotated again.
    ft.setNumVertices(currNumVertices+3*(discr-1));
    
    PdVector[] Edge1=makeEdge(rot1,rot2,discr);
    PdVector[] Edge2=makeEdge(rot2,rot3,discr);
    PdVector[] Edge3=makeEdge(rot3,rot1,discr);
    int ind=0;
    PiVector elt=new PiVector(3*(discr-1));
	
	for(PdVector[] e:new PdVector[][]{Edge1,Edge2,Edge3})
        for(int i=0;i<e.length-1;i++)
	        {
          	ft.setVertex(ind+currNumVertices,e[i]);
          	elt.setEntry(ind, ind+currNumVertices);
          	ind++;
        	}  
		  return elt;
}

	/**
	 * Lift points of the Poincare disk (entries 0 and 1) to the hyperboloid,
	 * returning new vectors.
	 */
	public static PdVector[] liftToHyperboloidNew(PdVector[] vertex){
		// Example: (0.5,0) lifts to about (1.333, 0, 1.667), and 1.667^2 - 1.333^2 = 1. The time
		// coordinate goes in entry 2, and a point on the unit circle divides by zero.
		PdVector[] l_vertex=new PdVector[vertex.length];
		for(int i=0;i<vertex.length;i++){
			double x=vertex[i].m_data[0];
			double y=vertex[i].m_data[1];
			l_vertex[i]=new PdVector(2.*x,2.*y,1.+x*x+y*y);
			l_vertex[i].multScalar(1./(1.-x*x-y*y));
		}
		return l_vertex;
	}
	
	/**
	 * Lift points of the Poincare disk (entries 1 and 2) to the hyperboloid,
	 * with the time coordinate in entry 0.
	 */
	public static void liftToHyperboloid(PdVector[] vertex){
		for(int i=0;i<vertex.length;i++){
			double y=vertex[i].m_data[1];
			double z=vertex[i].m_data[2];
			// Works in place, reading entries 1 and 2 and writing the time coordinate into entry
			// 0. This is the layout projectToPoincareDisk expects.
			vertex[i].set(1.+z*z+y*y,2.*y,2.*z);
			vertex[i].multScalar(1./(1.-z*z-y*y));
		}
	}
	
	/**
	 * Lift a point of the Poincare disk (entries 0 and 1) to the hyperboloid.
	 */
	public static void liftToHyperboloid(PdVector vertex){
		double x=vertex.m_data[0];
		double y=vertex.m_data[1];
		// Reads entries 0 and 1 and writes the time coordinate into entry 2. This is the layout
		// transform divides by.
		vertex.setEntry(0, 2.*x);
		vertex.setEntry(1, 2.*y);
		vertex.setEntry(2, 1.+x*x+y*y);
		vertex.multScalar(1./(1.-x*x-y*y));
	}
	
	/**
	 * Project points of the hyperboloid (time coordinate in entry 0) to the Poincare disk.
	 */
	public static void projectToPoincareDisk(PdVector[] v){
		for(int i=0;i<v.length;i++){
			// Undoes the array lift by dividing by 1 plus the time entry, then clears entry 0.
			// Example: (1.667, 1.333, 0) becomes (0, 0.5, 0).
			v[i].m_data[1]=v[i].m_data[1]/(1.+v[i].m_data[0]);
			v[i].m_data[2]=v[i].m_data[2]/(1.+v[i].m_data[0]);
			v[i].m_data[0]=0.;
		}
	}
	
	/**
	 * Single-vector form of the projection above, with the same layout and entry 0 cleared.
	 */
	public static void projectToPoincareDisk(PdVector v){
		v.m_data[1]=v.m_data[1]/(1.+v.m_data[0]);
		v.m_data[2]=v.m_data[2]/(1.+v.m_data[0]);
		v.m_data[0]=0.;
	}
	
	/**
	 * Scales by 2/(1+|v|^2), so Poincaré radius 0.5 becomes Klein radius 0.8. sqrLength counts
	 * every entry, so a nonzero third entry also changes the scale.
	 */
	public static void projectToKlein(PdVector[] v){
		for(int i=0;i<v.length;i++)
			v[i].multScalar(2./(1.+v[i].sqrLength()));
	}
	
	public static void projectToKlein(PdVector v){
		v.multScalar(2./(1.+v.sqrLength()));
	}
	
	/**
	 * Inverse scaling k/(1+sqrt(1-k^2)), which takes 0.8 back to 0.5.
	 */
	public static void projectfromKleintoPoincare(PdVector[] v){
		for(int i=0;i<v.length;i++)
			v[i].multScalar(1./(1.+Math.sqrt(1.-v[i].sqrLength())));
	}
	
	public static void projectfromKleintoPoincare(PdVector v){
		v.multScalar(1./(1.+Math.sqrt(1.-v.sqrLength())));
	}

/**
 * Search generators A, B, C for each candidate space model of the map
 * and write the results into an output file.
 */
public void suitableSpaceModelAndGenerator(File mapName){
	BufferedWriter out = null;
	try {
		// Example: g=2, i=1, p=8, q=8 gives "R2.1{8,8}_gen.out", written under data/belbeLix in
		// the working directory.
		String output="R"+m_g+"."+m_i+"{"+m_p+","+m_q+"}_gen.out";
		FileWriter fstream = new FileWriter(System.getProperty("user.dir") + "/data/belbeLix/"+output);
		out = new BufferedWriter(fstream);
		// sm holds model labels and ABC holds the triples found. Both are indexed by indstr, which
		// advances per search, so at most 10 searches fit.
		String[] sm=new String[10]; int n=0; String B=" "; int qT=0; int pT=0;int indstr=0;
		String[][] ABC=new String[10][10];
		// p or q divisible by g+1
		if (m_p%(m_g+1)==0)
		{
		    // B is r repeated p/(g+1) times. For example, p=8 and g=3 give "rr".
		    n=m_p/(m_g+1);
		    StringBuffer sb = new StringBuffer();
		    
		    for (int i=0;i<n;i++)
		        sb.append("r");
		    B=sb.toString();
		    qT=m_g+1;
			pT=2;
		    ABC[indstr]=searchGenerator(pT,qT,B, mapName);
		    if (ABC[indstr][0]!=null){
		        sm[indstr]="H_"+(m_g+1);
		    }
		    indstr++;
		    }
		else if (m_q%(m_g+1)==0) {

		    sm[indstr]="H_"+(m_g+1);
		    n=m_q/(m_g+1);
		    StringBuffer sb = new StringBuffer();
		    for (int i=0;i<n;i++)
		        sb.append("s");
		    B=sb.toString();
		    qT=m_g+1;
			pT=2;
		    ABC[indstr]=searchGenerator(pT, qT, B, mapName);
		    if (ABC[indstr][0]!=null){
		        sm[indstr]="H_"+(m_g+1);
		    }
			indstr++;
		}
		// Genus 5 and genus 3 each try one more model, with qT=3. A label is set only when the
		// search returns a nonnull A.
		if (m_p%3==0 && m_g==5){
			    n=m_p/3;
			    StringBuffer sb = new StringBuffer();
			    for (int i=0;i<n;i++)
			        sb.append("r");
			    B=sb.toString();
			    qT=3;
				pT=4;
			    ABC[indstr]=searchGenerator(pT, qT, B, mapName);
			    if (ABC[indstr][0]!=null){
			        sm[indstr]="1 C";
			    }
			    indstr++;
			    }
		else if (m_q%3==0 && m_g==5) {
		    sm[indstr]="C";
		    n=m_q/3;
		    StringBuffer sb = new StringBuffer();
		    for (int i=0;i<n;i++)
		        sb.append("s");
		    B=sb.toString();
		    qT=3;
			pT=4;
		    ABC[indstr]=searchGenerator(pT, qT, B, mapName);
		    if (ABC[indstr][0]!=null){
		        sm[indstr]="1 C";
		    }
			indstr++;
		}
		if (m_p%3==0 && m_g==3){
					    n=m_p/3;
					    StringBuffer sb = new StringBuffer();
					    for (int i=0;i<n;i++)
					        sb.append("r");
					    B=sb.toString();
					    qT=3;
						pT=3;
					    ABC[indstr]=searchGenerator(pT, qT, B, mapName);
					    if (ABC[indstr][0]!=null){
					        sm[indstr]="0 T";
					    }
					    indstr++;
						}
		
		else if (m_q%3==0 && m_g==3){
			    n=m_q/3;
			    StringBuffer sb = new StringBuffer();
			    for (int i=0;i<n;i++)
			        sb.append("s");
			    B=sb.toString();
			    pT=3;
				qT=3;
			    ABC[indstr]=searchGenerator(pT, qT, B, mapName);
			    if (ABC[indstr][0]!=null){
			        sm[indstr]="0 T";
				    }
				indstr++;
				}

		// Torus models: g-1 equal to a*a, 2*a*a, 6*a*a or 3*a*a
		int a=0;
		int type=1;
		for(int inda=1;inda<=m_g-1;inda++)
		    {if (inda*inda==m_g-1) {a=inda;type=1;}
		    if (2*inda*inda==m_g-1) {a=inda;type=2;}
		    if (6*inda*inda==m_g-1) {a=inda;type=3;}
		    if (3*inda*inda==m_g-1) {a=inda;type=4;}
		    }
		if(a!=0){
			 // Each torus case pairs divisibility of p or q with the type: 4 for types 1 and 2, 3
			 // for types 2 and 3, and 6 for types 1 and 4. The label carries a and either 0 or a.
			 if ((m_p%4==0) && (type==1 ||type==2)){
			         n=m_p/4;
			         StringBuffer sb = new StringBuffer();
			         for (int i=0;i<n;i++)
			             sb.append("r");
			         B=sb.toString();
			         pT=4;
					 qT=4;
			         ABC[indstr]=searchGenerator(pT, qT, B, mapName);
			         if (ABC[indstr][0]!=null){
				    	if (type==1)sm[indstr]="{4,4}_"+a+","+0;
			         	if (type==2)sm[indstr]="{4,4}_"+a+","+a;
			         	}
				    indstr++;	
					}	     
			 if ((m_q%4==0) && (type==1 || type==2)){
			         n=m_q/4;
			         StringBuffer sb = new StringBuffer();
			         for (int i=0;i<n;i++)
			             sb.append("s");
			         B=sb.toString();
			         pT=2;
					 qT=4;
			         ABC[indstr]=searchGenerator(pT, qT, B, mapName);
			         if (ABC[indstr][0]!=null){
					 	if (type==1)sm[indstr]="{4,4}_"+a+","+0;
			         	if (type==2)sm[indstr]="{4,4}_"+a+","+a;
			         	}
				    indstr++;
					}
					
			if ((m_p%3==0) && (type==2 || type==3)){
			         n=m_p/3;
			         StringBuffer sb = new StringBuffer();
			         for (int i=0;i<n;i++)
			             sb.append("r");
			         B=sb.toString();
			         pT=3;
					 qT=6;
			         ABC[indstr]=searchGenerator(pT,qT, B, mapName);
			         if (ABC[indstr][0]!=null){
			         	if (type==2)sm[indstr]="{3,6}_"+a+","+0;
			         	if (type==3)sm[indstr]="{3,6}_"+a+","+a;
			         	}
					    indstr++;
			}
			if ((m_q%3==0) && (type==2 || type==3)) {
			         n=m_q/3;
			         StringBuffer sb = new StringBuffer();
			         for (int i=0;i<n;i++)
			             sb.append("s");
			         B=sb.toString();
			         pT=3;
					 qT=6;
			         ABC[indstr]=searchGenerator(pT, qT, B, mapName);
			         if (ABC[indstr][0]!=null){
						 if (type==2)sm[indstr]="{3,6}_"+a+","+0;
			         	if (type==3)sm[indstr]="{3,6}_"+a+","+a;
			         	indstr++;
			         	}
					    }
					    
		    if ((m_p%6==0) && (type==1 || type==4)){
				         n=m_p/6;
				         StringBuffer sb = new StringBuffer();
				         for (int i=0;i<n;i++)
				             sb.append("r");
				         B=sb.toString();
				         pT=6;
						 qT=3;
				         ABC[indstr]=searchGenerator(pT,qT, B, mapName);
				         if (ABC[indstr][0]!=null){
					        	if (type==1)sm[indstr]="{6,3}_"+a+","+0;
					        	if (type==4)sm[indstr]="{6,3}_"+a+","+a;
					        }
						    indstr++;
					}
		    if ((m_q%6==0) && (type==1 || type==4)) {
				         n=m_q/6;
				         StringBuffer sb = new StringBuffer();
				         for (int i=0;i<n;i++)
				             sb.append("s");
				         B=sb.toString();
				         pT=6;
						 qT=3;
				         ABC[indstr]=searchGenerator(pT, qT, B, mapName);
				         if (ABC[indstr][0]!=null){
						 	if (type==1)sm[indstr]="{6,3}_"+a+","+0;
			         	    if (type==4)sm[indstr]="{6,3}_"+a+","+a;
						 }
					    indstr++;
						} 	
		}
		
		// The report starts with header lines before any triple.
		out.write("List of generators found and possible space model for mapping.");
		out.newLine();
		out.write("Author: Jane Doe");
		out.newLine();
		out.newLine();
		// The flag makes the map title print only once, before the first entry.
		boolean nottt=true;
		for(int i=0; i<10;i++)
		{
			
			if (ABC[i]!=null && nottt)
			{out.write("R"+m_g+"."+m_i+"{"+m_p+","+m_q+"}");
			out.newLine();
			nottt=false;}
				
			if (ABC[i][0]!=null)
			{
			out.newLine();
			{out.write("A="+ABC[i][0]);for(int space=0;space<10-ABC[i][0].length();space++)out.write(" ");
			out.write("B="+ABC[i][1]);for(int space=0;space<10-ABC[i][1].length();space++)out.write(" ");
			out.write("C="+ABC[i][2]);for(int space=0;space<10-ABC[i][2].length();space++)out.write(" ");}
			out.newLine();
			out.write("Space model: ");out.newLine();
			out.write(sm[i]);
		}
		}
		//Close the output stream
		out.close();
		}catch (Exception e) //Catch exception if any
		{System.err.println("Error: " + e.getMessage());}
		finally { if (out!=null) try { out.close(); } catch (Exception e) {} }
}
		
/**
 * Reads candidate words for A and C from the map file, then tests each one against the fixed B.
 * Returns {A,B,C} for the accepted match, or three nulls.
 */
public String[] searchGenerator(int pT,int qT, String B, File mapName){
		// A and C collect the candidate words read from the map file
		String[] ABC=new String[3];
		// Each candidate list holds at most 1000 words.
		int maxElt=1000;
		String[] A=new String[maxElt];
        String[] C=new String[maxElt];
        boolean found=false;
        DataInputStream in = null;
        try{
        	// Open file
            FileInputStream fstream = new FileInputStream(System.getProperty("user.dir") + "/data/belbeLix/"+mapName);
            // Get the object of DataInputStream
            in = new DataInputStream(fstream);
        	BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String str;int readline=0; int indC=0; int indA=0;
            while ((str = br.readLine()) != null)  {
                if(readline>9 && readline<8+m_ordG)
                {
                    // A '2' in column 50 after a space in column 49 marks a C candidate, whose
                    // word is the text from column 54 onward. A line shorter than 51 characters
                    // throws, and the catch below ends reading with the words collected so far.
                    if(str.charAt(50)=='2' && str.charAt(49)==' '){
                        StringBuffer sb = new StringBuffer();
                        for(int i=54;i<str.length();i++)
                            sb.append( str.charAt(i));
                        C[indC]=sb.toString();
                        indC++;
                    }

                    // Only the first digit of pT is compared, so for pT=2 the same line lands in
                    // both A and C.
                    if(str.charAt(50)==Integer.toString(pT).charAt(0) && str.charAt(49)==' '){
                        StringBuffer sb = new StringBuffer();
                        for(int i=54;i<str.length();i++)
                            sb.append( str.charAt(i));
                        A[indA]=sb.toString();
                        indA++;
                    }
                }
                readline++;
            }
            //Close the input stream
            in.close();
        }catch (Exception e)       { System.err.println(e); }
        finally { if (in!=null) try { in.close(); } catch (Exception e) {} }
        // Append the inverses of the candidates for C
        String[] invC=C.clone();
        // C is filled from index 0 without gaps, so the inverses are copied to count..2*count-1,
        // doubling the list.
        int count=0;
        for (int counter=0;counter<C.length;counter++){
        	if(C[counter]!=null){invC[counter]=inverseRepresentation(C[counter]);count++;}
        }
        for(int j=0;j<count;j++)C[j+count]=invC[j];
        PuLorentz3D mB = PuLorentz3D.Identity();
        // The identity is replaced at once by the matrix of B.
        mB = getTrans(B);
		PdVector N1=new PdVector(0.,0.,0.);
		// N_1 is the centre, or the p-vertex of the triangle when B is a power of s
		if (B.charAt(0)=='s') { PdVector P=getPofTriangle(m_p,m_q); N1=P;}
        // The outer loop stops after the first A that yields a match, and a null entry marks the
        // end of the list.
        for(int i=0;i<maxElt && !found;i++){
            PuLorentz3D mA = PuLorentz3D.Identity();
            if( A[i]==null) break;
            mA=getTrans(A[i]);
        	PuLorentz3D mAB2 = new PuLorentz3D();
        	// A triple must pass three tests within 1e-8: (AB)^2, (BC)^2 and (ABC)^2 are each the
        	// identity. Each product is built with TransMult and squared by combining it with
        	// itself.
        	mAB2.TransMult(mA, mB);
        	mAB2.TransMult(mAB2, mAB2);
        	if (isIdentity(mAB2)){
        		 // The inner loop does not check found, so a later matching C for the same A
        		 // overwrites ABC.
        		 for(int j=0;j<maxElt;j++){
            		PuLorentz3D mC = PuLorentz3D.Identity();
            		if(C[j]==null) break;
            		mC = getTrans(C[j]);
            		PuLorentz3D mBC2 = new PuLorentz3D();
            		mBC2.TransMult(mB, mC);
            		mBC2.TransMult(mBC2, mBC2);

            		if (isIdentity(mBC2)){
            			PuLorentz3D mABC2 = PuLorentz3D.Identity();
            			mABC2.TransMult(mA, mB);
            			mABC2.TransMult(mABC2, mC);
            			mABC2.TransMult(mABC2, mABC2);
			            if (isIdentity(mABC2)){
			            	PdVector[] basecorner=getOtherPointQuarterTube(N1, new String[]{A[i],B,C[j]});
			            		PdVector[] ct1={basecorner[0],basecorner[1],basecorner[2]};
			            		PdVector[] ct2={basecorner[0],basecorner[2],basecorner[3]};
			            		// Reorders the corners so that triangles (0,1,2) and (0,2,3) are
			            		// counterclockwise before angles are measured. It swaps 1 and 3 if
			            		// the first turns clockwise, otherwise it swaps 2 and 3 if the
			            		// second does.
			            		if(!ccw(ct1)){PdVector tmp=basecorner[1]; basecorner[1]=basecorner[3]; basecorner[3]=tmp;}
			            		else if(!ccw(ct2)){PdVector tmp=basecorner[2]; basecorner[2]=basecorner[3]; basecorner[3]=tmp;}
				            	double alpha =hangle(basecorner[3], basecorner[0],basecorner[1]);
				            	double beta =hangle(basecorner[2], basecorner[3],basecorner[0]);
				            	// alpha is the angle at corner 0 and beta the angle at corner 3. A
				            	// triple is accepted when qT copies of alpha+beta fill 2*pi and
				            	// neither angle is zero. For example, qT=4 needs alpha+beta =
				            	// pi/2.
				            	double angR=qT*(alpha+beta);
				            	if (Math.abs(angR-2*Math.PI)<0.00000001 && Math.abs(alpha)>0.00000001 && Math.abs(beta)>0.00000001 ){
			            			ABC[0]=A[i]; ABC[1]=B; ABC[2]=C[j]; found= true;
				            	}
			            }
            		}
            	}
           }
        }
        if (!found)
            System.err.println("Generator and Space model "+"not found for "+mapName);
        else System.out.println("Generator and Space model "+"    found for "+mapName);
        return ABC;
	}
	
/**
*	Return the representation with the inverse relations
*/
	public static String inverseRepresentation(String rep) {
		// Reverses the word, maps r to R, s to S and back, keeps t, and drops any other character.
		// Example: "rsS" becomes "sSR".
		StringBuffer sb = new StringBuffer();
       	 int slength=rep.length();
        	for(int i=0;i<slength;i++)
        	{
        	 	if (rep.charAt(slength-i-1)=='r')
        	 		sb.append("R");
        	 	if (rep.charAt(slength-i-1)=='s')
        	 		sb.append("S");

        	 	if (rep.charAt(slength-i-1)=='R')
        	 		sb.append("r");
        	 	if (rep.charAt(slength-i-1)=='S')
        	 		sb.append("s");
        	 	if (rep.charAt(slength-i-1)=='t')
        	 		sb.append("t");
        	 }
       	return sb.toString();
	}
	
/**
* Hyperbolic angle at B between A and C, in radians.
*/
	public static double hangle(PdVector A, PdVector B, PdVector C){
		double angle=1;
		// Clones are used so the inputs stay unchanged. Once B sits at the origin, geodesics from
		// B are straight diameters, and since the disk model is conformal, the Euclidean angle
		// there equals the hyperbolic angle.
		PdVector cA = (PdVector)A.clone();PdVector cB = (PdVector)B.clone();PdVector cC = (PdVector)C.clone();
		PdVector O=new PdVector(0.,0.,0.);
		mapZtoZ1(cA,cB);
		mapZtoZ1(cC,cB);
		PdVector e1=PdVector.subNew(cA, O);
		PdVector e2=PdVector.subNew(cC, O);
		// The value of PdVector.angle is converted to radians by pi/180.
		angle=Math.PI/180*PdVector.angle(e1, e2);
		return angle;
	}
	 /**
	  * Mapping z by the automorphism of the Poincare disk that sends z1 to the origin
	  */
	public static void mapZtoZ1(PdVector z,PdVector z1){
		// Works in place on entries 0 and 1 and leaves entry 2 untouched. Example: z equal to z1
		// maps to 0.
		PuComplex zc = new PuComplex(z.m_data[0], z.m_data[1]);
		PuComplex z1c = new PuComplex(z1.m_data[0], z1.m_data[1]);
		PuComplex transz2c = PuComplex. moebius( PuComplex.ONE,PuComplex.mult(z1c,-1.), 
													PuComplex.mult( PuComplex.conj(z1c),-1.) , PuComplex.ONE, zc );
		 z.setEntry(0, transz2c.re);z.setEntry(1, transz2c.im);
	}
	
	 /**
	  * Mapping the origin of Poincare disk to z1
	  */
	public static void mapToPointTriangle(PdVector z,PdVector z1){
		// Applies z -> (z+z1)/(1+conj(z1)z), the inverse of mapZtoZ1. So z=0 goes to z1, and
		// applying this after mapZtoZ1 restores z.
		PuComplex zc = new PuComplex(z.m_data[0], z.m_data[1]);
		PuComplex z1c = new PuComplex(z1.m_data[0], z1.m_data[1]);
		PuComplex transz2c = PuComplex. moebius( PuComplex.ONE,PuComplex.mult(z1c,1.), 
												PuComplex.mult( PuComplex.conj(z1c),1.) , PuComplex.ONE, zc );
		 z.setEntry(0, transz2c.re);z.setEntry(1, transz2c.im);
	}
	
	/**
	 * Uses the same formula as the third corner in getFundTriangle. y = tan(pi/p)*x puts the point
	 * on the ray at angle pi/p. b is positive only when 1/p + 1/q < 1/2.
	 */
	public static PdVector getPofTriangle(int p, int q){
		double a,b,xthirdPoint, ythirdPoint;
		a=Math.tan(Math.PI/p);
		b=Math.sin(Math.PI*(1./2-1./p-1./q));
		xthirdPoint=b/Math.sqrt(b*b*(1-a*a) +2*a*b*Math.sqrt(1-b*b));
		ythirdPoint=a*xthirdPoint;
		PdVector thirdPoint = new PdVector(xthirdPoint,ythirdPoint,0.);
		return thirdPoint;
	}
	
	/**
	 * Counts entries within 1e-8 of the identity and returns true only when the count equals
	 * getSize()*getISize().
	 */
	public static boolean isIdentity(PuLorentz3D T){
		PdMatrix M= T.getMatrix();
		int test=0;
		for (int i=0;i<M.getNumRows(); i++) {
			for (int j=0;j<M.getNumCols(); j++){
				//Diagonal terms
				if (i==j){if (Math.abs(M.getEntry(i, i)-1)<0.00000001)
					test++;}
				else if (Math.abs(M.getEntry(i, j))<0.00000001)
					test++;
			}
		}
		if(test==M.getSize()*M.getISize()) return true;
		return false;
	}
	
	/**
	 * The same entry test, applied to a plain matrix.
	 */
	public static boolean isIdentity(PdMatrix M){
		int test=0;
		for (int i=0;i<M.getNumRows(); i++) {
			for (int j=0;j<M.getNumCols(); j++){
				//Diagonal terms
				if (i==j){if (Math.abs(M.getEntry(i, i)-1)<0.00000001)
					test++;}
				else if (Math.abs(M.getEntry(i, j))<0.00000001)
					test++;
			}
		}
		if(test==M.getSize()*M.getISize()) return true;
		return false;
	}
	
	/**
	 * Transformation of a word in r, s, R, S, t, applied from the last letter to the first.
	 */
	public static PuLorentz3D getTrans(String rep){
		 // Letters are read from last to first, and each letter's matrix is combined into trans by
		 // TransMult(letter, trans). Other characters are skipped. In "rs", s is applied first and
		 // r after it.
		 PuLorentz3D trans = PuLorentz3D.Identity();
		 if(rep=="") return trans;
		 PuLorentz3D r = PuLorentz3D.RotateP();
		 PuLorentz3D s = PuLorentz3D.RotateQ();
		 // R and S are the inverses, so a word from inverseRepresentation maps to the inverse
		 // matrix.
		 PuLorentz3D R= r.inverse();
		 PuLorentz3D S = s.inverse();
		 PuLorentz3D t = PuLorentz3D.Reflect2();
		char[] repchar = rep.toCharArray();
		for (int j=0; j< repchar.length;j++){
		if (repchar[repchar.length-1-j]==("r").charAt(0))
			trans.TransMult(r,trans);
		if (repchar[repchar.length-1-j]==("s").charAt(0))
			trans.TransMult(s,trans);
		if (repchar[repchar.length-1-j]==("S").charAt(0))
			trans.TransMult(S,trans);
		if (repchar[repchar.length-1-j]==("R").charAt(0))
			trans.TransMult(R,trans);
		if (repchar[repchar.length-1-j]==("t").charAt(0))
			trans.TransMult(t,trans);
	}
		return trans;
	}
	
/**
* Corners N1, mid1, mid2 and CN1 of the quarter tube for the generators ABC = {A, B, C}.
*/
	public static PdVector[] getOtherPointQuarterTube(PdVector N1, String[] ABC) {
		// CN1 = C(N1), AN1 = A(N1) and CAN1 = C(A(N1)), with midpoints taken along geodesics.
		PdVector CN1=transform(N1,ABC[2],0);
		PdVector AN1=transform(N1,ABC[0],0);
		PdVector CAN1=transform(AN1,ABC[2],0);
		PdVector mid1=getHyperMidPoint (N1, AN1);
		PdVector mid2=getHyperMidPoint (CN1,CAN1);
		PdVector[] ct={N1,mid1,mid2};
		// If (N1, mid1, mid2) turns clockwise, C is replaced by its inverse. The returned corner 3
		// is CN1 itself, not a midpoint.
		if(!ccw(ct)){
			CN1=transform(N1,ABC[2],1);
			CAN1=transform(AN1,ABC[2],1);
			mid1=getHyperMidPoint (N1, AN1);
			mid2=getHyperMidPoint (CN1,CAN1);
			ct= new PdVector[]{N1,mid1,mid2};
		}
		PdVector[] newCircle={N1,mid1,mid2,CN1};
		return newCircle;
	}
	
	public static boolean ccw(PdVector[] triangle){
		boolean ccw=false;
		// z-component of (p1-p0)x(p2-p0). A collinear or clockwise triple gives false.
		double test=(triangle[1].m_data[0]-triangle[0].m_data[0])*(triangle[2].m_data[1]-triangle[0].m_data[1])
					-(triangle[2].m_data[0]-triangle[0].m_data[0])*(triangle[1].m_data[1]-triangle[0].m_data[1]);
		if (test>0) return true;
		return ccw;
	}
	
	
	/**
	 * Corners are the origin, a point on the positive x-axis, and a point at angle pi/p. Each edge
	 * is a geodesic sampled at discrEdge points.
	 */
	public static PgElementSet getFundTriangle( int p, int q, int discrEdge ){
		PgElementSet triangle=new PgElementSet(3);
		double a,b,c,d,tan2,cotan2,r,xthirdPoint, ythirdPoint;
		PdVector firstPoint = new PdVector(0.,0.,0.);
		a=Math.sin(Math.PI/p);
		c=Math.cos(Math.PI/q);
		tan2=a*a/(c*c);
		cotan2=c*c/(a*a);
		d=1/Math.sqrt(1-tan2);
		r=1/Math.sqrt(cotan2-1);
		// The second corner sits at d-r = (1-sqrt(tan2))/sqrt(1-tan2). This needs sin(pi/p) <
		// cos(pi/q).
		PdVector secondPoint=new PdVector(3);secondPoint.m_data[0]=d-r;
		a=Math.tan(Math.PI/p);
		b=Math.sin(Math.PI*(1./2-1./p-1./q));
		xthirdPoint=b/Math.sqrt(b*b*(1-a*a) +2*a*b*Math.sqrt(1-b*b));
		ythirdPoint=a*xthirdPoint;
		PdVector thirdPoint = new PdVector(xthirdPoint,ythirdPoint,0.);
		// Reserves p*(discrEdge-1) vertices and fills the first 3*(discrEdge-1). The corners land
		// at 0, discrEdge-1 and 2*(discrEdge-1), the layout that reflect, rotate and isOutsideTile
		// use.
		triangle.setNumVertices(p*(discrEdge-1));triangle.setNumElements(1);
        PdVector[] Edge1=makeEdge(firstPoint,secondPoint,discrEdge);
        PdVector[] Edge2=makeEdge(secondPoint,thirdPoint,discrEdge);
        PdVector[] Edge3=makeEdge(thirdPoint,firstPoint,discrEdge);

        int ind=0;
        PiVector elt=new PiVector(3*(discrEdge-1));
		
		// The last point of each edge is skipped because it is the next edge's first point.
		for(PdVector[] e:new PdVector[][]{Edge1,Edge2,Edge3})
      	for(int j=0;j<e.length-1;j++)
          {
          	triangle.setVertex(ind,e[j]);
          	elt.setEntry(ind,ind);
          	ind++;
		  }
		  triangle.setElement(0,elt);
		return triangle;
	}


/**
 * Get the hyperbolic middle point of two points on the Poincare disk.
*/
	public static PdVector getHyperMidPoint(PdVector z1,PdVector z2) {
		// Follows makeEdge with three points and keeps only the middle one, at radius tanh(dh/2).
		// Example: 0 and (0.5,0) give about (0.268, 0, 0).
		PdVector mid=new PdVector(3);
	    int numIntPoint=3;
	   	PuComplex z2c = new PuComplex(z2.m_data[0], z2.m_data[1]);
		PuComplex z1c = new PuComplex(z1.m_data[0], z1.m_data[1]);
		// Application of the transform of the Poincare disk onto itself
		PuComplex transz2c = PuComplex. moebius( PuComplex.ONE,PuComplex.mult(z1c,-1.), 
		     												PuComplex.mult( PuComplex.conj(z1c),-1.) , PuComplex.ONE, z2c );
	   	
		double dh=0.5*Math.log((1.+transz2c.abs())/(1.-transz2c.abs()));
			double t= dh/(numIntPoint-1);
			t=Math.sinh(t)/Math.cosh(t);
			PuComplex tmp = PuComplex.polarToRect( t,transz2c.arg());
			PuComplex invtmp = PuComplex.moebius(PuComplex.ONE,z1c,PuComplex.conj(z1c),
				     			PuComplex.ONE,tmp);
			mid= new PdVector(invtmp.re(),invtmp.im(), 0.);
		return mid;
	}

	/**
	 * Transform v according to the transformation Matrix M named "rep".
	 * If i=1, take M^(-1).
	 */
	public static PdVector transform(PdVector v, String rep, int i) {
		// Lifts the clone with time in entry 2, multiplies by the matrix of the word, and projects
		// back by dividing by 1 plus that entry.
		PdVector transv = (PdVector) v.clone();
		PdVector tmp1 = new PdVector(3);PdMatrix trans;
		trans=getTrans(rep).getMatrix();
		// When i is 1, the inverse of the word's matrix is used instead.
		if (i==1) trans.invert();
		liftToHyperboloid(transv);
		trans.leftMultMatrix(tmp1,transv);
		// transv now uses the array of tmp1, which holds the product.
		transv.m_data=tmp1.m_data;
		transv.m_data[0]=transv.m_data[0]/(1.+transv.m_data[2]);
		transv.m_data[1]=transv.m_data[1]/(1.+transv.m_data[2]);
		transv.m_data[2]=0.;
		return transv;
	}
	
	/**
	 * Check if a point lies strictly inside a counterclockwise triangle.
	 */
	private static boolean isInsideTriangle(PdVector v, PdVector[] triangle){
		// Each edge j -> j+1 must see the point on its left by more than 1e-8. This needs
		// counterclockwise corners, and points on an edge count as outside.
		int pointinside=0;
		for(int j=0; j<3;j++){
		double test=(triangle[(j+1)%3].m_data[0]-triangle[j].m_data[0])*(v.m_data[1]-triangle[j].m_data[1])
					-(v.m_data[0]-triangle[j].m_data[0])*(triangle[(j+1)%3].m_data[1]-triangle[j].m_data[1]);
		if (test>0.00000001) pointinside++;
		}
		if (pointinside==3) return true;
		return false;
	}
	
	public static boolean isOutsideTile(PiVector quad,PiVector currenttile,PgElementSet foldout, PgElementSet tesselation, int m_discr){
		// Tile corners are read at 0, m_discr-1 and 2*(m_discr-1) of currenttile.
		PdVector[] cornerquad={foldout.getVertex(quad.getEntry(0)),
				foldout.getVertex(quad.getEntry(1)),
				foldout.getVertex(quad.getEntry(2)),
				foldout.getVertex(quad.getEntry(3))};
		PdVector[] cornertile={tesselation.getVertex(currenttile.getEntry(0)),
				tesselation.getVertex(currenttile.getEntry(m_discr-1)),
				tesselation.getVertex(currenttile.getEntry(2*(m_discr-1)))};
		return isOutsideTile(cornerquad, cornertile);
	}
	
	/**
	 * True when none of the four quad corners lies strictly inside the triangle, so the decision
	 * uses the corners only.
	 */
	public static boolean isOutsideTile(PdVector[] cornerquad, PdVector[] cornertile){
		int quadinside=0;
	    for (int i=0;i<4; i++)
	    	if(isInsideTriangle(cornerquad[i], cornertile))
			quadinside++;
		if (quadinside==0) return true;
		return false;
	}
	
	/**
	 * True only when all four quad corners lie strictly inside the triangle.
	 */
	public static boolean isInsideTile(PdVector[] cornerquad, PdVector[] cornertile){
		int quadinside=0;
	    for (int i=0;i<4; i++)
	    	if(isInsideTriangle(cornerquad[i], cornertile))
			quadinside++;
		if (quadinside==4) return true;
		return false;
	}
	
	public static void makeInitQtube(PdVector[] quarterTube, PgElementSet pe, int discr){
		// Reserves 4*(discr-1) element slots but fills only element 0 with the boundary loop.
		// Vertex indices 0..4*(discr-1)-1 are written without setting the vertex count here.
		pe.setNumElements(4*(discr-1));
		PdVector N1=quarterTube[0];
		PdVector AN1=quarterTube[1];
		PdVector CinvAN1=quarterTube[2];
		PdVector CinvN1=quarterTube[3];
        PdVector[] Edge1=makeEdge(N1,AN1,discr);
        PdVector[] Edge2=makeEdge(AN1,CinvAN1,discr);
        PdVector[] Edge3=makeEdge(CinvAN1,CinvN1,discr);
        PdVector[] Edge4=makeEdge(CinvN1,N1,discr);
        int ind=0;
        PiVector face1=new PiVector(4*(discr-1));
		for(PdVector[] s:new PdVector[][]{Edge1,Edge2,Edge3,Edge4})
        for(int j=0;j<discr-1;j++)
        {
        	pe.setVertex(ind,s[j]);
			face1.setEntry(ind, ind);
        	ind++;
		}
		pe.setElement(0, face1);
	}
	
	public static boolean isTranslation(String s){
		// Reads the static m_p and m_q. Moves the image of the origin back to the origin, then
		// returns true when Q ends where it started, within 1e-8.
		PdVector P = new PdVector(0.,0.,0.);
		PdVector Q = getPofTriangle(PuHyperbolic.m_p,PuHyperbolic.m_q);
		PdVector transP=transform(P, s, 0);
		PdVector transQ=transform(Q, s, 0);
		mapZtoZ1(transQ, transP);
		if (Math.abs(Q.m_data[0]-transQ.m_data[0])<0.00000001 && Math.abs(Q.m_data[1]-transQ.m_data[1])<0.00000001 )
			return true;
		return false;
	}
	
	
	public static boolean isOrder(String rep, int p){
		// True when gen^p is the identity within tolerance, which also holds when the order of gen
		// divides p.
		PuLorentz3D gen= getTrans(rep);
		PuLorentz3D trans= PuLorentz3D.Identity();
		for(int i=0;i<p;i++)
			 trans.TransMult(trans, gen);
		if (isIdentity(trans)) return true;
		return false;
	}
	
	public static void makeBandModel(PgElementSet poinc){
		PdVector[] vertex=poinc.getVertices();
		// Replaces each element of the array returned by getVertices with its bandMap image.
		for(int i=0;i<vertex.length;i++){
			vertex[i] = bandMap(vertex[i]);
		}
	}
	
	
	public static PdVector bandMap(PdVector x){
		// Computes (logPB(1+z) - logPB(1-z))/pi. Example: z=0 gives 0.
		PuComplex z = new PuComplex(x.m_data[0], x.m_data[1]);
		PuComplex log1 = PuComplex.logPB( PuComplex.add(z, 1.));
		PuComplex log2 = PuComplex.logPB( PuComplex.add(PuComplex.mult(z, -1.), 1.));
		PuComplex agtanhz = PuComplex.sub(log1, log2);
		agtanhz.mult(1./Math.PI);
		// The result is kept only when its imaginary part lies in (-1,1). Otherwise x itself is
		// returned unchanged.
		if(Math.abs(agtanhz.im) < 1.)
		return new PdVector(agtanhz.re,agtanhz.im,0.); 
		else return x;
	}
	
	/**
	 * Return false if the angle at some corner (in degrees) is 0 or 180.
	 */
	public static boolean isConvex(PdVector[] v){
		// PdVector.angle is compared with 180, so it is read in degrees. Corner 0 is measured
		// between v[1] and v[n-1], and each later corner between its neighbours with wraparound.
		// Returns false when any corner lies within 1e-8 of 0 or 180.
		int n=v.length;
		double alpha=PdVector.angle(v[0],v[1],v[n-1]);
		if(!(Math.abs(alpha)<0.00000001) && !(Math.abs(alpha-180.)<0.00000001)){
			for(int i=1;i<n;i++){
				alpha=PdVector.angle(v[i],v[i-1],v[(i+1)%n]);
				if(Math.abs(alpha)<0.00000001 || Math.abs(alpha-180.)<0.00000001) return false;
			}
			return true;
		}
		return false;
	}
	
}
