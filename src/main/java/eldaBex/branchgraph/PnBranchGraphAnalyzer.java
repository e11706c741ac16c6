package eldaBex.branchgraph;

import java.util.LinkedList;
import java.util.List;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * Static helpers that place a vertex of a PgElementSet relative to polylines, each given as a
 * PiVector of vertex indices into that set.
 */
public class PnBranchGraphAnalyzer {

	/**
	 * The precision used in some computations.
	 * In particular, vertices that are supposed to be
	 * connected in the discretization of the surface usually
	 * wont be exactly on top of each other when embedded into
	 * space. This precision is used to detect coincidental
	 * pairs of vertices.
	 * For example,
	 * d(v_1,v_2) < xi ==> v_1 == v_2
	 */
	public static final double PRECISION = Math.pow(10,-4);

	/*
	 * Constants that indicate a line turns left.
	 */
	public static final int LEFT = 1;
	
	/*
	 * Constants that indicate a line turns right.
	 */
	public static final int RIGHT = -1;
	
	
	/**
	 * Analyzes a given vertex with respect to all edges in a
	 * given branchgraph.
	 */
	public static List<PdBranchDescription> analyze(int vertex, PgElementSet geom, PgBranchGraph bg) {
		// One description per branch cut, in the order getBranchCuts returns them. With no cuts
		// the list is empty.
		List<PdBranchDescription> descriptions = new LinkedList<PdBranchDescription>();
		PgBranchCut[] branchCuts = bg.getBranchCuts();
		for (int i = 0, length = branchCuts.length; i < length; i++) {
			PdBranchDescription description = analyze(vertex, branchCuts[i], geom);
			descriptions.add(description);
		}
		return descriptions;
	}

	
	
	/**
	 * Analyzes a given vertex with respect to a given branchcut.
	 * Computes the distance to the nearest vertex of the branchcut,
	 * the relative angle to the branchcut (see relAngleToLine) and
	 * the connectivity of the vertex with the branchcut.
	 */
	public static PdBranchDescription analyze(int vertex, PgBranchCut pgBranchCut, PgElementSet geom) {
		PiVector vertices = pgBranchCut.getVertices();

		// This is a position within the line, not a vertex index of geom. It is translated through
		// getEntry before reading coordinates, and it is passed on untranslated.
		int minVertex = computeMinVertexInd(vertex, vertices, geom);
		double minDist = Double.NaN;
		PdVector vertexInCoords = geom.getVertex(vertex);
		PdVector minVertexInCoords = geom.getVertex(vertices.getEntry(minVertex));
		minDist = PdVector.dist(vertexInCoords, minVertexInCoords);
		
		assert (!Double.isNaN(minDist));

		// DEBUG
		if (vertex == 1916 || vertex == 1917 || vertex == 1918)
			System.out.println("baosd");
		
		double angle = Double.NaN;
		// The result is 0 for a vertex on the line, ±90, or the raw angle beta near the two ends
		// of the line.
		angle = relAngleToLine(vertex, vertices, geom);
				
		// Connectivity is 0 for the two end vertices of the cut, whatever their mesh neighbours
		// are.
		int connectivity = computeConnectivity(vertex, vertices, geom);
		
		PdBranchDescription branchDescription = null;
		branchDescription = new PdBranchDescription(false, connectivity, minDist, pgBranchCut.getShift(), angle, minVertex);
		
		return branchDescription;
	}
	
	
	
	
	/**
	 * Determines on which side of the line the vertex lies.
	 * In principle we do the same thing as in computeMinVertexInd(int vertex,
	 * PiVector line, PgElementSet geom).
	 * Additionally at the minimal vertex we look at the relative angles of the
	 * vertex with respect to the spans from the minVertex's preceding vertex to
	 * the minVertex and from the minVertex to its successor vertex.
	 * Based on these angles the vertex is assigned to the left or to the right of the line.
	 * The result is an angle in degrees: 0 if the vertex is part of the line,
	 * negative if it lies to the right and positive if it lies to the left.
	 */
	public static double relAngleToLine(int vertex, PiVector line, PgElementSet geom) {
		// The line needs at least one vertex for the search below. Unless the vertex itself lies
		// on the line, an end branch also reads a neighbour, so two vertices are needed.
		int nov = line.getSize();
		// Extract coordinates of vertex.
		PdVector vertexInCoords = geom.getVertex(vertex);
				
		int minVertex = -1;
		double minDist = Double.MAX_VALUE;
		int curVertex = 0;
		for (int i = 0; i < nov; i++) {
			curVertex = line.getEntry(i);
			// Extract coordinates of current vertex on the line.
			PdVector curVertexInCoords = geom.getVertex(curVertex);
					
			double curDist = PdVector.dist(vertexInCoords, curVertexInCoords);
			// Strict comparison, so on equal distances the earliest position in the line wins.
			if (curDist < minDist) {
				minVertex = i;
				minDist = curDist;
			}
		}
		assert (minVertex != -1);
		
		
		double angle = Double.NaN;
		// Compares indices, not coordinates. A separate vertex at the same position as a line
		// vertex takes one of the branches below instead of getting 0.
		if (vertex == line.getEntry(minVertex)) {
			// Vertex happens to be part of the line.
			angle = 0;
			
		} else {
			// Extract coordinates of the nearest vertex on the line.
			PdVector minVertexInCoords = geom.getVertex(line.getEntry(minVertex));
			
			
			// Check special cases where only one neighbor exists.
			if ((nov-1) == minVertex) {
				// minVertex is last vertex in line.
				// The last span is extended beyond the minVertex.
				
				// Extract coordinates for pre of minVertex.
				PdVector preSpanVertexInCoords = geom.getVertex(line.getEntry(minVertex - 1));
				// Compute extension.
				PdVector extension = PdVector.subNew(minVertexInCoords, preSpanVertexInCoords);
				// The virtual successor mirrors the last span past its end. For example, pre (0,0)
				// and min (1,0) give suc (2,0).
				PdVector sucSpanVertexInCoords = PdVector.addNew(minVertexInCoords, extension);
				// Understand beta as the angle between the extension of the last span
				// and the point as seen from the minVertex.
				double beta = relAngleInTriangle(minVertexInCoords, sucSpanVertexInCoords, vertexInCoords);

				
				// |beta| below 90 means the point lies ahead of the line's end and the angle is
				// kept as is. Otherwise only its side is kept, as ±90.
				if (Math.abs(beta) < 90) {
					angle = beta;
				} else {
					if (beta < PRECISION) {
						angle = - 90;
					} else {
						angle = + 90;
					}

				}
				
				
			} else if (minVertex == 0) {
				// minVertex is first vertex in line.
				
				// Extract coordinates for the successor of minVertex.
				PdVector sucSpanVertexInCoords = geom.getVertex(line.getEntry(minVertex + 1));
				// Compute extension.
				PdVector extension = PdVector.subNew(sucSpanVertexInCoords, minVertexInCoords);
				PdVector preSpanVertexInCoords = PdVector.subNew(minVertexInCoords, extension);
				// Understand beta as the angle between the first span
				// and the point as seen from the minVertex.
				double beta = relAngleInTriangle(minVertexInCoords, sucSpanVertexInCoords, vertexInCoords);
				
				
				// At the start only angles beyond 90 are kept, measured against the first span.
				// All others are reduced to ±90 by their sign.
				if (Math.abs(beta) > 90) {
					angle = beta;
				} else {
					if (beta < PRECISION) {
						angle = - 90;
					} else {
						angle = + 90;
					}
				}
				
			} else {
			
				// minVertex is not first or last vertex in line.
			
				// Extract coordinates for pre and successor of minVertex.
				PdVector preSpanVertexInCoords = geom.getVertex(line.getEntry(minVertex - 1));
				PdVector sucSpanVertexInCoords = geom.getVertex(line.getEntry(minVertex + 1));
				// alpha is measured from the preceding vertex along the incoming span, and beta
				// from minVertex along the outgoing span.
				double alpha = relAngleInTriangle(preSpanVertexInCoords, minVertexInCoords, vertexInCoords);
				double beta = relAngleInTriangle(minVertexInCoords, sucSpanVertexInCoords, vertexInCoords);

				if (Math.signum(alpha) != Math.signum(beta)) {
					if ((Math.signum(alpha) > 0) && (Math.signum(beta) < 0)) {
						angle = - 90;
					} else if ((Math.signum(alpha) < 0) && (Math.signum(beta) > 0)) {
						angle = + 90;
					}
				}
				
				// If pre and suc fall into the same half space,
				// we proceed as if one of them were last or first vertex respectively.
				if ((180 - Math.abs(beta)) < PRECISION) {
					// beta lies within PRECISION of ±180 degrees, so the point sits back along the
					// outgoing span and its side is read from alpha.
					if (alpha < 0)
						angle = - 90;
					else
						angle = + 90;
				} else if ((180 - Math.abs(alpha)) < PRECISION) {
					// alpha lies within PRECISION of ±180 degrees, so the side is read from beta.
					if (beta < 0)
						angle = - 90;
					else
						angle = + 90;
				} else {
	
					// Otherwise the sign of beta alone decides. A beta from 0 up to PRECISION
					// counts as right.
					if (beta < PRECISION) {
						angle = - 90;
					} else {
						angle = + 90;
					}
				}
			}
		}
		
		assert (!Double.isNaN(angle));
		
		return angle;
	}
	
	
	/**
	 * This method extracts the index within the line of the
	 * line vertex nearest to the given vertex.
	 */
	public static int computeMinVertexInd(int vertex, PiVector line, PgElementSet geom){
		// Same nearest-vertex search as in relAngleToLine. It returns a position within the line,
		// ties go to the earliest, and the line must not be empty.
		int nov = line.getSize();
		// Extract coordinates of vertex.
		PdVector vertexInCoords = geom.getVertex(vertex);
				
		int minVertex = -1;
		double minDist = Double.MAX_VALUE;
		int curVertex = 0;
		for (int i = 0; i < nov; i++) {
			curVertex = line.getEntry(i);
			// Extract coordinates of current vertex on the line.
			PdVector curVertexInCoords = geom.getVertex(curVertex);
					
			double curDist = PdVector.dist(vertexInCoords, curVertexInCoords);
			if (curDist < minDist) {
				minVertex = i;
				minDist = curDist;
			}
		}
		assert (minVertex != -1);
		return minVertex;
	}
	
	
	/**
	 * Computes the relative angle between a pair of vectors.
	 * The reference vector is rotated by pi/2 (clockwise) in the xy-plane,
	 * in order to check on which side of the reference vector
	 * the related vector lies.
	 * The angle is returned positive or negative accordingly.
	 */
	public static double relAngle(PdVector ref, PdVector rel) {
		// (x, y) becomes (y, -x), which is ref turned 90 degrees clockwise. The z component of ref
		// is ignored. For example, ref (1,0,0) gives (0,-1,0).
		PdVector orthRef = new PdVector(ref.m_data[1], - ref.m_data[0], 0);
		double alpha = PdVector.angle(ref, rel); 
		double beta = PdVector.angle(orthRef, rel);
		// For ref (1,0,0), rel (0,1,0) gives beta 180 and returns +90 (left), while rel (0,-1,0)
		// gives beta 0 and returns -90. A rel exactly along ref has beta 90 and stays positive.
		if (beta >= 90)
			return alpha;
		else 
			return -alpha;
	}

	/**
	 * Having three points given, p,a,b, interpretes (a-p) as ref
	 * and (b-p) as rel in the above method.
	 */	
	public static double relAngleInTriangle(PdVector p, PdVector a, PdVector b) {
		
		// The order of subtraction matters: a-p is the reference, and swapping a and b flips the
		// sign of the result.
		PdVector ref = PdVector.subNew(a,p);
		PdVector rel = PdVector.subNew(b,p);
		
		return relAngle(ref,rel);
	}	
	
	
	
	
	/**
	 * Computes the connectivity of a vertex with respect to a line.
	 * The connectivity is either left, right or none, encoded as
	 * LEFT, RIGHT or 0.
	 * The side is taken from the first vertex of the first adjacent
	 * element that does not lie on the line. First and last vertex
	 * of the line have connectivity 0.
	 */
	public static int computeConnectivity(int vertex, PiVector vertices, PgElementSet geom) {
				
		int connectivity = 0;
		
		// End vertices are recognised by index and return before any mesh lookup.
		if ((vertex == vertices.getFirstEntry()) || (vertex == vertices.getLastEntry())) {
			return connectivity;
		} 
		
		PgVertexStar vertexStar = new PgVertexStar();
		vertexStar.makeVertexStar(geom, vertex, -1);
		PiVector elements = vertexStar.getElement();

		// A vertex without adjacent elements gets 0 and a warning instead of a side.
		if (elements.getSize() == 0) {
			PsDebug.warning("No adjacent elements for vertex " + vertex);
			return 0;
		}
				
		// Examine the vertices of the first adjacent element.
		PiVector nbElement = geom.getElement(elements.getFirstEntry());
		int nbElSize = nbElement.getSize();
					
		// Only the first adjacent element is examined. The first neighbour clearly off the line
		// decides, and if every neighbour is skipped or within PRECISION of 0 degrees the result
		// stays 0.
		for (int k = 0; k < nbElSize; k++) {
			int neighbour = nbElement.m_data[k];
			
			// Skip neighbours that coincide with a vertex of the line.
			int locMin = computeMinVertexInd(neighbour, vertices, geom);
			PdVector neighInCoords = geom.getVertex(neighbour);
			PdVector locMinInCoords = geom.getVertex(vertices.getEntry(locMin));
			// Neighbours within PRECISION of a line vertex count as lying on the line. This also
			// skips the vertex itself when it is on the line.
			if (PdVector.dist(neighInCoords, locMinInCoords) < PRECISION) {
				continue;
			} else {
				double locAngle = relAngleToLine(neighbour, vertices, geom);
				// Assume locAngle != NaN.
				if (locAngle < - PRECISION) {
					connectivity = RIGHT;
					return connectivity;
				} else if (locAngle > PRECISION) {
					connectivity = LEFT;
					return connectivity;
				}
			}
						
		}

		return connectivity;
	}
	
	
	
}
