/*
 * Computes a flow vector for one polygon vertex on a surface by blending, for each neighbouring
 * vertex, the edge vector with its projection onto the summed frame directions at both ends;
 * setGeometry must come first, and the scratch vectors are shared across calls.
 */
package zalneZo;

import jv.geom.PgElementSet;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * Implements a variation that tries to make the curve as smooth as possible.
 *
 */
public class PnPolygonSmoothFlow implements PnPolygonFrameVariationIf{
	
	private PgElementSet m_geom;
	private PdVector m_dirVec;
	private PdVector m_dirVec2;
	
	public PnPolygonSmoothFlow()
	{
		m_dirVec	=	new PdVector(	3	);
		m_dirVec2	=	new PdVector(	3	);
	}
	
	

	public void setGeometry(PgElementSet geom){
		this.m_geom=geom;
	}


	private PdVector m_tmp=new PdVector(3);
	/**
	 * End vertices get one neighbour's contribution, interior vertices both.
	 */
	public void evalAmountOfFlow(PgPolygonOnElementSet poly, int p, PdBaryDir[] frameDir, double geod, PdVector out) {
		PwBary.getVector(m_dirVec, m_geom, frameDir[p]);
		PdVector vertex=poly.getVertex(p);
		out.setConstant(0.0);
		double tmpLen;
		if (p>0){
		   PwBary.getVector(m_dirVec2, m_geom, frameDir[p-1]);
		   m_dirVec2.add(m_dirVec);
		   double sqrLen=m_dirVec2.sqrLength();
		   // Skips the neighbour when the two frame directions nearly cancel, avoiding division by
		   // zero.
		   if (sqrLen>1.0e-10){
		      m_tmp.sub(poly.getVertex(p-1),vertex);
		      tmpLen=m_tmp.length();
		      // Scales d to the unit edge's component along d: d=(2,0,0), edge (1,1,0) gives
		      // factor 2/4/√2, so (1/√2,0,0).
		      if (tmpLen<1.0e-10) m_dirVec2.setConstant(0.0);
		      else m_dirVec2.multScalar(m_tmp.dot(m_dirVec2)/sqrLen/tmpLen);
		      // geod=0 gives pure frame alignment, geod=1 the raw edge vector.
		      out.blend(1.0-geod, m_dirVec2, geod, m_tmp);
		   }
		}
		if (p<poly.getNumVertices()-1){
		   PwBary.getVector(m_dirVec2, m_geom, frameDir[p+1]);
		   m_dirVec2.add(m_dirVec);
		   double sqrLen=m_dirVec2.sqrLength();
		   if (sqrLen>1.0e-10){
		      m_tmp.sub(poly.getVertex(p+1),vertex);
		      tmpLen=m_tmp.length();
		      if (tmpLen<1.0e-10) m_dirVec2.setConstant(0.0);
		      else m_dirVec2.multScalar(m_tmp.dot(m_dirVec2)/sqrLen/tmpLen);
		      // Adds the next neighbour's blend onto out.
		      out.blend(1.0, out, 1.0-geod, m_dirVec2, geod, m_tmp);
		   }
		}
	}
}
