/*
 * Builds colored meshes of regular tilings of the sphere and of a torus for display with JavaView.
 * getSpaceModel reads a selector and two tiling parameters from its int array and stores the
 * parameters in the shared static fields m_p and m_q. It then builds a hosohedron, refines a
 * platonic solid, or calls getTori. getTori takes a flat patch from getPlanarTori, subdivides it,
 * and wraps it onto a torus of revolution, merging vertices that meet across the seams.
 * getPlanarTori trims a square, triangle or hexagon patch with index offsets, then maps the
 * vectors (p, q) and (-q, p) to (2π, 0) and (0, 2π).
 */
package belbeLix.vecmath;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwParameterLines;
import jvx.geom.PwPlatonic;
import jvx.geom.PwRefineElementSet;

public class PuBasicRM {

    /**
     * Selector values for data[0] in getSpaceModel; the switch there tests the same numbers as
     * literals, and 3 has no case.
     */
    protected static int HOSOHEDRA = 0;
    protected static int TETRAHEDRON = 1;
    protected static int CUBE = 2;
    protected static int DODECAHEDRON = 3;

    protected static int TORI = 4;

    /**
     * Tiling tags passed as geomtype; getSpaceModel picks one from the pair (m_p, m_q), which must
     * be (6, 3), (4, 4) or (3, 6).
     */
    protected static int T63 = 41;
    protected static int T44 = 42;
    protected static int T36 = 43;

    /**
     * Overwritten by every getSpaceModel call from data[1] and data[2]; only the torus case reads
     * them, to choose the tiling.
     */
    protected static int m_p;
    protected static int m_q;


    /**
     * data needs at least three entries, and the torus case also reads data[3] and data[4] as the
     * p and q of getTori. Selectors without a case return the empty set created below, with
     * element colors switched on.
     */
    public static PgElementSet getSpaceModel(int[] data){
        m_p = data[1];
        m_q = data[2];
        PgElementSet geom = new PgElementSet(3);

        switch(data[0]){
        case 0:
            /* We are in Spherical Case */
            int i, j;
            Color col;
            int ind = 0;
            // One lune per equator vertex, so q lunes meet at both poles.
            int n_lune = m_q; //q
            geom.setNumVertices(n_lune + 2);
            geom.setNumElements(n_lune);

            PdVector[] m_vertex = new PdVector[n_lune + 2];
            PdVector e1 = new PdVector(1, 0, 0);
            PdVector e2 = new PdVector(0, 1, 0);
            PdVector e3 = new PdVector(0, 0, 1);
            PdVector e3_minus = new PdVector(0, 0, -1);

            for (i = 0; i < n_lune; i++){
                // Equator vertex i sits at angle 2πi/q; for q = 4 the points are (1,0,0), (0,1,0),
                // (-1,0,0) and (0,-1,0).
                m_vertex[ind] = PdVector.blendNew(Math.cos(2 * Math.PI * i/n_lune), e1, Math.sin(2 * Math.PI * i/n_lune), e2);
                geom.setVertex(ind, m_vertex[ind]);
                ind++;
            }    	

            // Add the North and South pole vertices.
            geom.setVertex(n_lune, e3);
            geom.setVertex(n_lune + 1, e3_minus);

            //hosohedra
            for (i = 0; i < n_lune; i++){
                // Lune i is the quad: equator i, south pole, equator i+1, north pole; the modulo
                // closes the ring, so the last lune reuses vertex 0.
                geom.setElement(i, i, n_lune + 1, (i + 1) % n_lune, n_lune);
            }

            ind = 0;

            PwRefineElementSet.refineSplitCentral(geom);

            // Each lune's color goes to four consecutive elements, which relies on the split above
            // producing four consecutive elements per lune. Hue is i/q and saturation
            // sin(πi/(2(q-1))); for q = 4 the saturations are 0, 0.5, about 0.87 and 1.
            for (i = 0; i < n_lune; i++){
                col = Color.getHSBColor((float)i / n_lune, (float)Math.sin(Math.PI * i /(2 * (n_lune - 1))), 1);
                for (j = 0; j < 4; j++) {
                    geom.setElementColor(ind, col);
                    ind++;
                }
            }

            // Nine passes alternate: the five even passes push every vertex back onto the unit
            // sphere, and the four odd passes subdivide, so the mesh ends projected onto the
            // sphere.
            for (int it_ref = 0; it_ref < 9; it_ref++){ 
                if (!(it_ref % 2 == 0))
                    PwRefineElementSet.quadrisection(geom, 5);
                else 
                    for (i = 0; i < geom.getNumVertices(); i++)
                        geom.getVertex(i).normalize();
            }

            break;
        case 1:
            geom = PwPlatonic.getSolid(0); //tetraedron
            int numElt = geom.getNumElements();
            for (i = 0; i < numElt; i++){
                // Same hue and saturation rule as the lunes, with the face count in place of q.
                col = Color.getHSBColor((float)i / numElt, (float)Math.sin(Math.PI * i /(2 * (numElt - 1))), 1);
                geom.setElementColor(i, col);
            }

            refinePlatonic(geom);
            break;
        case 2:
            geom = PwPlatonic.getSolid(1); //cube
            numElt = geom.getNumElements();
            for (i = 0; i < numElt; i++){
                col = Color.getHSBColor((float)i / numElt, (float)Math.sin(Math.PI * i /(2 * (numElt - 1))), 1);
                geom.setElementColor(i, col);
            }


            refinePlatonic(geom);


            break;
        case 4:
            // geomtype stays -1 when (m_p, m_q) is none of the three pairs; getPlanarTori then
            // builds nothing. The torus size comes from data[3] and data[4], not from m_p and m_q.
            int geomtype = -1;
            if (m_p == 4 &&  m_q == 4)
                geomtype = T44;
            else if (m_p == 6 && m_q == 3)
                geomtype = T63;
            else if (m_p == 3 && m_q == 6)
                geomtype = T36;

            // Torus case
            geom = getTori(data[3], data[4], geomtype);
            break;
        }


        geom.showElementColors(true);

        return geom;
    }


    /**
     * Because both the first and the last pass normalize, every vertex ends on the unit sphere.
     */
    private static void refinePlatonic(PgElementSet geom) {
        PwParameterLines.refineParameterLines(geom, 1);
        PwRefineElementSet.refineSplitCentral(geom);

        // Passes 0, 2 and 4 project onto the unit sphere; passes 1 and 3 subdivide.
        for (int i = 0; i < 5; i++){ 
            if (!(i % 2 == 0))
                PwRefineElementSet.quadrisection(geom, 5);
            else 
                for (int j = 0; j < geom.getNumVertices(); j++)
                    geom.getVertex(j).normalize();
        }
    }

    /**
     * Every vertex keeps z = 0; for any geomtype other than the three tags, neither branch runs
     * and the result is empty.
     */
    public static PgElementSet getPlanarTori(int p, int q, int geomtype) {
        PgElementSet geom = new PgElementSet(3);
        if (geomtype == T63) {
            // Candidate hexagon centers sit on a (p+q+1) by (p+q+1) integer grid, where vertex
            // index i*y+j has coordinates (i, j).
            int x = p + q + 1;
            int y = p + q + 1;
            int ind = 0;

            PgElementSet scentgen = new PgElementSet(3);
            scentgen.setNumVertices(x * y);
            ind = 0;
            for (int i = 0; i < x; i++) 
                for (int j = 0; j < y; j++) {
                    scentgen.setVertex(ind, i, ind % y, 0 );
                    ind++;        
                }

            PdVector[] vertex = scentgen.getVertices();

            for (int i = 0; i < vertex.length; i++){
                double xcoord = vertex[i].m_data[0];
                double ycoord = vertex[i].m_data[1];

                if (ycoord == (p + q))
                    scentgen.getVertex(i).setTag(2);

                // Each condition marks, for removeMarkedVertices, the grid point at a fixed index
                // offset: with row length y, offset y*q - p - 1 reaches (xcoord + q, ycoord - p -
                // 1), and y*p + q reaches (xcoord + p, ycoord + q).
                if (xcoord + q <= (p + q) &&  (ycoord - p) > 0) {
                    scentgen.getVertex(i + (y * q - p - 1)).setTag(2);
                }
                if (xcoord + p <= (p + q) && ycoord + q <=  (p+q)) {
                    scentgen.getVertex(i + y * p + q).setTag(2);
                }

            }

            scentgen.removeMarkedVertices();

            scentgen.makeNeighbour();

            PdVector[] centgen;
            centgen = new PdVector[scentgen.getNumVertices()];

            vertex = scentgen.getVertices();

            geom.setNumElements(centgen.length);
            geom.setNumVertices(6 * centgen.length);

            ind = 0;	
            for (int i = 0; i < centgen.length; i++) {
                PdVector vert =  scentgen.getVertex(i);
                double u = vert.getEntry(0); 
                double v =  vert.getEntry(1);

                // Skews the grid into the hexagonal lattice: (1, 0) goes to (3/2, √3/2) and (0, 1)
                // to (0, √3). Both have length √3, the center spacing of hexagons with
                // circumradius 1.
                vert.setEntry(0, (3.0/2 * u));
                vert.setEntry(1, ((u + 2 * v) * Math.sqrt(3.0)/2 ) );

                centgen[i] = vert;
                ind++;
            }

            vertex = new PdVector [geom.getNumVertices()];
            PiVector [] face = new PiVector[centgen.length];

            ind = 0;
            for (int i = 0; i < centgen.length; i++) {
                face[i] = new PiVector(6);
                for (int j = 0; j < 6; j++) {
                    double vcos, vsin;
                    vcos = Math.cos(Math.PI/3 * j);
                    vsin = Math.sin(Math.PI/3 * j);
                    // Each center gets six corners of its own at angles 0, 60, ..., 300 degrees,
                    // so neighbouring hexagons start with duplicate corner points.
                    vertex[ind] = new PdVector(centgen[i].m_data[0] + vcos , centgen[i].m_data[1] + vsin , 0);
                    face[i].setEntry(j, ind);
                    ind++;
                }
            }

            // Whenever two face entries point to different vertices that lie within eps in x and
            // y, the second entry is redirected to the first index, so adjacent hexagons share
            // corners. Indices left unreferenced are never copied into geom, and
            // removeUnusedVertices drops them at the end.
            double eps = 0.00000001;
            for (int i = 0; i < face.length; i++) {
                for (int j = 0; j < face.length; j++) {
                    PiVector face1 = face[i];
                    PiVector face2 = face[j];
                    for (int k = 0; k < 6; k++) {
                        for (int l = 0; l < 6; l++) {
                            int ind1 = face1.getEntry(k);
                            int ind2 = face2.getEntry(l);

                            PdVector tmp1, tmp2;
                            tmp1 = vertex[ind1];
                            tmp2 = vertex[ind2];

                            if (Math.abs(tmp1.m_data[0] - tmp2.m_data[0]) < eps &&
                                    Math.abs(tmp1.m_data[1] - tmp2.m_data[1]) < eps &&
                                    ind1 != ind2) {

                                face2.setEntry(l, ind1);

                            }
                        }
                    }
                }
            }

            for (int i = 0; i < face.length; i++) {
                for (int j = 0; j < 6; j++)
                    geom.setVertex(face[i].getEntry(j), vertex[ face[i].getEntry(j) ]); 
                geom.setElement(i, face[i]);
            }

            ind = 0;
            for (int i = 0; i < geom.getNumVertices(); i++) {
                PdVector vert = geom.getVertex(i);
                double u = vert.m_data[0];
                double v = vert.m_data[1];

                // Undoes the skew: a center built from grid point (a, b) returns to (a, b), while
                // a corner at center + (1, 0) lands at (a + 2/3, b - 1/3).
                geom.setVertex(i, 2.0/3 * u, 0.5 * (2/Math.sqrt(3.0)  * v - 2.0/3 * u ),  0);
            }

            // Colors alternate checkerboard style by (i + j) % 2 over rows of p+q consecutive
            // elements.
            Color [] v = { Color.gray, Color.yellow};
            for (int i = 0; i < geom.getNumElements()/(p + q); i++)
                for (int j = 0; j < p + q; j++) {
                    geom.setElementColor(ind, v[ (i + j) % 2]);
                    ind++;
                }
        }

        if (geomtype == T44 ||  (geomtype == T36)) {
            int x = p + q + 1;
            int y = p + q + 1;
            int ind = 0;
            // Quad i*(y-1)+j spans grid vertices (i, j), (i+1, j), (i+1, j+1) and (i, j+1), so its
            // first vertex has coordinates (i, j), which the trimming loop reads.
            geom.setNumElements((x - 1) * (y - 1));
            for (int i = 0; i < x - 1; i++)
                for (int j = 0; j < y - 1; j++) {
                    geom.setElement(ind, i * y + j, (i + 1) * y + j, (i + 1) * y + j + 1, i * y + j + 1 );
                    ind ++;
                }

            geom.setNumVertices(x * y );
            ind = 0;
            for (int i = 0; i < x; i++) 
                for (int j = 0; j < y; j++) {
                    geom.setVertex(ind, i, ind % y, 0 );
                    ind++;        
                }

            PiVector patchEl = new PiVector((x - 1) * (y - 1));
            for (int i = 0; i < geom.getNumElements(); i++)
                patchEl.setEntry(i, i);

            PdVector[] vertex = geom.getVertices();

            PiVector identify = new PiVector(x * y);

            for (int i = 0; i < identify.getSize(); i++)
                identify.setEntry(i, i);

            for (int i = 0; i < geom.getNumElements(); i++){
                PiVector f = geom.getElement(i);
                double xcoord = vertex[f.getEntry(0)].m_data[0];
                double ycoord = vertex[f.getEntry(0)].m_data[1];

                // A square at (a, b) with a < p and b >= p marks the square at (a+q, b-p); a
                // square with a < q and b < p marks the square at (a+p, b+q). The two blocks are
                // disjoint, so 2pq of the (p+q)^2 squares go and p^2 + q^2 remain; for p = 2 and q
                // = 1, 9 squares become 5.
                if (xcoord + q <= ((p + q ) - 1) &&  (ycoord - p) >= 0) {
                    geom.getElement(i + (y - 1)* q - p).setTag(2);
                }
                if ((xcoord + p <= (p + q ) - 1) && ycoord + q <=  (p+q) - 1 && i + (y-1) * p + q <= geom.getNumElements()) {
                    geom.getElement(i + (y - 1) * p + q).setTag(2);
                }
            }

            geom.removeMarkedElements();

            geom.makeNeighbour();

            Color [] v = { Color.gray, Color.ORANGE};

            ind = 0;
            for (int i = 0; i < geom.getNumElements()/(p + q); i++)
                for (int j = 0; j < p + q; j++) {
                    geom.setElementColor(ind, v[ (i + j) % 2]);
                    ind++;
                }

            if (geomtype == T36) {	
                int i;

                // The clone keeps the original quads while geom's elements are overwritten. Quad
                // (0, 1, 2, 3) splits along diagonal 1-3 into triangle i (0, 1, 3) and triangle n
                // + i (1, 2, 3), where n is the quad count.
                PgElementSet elt = (PgElementSet) geom.clone();
                geom.setNumElements(2 * (elt.getNumElements())); 

                for (i = 0; i < elt.getNumElements(); i++){
                    PiVector quad = elt.getElement(i);
                    geom.setElement(i, quad.getEntry(0), quad.getEntry(1), quad.getEntry(3));
                    geom.setElement(elt.getNumElements() + i, quad.getEntry(1), quad.getEntry(2), quad.getEntry(3));

                    geom.setElementColor(i, v[i % 2]);	              	
                    geom.setElementColor(elt.getNumElements() + i, v[(elt.getNumElements() + i + 1)% 2].brighter());
                }

                geom.makeElementNormals();
            }
        }


        for (int i = 0; i < geom.getNumVertices(); i++) {
            PdVector vert = geom.getVertex(i);
            double u = vert.getEntry(0);
            double v = vert.getEntry(1);

            // Maps (p, q) to (1, 0) and (-q, p) to (0, 1), then scales by 2π; for p = 2 and q = 1,
            // vertex (2, 1) ends at (2π, 0). getTori reads the results as angles.
            vert.setEntry(0, (p * u + q * v)/(p * p + q * q) );
            vert.setEntry(1, (- q * u + p * v)/(p * p + q * q)); 
            vert.multScalar(2 * Math.PI);
        }

        geom.makeNeighbour();

        geom.removeUnusedVertices();
        return geom;
    }


    public static PgElementSet getTori(int p, int q, int geomtype) {
        int i;
        PgElementSet planar = getPlanarTori(p, q, geomtype);    

        // Five rounds of quadrisection make the faces fine enough to follow the curved surface.
        PwRefineElementSet.quadrisection(planar, 4);
        PwRefineElementSet.quadrisection(planar, 4);
        PwRefineElementSet.quadrisection(planar, 4);
        PwRefineElementSet.quadrisection(planar, 4);
        PwRefineElementSet.quadrisection(planar, 4);

        for (i = 0; i < planar.getNumVertices(); i++) {     
            PdVector vert = planar.getVertex(i);
            // The second coordinate is the angle around the tube and the negated first is the
            // angle around the axis, giving center radius 2 and tube radius 1; (0, 0) maps to (3,
            // 0, 0).
            double t = vert.getEntry(1);
            double s = - (vert.getEntry(0));
            vert.m_data[0] = (2 + Math.cos(t)) * Math.cos(s);
            vert.m_data[1] = (2 + Math.cos(t)) * Math.sin(s);
            vert.m_data[2] = Math.sin(t);
        }

        // Points whose angles differ by 2π land on the same spot, so merging vertices within 1e-8
        // closes the seams before neighbours and normals are computed.
        PuCleanMesh.identifyVertices(planar, 1.e-8);
        planar.makeNeighbour();

        planar.makeElementNormals();
        planar.makeVertexNormals();

        return planar;
    }
}
