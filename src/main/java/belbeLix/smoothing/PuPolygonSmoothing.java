/*
 * Computes vertex normals for polyline polygons that meet at junction vertices, with each polygon
 * starting at a junction. neighbor[i].m_data[0] names the next polygon around the same start
 * vertex, and neighbor[i].m_data[1] names the polygon whose reversed vertices continue i's path.
 * makeNormals first sets each junction normal through makeNormalAtJunction. It then
 * parallel-transports a frame from one junction to the next and spreads the twist between the two
 * junction normals over the vertices in between.
 */
package belbeLix.smoothing;

import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgFrame;

public class PuPolygonSmoothing {

	public static void makeLinkAtNodes(PgPolygonSet m_polySet, PiVector[] m_linkVert,
			PiVector[] neighbor) {
		
		PiVector[] polygon=m_polySet.getPolygons();
		
		int nop=m_polySet.getNumPolygons();
		int nov=m_polySet.getNumVertices();
		
		PiVector valence= new PiVector(nov);
		PiVector nodeIndex= new PiVector(nov);
		nodeIndex.setConstant(-1);
		
		int numNodes=0;
		//valence
		for(int i=0; i<nop;i++){
			PiVector poly=polygon[i];
			int polySize=poly.getSize();
			
			for(int j=0; j<polySize-1;j++){
				valence.m_data[poly.m_data[j]]++;
				if(valence.m_data[poly.m_data[j]]==3) {
					nodeIndex.m_data[poly.m_data[j]]=numNodes;
					numNodes++;
				}
				
				valence.m_data[poly.m_data[j+1]]++;
				if(valence.m_data[poly.m_data[j+1]]==3) {
					nodeIndex.m_data[poly.m_data[j+1]]=numNodes;
					numNodes++;
				}
			}
		}
		
		
		// Links are sized after counting ends, so each holds the final valence rather than 3.
		for(int i=0; i<nov; i++){
			if(nodeIndex.m_data[i]!=-1) {
				m_linkVert[nodeIndex.m_data[i]]=new PiVector(valence.m_data[i]);
			}
		}

		boolean[] checked= new boolean[nov];
		 
		//link
		int index;
		
		for(int i=0; i<nop; i++){
			
			int s=polygon[i].m_data[0];
			
			if(!checked[s]){
				index=nodeIndex.m_data[s];
				m_linkVert[index].m_data[0]=polygon[i].m_data[1];
				int t=i;
				
				// Walks neighbor[t].m_data[0] valence-1 times and stores each visited polygon's
				// second vertex. The checked array keeps a node from being filled twice.
				for(int r=1;r<valence.m_data[s];r++){
					t=neighbor[t].m_data[0];
					m_linkVert[index].m_data[r]=polygon[t].m_data[1];
				}
				checked[s]=true;
			}
		}
	}

	public static void makeNormals(PgPolygonSet m_polySet, PiVector[] neighbor, boolean preTwist) {
		
		PiVector[] polygon = m_polySet.getPolygons();
		PdVector[] vertex = m_polySet.getVertices();
		
		int nop = m_polySet.getNumPolygons();
		int nov = m_polySet.getNumVertices();
		
		boolean[] checked=new boolean[nov];
		
		// Every polygon is taken to have the size of polygon[0].
		int polSize = polygon[0].getSize();
		
		for(int i=0;i<nop;i++){
			PiVector pol = polygon[i];
			PiVector nPol= polygon[neighbor[i].m_data[1]];
			
			//the normals at the junctions of each polygon
			int n=pol.m_data[0];
			if(!checked[n]){
				PdVector normal = makeNormalAtJunction(polygon,vertex,neighbor,i);
				m_polySet.setVertexNormal(n,normal);
				checked[n]=true;
			}
			
			n=nPol.m_data[0];
			if(!checked[n]){
				PdVector normal = makeNormalAtJunction(polygon,vertex,neighbor,neighbor[i].m_data[1]);
				m_polySet.setVertexNormal(n,normal);
				checked[n]=true;
			}
			

			
			PdVector ns=m_polySet.getVertexNormal(pol.m_data[0]);
			PdVector ne=m_polySet.getVertexNormal(nPol.m_data[0]);

			//build frame in plane edge and ns
		    PdVector newEdge = PdVector.subNew(vertex[pol.getEntry(1)],vertex[pol.getEntry(0)]);

		    PgFrame prevFrame=new PgFrame(3);
		    PgFrame nextFrame=new PgFrame(3);
			
			prevFrame.e1.copy(newEdge);
			prevFrame.e1.normalize();
			
			// Crossing twice removes the part of ns along the edge, so e2 is ns made orthogonal to
			// e1.
			PdVector cn = PdVector.crossNew(newEdge,ns);
			PdVector bnS = PdVector.crossNew(cn,newEdge);
			prevFrame.e2.copy(bnS);
			prevFrame.e2.normalize();
			
			prevFrame.e3.cross(prevFrame.e1, prevFrame.e2);
			
			prevFrame.base.copy(vertex[pol.m_data[0]]);
			
			PgFrame[] frame=new PgFrame[2*polSize-1];
			
			//fill vertices to parallel transport
			PiVector merge = new PiVector(2*polSize-1);
			for(int j=0;j<polSize;j++){
				merge.m_data[j]=pol.m_data[j];
			}
			
			for(int j=0; j<(polSize-1);j++){
				merge.m_data[(polSize)+j]=nPol.m_data[polSize-2-j];
			}
				
			//parallel transport
			frame[0]=(PgFrame)prevFrame.clone();
			for(int j=1;j<(2*polSize)-2;j++){
				newEdge.sub(vertex[merge.m_data[j+1]],vertex[merge.m_data[j]]);
				frame[j]= new PgFrame(3);
				nextFrame.parallelTranslate(prevFrame,frame[j],vertex[merge.m_data[j]],newEdge);
				prevFrame=(PgFrame)nextFrame.clone();
			}
			
			prevFrame.base.copy(vertex[merge.m_data[2*polSize-2]]);
			frame[(2*polSize)-2]=(PgFrame)prevFrame.clone();
			
			PdVector pne=new PdVector(3);
			
			// The far junction normal, projected onto the plane normal to the final tangent, gives
			// the twist alpha measured from the transported e2.
			PuVectorGeom.projectOntoPlane(pne, ne, frame[(2*polSize)-2].e1);
			
			double alpha=PdVector.angleWithOrientation(frame[(2*polSize)-2].e2, pne, frame[(2*polSize)-2].e1);
			
			if(preTwist) {
				alpha=2*Math.PI-Math.abs(alpha);
			}
					
			//interpolate normals along poly;
			for(int j=1; j<(2*polSize)-2;j++){
				double t=(double)j/(2*polSize-2);
				
				PdVector normalAti=new PdVector(3);
				
				PuVectorGeom.rotatePointAroundVector(normalAti,frame[j].e2,frame[j].e1,t*alpha);

				normalAti.normalize();
				
				//set the normals of each vert
				m_polySet.setVertexNormal(merge.getEntry(j), normalAti);
			}
		}
	}

	
	public static PdVector makeNormalAtJunction(PiVector[] polygon, PdVector[] vertex,
			PiVector[] neighbor, int index) {
		
		PdVector normal=new PdVector(3);
		int start=neighbor[index].m_data[0];
		
		int valence=0;
		boolean found=false;
		int nb=start;
		
		PiVector link=new PiVector();
		link.addEntry(polygon[start].m_data[1]);
		
		// Follows neighbor[nb].m_data[0] until start recurs and collects each polygon's second
		// vertex as the link ring. The loop ends only if the chain returns to start.
		while(!found){
			nb=neighbor[nb].m_data[0];
			if(nb==start) {
				found=true;
			}
			else {
				link.addEntry(polygon[nb].m_data[1]);
			}
		}
		valence=link.getSize();
				
		PdVector node= vertex[polygon[index].m_data[0]];
		
		// Sums the cross products of consecutive link edges taken from the node, wrapping from the
		// last edge back to the first.
		for(int i=0; i<valence;i++){
			PdVector edge1= PdVector.subNew(vertex[link.m_data[i]], node);
			PdVector edge2 =PdVector.subNew(vertex[link.m_data[(i+1)%valence]],node);	
			normal.add(PdVector.crossNew(edge1,edge2));
		}
		
		normal.multScalar(1/(double)valence);
		normal.normalize();
		
		return normal;
	}

}
