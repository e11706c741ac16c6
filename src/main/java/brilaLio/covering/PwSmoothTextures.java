package brilaLio.covering;

import devCovering.PgCovering;
import devCovering.PnFrameField;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffMatrix;

public class PwSmoothTextures {

	// compute the mean value weights of the link vertices
	// in the 1-ring of a vertex
	protected static PdVector getMeanValueWeights(PgElementSet geom,
    PgVertexStar star, int vertex) {

  	// remark: vertex stars at boundary vertices are not closed and
    // have no mean value weights
    if(!star.isClosed())
      return null;

    int starSize = star.getSize();
    PiVector link = star.getLink();

    // compute the weights
    PdVector weights = new PdVector(starSize);
    PdVector[] vertices = geom.getVertices();
    PdVector center = vertices[vertex];
    for(int i = 0; i < star.getSize(); i++) {
    	// Adding starSize keeps the index non-negative. With starSize 6, i = 0 has prev 5 and next
    	// 1.
    	int prevV = link.getEntry((i + starSize - 1) % starSize);
      int thisV = link.getEntry(i);
      int nextV = link.getEntry((i + 1) % starSize);
      // PdVector.angle gives degrees, converted here to radians for tan.
      double alpha1 = (double)PdVector.angle(center, vertices[prevV],
      vertices[thisV]) / 180. * Math.PI ;
      double alpha2 = (double)PdVector.angle(center, vertices[thisV],
      vertices[nextV]) / 180. * Math.PI;
      // Mean value weight (tan(a1/2) + tan(a2/2)) / |center - thisV|. Two 60 degree angles give
      // 2*tan(30°) ≈ 1.155, which at distance 2 is ≈ 0.577.
      weights.m_data[i] = (Math.tan(alpha1 / 2.0)
        + Math.tan(alpha2 / 2.0)) / center.dist(vertices[thisV]);
    }
  	return weights;
  }


	/**
	 * Perform a smoothing step on the provided covering.
	 */
	public static void smooth(PgTextureMapOnCovering texMap,
	boolean useMeanValueCoordinates) {

		// fetch texture coordinates
		PgElementSet geom = texMap.getGeometry();

		// fetch covering
		PgCovering covering = texMap.getGeometry().getCovering();

		// fetch other data
		PdVector[] uSummand = texMap.getUSummand();
		PdVector[] vSummand = texMap.getVSummand();
		PdVector uValues = texMap.getUValues();
		PdVector vValues = texMap.getVValues();

		// allocate a matrix
		PnSparseMatrix stiffMatrix = null;
		// The stiffness matrix is built once for all vertices, and only without mean value
		// weights.
		if(!useMeanValueCoordinates)
			stiffMatrix = PnStiffMatrix.computeMatrixEntries(geom, true, true);

		// allocate data for barycenter computation
		int numVertices = geom.getNumVertices();
		int symmetry = covering.getSymmetryOrder();
		PdVector sum = new PdVector(2);
		PdVector tmp = new PdVector(2);
		PdVector gap = new PdVector(2);
		PdVector prevElemTex = new PdVector(2);
		PdVector thisElemTex = new PdVector(2);
		PdVector niveau = new PdVector(2);

		PdVector newUValues = new PdVector(numVertices);
		PdVector newVValues = new PdVector(numVertices);

		PgVertexStar star = new PgVertexStar();
		int elementPerVertex[] = PgVertexStar.getElementPerVertex(geom).m_data;

		PdVector area = new PdVector(geom.getNumElements());
		for(int i = 0; i < area.getSize(); i++)
			area.m_data[i] = geom.getAreaOfElement(i);

		// smoothe the vertices with a closed star
		for(int vertex = 0; vertex < numVertices; vertex++) {

			// get one ring of vertex
			star.makeVertexStar(geom, vertex, elementPerVertex[vertex]);
			PdVector meanValueWeights = null;
			if(useMeanValueCoordinates)
				meanValueWeights = getMeanValueWeights(geom, star, vertex);

			PiVector elem = star.getElement();
			PiVector link = star.getLink();
			PiVector vertexLocInd = star.getVertexLocInd();
			int starSize = star.getSize();

			// compute summand due to lifting (for gluing conditions)
			int elemInd0 = elem.getEntry(0);
			int vertexLocInd0 = vertexLocInd.getEntry(0);
			int m0 = 0;
			if(texMap.getVertexRotation() != null)
				m0 = texMap.getVertexRotation()[elemInd0].m_data[vertexLocInd0];

			// reset temp vectors
			sum.setConstant(0.0);
			thisElemTex.setConstant(0.0);
			niveau.setConstant(0.0);
			double weightSum = 0.0;
			int prevLayer = 0;

			// compute new texture
			// some vertices don't have closed star (boundary vertices of boundary elements)
			// some vertices don't have matching element corners (cut edges to cylinder points)
			if(star.isClosed() && m0 != Integer.MAX_VALUE) {
				for(int i = 0; i < starSize; i++) {
					int elemInd = elem.getEntry(i);
					int locInd = vertexLocInd.getEntry(i);
					// The link vertex of corner locInd is the next corner of the same triangle.
					int linkVertexLocInd = (locInd + 1) % 3;
					int linkVertex = link.getEntry(i);

					// weight of the link vertex: mean value weight or stiffness matrix entry
					double weight;
					if(useMeanValueCoordinates) {
						weight = meanValueWeights.getEntry(i);
					}
					else {
						// The stiffness entry is negated to serve as the link vertex's weight.
						weight = -stiffMatrix.getEntry(vertex, linkVertex);
					}
					weightSum += weight;

					if(i > 0) {

						// step 2: accumulate the jump between neighbouring lifts
						int prevElementInd = elem.getEntry(i-1);
						int prevLocInd = vertexLocInd.getEntry(i-1);

						// layer of this element relative to the first one
						int matching = covering.getMatching(prevElementInd, (prevLocInd + 1) % 3);
						int thisLayer = prevLayer + matching;

						prevElemTex.m_data[0] = uSummand[prevElementInd].m_data[prevLocInd];
						prevElemTex.m_data[1] = vSummand[prevElementInd].m_data[prevLocInd];
						thisElemTex.m_data[0] = uSummand[elemInd].m_data[locInd];
						thisElemTex.m_data[1] = vSummand[elemInd].m_data[locInd];
						// Both summands are rotated by minus their layer into the first element's
						// frame before their difference is taken.
						PnFrameField.rot(prevElemTex, -prevLayer, symmetry);
						PnFrameField.rot(thisElemTex, -thisLayer, symmetry);
						gap.sub(thisElemTex, prevElemTex);
						// niveau is the running sum of lift jumps from the first element to
						// element i. Subtracting it with the link's weight expresses every link
						// value in the first element's lift.
						niveau.add(gap);

						// collect subtractions
						sum.add(-weight, niveau);
						prevLayer = thisLayer;
					}

					// step 1: transform, weight and collect along vertex star
					texMap.getTextureValue(elemInd, linkVertexLocInd, tmp);

					int m = texMap.getVertexRotation()[elemInd].m_data[locInd];
					PnFrameField.rot(tmp, -m, symmetry);
					sum.add(weight, tmp);
				}

				// in theory this is the new position of vertex
				sum.multScalar(1. / weightSum);

				// add summand due to overlap in cylindrical construction
				if(star.isClosed()) {
					// Removing the first corner's summand turns the lifted average back into the
					// vertex's own u/v value.
					newUValues.m_data[vertex] = sum.m_data[0] - uSummand[elemInd0].m_data[vertexLocInd0];
					newVValues.m_data[vertex] = sum.m_data[1] - vSummand[elemInd0].m_data[vertexLocInd0];
				}
				else {
					newUValues.m_data[vertex] = uValues.m_data[vertex];
					newVValues.m_data[vertex] = vValues.m_data[vertex];
				}
			}
			else {
				newUValues.m_data[vertex] = uValues.m_data[vertex];
				newVValues.m_data[vertex] = vValues.m_data[vertex];
			}
		}

		// New values are written only after all vertices are processed, so every vertex averages
		// its neighbours' old values.
		uValues.copyArray(newUValues);
		vValues.copyArray(newVValues);
	}

	// tag the vertices of all elements with flipped or degenerate textures
	public static int markNegativeVertices(PgElementSet geom) {
		PdVector[][] tex = geom.getElementTextures();
		PdVector cross = new PdVector(3);
		PdVector e1 = new PdVector(2);
		PdVector e2 = new PdVector(2);
		int count = 0;
		for(int e = 0; e < tex.length; e++) {
			e1.sub(tex[e][1], tex[e][0]);
			e2.sub(tex[e][2], tex[e][0]);
			cross.cross(e1, e2);
			// cross.z is twice the signed texture area. Anything below 1e-10, including tiny
			// positive areas, counts as flipped.
			if(cross.m_data[2] < 1e-10) {
				PiVector element = geom.getElement(e);
				for(int j = 0; j < 3; j++) {
					int v = element.m_data[j];
					// Tag 1 on vertices selects the vertices removeOverlap processes.
					geom.setTagVertex(v, 1);
				}
				count++;
			}
		}
		return count;
	}

	/**
	 * Perform a optimization step on the provided covering. The idea is to
	 * reduce the topological overlap of covered texture patterns.
	 */
	public static void removeOverlap(PgTextureMapOnCovering texMap) {

		// fetch texture coordinates
		PgElementSet geom = texMap.getGeometry();

		// fetch covering
		PgCovering covering = texMap.getGeometry().getCovering();

		// fetch other data
		PdVector[] uSummand = texMap.getUSummand();
		PdVector[] vSummand = texMap.getVSummand();
		PdVector uValues = texMap.getUValues();
		PdVector vValues = texMap.getVValues();

		// Old tag 1 marks are cleared first so only currently flipped elements tag their vertices.
		for(int i = 0; i < geom.getNumVertices(); i++)
			geom.clearTagVertex(i, 1);
		markNegativeVertices(geom);

		// allocate data for barycenter computation
		int numVertices = geom.getNumVertices();
		int symmetry = covering.getSymmetryOrder();
		PdVector sum = new PdVector(2);
		PdVector tmp = new PdVector(2);
		PdVector gap = new PdVector(2);
		PdVector prevElemTex = new PdVector(2);
		PdVector thisElemTex = new PdVector(2);
		PdVector niveau = new PdVector(2);

		PdVector newUValues = new PdVector(numVertices);
		PdVector newVValues = new PdVector(numVertices);

		PgVertexStar star = new PgVertexStar();
		int elementPerVertex[] = PgVertexStar.getElementPerVertex(geom).m_data;

		PdVector area = new PdVector(geom.getNumElements());
		for(int i = 0; i < area.getSize(); i++)
			area.m_data[i] = geom.getAreaOfElement(i);

		// process the tagged vertices with a closed star
		for(int vertex = 0; vertex < numVertices; vertex++) {

			// get one ring of vertex
			star.makeVertexStar(geom, vertex, elementPerVertex[vertex]);
			PiVector elem = star.getElement();
			PiVector vertexLocInd = star.getVertexLocInd();
			int starSize = star.getSize();

			// compute summand due to lifting (for gluing conditions)
			int elemInd0 = elem.getEntry(0);
			int vertexLocInd0 = vertexLocInd.getEntry(0);
			int m0 = 0;
			if(texMap.getVertexRotation() != null)
				m0 = texMap.getVertexRotation()[elemInd0].m_data[vertexLocInd0];

			// reset temp vectors
			sum.setConstant(0.0);
			thisElemTex.setConstant(0.0);
			niveau.setConstant(0.0);
			int prevLayer = 0;
			PdVector linkCoords[] = PdVector.realloc(null, starSize, 2);

			// compute new texture
			// some vertices don't have closed star (boundary vertices of boundary elements)
			// some vertices don't have matching element corners (cut edges to cylinder points)
			if(star.isClosed() && m0 != Integer.MAX_VALUE
			&& geom.hasTagVertex(vertex, 1)) {
				for(int i = 0; i < starSize; i++) {
					int elemInd = elem.getEntry(i);
					int locInd = vertexLocInd.getEntry(i);
					int linkVertexLocInd = (locInd + 1) % 3;

					if(i > 0) {

						// step 2: accumulate the jump between neighbouring lifts
						int prevElementInd = elem.getEntry(i-1);
						int prevLocInd = vertexLocInd.getEntry(i-1);

						// layer of this element relative to the first one
						int matching = covering.getMatching(prevElementInd, (prevLocInd + 1) % 3);
						int thisLayer = prevLayer + matching;

						prevElemTex.m_data[0] = uSummand[prevElementInd].m_data[prevLocInd];
						prevElemTex.m_data[1] = vSummand[prevElementInd].m_data[prevLocInd];
						thisElemTex.m_data[0] = uSummand[elemInd].m_data[locInd];
						thisElemTex.m_data[1] = vSummand[elemInd].m_data[locInd];
						PnFrameField.rot(prevElemTex, -prevLayer, symmetry);
						PnFrameField.rot(thisElemTex, -thisLayer, symmetry);
						gap.sub(thisElemTex, prevElemTex);
						niveau.add(gap);

						// collect subtractions
						linkCoords[i].sub(niveau);
						prevLayer = thisLayer;
					}

					// step 1: transform and collect along vertex star
					texMap.getTextureValue(elemInd, linkVertexLocInd, tmp);

					int m = texMap.getVertexRotation()[elemInd].m_data[locInd];
					PnFrameField.rot(tmp, -m, symmetry);
					linkCoords[i].add(tmp);
					sum.add(linkCoords[i]);
				}

				// the new position is the barycenter of the link, taken back to the vertex's own
				// u/v value as in smooth
				sum.multScalar(1. / starSize);
				newUValues.m_data[vertex] = sum.m_data[0] - uSummand[elemInd0].m_data[vertexLocInd0];
				newVValues.m_data[vertex] = sum.m_data[1] - vSummand[elemInd0].m_data[vertexLocInd0];
			}
			else {
				// Excluded vertices lose tag 1 and keep their current values.
				geom.clearTagVertex(vertex, 1);
				newUValues.m_data[vertex] = uValues.m_data[vertex];
				newVValues.m_data[vertex] = vValues.m_data[vertex];
			}
		}

		uValues.copyArray(newUValues);
		vValues.copyArray(newVValues);
	}

	public static void smoothTexture (PgTextureMapOnCovering texMap,
	PdVector[][] continuousTextures, boolean useMeanValueWeights,
	boolean useKernel) {

		if(texMap == null)
			return;

		PgElementSet geom = texMap.getGeometry();

		// The counts before and after the step are compared. The result is -1 when
		// continuousTextures is null.
		int before = PwSmoothTextures.markNegativeTriangles(geom, continuousTextures);

		// smoothen texture coordinates
		for(int i = 0; i < 1; i++) {

			if(useKernel) {
				PwSmoothTextures.removeOverlap(texMap);
			}
			else
				PwSmoothTextures.smooth(texMap, useMeanValueWeights);
		}
		// continuousTextures is refreshed from the updated map before counting again.
		texMap.getTextureValues(continuousTextures);

		int after = PwSmoothTextures.markNegativeTriangles(geom, continuousTextures);
		PsDebug.message(before +  " --> " + after);
	}

	// tag all elements with flipped or degenerate textures and count them
	public static int markNegativeTriangles(PgElementSet geom, PdVector[][] tex) {
		if(tex == null)
			return -1;
		PdVector cross = new PdVector(3);
		PdVector e1 = new PdVector(2);
		PdVector e2 = new PdVector(2);
		int count = 0;
		for(int e = 0; e < tex.length; e++) {
			e1.sub(tex[e][1], tex[e][0]);
			e2.sub(tex[e][2], tex[e][0]);
			cross.cross(e1, e2);
			if(cross.m_data[2] < 1e-10) {
				// Elements are only tagged, never cleared here. The returned count covers this
				// call alone.
				geom.setTagElement(e, 1);
				count++;
			}
		}
		return count;
	}
}
