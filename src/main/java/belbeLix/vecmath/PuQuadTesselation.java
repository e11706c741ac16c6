/*
 * Keeps static state shared by all methods and instances: fundQuadrilateral builds a single
 * quadrilateral on the hyperboloid from the parameter vector, and generateSymmetryGroup stores it
 * in m_elementSet. getABC derives three isometries from the quad's four vertices. replicate and
 * generateTubeFromQtube read that shared state, so the geometry and parameters must be set first.
 * makeNeighbor reads m_eltG and m_aAbBc, which must already be filled when it runs.
 */
package belbeLix.vecmath;

import belbeLix.number.PgQuarterTube;

import jv.geom.PgElementSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * A function to replicate quadrilateral in the plane
 */
public class	 PuQuadTesselation {

	//==========================================
	// class members
	//==========================================
	protected static PgElementSet 			m_elementSet;
	/**
	 * One three-entry PiVector per word in m_eltG, each entry an index into that same word list.
	 */
	protected static PiVector[] 			m_neighbor;
	protected static int					m_pt, m_qt, m_gt, m_it;
	protected static boolean				m_dualIsEnable;
	protected static int							m_a, m_b;
	protected static PiVector				m_tParam;
	protected static String[]				m_eltG, m_coset;
	protected static int[]				m_ordCoset;
	protected static int[][]				m_cosetPerm;
	protected static String[]				m_eltH;
	protected static int						m_ordG;
	protected static int[]					m_ordElt;
	protected static String[]				m_eltGs;
	protected static int[][]				m_rRsSt;
	protected static PdMatrix[] 			m_tMat;
	protected static int[][]				m_aAbBc;
	protected static PdMatrix[]				m_abc;
	protected static PdVector				m_sign = new PdVector(-1, 0, 0);
	protected static int					m_numDiscr = 6;

	//==========================================
	// Methods
	//==========================================
	public static void			setGeometry(PgElementSet p)	{

		m_elementSet = p;
	}
	public static void			setParameters(PiVector p)	{

		// Entries 0 to 5 go to m_gt, m_it, m_pt, m_qt, m_a and m_b in that order, so p needs at
		// least six entries; fundQuadrilateral reads entry 2 directly.
		m_gt = p.m_data[0];
		m_it = p.m_data[1];
		m_pt = p.m_data[2];
		m_qt = p.m_data[3];
		m_a  = p.m_data[4];
		m_b  = p.m_data[5];
	}
	/**
	 * These instance getters return the shared static arrays themselves, so every instance sees
	 * the same tables.
	 */
	public String[]				getElementTable()			{	return m_eltG; }
	public int[][]				getPermutationTable()		{	return m_aAbBc; }
	public String[]				getCosetRepresentativ()		{	return m_coset;}
	public int[]				getOrderEltCoset()			{	return m_ordCoset;}
	public String[]				getElementTableOfH()		{	return m_eltH;	}
	public int					getOrdG()					{	return m_ordG;}
	public int[]				getElementsOrder()			{	return m_ordElt;}


	public static void			makeNeighbor()						{

		int noe = m_eltG.length;
		m_neighbor = new PiVector[noe];
		// Neighbour j of word tr is the index of tr followed by bt[j], looked up over generators
		// "abc" in m_aAbBc and shifted down by one.
		String[] bt = {"bc", "c", "abc"};
		for(int i = 0; i < noe; i++)
		{
			String tr = m_eltG[i];
			m_neighbor[i] = new PiVector(3);
			for(int j = 0; j < 3; j++){
				m_neighbor[i].m_data[j] = PuSubgroup.getIndexOfEltInG(""+tr+bt[j], m_aAbBc, "abc", true) - 1; 
			}
		}
	}

	public static void			replicate(PgElementSet geom,
										  PiVector param)		{ 

		// These three calls fill the static fields before the isometries and tube set-up below.
		setGeometry(geom);
		setParameters(param);
		makeNeighbor();

		PdVector[] vertex = new PdVector[4];
		vertex[0] = geom.getVertex(0);
		vertex[1] = geom.getVertex(1);
		vertex[2] = geom.getVertex(2);
		vertex[3] = geom.getVertex(3);

		// The isometries come from geom's first four vertices, so geom needs at least four, in the
		// order fundQuadrilateral writes them.
		m_abc = getABC(vertex);
		PgQuarterTube.init(vertex);
		PgQuarterTube[] Qt = new PgQuarterTube[m_eltG.length];
		geom.copy(Qt[0].getElementSet());
	}

	public static void			generateTubeFromQtube(PgElementSet geom)		{ 

		int	nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		int	newnov, newnoe;
		// compute the number of vertices and elements 
		newnov = nov + 5;
		newnoe = noe + 4;

		PdVector[] vertex = m_elementSet.getVertices();
		// The vertices come from m_elementSet, not from geom, so setGeometry or
		// generateSymmetryGroup must run first.
		m_abc = getABC(vertex);		// fundamental domains

		PiVector[] newElt;
		PdVector[] newVert;
		newElt = new PiVector[newnoe];
		newVert = new PdVector[newnov];
		for(int i = 0; i < nov; i++)	
			newVert[i] = geom.getVertex(i);

		for(int i = 0; i < noe; i++)
			newElt[i] = geom.getElement(i);

		// trans is the isometry for the word "c" over m_abc; cv0 and cv1 are its images of vertex
		// 0 and vertex 1.
		PdMatrix trans = PuIsometry.getTrans("c", m_abc, "abc");
		PdVector cv0 = new PdVector(3), cv1 = new PdVector(3);
		trans.leftMultMatrix(cv0, vertex[0]);
		trans.leftMultMatrix(cv1, vertex[1]);

		// define new elts
		newElt[1].m_data[0] = 0;
		newElt[1].m_data[1] = 4;
		newElt[1].m_data[2] = 5;

	}

	public static PgElementSet	fundQuadrilateral(PiVector param)		{

		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(4);
		geom.setNumElements(1);

		int p = param.m_data[2];
		// For p = 4, phi = PI/4; for p = 2, cos(phi) = 0, so a2 = 0 and N2 falls on N1, while b1
		// equals a1.
		double phi =  Math.PI/p;	

		double a1 = PuHyperboloid.dist(PuHyperboloid.m_O, PuHyperboloid.m_P);

		double a2 = PuMath.asinh( Math.cos(phi)/Math.sinh(a1) );

		double b1 = PuMath.acosh( Math.cosh(a1)/Math.sin(phi) );


		// N_0
		PdVector N0 = new PdVector(Math.cosh(b1), -Math.sinh(b1), 0);
		geom.setVertex(0,N0);

		// N_1 at the origin
		PdVector N1 = new PdVector(1, 0, 0);
		geom.setVertex(1,new PdVector(1, 0, 0));

		PdVector N2 = new PdVector(Math.cosh(2*a2), 0, PuMath.sinh(2*a2));
		geom.setVertex(2,N2);
		// ________________________________
		// N_3 as the image of N_2
		PdMatrix m = new PdMatrix(3);
		double theta = PuHyperboloid.orientedAngle(N1, N2, N0);		
		PuHyperboloid.translateToOrigin(m, N2);
		PdMatrix minv = PdMatrix.copyNew(m);
		minv.invert();
		// Each leftMult composes after the maps already in m: first move N2 to the origin, then
		// translate by -b1, then rotate by -theta, then undo the first move.
		m.leftMult(PuIsometry.translate(-b1));
		m.leftMult(PuIsometry.rotation(-theta));
		m.leftMult(minv);

		PdVector N3 = new PdVector(3);
		N3.leftMultMatrix(m, N2);
		geom.setVertex(3,N3);

		// set up the quad
		geom.setElement(0,0,1,2,3);
		return geom;
	}

	public static PgElementSet	generateSymmetryGroup(PiVector param)					{

		// fundamental domains ..
		m_elementSet  = fundQuadrilateral(param);

		return m_elementSet;
	}

	// compute the generating isometries
	public static	PdMatrix[]			getABC(PdVector[] N)	{

		PdMatrix[] iso = new PdMatrix[3];
		double theta = PuHyperboloid.orientedAngle(N[3], N[0], N[2]);
		double alpha = PuHyperboloid.orientedAngle(N[0], N[1], N[3]);

		// iso[1]: rotation around N[0]
		PdMatrix T = new PdMatrix(3);
		PdMatrix Tinv = new PdMatrix(3);
		// iso[1] moves N[0] to the origin, rotates by alpha+theta and moves back, so N[0] stays
		// fixed.
		PuHyperboloid.translateToOrigin(T, N[0]);
		Tinv.copy(T);
		Tinv.invert();
		iso[1] = T;
		iso[1].leftMult(PuIsometry.rotation(alpha+theta));
		iso[1].leftMult(Tinv);

		// iso[0]: composition of two half-turns
		PdVector midN1N2 = PuHyperboloid.getMidPoint(N[1], N[2]);
		double phi = Math.PI;
		PdMatrix R0 = new PdMatrix(3);
		PuHyperboloid.rotateAroundPoint(R0, midN1N2, phi);

		PdVector tN0 = new PdVector(3);
		PdVector tN3 = new PdVector(3);
		tN0.leftMultMatrix(R0, N[0]);
		tN3.leftMultMatrix(R0, N[3]);
		PdVector mid = PuHyperboloid.getMidPoint(tN0, tN3);

		PdMatrix R1 = new PdMatrix(3);
		PuHyperboloid.rotateAroundPoint(R1, mid, phi);

		// This composes R1 after R0: the half-turn about the midpoint of N[1]N[2] acts first, then
		// the half-turn about the midpoint of the moved N[0] and N[3].
		R0.leftMult(R1);
		iso[0] = R0;

		// iso[2]: maps the edge N[3]N[2] to the edge N[0]N[1]
		// Both edges are sent to a common normal position, and one map combined with the other's
		// inverse carries one edge onto the other.
		PdMatrix T1 = PuHyperboloid.mapToCoshCurve(N[0], N[1]);
		PdMatrix T2 = PuHyperboloid.mapToCoshCurve(N[3], N[2]);
		T1.invert();
		// After the inversion, T2 composed with inverted T1 sends N[3]N[2] to the common position
		// and then back onto N[0]N[1].
		T2.leftMult(T1);
		iso[2] = T2;

		return iso;
	}
}
