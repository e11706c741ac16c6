package garleTra;

import java.util.Random;

import jv.geom.PgPolygon;
import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/*
 * Util class for polygonal geometry: winding numbers, quadrants, random polynomial strings
 * and closed polygonal paths (square and regular n-gon).
 */
public class PuPolygonUtil {
	

	/*
	 * Threshold below which a coordinate is treated as zero.
	 */
	public static final double PRECISION = 1e-19;

	
	
	
	
	/** 
	 * Winding number of this polygon with respect to the position c,
	 * computed from the quadrant transitions of consecutive vertices.
	 * Each counterclockwise transition counts +1, each clockwise transition -1,
	 * the sum is divided by 4.
	 * 
	 * @param poly closed polygon
	 * @param c center point
	 * @return winding number
	 */
	@Deprecated
	public static int computeWindingNumber(PgPolygon poly, PdVector c) {
		poly.isClosed();
		
		int windingNumber = 0;
		
		// compute the quadrant the start or first vertex lies in
		PdVector[] vertices = poly.getVertices();
		// Requires at least one vertex.
		PdVector v = vertices[0];
		double x = v.m_data[0] - c.m_data[0];
		double y = v.m_data[1] - c.m_data[1];
		// A counterclockwise turn around c crosses the four quadrant borders once each. That adds
		// 4 per turn, hence the division by 4. For example, vertices in quadrants 1,2,3,4 give +1
		// three times plus +1 for the closing step 4→1, so 4/4 = 1.
		int firstVertexQuadrant = computeQuadrant(x, y);
		
		int prevQuadrant = firstVertexQuadrant;
		int curQuadrant = 0;
		// go around and check the quadrant of the i-th vertex relative to the previous vertex
		for(int i = 1; i < vertices.length; i++) {
			v = vertices[i];
			x = v.m_data[0] - c.m_data[0];
			y = v.m_data[1] - c.m_data[1];
			// check if P(vi) lies in Quadrant 1,2,3,4 :
			curQuadrant = computeQuadrant(x, y);
	
			// counterclockwise transition:
			if((curQuadrant > prevQuadrant && !(curQuadrant==4 && prevQuadrant==1)) || (curQuadrant==1 && prevQuadrant==4)) {
				windingNumber++;
			} else if(curQuadrant < prevQuadrant || (curQuadrant==4 && prevQuadrant==1)) {
				// clockwise transition
				windingNumber--;
			}
				
			prevQuadrant = curQuadrant;
		} 
		
		// and check the last quadrant-transition:
		if((firstVertexQuadrant > prevQuadrant && !(firstVertexQuadrant==4 && prevQuadrant==1)) || (firstVertexQuadrant==1 && prevQuadrant==4)) {
			windingNumber++;
		} else if(firstVertexQuadrant < prevQuadrant || (firstVertexQuadrant==4 && prevQuadrant==1)) {
			windingNumber--;
		}
		// Integer division truncates toward zero.
		return windingNumber/4;
		
	}
	
	
	/**
	 * Winding number of the closed polygon with respect to the point c,
	 * counting signed crossings of the polygon edges with the horizontal
	 * half-line starting at c towards positive x.
	 * Vertices lying on the half-line count half.
	 * Not reliable for points on the polygon itself.
	 */
	public static int computeWindingNumberAlciatore(PgPolygon poly, PdVector c) {
		poly.isClosed();
		
		// Kept as a double because vertices on the half-line add ±0.5.
		double wn = 0;		
		PdVector[] vertices = poly.getVertices();
		int nov = poly.getNumVertices();
		double x_c = c.m_data[0];
		double y_c = c.m_data[1];
		for (int i=0; i<nov; i++){
			// vertex v^i and its successor v^{i+1}, relative to c
			PdVector v_cur = vertices[i];
			double x_vcur = v_cur.m_data[0] - x_c;
			double y_vcur = v_cur.m_data[1] - y_c;

			// Wraps around so that the closing edge from the last vertex to the first is included.
			PdVector v_next = (i==(nov-1)) ? vertices[0] : vertices[i+1];
			
			double x_vnext = v_next.m_data[0] - x_c;
			double y_vnext = v_next.m_data[1] - y_c;

			// case 1: segment (v^i,v^{i+1}) crosses the horizontal line through c
			if (y_vcur*y_vnext<0){ 
				// r is the x coordinate, relative to c, where the edge meets y = 0, found by
				// linear interpolation. For example, v_cur (1,-1) and v_next (3,1) give r = 1 +
				// (-1)(2)/(-2) = 2 > 0. Since y_vcur < 0 this is an upward crossing and adds +1.
				double r= x_vcur + y_vcur*(x_vnext - x_vcur)/(y_vcur - y_vnext);
				if (r>0){
					// crossing on the half-line: upward counts +1, downward -1
					wn = (y_vcur<0) ? wn+1: wn-1;
				}
			}
			// case 2: v^i lies on the half-line
			else if (Math.abs(y_vcur) < PuPolygonUtil.PRECISION && x_vcur>0 && Math.abs(y_vnext) >= PuPolygonUtil.PRECISION){
				// A vertex on the half-line is seen as v_cur by one edge and as v_next by the
				// other. The two halves add up to one crossing when the path passes through, and
				// cancel when it only touches.
				wn = (y_vnext > 0) ? wn+0.5: wn-0.5; 
			} 
			else if (Math.abs(y_vnext) < PuPolygonUtil.PRECISION && x_vnext>0 && Math.abs(y_vcur) >= PuPolygonUtil.PRECISION)
			{ // case 3: v^{i+1} lies on the half-line
				wn = (y_vcur < 0) ? wn+0.5: wn-0.5;
			}
		}
		
		// Math.round rounds .5 toward positive infinity.
		return 	(int)Math.round(wn); // rounding to nearest value
	}
	
	
	
	
	/**
	 * Compute the quadrant the vertex p lies in for
	 * the quadrant numbering scheme
	 * <pre>
	 *  = { 0, 	 if x = y = 0 } 		[degenerate]
	 *  	{ 1 if x >0 and y >= 0 }
	 *  	{ 2 if x <= 0 and y > 0 }
	 *  	{ 3 if x < 0 and y <=0 }
	 *  	{ 4 if x >= 0 and y < 0 }
	 * </pre>
	 * @param p point or vector
	 * @return quadrant number (1,2,3 or 4). If computation is not
	 * 	possible, 0 is returned.
	 */
	public static int computeQuadrant(PdVector p) {
		double x = p.m_data[0];
		double y = p.m_data[1];
		return computeQuadrant(x,y);
	}
	
	/**
	 * Compute the quadrant tag for a point the vertex p lies in for
	 * the quadrant numbering scheme (x,y) for point p.
	 * <pre>
	 *  = { 0, 	 if x = y = 0 } 	[degenerate]
	 *  	{ 1 if x >0 and y >= 0 }
	 *  	{ 2 if x <= 0 and y > 0 }
	 *  	{ 3 if x < 0 and y <=0 }
	 *  	{ 4 if x >= 0 and y < 0 }
	 * </pre>
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return quadrant number (1,2,3 or 4). If computation is not
	 * 	possible, 0 is returned.
	 */
	public static int computeQuadrant(double x, double y) {
		// Are we in Quadrant 1:
		if(x > 0 && y>=0) {
			return 1;
		}
		// Are we in Quadrant 2:
		if(x <=0 && y>0) {
			return 2;
		}
		// Are we in Quadrant 3:
		if(x<0 && y<=0) {
			return 3;
		}
		// Are we in Quadrant 4:
		if(x>=0 && y<0) {
			return 4;
		}
		// point is the origin
		return 0;
	}
	
	
	/**
	 * Builds a product of factors (z-(root))^power whose powers add up to max_degree. Returns ""
	 * when num_poles > max_degree.
	 */
	public static String generateRandomPolynomialString(int num_poles, int max_degree)
	{
		String expr = "";
		Random rand_gen = new Random();
		if (num_poles <= max_degree)
		{
			int d = max_degree;
			int counter = 1;
			while (d > 0)
			{
				// introducing factors of the form 
				// (z - p(counter))^power where p(counter) is a num_poles-th root of unity 
				PuComplex roots_of_unity = new PuComplex(0.0, 2 * Math.PI / ((double)num_poles));
				PuComplex nullstelle = PuComplex.exp(
								PuComplex.mult(roots_of_unity, counter)
													);			
				if (d < max_degree) expr += "*";
				int power;
				// For d > 1 the power lies in 1..d-1, so every step lowers d and the loop ends.
				// With max_degree 9 the powers could be, for example, 4,3,1,1.
				if (d > 1) { power = rand_gen.nextInt(d - 1) + 1; } 
				else { power = 1; }
				String term = "(z-("+ nullstelle.toString()+") )^" + Integer.toString(power);
				expr += term;
				d -= power;
				
				counter++;
			}
		}
		System.out.println("The randomly generated derivative: \n" + expr);
		return expr;
	}
	
	
	
	
	
    public static void computeSquare(PgPolygon geom, int numPointsX, int numPointsY, double radius) {
	    if(geom == null) {
			PsDebug.warning("Geometry is null");
			return;
		} if(numPointsX <2 || numPointsY<2) {
			PsDebug.warning("Square needs to have at least 2 vertices per side");
			return;
		}
	    // The vertex count is nx + (ny-1) + (nx-1) + (ny-2) = 2nx + 2ny - 4. For example, nx = ny
	    // = 3 gives 8.
	    int nov = 2 * numPointsX + 2 * (numPointsY-2);
	    
        geom.setNumVertices(nov);
        geom.assureVertexNormals();
        PdVector [] vs = geom.getVertices();
        PdVector [] vsn = geom.getVertexNormals();
        boolean normalsExist = (vsn != null);
        
        
        // Only x and y are set below, so any further coordinates are zeroed first.
        if(geom.getDimOfVertices() > 2) {
        	PdVector.setConstant(vs, 0.0);
			if(normalsExist) {
				PdVector.setConstant(vsn, 0.0);
			}
        }
        // Spacing between vertices on a side: numPointsX points spread over the length 2·radius.
        double inc = 2.0*radius / (double)(numPointsX-1);
        int head = 0;
        // The sides are filled counterclockwise: bottom from x = -radius, then right, top and
        // left. Each side's normals point outward.
        for(int i = 0; i < numPointsX;i++) {
        	vs[i].m_data[0] = -radius + i*inc;
        	vs[i].m_data[1] = -radius;
        	if(normalsExist) {
    			vsn[i].m_data[0] = 0;
    			vsn[i].m_data[1] = -1;
    		}
        	
        }
        inc = 2.0*radius / (double)(numPointsY-1);
        head = numPointsX;
        for(int i = 0; i < numPointsY-1;i++) {
        	vs[head + i].m_data[0] = radius;
        	vs[head + i].m_data[1] = -radius + (i+1)*inc;
        	if(normalsExist) {
        		vsn[head + i].m_data[0] = 1;
    			vsn[head + i].m_data[1] = 0;
    		}
        	
        }
        inc = 2.0*radius / (double)(numPointsX-1);
        head = numPointsX + (numPointsY-1);
        for(int i = 0; i < numPointsX-1;i++) {
        	vs[head + i].m_data[0] = radius - (i+1)*inc;
        	vs[head + i].m_data[1] = radius;
        	if(normalsExist) {
        		vsn[head + i].m_data[0] = 0;
    			vsn[head + i].m_data[1] = 1;
    		}
        	
        }
        inc = 2.0*radius / (double)(numPointsY-1);
        head = numPointsX + (numPointsY-1) + (numPointsX-1);
        for(int i = 0; i < numPointsY-2;i++) {
        	vs[head + i].m_data[0] = -radius;
        	vs[head + i].m_data[1] = radius - (i+1)*inc;	        	
        	if(normalsExist) {
    			vsn[head + i].m_data[0] = -1;
    			vsn[head + i].m_data[1] = 0;
    		}
        	
        }
        geom.setClosed(true);
    }
	
	
	public static void computeRegularNgon(PgPolygon geom, int n, int numOfVerticesPerSide, double radius) {
		// Each side contributes its start but not its end, which is the next side's start. For
		// example, n = 4 with 3 per side gives 8. Unlike computeSquare, nothing is checked: fewer
		// than 2 vertices per side gives 0 vertices and divisions by zero.
		int nov = n * (numOfVerticesPerSide-1);
        geom.setNumVertices(nov);
        geom.assureVertexNormals();
		
        PdVector [] vs = geom.getVertices();
        PdVector [] vsn = geom.getVertexNormals();
        
        boolean normalsExist = (vsn != null);
        
        double inc = 2.0 * Math.PI / n;
		
		PuComplex expInc = new PuComplex(0,0);
		
		for(int k = 0; k < n; ++k) {
			// The corners are radius·exp(2πik/n), so the first corner is at (radius, 0).
			PuComplex curRoot = PuComplex.exp(expInc.set(0, inc*k)).mult(radius);
			PuComplex nextRoot = PuComplex.exp(expInc.set(0, inc*(k+1))).mult(radius);
			double diffReInc = (nextRoot.re - curRoot.re) / ((double)numOfVerticesPerSide-1);
			double diffImInc = (nextRoot.im - curRoot.im) / ((double)numOfVerticesPerSide-1);
			for(int j = 0; j < numOfVerticesPerSide-1;j++) {	
				vs[k*(numOfVerticesPerSide-1)+j].m_data[0] = curRoot.re + j*diffReInc;
				vs[k*(numOfVerticesPerSide-1)+j].m_data[1] = curRoot.im + j*diffImInc;	                	
				if(normalsExist) {
					vsn[k*(numOfVerticesPerSide-1)+j].m_data[0] = Math.cos(inc*(k+0.5));
		 			vsn[k*(numOfVerticesPerSide-1)+j].m_data[1] = Math.sin(inc*(k+0.5));
				}
	       	}
		}		
		geom.setClosed(true);
	}
	

	
}
