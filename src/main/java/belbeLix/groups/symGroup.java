/*
 * Builds the group data behind a regular map from a parameter vector [g, i, p, q, a, b] and a
 * generator string, then serves it to the drawing code. The constructor stores its arguments and
 * runs init, which fills several tables from one of two generators chosen by the letters in the
 * generator string: element words, permutation table, coset representatives and their permutation,
 * subgroup elements, and per-element orientation flags. Coset colours are derived from the coset
 * count. getNeighbor later combines the element words with the permutation table to find three
 * neighbour indices per element.
 */
package belbeLix.groups;

import belbeLix.functions.PuGenerateListOfElements;
import belbeLix.vecmath.PuSubgroup;
import belbeLix.vecmath.PuTargetTubeSymmGroup;

import java.awt.Color;

import jv.vecmath.PiVector;

public class symGroup {

	protected String[] m_elt;
	/**
	 * Permutation table as returned by the chosen generator; getNeighbor passes it to
	 * PuSubgroup.getIndexOfEltInG to turn words back into element indices.
	 */
	protected int[][] m_perm;
	protected PiVector[] m_neighbor;
	protected Color[] m_color;

	protected String[] m_coset;
	protected int[][] m_cosetPerm;
	protected String[] m_subH;
	/**
	 * One flag per entry of m_elt, in the same order; true when the element's word lacks the
	 * letter that init treats as orientation-reversing for its branch.
	 */
	protected boolean[] m_oriented;

	/**
	 * Subgroup generator string; init sets it to "r,t" and only setGeneratorH changes it
	 * afterwards.
	 */
	protected String m_genH;
	protected String[] m_uCover;
	protected String m_relators;

	private PiVector m_param; // [ g, i, p, q, a, b]
	private String m_gen; // generator
	private boolean m_dual;
	private String m_ftype;

	/**
	 * The default constructor
	 * 
	 * @param param
	 * @param gen
	 * @param dual
	 */
	public symGroup(PiVector param, String gen, boolean dual) {
		this.m_param = param;
		this.m_gen = gen;
		this.m_dual = dual;
		init();
	}

	/**
	 * The default constructor including folding type for Cox
	 * @param param
	 * @param gen
	 * @param dual
	 * @param ftype
	 */
	public symGroup(PiVector param, String gen, boolean dual, String ftype) {
		this.m_param = param;
		this.m_gen = gen;
		this.m_dual = dual;
		this.setM_ftype(ftype);
		init();
	}

	/**
	 * Initialise all necessary properties for a symmetric group.
	 */
	private void init() {
		int g = m_param.m_data[0];
		int i = m_param.m_data[1];
		int p = m_param.m_data[2];
		int q = m_param.m_data[3];
		int a = m_param.m_data[4];
		int b = m_param.m_data[5];

		// A string containing both "r" and "a" takes this branch, since "r" is tested first.
		// Generation goes through static state of PuGenerateListOfElements, so its setters must
		// run before the getters below read the tables back.
		if (m_gen.contains("r")) {
			// The torus map values a and b are passed only for genus 1; for other genera this
			// branch does not use them.
			if (g == 1) {
				PuGenerateListOfElements.setTorusMap(a, b);
			}
			PuGenerateListOfElements.setParameter(g, i, p, q, m_dual);
			m_elt = PuGenerateListOfElements.getElementTable();
			m_perm = PuGenerateListOfElements.getPermutationTable();
			m_coset = PuGenerateListOfElements.getCosetRepresentativ();
			m_cosetPerm = PuGenerateListOfElements.getCosetPermutation();
			m_subH = PuGenerateListOfElements.getElementTableOfH();
			// Only this branch sets the relators; after the other branch getRelators returns null.
			m_relators = PuGenerateListOfElements.getRelator();
			
			m_oriented = new boolean[m_elt.length];
			for (int j = 0; j < m_elt.length; j++) {
				String rep = m_elt[j];

				// For example, a word "rt" is marked not oriented and "rr" oriented.
				if (rep.contains("t")) {
					m_oriented[j] = false;
				} else {
					m_oriented[j] = true;
				}
			}
		}

		else if (m_gen.contains("a")) {
			// This branch builds its tables from its own instance and passes all six parameters,
			// including a and b, whatever the genus.
			PuTargetTubeSymmGroup tub = new PuTargetTubeSymmGroup(g, i, p, q, m_dual, a, b);
			m_elt = tub.getElementTable();
			m_perm = tub.getPermutationTable();
			m_coset = tub.getCosetSubgroupTable();
			m_subH = tub.getSubgroup();
			m_cosetPerm = tub.getCosetPermutation();

			m_oriented = new boolean[m_elt.length];
			for (int j = 0; j < m_elt.length; j++) {
				String rep = m_elt[j];

				// Here the letter "c" marks an element as not oriented, so "ab" is oriented and
				// "abc" is not.
				if (rep.contains("c")) {
					m_oriented[j] = false;
				} else {
					m_oriented[j] = true;
				}
			}
		}

		else {
			System.err.println("Generators are not right");
		}
		// Hue is asin(j / n) for n cosets, with saturation 0.4 and brightness 1; since j < n the
		// argument stays in [0, 1). For n = 4 and j = 2 this gives asin(0.5) ≈ 0.524, and
		// getHSBColor uses only the fractional part of the hue.
		this.m_color = new Color[m_coset.length];
		for (int j = 0; j < m_coset.length; j++) {
			m_color[j] = Color.getHSBColor((float) Math.asin((float) j / (float) m_coset.length), (float) 0.4, 1);
		}
		this.m_genH = "r,t";
	}

	public String getRelators() {
		return this.m_relators;
	}
	
	public boolean[] getElementOrientation() {
		return this.m_oriented;
	}

	/**
	 * Returns the array field itself, so edits made by a caller change this group's data.
	 */
	public String[] getElements() {
		return m_elt;
	}

	public int[][] getPermutation() {
		return m_perm;
	}

	/**
	 * Rebuilds m_neighbor on every call. For each element word it appends three fixed suffixes and
	 * looks up the index of the resulting word, so entry i holds the three indices reached from
	 * element i. The suffix set is chosen by the same letter test that init uses.
	 */
	public PiVector[] getNeighbor() {
		int noe = m_elt.length;
		m_neighbor = new PiVector[noe];
		String bt[] = new String[2];
		if (m_gen.contains("r")) {
			bt = new String[] { "t", "St", "rt" };
		} else if (m_gen.contains("a")) {
			bt = new String[] { "bc", "c", "abc" };
		}
		for (int i = 0; i < noe; i++) {
			String tr = m_elt[i];
			m_neighbor[i] = new PiVector(3);
			for (int j = 0; j < 3; j++) {
				m_neighbor[i].m_data[j] = PuSubgroup.getIndexOfEltInG(tr + bt[j], this.m_perm, this.m_gen, true);
			}
		}
		return m_neighbor;
	}

	public String getElement(int indElt) {
		return m_elt[indElt];
	}

	public int getNumElements() {
		return m_elt.length;
	}

	public Color[] getColors() {
		return m_color;
	}

	public void setColor(int ind, Color col) {
		m_color[ind] = col;
	}

	public String[] getSubGroupElements() {
		return m_subH;
	}

	public String[] getCosetElements() {
		return m_coset;
	}

	public int[][] getCosetPermutation() {
		return m_cosetPerm;
	}

	/**
	 * Recomputes the init formula from the index, so it ignores colours changed through setColor.
	 */
	public Color getElementColor(int index) {

		return Color.getHSBColor((float) Math.asin((float) index / (float) m_coset.length), (float) 0.4, 1);
	}

	/**
	 * Forwards to the static generator only; m_genH and getSubGroupGenerator are unaffected.
	 */
	public void setSubgroupGenerator(String genH) {
		PuGenerateListOfElements.setSubgroupGenerator(genH);
	}

	public void initColors() {

	}

	public void setGeneratorH(String gen) {
		this.m_genH = gen;
	}

	public String getSubGroupGenerator() {
		return m_genH;
	}

	public PiVector getParameters() {
		return this.m_param;
	}

	public boolean isDual() {
		return this.m_dual;
	}

	public void setM_ftype(String m_ftype) {
		this.m_ftype = m_ftype;
	}

	public String getM_ftype() {
		return m_ftype;
	}

}
