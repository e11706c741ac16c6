package eldaBex;

import dev.numeric.PuSparseMatrix;

import eldaBex.branchgraph.PgBranchCut;
import eldaBex.branchgraph.PgBranchGraph;
import eldaBex.branchgraph.PnBranchGraphAnalyzer;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffDiriConforming;

/** computes the discrete harmonic function as level function
 * with the branchpoint-height and heights on the cuts as 
 * boundary values.
 */
public class HarmonicLevelFunction implements LevelFunction {

	private final double PRECISION = Math.pow(10,-8);
	public static final double GAP = 2.0;
	
	/**
	 * computes and applies the harmonic level function to the geometry
	 * below the cut, with the cuts set to the apropriate level.
	 */
	public void applyTo(PgElementSet cutGeom,
						PgBranchGraph bg,
						int layer) {
		int nov = cutGeom.getNumVertices();
		int nol = bg.getNumOfSheets();
		// save the new heights of the vertices of the cut
		// and the ones on the boundary
		PgVertexStar vs = new PgVertexStar();
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(cutGeom);
		
		// Setup up initial PdVector with boundary values:
        PdVector height = new PdVector(nov);
		boolean[] isBoundaryVertex = new boolean[nov];
		for(int j=0; j<nov; ++j) {
			// INEFFICIENT ! 
			vs.makeVertexStar(cutGeom, j, elementPerVertex.m_data[j]);
			// Vertices with an open star lie on the boundary or a cut. They get fixed (Dirichlet)
			// heights, and all others are solved for.
			if(!vs.isClosed()) {
                double h = computeBoundaryValue(j,cutGeom,layer,nol,bg); 
                isBoundaryVertex[j] = true;
				height.m_data[j] = h;
			}
		}
		
		// Setup up FEM harmmonic form matrix:
		PnStiffDiriConforming mat = new PnStiffDiriConforming(cutGeom);
		PnSparseMatrix smallMat = new PnSparseMatrix();
		PdVector right = new PdVector(nov);
		PdVector smallRight = new PdVector();
		PdVector out = new PdVector(nov);		
		
		// Reduce system and solve it:
		PuSparseMatrix.getReducedSystem(mat, smallMat, height, right, smallRight, isBoundaryVertex, null);
		PnConjugateGradientMatrix solver = new PnConjugateGradientMatrix();
		PdVector smallHeight = new PdVector(smallRight.getSize());		
		solver.solve(smallMat, smallHeight, smallRight);
		
		// Expand reduced solution:
		PuSparseMatrix.enlargeReducedSolutionVector(height, isBoundaryVertex, smallHeight, out);
		height.copy(out);

		// Set coordinate z to new heights: 
		for(int k=0; k<nov; ++k){
			PdVector v = cutGeom.getVertex(k);
			// Only z is replaced; x and y stay as they are.
			v.m_data[2] = height.m_data[k];
		}
	}
    
    /** gibt die zahl, per welche in der des shiftwertes um geclickt werden muss zurck
    */
    public static int heightIncr(int type,int layer,int numOfLayers) {
        int mod = (layer + type) % numOfLayers;
        // Java % keeps the sign of the dividend. Example: layer 1, type -3, 4 layers gives -2 + 4
        // = 2, so inc 1.
        if(mod<0) mod+=numOfLayers;
        int inc = mod - layer; //bei welchen shift wir auf dem layer sind
        return inc;
    }
	
    /*
     * Computes the boundary value along 'cut':
     * The boundary value is
     * z-value of the branchpoint + a relative
     * height of z_cut (referred to the branchpoints z-value)
     * 
     * As the relative height of z_cut, we use relHeightOnCutSpline.
     */
    public double computeBoundaryValue(int vertex, PgElementSet geom, int curSheet, int nos, PgBranchGraph bg) {
        PgBranchCut[] branchCuts = bg.getBranchCuts();
        PgBranchCut curBC = null;
        PdVector vertexInCoords = geom.getVertex(vertex);
        for(int bc=0; bc<branchCuts.length; ++bc) {
            curBC = branchCuts[bc];
            PiVector vertices = curBC.getVertices();
            int length = vertices.getSize();
            // Compute index of minimal vertex
            int minVertex = PnBranchGraphAnalyzer.computeMinVertexInd(vertex, vertices, geom);
            
            PdVector minVertexInCoords = geom.getVertex(vertices.getEntry(minVertex));
            // A vertex counts as on this cut only within 1e-8 of its nearest cut vertex.
            if(PdVector.dist(vertexInCoords, minVertexInCoords)<PRECISION) {
                int bt = curBC.getShift(); 
                // Example: nos 6, shift 2 gives branchIndex 3 and numOfComp 2. Sheet 3 then has
                // curComp 1 and absHeight 2*2*1 + 1*2 = 6.
                int branchIndex = (nos / PuMath.gcd(bt,nos)); 
                int numOfComp = nos / branchIndex;
                int curComp = curSheet % numOfComp;

                double absHeightOfCurBP = numOfComp*(branchIndex-1)*(GAP/2) + curComp*(GAP);

                int connectivity = PnBranchGraphAnalyzer.computeConnectivity(vertex, vertices, geom);
                int inc = 0;

                if(1 == connectivity) {
                    inc = heightIncr(-bt, curSheet,nos);
                } else {
                    // Connectivity other than 1 or -1 keeps the branchpoint height.
                    if(-1 != connectivity) return absHeightOfCurBP;  
                    inc =   heightIncr(bt, curSheet,nos);
                }

                double middle = (inc)*(GAP/2);
                double relHeight = relHeightOnCutSpline(minVertex, length);
                // relHeight 0 gives the branchpoint height, and 1 gives curSheet*GAP + middle.
                double height = absHeightOfCurBP*(1-relHeight) + ((curSheet*(GAP) + middle)*(relHeight));

                return height;
            }
        }
        // note: has to be changed while the cuts won't be infinitely large.
        return curSheet*(GAP);
    }
	
	
	// THis is not realy used any more:
	@Deprecated
	public static double relHeightOnCut(int vertex, int length) {
		int nonconstant = length / 3;
		double value = 0;
		if(vertex <= nonconstant ) {
			value = vertex / (double)nonconstant;
		} else {
			if((length-vertex) <= nonconstant ) {
				value = (length-1.0-vertex) / (double)nonconstant;
			} else {				
				value = 1;
			}			
		}
		return Math.pow(value, 1.0/3.0);
	
	
	}
	
	public static double relHeightOnCutSpline(int vertexInd, int length) {		
		int nonconstant = length / 3;
		double rel = 0;
		// Example: length 9 gives nonconstant 3. Indices 0..3 ramp 0..1, indices 4 and 5 stay at
		// 1, and indices 6..8 fall 0.67, 0.33, 0.
		if(vertexInd <= nonconstant ) {
			rel = vertexInd / (double)nonconstant;
		} else {
			if((length-vertexInd) <= nonconstant ) {
				rel = (length-1.0-vertexInd) / (double)nonconstant;
			} else {				
				rel = 1;
			}		
		}
	
		// With these arguments the spline is 2x - x^2: 0 at 0, 1 at 1, slope 0 at 1. Example: rel
		// 0.5 gives 0.75.
		double value = cubicSpline(rel, 0, 1, 0,1,2,0);
		return value;
	}	
	
	public static double cubicSpline(double x, double x0, double x1, double fx0, double fx1, double gradf_x0, double gradf_x1) {
		
		// Dx = x1-x0;
		double Dx = x1-x0;
		
		// Dx2 = Dx^2
		double Dx2 = Dx*Dx;
		
		// Dx3 = Dx^3
		double Dx3 = Dx2*Dx;
		
		// a = fx0
		double a = fx0;
		
		// b = gradf(x0)
		double b = gradf_x0;
		
		// d = (gradf(x0)+gradf(x1))/(Dx)^2 - 2*(f(x1)-f(x0))/(Dx)^3
		double d = (gradf_x0+gradf_x1)/Dx2 - 2*(fx1 - fx0)/Dx3;
		
		// c = (gradf(x1)-gradf(x0))/(2Dx) - 3*d*Dx/2
		double c = (gradf_x1-gradf_x0)/(2*Dx) - 3*d*Dx/2;
		
		
		
		// s(x) = a + b*(x-x0) + c*(x-x0)^2 + d(x-x0)^3
		double s = a + b*(x-x0) + c*(x-x0)*(x-x0) + d*(x-x0)*(x-x0)*(x-x0);
		return s;
	}
}
