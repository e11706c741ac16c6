package zalneZo;

import jv.geom.PgElementSet;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;

/**
 * if one wants to implement a variation of the frame flow, then
 * implement this interface.
 *
 */
public interface PnPolygonFrameVariationIf {

	 /** Set the geometry the polygon lies on.
	  */
	 public void setGeometry(PgElementSet geom);

	 /**
	    * Compute the flow direction of vertex p of the polygon
	    * and store it in out.
	    */
	 public void evalAmountOfFlow(PgPolygonOnElementSet poly, int p, PdBaryDir[] frameDir, double geod, PdVector out);
}
