package belbeLix.functions;

import belbeLix.grid.PwPutGrid;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PwCleanMesh;

/**
 * Builds the triangles of a regular map from its signature and symmetry group, in 2D on the
 * hyperboloid or from known geometry, and merges or clips them into single meshes.
 */
public class PuRMaps {

    /** Signature of the map (genus at index 0, p at index 2, q at index 3). */
    protected PiVector                      m_sparam;

    /** Family Type */
    protected String                        m_ftype;

    /** Target map; when null the 3D triangles are built from known geometry. */
    protected PuRMaps                       m_targetMap;

    /** The symmetry group associated to the map. */
    protected symGroup                      m_symM_S;

    /** The fundamental patch of the map */
    protected PgElementSet                  m_fundPatch;

    /** The 2D triangles, one per element of the symmetry group. */
    protected PgElementSet[]                m_tri2DM_S;

    /** The merged 2D triangles */
    protected PgElementSet                  m_2D;
    
    /** The merged 3D triangles */
    protected PgElementSet                  m_3D;

    /** The 3D triangles, one per element of the symmetry group. */
    protected PgElementSet[]                m_tri3DM_S;

    /** Discretization used for edges and grids of the 2D patch. */
    protected int                           m_discr = 12;
    
    /**
     * Builds the 2D triangles on the hyperboloid for maps of genus at least 2.
     */
    private void make2DTile() {
        int not = m_symM_S.getNumElements();
        m_tri2DM_S = new PgElementSet[not];
        Color[] color = m_symM_S.getColors();
        boolean[] checked = new boolean[not];
        int p = m_sparam.m_data[2], q = m_sparam.m_data[3], g = m_sparam.m_data[0];
        // These are cosh of the two legs of the right triangle with angles pi/p and pi/q. They
        // exceed 1, and acosh is defined, only when 1/p + 1/q < 1/2; for p=4, q=5, cosa =
        // 0.809/0.707, about 1.144.
        double cosa = Math.cos(Math.PI / q) / Math.sin(Math.PI / p);
        double cosb = Math.cos(Math.PI / p) / Math.sin(Math.PI / q);
        // O, N and M lie on x^2 - y^2 - z^2 = 1, since cosh^2 - sinh^2 = 1.
        PdVector O = new PdVector(1.0, 0.0, 0.0);
        PdVector N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
        PdVector M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
        PdVector[] bTriangle = { N, O, M };
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
        PdMatrix trans = new PdMatrix(3);
        String[] coset = m_symM_S.getCosetElements();
        String[] H = m_symM_S.getSubGroupElements();
        int[][] rRsSt = m_symM_S.getPermutation();
        for (int i = 0, index = -1; i < coset.length; i++) {
            for (int j = 0; j < H.length; j++) {
                String rep = PuIsometry.getInverseStringElt(coset[i], "rst");
                String mov = rep + H[j];
                index = PuSubgroup.getIndexOfEltInG(mov, rRsSt, "rst", false);
                // A group index reached again by another coset and subgroup product is built only
                // once. An index never produced leaves a null entry, and getLabel and getTri2D
                // read every entry.
                if (!checked[index]) {
                    trans = PuIsometry.getTrans(mov, isom, "rst");
                    PdVector[] transVertex = new PdVector[3];
                    PdVector.realloc(transVertex, 3, 3);
                    for (int k = 0; k < 3; k++)
                        trans.leftMultMatrix(transVertex[k], bTriangle[k]);
                    int indColor = PuSubgroup.getIndexOfEltInG(mov, m_symM_S.getCosetPermutation(), "rst", false);
                    m_tri2DM_S[index] = new PgElementSet(3);
                    m_tri2DM_S[index].setNumVertices(3);
                    m_tri2DM_S[index].setNumElements(1);
                    for (int k = 0; k < 3; k++)
                        m_tri2DM_S[index].setVertex(k, transVertex[k]);
                    m_tri2DM_S[index].setElement(0, new PiVector(0, 1, 2));
                    m_tri2DM_S[index].setElementColor(0, color[indColor]);
                    m_tri2DM_S[index].showElementColors(true);
                    // The name holds the group index before a comma; getLabel and makeFundQtube
                    // parse it back.
                    m_tri2DM_S[index].getElement(0).setName(index + ",");
                    checked[index] = true;
                }
            }
        }
    }

    /**
     * Creates and discretizes a single triangle.
     * @return PgElementSet with a single element
     */
    private PgElementSet getTriangle(PdVector[] tVert) {
        PgElementSet geom = new PgElementSet(3);
        geom.setNumVertices(3);
        geom.setNumElements(1);
        for (int i = 0; i < 3; i++)
            geom.setVertex(i, tVert[i]);
        geom.setElement(0, 0, 1, 2);
        int n = m_discr;
        int nov = 3;
        PdVector[] vertex = geom.getVertices();
        // Each edge adds its m_discr-2 interior points after the three corners.
        int newnov = 3 * (n - 2) + nov;
        geom.setNumVertices(newnov);
        PdVector[][] newEdge = new PdVector[3][n];
        for (int i = 0; i < 3; i++)
            newEdge[i] = PuHyperboloid.makeEdge(vertex[i], vertex[(i + 1) % 3], n);
        int ind = 0;
        for (int i = 0; i < 3; i++)
            for (int j = 1; j < n - 1; j++) {
                geom.setVertex(nov + ind, newEdge[i][j]);
                ind++;
            }
        PiVector index = new PiVector(newnov);
        index.setEntry(0, 0);
        index.setEntry(n - 1, 1);
        index.setEntry(2 * n - 2, 2);
        // Slots other than the corners take the appended interior points in order, so edge 0, edge
        // 1 and edge 2 follow one another around the boundary.
        for (int i = 1, s = 0; i < newnov; i++)
            if (i != n - 1 && i != 2 * n - 2) {
                index.setEntry(i, nov + s);
                s++;
            }
        PiVector newF = new PiVector(newnov);
        for (int i = 0; i < newnov; i++)
            newF.m_data[i] = index.getEntry(i);
        geom.setElement(0, newF);
        return geom;
    }

    /**
     * Builds the fundamental patch from the corner points and clips it
     * with the triangles of the symmetry group that intersect it.
     */
    public void makeFundQtube() {
        PdVector[] corner = getCornerPoints();
        if (m_ftype.equals("F121")) {
            makeHalftubeGrid(m_fundPatch, corner);
        } else if (m_ftype.equals("F111")) {
            // Any other family type leaves m_fundPatch as it was before clipping.
            m_fundPatch.copy(make2DGrid(corner, m_discr));
        }
        int not = m_symM_S.getNumElements();
        PgElementSet[] tri = getOneRingPatchTri2D();
        PdVector[] Itri = new PdVector[3];
        Itri[0] = tri[0].getVertex(0);
        Itri[1] = tri[0].getVertex(1);
        Itri[2] = tri[0].getVertex(2);
        Color[] color = m_symM_S.getColors();
        PdVector[] bQuad = new PdVector[4];
        PdVector.realloc(bQuad, 4, 3);
        for (int i = 0; i < 4; i++)
            bQuad[i].copy(m_fundPatch.getVertex(i));
        boolean found = false;
        int index = 0;
        PdVector[] triangle = new PdVector[3];
        // Expects one of the one-ring triangles to meet the quad; if none does, index runs past
        // the end of tri and throws.
        while (!found) {
            triangle[0] = tri[index].getVertex(0);
            triangle[1] = tri[index].getVertex(1);
            triangle[2] = tri[index].getVertex(2);
            if (PuCompGeometry.isPolygonIntersectPolygon(bQuad, triangle))
                found = true;
            else
                index++;
        }
        int p = m_sparam.m_data[2], q = m_sparam.m_data[3], g = m_sparam.m_data[0];
        // The isometries are built on tri[0], so every neighbour below is an image of Itri.
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, Itri, g);
        // Elements from index noe on are the clipped pieces; only the original grid elements are
        // tested for removal below.
        int noe = m_fundPatch.getNumElements();
        int indG = Integer.parseInt(tri[index].getElement(0).getName().split(",")[0]);
        clip(m_fundPatch, triangle, indG, noe, tri[index].getElementColor(0));
        String[] nb = { "t", "St", "rt" };
        boolean[] checked = new boolean[not];
        PiVector[] processed = new PiVector[not];
        checked[index] = true;
        String[] crep = new String[not];
        crep[index] = m_symM_S.getElement(indG);
        processed[0] = new PiVector(1);
        processed[0].set(index);
        int i = 0;
        PdMatrix trans = new PdMatrix(3);
        PdVector[] adjTriangle = new PdVector[3];
        // processed is a queue that ends at its first null slot. Only neighbours that meet the
        // corner polygon are clipped and queued, which keeps the search near the patch.
        for (int next = 1; processed[i] != null; i++) {
            int proci = processed[i].m_data[0];
            for (int j = 0; j < 3; j++) {
                String rep = crep[proci] + nb[j];
                index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);
                trans = PuIsometry.getTrans(rep, isom, "rst");
                for (int k = 0; k < 3; k++) {
                    adjTriangle[k] = new PdVector(3);
                    trans.leftMultMatrix(adjTriangle[k], Itri[k]);
                }
                if (PuCompGeometry.isPolygonIntersectPolygon(corner, adjTriangle) && !checked[index]) {
                    checked[index] = true;
                    int col = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getCosetPermutation(), "rst", false);
                    clip(m_fundPatch, adjTriangle, index, noe, color[col]);
                    crep[index] = rep;
                    processed[next] = new PiVector(1);
                    processed[next].set(index);
                    next++;
                }
            }
        }
        // Original grid elements without tag 0 are marked with tag 2 and removed
        for (i = 0; i < noe; i++) {
            PiVector f = m_fundPatch.getElement(i);
            if (!f.hasTag(0)) f.setTag(2);
        }
        // Elements are removed first so that their vertices become unused before the vertex
        // cleanup. Vertices produced separately by clipping are then merged within 1.0E-4.
        m_fundPatch.removeMarkedElements();
        m_fundPatch.showElementColors(true);
        m_fundPatch.removeUnusedVertices();
        PuCleanMesh.identifyVertices(m_fundPatch, 1.0E-4);
    }

    /**
     * Returns the 2q triangles around one vertex of the base triangle
     * followed by 2p-2 triangles around another vertex.
     * @return PgElementSet[]
     */
    private PgElementSet[] getOneRingPatchTri2D() {
        int p = m_sparam.m_data[2], q = m_sparam.m_data[3];
        int g = m_sparam.m_data[0];
        // For p=4, q=5 this is 10 + 6 = 16 triangles.
        int numTri = 2 * p + 2 * q - 2;
        PgElementSet[] tri = new PgElementSet[numTri];
        Color[] color = m_symM_S.getColors();
        double cosa = Math.cos(Math.PI / q) / Math.sin(Math.PI / p);
        double cosb = Math.cos(Math.PI / p) / Math.sin(Math.PI / q);
        PdVector O = new PdVector(1.0, 0.0, 0.0);
        PdVector N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
        PdVector M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
        PdVector[] bTriangle = { N, O, M };
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
        // The words are " ", "t", "s", "st", "ss", "sst", and so on up to q-1 letters s, giving 2q
        // in all.
        String[] rep_s = new String[2 * q];
        String tmp = "";
        String tmp0 = "";
        rep_s[0] = " ";
        rep_s[1] = "t";
        int ind = 2;
        for (int i = 0; i < q - 1; i++) {
            tmp += "s";
            tmp0 = tmp + "t";
            rep_s[ind] = tmp;
            rep_s[ind + 1] = tmp0;
            ind += 2;
        }
        PdMatrix trans = new PdMatrix(3);
        int[][] rRsSt = m_symM_S.getPermutation();
        for (int i = 0; i < 2 * q; i++) {
            trans = PuIsometry.getTrans(rep_s[i], isom, "rst");
            PdVector[] transVertex = new PdVector[3];
            PdVector.realloc(transVertex, 3, 3);
            for (int k = 0; k < 3; k++)
                trans.leftMultMatrix(transVertex[k], bTriangle[k]);
            int indColor = PuSubgroup.getIndexOfEltInG(rep_s[i], m_symM_S.getCosetPermutation(), "rst", false);
            tri[i] = new PgElementSet(3);
            tri[i].setNumVertices(3);
            tri[i].setNumElements(1);
            for (int k = 0; k < 3; k++)
                tri[i].setVertex(k, transVertex[k]);
            tri[i].setElement(0, new PiVector(0, 1, 2));
            tri[i].setElementColor(0, color[indColor]);
            tri[i].showElementColors(true);
            int index = PuSubgroup.getIndexOfEltInG(rep_s[i], rRsSt, "rst", false);
            tri[i].getElement(0).setName(index + ",");
        }
        String[] rep_r = new String[2 * p];
        tmp = "";
        tmp0 = "";
        rep_r[0] = " ";
        rep_r[1] = "t";
        ind = 2;
        for (int i = 0; i < p - 1; i++) {
            tmp += "r";
            tmp0 = tmp + "t";
            rep_r[ind] = tmp;
            rep_r[ind + 1] = tmp0;
            ind += 2;
        }
        ind = 2 * q;
        // Starts at 2 because " " and "t" are already in the first ring.
        for (int i = 2; i < 2 * p; i++) {
            PdVector[] transVertex;
            trans = PuIsometry.getTrans(rep_r[i], isom, "rst");
            transVertex = new PdVector[3];
            PdVector.realloc(transVertex, 3, 3);
            for (int k = 0; k < 3; k++)
                trans.leftMultMatrix(transVertex[k], bTriangle[k]);
            int indColor = PuSubgroup.getIndexOfEltInG(rep_r[i], m_symM_S.getCosetPermutation(), "rst", false);
            tri[ind] = new PgElementSet(3);
            tri[ind].setNumVertices(3);
            tri[ind].setNumElements(1);
            for (int k = 0; k < 3; k++)
                tri[ind].setVertex(k, transVertex[k]);
            tri[ind].setElement(0, new PiVector(0, 1, 2));
            tri[ind].setElementColor(0, color[indColor]);
            tri[ind].showElementColors(true);
            int index = PuSubgroup.getIndexOfEltInG(rep_r[i], rRsSt, "rst", false);
            tri[ind].getElement(0).setName(index + ",");
            ind++;
        }
        return tri;
    }

    /**
    * Builds the grid patch as two grids, splitting the quadrilateral
    * at the midpoints of two opposite edges.
    * @param fundPatch   the fundamental patch
    * @param corner  the corners of the quadrilateral
    */
    private void makeHalftubeGrid(PgElementSet fundPatch, PdVector[] corner) {
        // I_0 keeps the corner order of the quad. I_1 has the same orientation, so the shared edge
        // between the midpoints runs the other way in it. The clones keep the two arrays from
        // sharing vector objects.
        PdVector[] I_0 = new PdVector[4];
        I_0[0] = (PdVector) corner[0].clone();
        I_0[1] = PuHyperboloid.getMidPoint(corner[0], corner[1]);
        I_0[2] = PuHyperboloid.getMidPoint(corner[3], corner[2]);
        I_0[3] = (PdVector) corner[3].clone();
        PdVector[] I_1 = new PdVector[4];
        I_1[2] = (PdVector) I_0[1].clone();
        I_1[1] = (PdVector) I_0[2].clone();
        I_1[0] = (PdVector) corner[2].clone();
        I_1[3] = (PdVector) corner[1].clone();
        fundPatch.copy(make2DGrid(I_0, m_discr));
        fundPatch.merge(make2DGrid(I_1, m_discr));
    }

    /**
     * Builds and returns the fundamental patch
     * @return PgElementSet
     */
    public PgElementSet getFundQtube() {
        makeFundQtube();
        return m_fundPatch;
    }

    /**
     * Adds to the polygon set the edges between neighbouring elements
     * of different colors and joins them.
     * @param m_elementSet the element set
     * @param m_polySet the polygon set receiving the boundary
     */
    public void getPolygonBoundary(PgElementSet m_elementSet, PgPolygonSet m_polySet) {
        int numEl = m_elementSet.getNumElements();
        m_polySet.copy(m_elementSet);
        boolean[] marked = new boolean[numEl];
        for (int i = 0; i < numEl; i++) {
            PiVector neigh = m_elementSet.getNeighbour(i);
            PiVector elem = m_elementSet.getElement(i);
            int elSize = elem.getSize();
            for (int j = 0; j < elSize; j++)
                if (neigh.m_data[j] >= i) {
                    // Colors are compared by RGB value.
                    if ((m_elementSet.getElementColor(i).getRGB() != m_elementSet
                            .getElementColor(neigh.m_data[j]).getRGB())
                            && (m_elementSet.getElementColor(i) != m_elementSet
                                    .getElementColor(neigh.m_data[j]))) {
                        marked[i] = true;
                        marked[neigh.m_data[j]] = true;
                        PiVector poly = new PiVector(2);
                        // Neighbour j is taken as lying across the edge from vertex j+1 to vertex
                        // j+2.
                        poly.set(elem.m_data[(j + 1) % elSize], elem.m_data[(j + 2) % elSize]);
                        m_polySet.addPolygon(poly);
                    }
                }
        }
        PwCleanMesh.joinPolygons(m_polySet);
    }

    /**
     * Builds and returns the field m_tri3DM_S
     * @return PgElementSet[]
     */
    public PgElementSet[] getPatchTri3D() {
        if (m_targetMap == null)
            make3DTileKnown();
        else
            make3DTile();
        return m_tri3DM_S;
    }

    /**
     * Builds and returns the field m_tri2DM_S
     * @return PgElementSet[]
     */
    public PgElementSet[] getPatchTri2D() {
        // Genus 0 and 1 use known geometry; the hyperboloid construction needs genus at least 2.
        if (getGenus() < 2)
            make2DTileKnown();
        else
            make2DTile();
        return m_tri2DM_S;
    }

    /**
     * Returns for each 2D triangle the name of its element
     * in the symmetry group.
     */
    public String[] getLabel() {
        // Reads m_tri2DM_S, so getPatchTri2D must have run first.
        int noe = getNumElements();
        String[] label = new String[noe];
        for (int i = 0; i < noe; i++) {
            label[i] = m_tri2DM_S[i].getElement(0).getName();
            String tmp0[] = label[i].split(",");
            int tmp = Integer.parseInt(tmp0[0]);
            label[i] = m_symM_S.getElement(tmp);
        }
        return label;
    }
    
    /**
     * Merges the 2D triangles into m_2D, with curved edges for genus above 1.
     */
    public void getTri2D() {
        PgElementSet[] tile = getPatchTri2D();
        m_2D.copy(tile[0]);
        for (int i = 1; i < tile.length; i++)
            m_2D.merge(tile[i]);
        int g = m_sparam.m_data[0];           
        // Only hyperbolic triangles get curved edges; the sphere and torus cases stay straight
        // here.
        if(g>1) PwPutGrid.makeCurvedEdge( m_2D);
        m_2D.makeElementNormals();
    }
    
    /**
     * Merges the 3D triangles into m_3D.
     */
    public void getTri3D() {
        PgElementSet[] tile = getPatchTri3D();
        m_3D.copy(tile[0]);
        for (int i = 1; i < tile.length; i++) {
            tile[i].showElementColors(true);
            m_3D.merge(tile[i]);
        }
        m_3D.makeElementNormals();
    }

    /**
    * Builds the 3D triangles of the symmetry group from a known base triangle:
    * on the sphere for genus 0, and mapped onto a torus for genus 1.
    */
    private void make3DTileKnown() {
        int not = m_symM_S.getNumElements();
        m_tri3DM_S = new PgElementSet[not];
        for (int i = 0; i < not; i++) {
            m_tri3DM_S[i] = new PgElementSet(3);
            m_tri3DM_S[i].setNumElements(1);
            m_tri3DM_S[i].setNumVertices(3);
            m_tri3DM_S[i].setElement(0, 0, 1, 2);
            m_tri3DM_S[i].showElementColors(true);
        }
        Color[] color = m_symM_S.getColors();
        int g = m_sparam.m_data[0], p = m_sparam.m_data[2], q = m_sparam.m_data[3];
        PdVector M = new PdVector(3), N = new PdVector(3), O = new PdVector(3);
        // For genus 0, cosa and cosb are cosines of spherical legs and must be at most 1, i.e. 1/p
        // + 1/q > 1/2; for p=q=3, cosa = 0.5/0.866, about 0.577. Any genus above 1 leaves M, N and
        // O as zero vectors.
        if (g == 0) {
            PuIsometry.isSpherical2D(false);
            double cosa = Math.cos(Math.PI / q) / Math.sin(Math.PI / p);
            double cosb = Math.cos(Math.PI / p) / Math.sin(Math.PI / q);
            M = new PdVector(0, cosa, Math.sin(Math.acos(cosa)));
            N = new PdVector(Math.sin(Math.acos(cosb)), cosb, 0);
            O = new PdVector(0.0, 1.0, 0.0);
        }
        else if (g == 1) {
            // The flat base triangle lies in the plane z = 1, with legs 0.5 and 0.5*tan(pi/p).
            O = new PdVector(0.0, 0.0, 1.0);
            M = new PdVector(0, 0.5, 1);
            N = new PdVector(-0.5 * Math.tan(Math.PI / p), 0, 1);
        }
        PdVector[] bTriangle = { N, O, M };
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
        int[] processed = new int[not];
        boolean[] checked = new boolean[not];
        String[] crep = new String[not];
        crep[0] = "";
        processed[0] = 0;
        String[] nb = { "t", "St", "rt" };
        // Breadth-first walk over the group. crep holds the word that reaches each index, and
        // neighbours follow by appending "t", "St" or "rt".
        for (int i = 0, next = 1; i < not; i++) {
            for (int j = 0; j < 3; j++) {
                String rep = crep[processed[i]] + nb[j];
                int index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);
                if (!checked[index]) {
                    PdMatrix trans = PuIsometry.getTrans(rep, isom, "rst");
                    PdVector[] transVertex = m_tri3DM_S[index].getVertices();
                    for (int k = 0; k < 3; k++)
                        trans.leftMultMatrix(transVertex[k], bTriangle[k]);
                    for (int k = 0; k < 3; k++)
                        m_tri3DM_S[index].setVertex(k, transVertex[k]);
                    int indColor = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getCosetPermutation(), "rst", false);
                    m_tri3DM_S[index].setElementColor(0, color[indColor]);
                    int label = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", false);
                    m_tri3DM_S[index].getElement(0).setName(label + ",");
                    // Refinement runs before the torus mapping and the inversion, so the added
                    // vertices are mapped and every sub-element is flipped.
                    refineTriangle(m_tri3DM_S[index], g);
                    if (g == 1) {
                        // map the parallelogram coordinates onto a torus
                        PdVector[] vGrid = m_tri3DM_S[index].getVertices();
                        PdMatrix SR = getParallelogram();
                        for (int k = 0; k < vGrid.length; k++) {
                            vGrid[k].m_data[2] = 0.0;
                            vGrid[k].leftMultMatrix(SR);
                            double t = vGrid[k].m_data[0];
                            double s = vGrid[k].m_data[1];
                            // Torus with radii 2 and 1; t=0, s=0 maps to (3, 0, 0).
                            vGrid[k].m_data[0] = (2 + Math.cos(t)) * Math.cos(s);
                            vGrid[k].m_data[1] = (2 + Math.cos(t)) * Math.sin(s);
                            vGrid[k].m_data[2] = Math.sin(t);
                        }
                    }
                    if (!m_symM_S.getElementOrientation()[index])
                        for (int k = 0; k < m_tri3DM_S[index].getNumElements(); k++)
                            m_tri3DM_S[index].getElement(k).invert();
                    crep[index] = rep;
                    checked[index] = true;
                    processed[next] = index;
                    // next stays below processed.length, so a write never runs past the array.
                    if (next < processed.length - 1) next++;
                }
            }
        }
    }

}
