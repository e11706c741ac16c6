package belbeLix.functions;

import belbeLix.vecmath.PuSubgroup;
import belbeLix.vecmath.PuTargetTubeSymmGroup;
import belbeLix.vecmath.PuUniCover;

import java.awt.Color;
import java.io.IOException;

import jv.vecmath.PiVector;

/**
 * It provides informations (such as elements of G and h, subgroups, permutationGraph, vertices, cosets...) to build a 
 * {@link belbeLix.vecmath.PuFundamentalPolyhedron}. An object of this class contain the main inputs of the algorithm (calculation
 * and the visualisation)
 * 
 *
 */
public class symGroup  {
	/**
	 * Multiplication table generated from generators of G
	 */
	protected String[] m_elt;
	/**
	 * Permutation table generated from generators of G (neighbor of all element of G with generators)
	 */
	protected int[][] m_perm;
	/**
	 * Neighbor of all element of G with generators (its index in G)
	 */
	protected PiVector[] m_neighbor;
	/**
	 * Colors indicates cosets
	 */
	protected Color[] m_color;
	/**
	 * Cosets
	 */
	protected String[] m_coset;
	/**
	 * Permutation created by action of G on its cosets
	 */
	protected int[][] m_cosetPerm;
	/**
	 * Elements of subgroup h
	 */
	protected String[] m_subH;
	/**
	 * Specify if element is orientable or not
	 */
	protected boolean[] m_oriented;
	/**
	 * Generators of subgroup h in form in generators of G
	 */
	protected String m_genH;
	/**
	 * Generator of universal cover in terms of generator of G and h
	 */
	protected String[] m_uCover;
	/**
	 * Generator relations of group G
	 */
	protected String m_relators; 
	/**
	 * Parameters of a Target symmetry group or source symmetry group
	 * 
	 * 
	 * Case of source Map
	 * m_param.m_data[0] is for the genus of map
	 * m_param.m_data[1] is for the index of map
	 * m_param.m_data[2] is for p-valency
	 * m_param.m_data[3] is for q-valency
	 * 
	 * Case of target Map
	 * m_param.m_data[0] is for the genus of map
	 * m_param.m_data[1] is for the index of map
	 * m_param.m_data[2] is for p-valency
	 * m_param.m_data[3] is for q-valency
	 * m_param.m_data[4] is for the horizontal moving (in square universal cover)
	 * m_param.m_data[5] is for the vertical moving (in square universal cover)
	 */
	private PiVector m_param;
	/**
	 * Type of Generator of group G. It can be for source symmetry group {r,t} 
	 * or target symmetry group {a,b,c}
	 */
	private String m_gen;
	/**
	 * fTypes in the form of "x-y-z" of the symmetry group
	 */
	private String m_ftype;
	/**
	 * Flag to take eighter source or Target or dual map
	 */
	private boolean m_dual;

	/**
	 * Constructor of a SymGroup Object
	 * @param param Parameters of a Target symmetry group or source symmetry group
	 * @param gen Type of Generator of group G
	 * @param dual Flag to take eighter source or Target or dual map
	 */
	public symGroup(PiVector param, String gen, boolean dual) {
		// init reads m_data[0] to m_data[5], so param needs at least six entries even for a source
		// group, where a and b only matter on the torus.
		m_param = param;
		m_gen = gen;
		m_dual = dual;
		init();
	}
	/**
	 * Constructor of a SymGroup object
	 * @param param Parameters of a Target symmetry group or source symmetry group
	 * @param gen Type of Generator of group G
	 * @param dual Flag to take eighter source or Target or dual map
	 * @param ftype fTypes in the form of "x-y-z" of the symmetry group
	 * @throws IOException
	 */
	public symGroup(PiVector param, String gen, boolean dual, String ftype) throws IOException {
		// The fType is stored before init so it is already set while the tables are built; init
		// itself never reads it.
		m_param = param;
		m_gen = gen;
		m_dual = dual;
		setM_ftype(ftype);
		init();
	}

	/**
	 * Leaves every field null: the getters return null and getNeighbor fails until the fields are
	 * filled in some other way.
	 */
	public symGroup() {
	}
	/**
	 * Initialization of object of SymGroup 
	 */

	private void init() {
		int g = m_param.m_data[0];
		int i = m_param.m_data[1];
		int p = m_param.m_data[2];
		int q = m_param.m_data[3];
		int a = m_param.m_data[4];
		int b = m_param.m_data[5];
		
		// "r" is tested before "a", so a generator string holding both letters is built as a
		// source group.
		if (m_gen.contains("r")) { 
			// The torus shift (a,b) is handed over only for genus 1, and before setParameter; on
			// other genera a and b are ignored in this branch.
			if(g==1) {
				PuGenerateListOfElements.setTorusMap(a, b);
			}
			
			// The tables below are read from PuGenerateListOfElements' static getters right after
			// this call, so each symGroup copies the tables built for its own parameters.
			PuGenerateListOfElements.setParameter(g, i, p, q, m_dual);
			m_elt = PuGenerateListOfElements.getElementTable();
			
			m_perm = PuGenerateListOfElements.getPermutationTable();
							
			m_coset = PuGenerateListOfElements.getCosetRepresentativ();
			
			m_cosetPerm = PuGenerateListOfElements.getCosetPermutation();
			m_subH = PuGenerateListOfElements.getElementTableOfH();

			m_relators = PuGenerateListOfElements.getRelator();
			// An element counts as orientation-preserving exactly when its word has no "t"; the
			// target branch uses "c" instead.
			m_oriented = new boolean[m_elt.length];
			for (int j = 0; j < m_elt.length; j++) {
				String rep = m_elt[j];
				if(rep.contains("t")){
					m_oriented[j] = false;
				}else {
					m_oriented[j] = true;
				}
			}
		} else if (m_gen.contains("a")) {
			// This branch never sets m_relators, so getRelators returns null for target groups.
			PuTargetTubeSymmGroup tub = new PuTargetTubeSymmGroup(g,i,p,q,m_dual,a,b);
			m_elt = tub.getElementTable();
			m_perm = tub.getPermutationTable();
			m_coset = tub.getCosetSubgroupTable();
			m_subH = tub.getSubgroup();
			m_cosetPerm = tub.getCosetPermutation();
			m_oriented = new boolean[m_elt.length];
			for (int j = 0; j < m_elt.length; j++) {
				String rep = m_elt[j];
				if(rep.contains("c")) {
					m_oriented[j] = false;
				}else {
					m_oriented[j] = true;
				}
			}	
		} else {
			System.err.println("Generators are not right");
		}
		// Hue is j/n, giving distinct pale colours (saturation 0.4, brightness 1) in [0, 1). For
		// n=4 the hues are 0, 0.25, 0.5 and 0.75.
		m_color = new Color[m_coset.length];
		for (int j = 0; j < m_coset.length; j++) {
			m_color[j] = Color.getHSBColor((float) j / m_coset.length, 0.4f, 1f);
		}
		// Resets m_genH to "r,t" on every init in both branches, overriding any earlier
		// setGeneratorH.
		m_genH = "r,t";// generator of subgroup H for generating source map
	}
	/**
	 * Get relations of the generator of a symmetry group
	 * @return relations of the generator of a symmetry group
	 */
	public String getRelators() {
		return m_relators;
	}
	/**
	 * Get Orientation of each element
	 * @return Orientation array of elements of symmetry group
	 */
	public boolean[] getElementOrientation(){
		return m_oriented;
	}
	/**
	 * It returns the elements of symmetry group
	 * @return elements of a symmetry group
	 */
	public String[] getElements() {
		return m_elt;
	}
	/**
	 * Get the permutation array of a symmetry group
	 * @return Permutation array
	 */
	public int[][] getPermutation() {
		return m_perm;
	}
	/**
	 * Get neighbor array of each vertex
	 * @return Neighbor array of a vertex
	 */
	public PiVector[] getNeighbor() {
		// Rebuilt on every call. Column j of each PiVector is the index of the element times
		// suffix bt[j], so the order of bt fixes what m_data[0..2] mean.
		int noe = m_elt.length;
		m_neighbor = new PiVector[noe];
		String[] bt = new String[2];
		if (m_gen.contains("r")) {
			bt = new String[] {"t", "St", "rt"};
		} else if (m_gen.contains("a")) {
			bt = new String[] {"bc", "c", "abc"};
		}
		for (int i = 0 ; i <noe; i++) {
			String tr = m_elt[i];
			m_neighbor[i] = new PiVector(3);
			for (int j = 0; j < 3; j++) {
				m_neighbor[i].m_data[j] = PuSubgroup.getIndexOfEltInG(tr+bt[j], m_perm, m_gen, true);
			}
		}
		return m_neighbor;
	}
	/**
	 * Get the element from its index
	 * @param indElt Index of the element you want to get
	 * @return Element of the symmetry group
	 */
	public String getElement(int indElt){
		return m_elt[indElt];
	}
	/**
	 * Total number of elements in a symmetry group
	 * @return Number of elements of symmetry group
	 */
	public int getNumElements() {
		return m_elt.length;
	}
	/**
	 * Get colors of cosets
	 * @return Color array of cosets
	 */
	public Color[] getColors(){
		return m_color;
	}
	/**
	 * Set the color at the given index
	 * @param ind Index of the colour to set
	 * @param col Colour to set
	 */
	public void setColor(int ind, Color col) {
		// Only changes the stored array; getElementColor recomputes from the formula and does not
		// see this.
		m_color[ind] = col;
	}
	/**
	 * Get elements of subgroup h
	 * @return Elements of the subgroup h
	 */
	public String[] getSubGroupElements() {
		return m_subH;
	}
	/**
	 * Get cosets of a symmetry group
	 * @return Coset array
	 */
	public String[] getCosetElements() {
		return m_coset;
	}
	/**
	 * Get permutation array generated by the action of a group on its coset
	 * @return Permutation array of action on cosets
	 */
	public int[][] getCosetPermutation(){
		return m_cosetPerm;
	}
	/**
	 * Get the color computed for a given index
	 * @return Color for the index
	 */
	public Color getElementColor(int index) {
		// Same formula as in init, so it matches m_color only until setColor is used.
		return Color.getHSBColor((float) index / m_coset.length, 0.4f, 1f);
		
	}
	/**
	 * Set the subgroup h generator of source symmetry group r and t
	 * @param genH Generator of the subgroup h
	 */
	public void setSubgroupGenerator(String genH) {
		// Goes to the static element generator and leaves m_genH untouched; setGeneratorH is the
		// one that changes m_genH.
		PuGenerateListOfElements.setSubgroupGenerator(genH);
	}
	/**
	 * Initialize colors of coset
	 */
	public void initColors() {

	}
	/**
	 * Set generator of subgroup h
	 * @param gen Generator of subgroup h
	 */
	public void setGeneratorH(String gen) {
		m_genH = gen;
	}
	/**
	 * Get the generator of the subgroup H of a symmetry group
	 * @return Generator of the subgroup h
	 */
	public String getSubGroupGenerator() {
		return m_genH;
	}
	/**
	 * Generate Universal cover object with
	 * @return An Universal cover
	 */
	public PuUniCover getUniversalCover() {
		// A new cover is built on each call from this object's current state.
		PuUniCover uni = new PuUniCover(this);
		return uni;
	}
	/**
	 * Get parameters of Target symmetry group or source symmetry group
	 * @return Parameters (<g,i,p,q,a,b>) of Target or source symmetry groups
	 * Here g is for the genus, i is for the index, p and q is for the valency
	 * source map parameter
	 * Wehere a and b is for the horizontal and vertical moving in square universal cover
	 * in the case of target map.
	 */
	public PiVector getParameters() {
		return m_param;
	}

	/**
	 * Flag to take eighter source or Target or dual map
	 * @return The dual flag
	 */
	public boolean isDual() {
		return m_dual;
	}

	public void setM_ftype(String m_ftype) {
		this.m_ftype = m_ftype;
	}

	public String getM_ftype() {
		return m_ftype;
	}
}
