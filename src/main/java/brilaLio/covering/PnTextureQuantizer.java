package brilaLio.covering;

import devCovering.PgCoveringSurface;
import devCovering.PgPathOnCovering;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

public class PnTextureQuantizer {
	
	private PgCoveringSurface m_geom;
	private int m_quantization;
	
	private PgTextureMapOnCovering m_texMap;
	
	private PgPathOnCovering[] m_paths;
	private PiVector m_bridges;
	
	private PdVector m_gaps;
	
	/**
	 * @param quantization to be used, changes for example from
	 * 	floating point to integer representation
	 */
	public PnTextureQuantizer(int quantization) {
		// Multiplier applied before rounding. For example, quantization 10 turns 0.26 into 3.
		m_quantization = quantization;
	}
	
	public void setGeometry(PgCoveringSurface geom) {
		m_geom = geom;
	}
	
	public void setTextureMap(PgTextureMapOnCovering tex) {
		m_texMap = tex;
	}
	
	public void setPaths(PgPathOnCovering[] paths, PiVector bridges) {
		m_paths = paths;
		m_bridges = bridges;
	}
	
	public void setGaps(PdVector gaps) {
		m_gaps = gaps;
	}
	
	/** 
	 * Make a quantized texture map. All (u,v) values of the
	 * result are shifted to even values.
	 * @return quantized texture map or null if something went wrong
	 */
	public PgIntTextureMapOnCovering makeQuantizedTextures() {
		if(m_geom == null) {
			PsDebug.warning("No geometry set.");
			return null;
		}
		if(m_texMap == null) {
			PsDebug.warning("No Texture map set.");
			return null;
		}
		if(m_paths == null || m_bridges == null) {
			PsDebug.warning("No paths or bridges set.");
			return null;
		}
		if(m_gaps == null) {
			PsDebug.warning("No gaps set.");
			return null;
		}
		
		PgIntTextureMapOnCovering intTex = new PgIntTextureMapOnCovering();
		intTex.setGeometry(m_geom);
		// copy vertex rotation
		intTex.setVertexRotation(m_texMap.getVertexRotation());
		
		// The summand from the gaps is set first. addContinuousCoordinates then shifts each vertex
		// by the difference measured against it.
		makeSummandFromGaps(intTex);
		addContinuousCoordinates(intTex);
		
		return intTex;
	}

	private boolean makeSummandFromGaps(PgIntTextureMapOnCovering intTex) {

		// Gaps are interleaved: entry 2i is u and entry 2i+1 is v. With an odd size, the last
		// entry is ignored.
		int numGaps = m_gaps.getSize()/2;
		PdVector uGaps = new PdVector(numGaps);
		PdVector vGaps = new PdVector(numGaps);		

		for (int i = 0; i < numGaps; i++) {
			uGaps.m_data[i] = m_gaps.m_data[2*i];
			vGaps.m_data[i] = m_gaps.m_data[2*i+1];
		}
		
		// scale uGaps if vector field on a triangular net
		int symmetryOrder = m_texMap.getGeometry().getCovering().getSymmetryOrder();
		if (symmetryOrder == 6) {
			// For example, a u gap of 3.4641 becomes about 2.0 before quantization.
			uGaps.multScalar(1.0/Math.sqrt(3));
		}

		// quantize gaps
		PiVector intUGaps = quantizeVector(uGaps);
		PiVector intVGaps = quantizeVector(vGaps);

		// set integer position in texture map
		intTex.makeSummandFromGaps(m_paths, m_bridges, intUGaps, intVGaps);
		
		return true;
	}
	
	private PiVector quantizeVector(PdVector vec) {
		int len = vec.getSize();
		PiVector intVec = new PiVector(len);
		for (int i = 0; i < len; i++) {
			intVec.m_data[i] = (int)(Math.round(vec.m_data[i]*m_quantization));
		}
		return intVec;
	}
	
	private void addContinuousCoordinates(PgIntTextureMapOnCovering intTex) {
		int numV = m_geom.getNumVertices();
		
		PgVertexStar star = new PgVertexStar();
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
		PdVector actTex = new PdVector(2);
		PiVector actIntTex = new PiVector(2);
		PiVector[] vRotation = m_texMap.getVertexRotation();
		
		for (int v = 0; v < numV; v++) {
			int e = elementPerVertex.m_data[v];
			star.makeVertexStar(m_geom, v, e);
			e = star.getElement().m_data[0];
			int locInd = star.getVertexLocInd().m_data[0];
			
			// reach one representative of every vertex
			if (vRotation[e].m_data[locInd] != Integer.MAX_VALUE) {
				int i = 0;
				while (vRotation[e].m_data[locInd] != 0) {
					i++;
					e = star.getElement().m_data[i];
					locInd = star.getVertexLocInd().m_data[i];
				}
				
				// quantized values, here for dim = 2
				m_texMap.getTextureValue(e, locInd, actTex);
				PiVector quantizedActTex = quantizeVector(actTex);
				
				// corresponding value from copy of intTex
				intTex.getTextureValue(e, locInd, actIntTex);
				
				// This is the offset between the rounded continuous texture and the integer map at
				// the representative, applied to the whole vertex.
				int addUValue = quantizedActTex.m_data[0] - actIntTex.m_data[0];
				int addVValue = quantizedActTex.m_data[1] - actIntTex.m_data[1];
				intTex.getUValues().m_data[v] += addUValue;
				intTex.getVValues().m_data[v] += addVValue;
			}
		}
		// set odd values always to even value
		// for every vertex
		for (int v = 0; v < numV; v++) {
			// Clearing the lowest bit rounds toward negative infinity to an even value. For
			// example, 5 becomes 4 and -3 becomes -4.
			intTex.getUValues().m_data[v] &= ~1;
			intTex.getVValues().m_data[v] &= ~1;
		}
	}

}
