/*
 * Builds group data for a map by running the external ACE coset enumerator and parsing its text
 * output into static tables. setParameter stores genus, index, p, q and the dual flag, then
 * makeGroupInformation picks the output file names. It runs getTable only when the group output
 * file is absent, then calls parseOutputGroup, which fills the element, order, action and coset
 * arrays that the getters return. getTable and getRelator build the same relator string, either
 * from a data file for genus two or more or from fixed formulas for genus 0 and 1. All state is
 * static and shared, so setTorusMap must come before setParameter for genus 1, and
 * setSubgroupGenerator reuses the relator left by the last run.
 */
package belbeLix.functions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import jv.object.PsDebug;

/*
 * This class take all parameter for generate the list element by ACE software
 * return the elements and permutation of elements
 * 
 */

public class PuGenerateListOfElements {

	/**
	 * Genus, map index and the values p and q as passed to setParameter; all four appear in the
	 * output file names.
	 */
	protected static int m_g;
	protected static int m_i;
	protected static int m_p;
	protected static int m_q;
	protected static String m_rm;

	/**
	 * Representative word for each group element as printed by ACE; index 0 holds a single space
	 * for the identity.
	 */
	protected static String[] m_elt;
	/**
	 * Coset representative words from the coset run; index 0 is a single space.
	 */
	protected static String[] m_coset;
	protected static int[] m_ordCoset;
	/**
	 * Coset action table: each row follows the letter order r, R, s, S, t, and column c holds the
	 * number ACE printed for coset c; rows for letters absent from ACE's header stay zero.
	 */
	protected static int[][] m_cosetPerm;
	protected static String m_genH;
	/**
	 * Words for 2p subgroup elements, built by parseOutputGroup from powers of r with or without a
	 * trailing t.
	 */
	protected static String[] m_eltH;
	protected static int m_ordG;
	protected static int[] m_ordElt;
	/**
	 * Group action table with the same layout as m_cosetPerm, one column per element.
	 */
	protected static int[][] m_rRsSt;
	protected static boolean m_dualIsEnable;
	/**
	 * Torus values, used only when the genus is 1, both in the relator formulas and in the file
	 * names.
	 */
	protected static int m_a;
	protected static int m_b;
	/**
	 * Relator list in ACE syntax without the closing semicolon; set by getTable, getRelator or
	 * setRelators.
	 */
	protected static String m_relator;
	/**
	 * Data, ACE input and ACE output files all live under data/belbeLix in the process working
	 * directory, which is also where ace.exe is launched.
	 */
	protected static final String m_absolute_path = System
			.getProperty("user.dir") + "/data/belbeLix/";
	/**
	 * Relator table for genus 2 and above, read by getRelator and getTable: 18 header lines, then
	 * records of four lines, each starting with a token that gives genus and index.
	 */
	protected static final String m_pathConder = m_absolute_path
			+ "OrientableRegularMaps101.txt";

	/**
	 * Sets the m_g,m_i and m_p,etc... parameters GiPq
	 * 
	 * @param g
	 *            is the genus of the map
	 * @param i
	 *            is the id of the map
	 * @param p
	 *            is a parameter
	 * @param q
	 *            is a parameter
	 * @param dualIsEnable
	 *            apply the duality to the relation
	 */
	public static void setParameter(int g, int i, int p, int q,
			boolean dualIsEnable) {
		m_g = g;
		m_i = i;
		m_p = p;
		m_q = q;
		m_dualIsEnable = dualIsEnable;
		// All parameters are stored before this call because it reads them for file names and
		// relators; for genus 1, m_a and m_b must already be set.
		makeGroupInformation();
	}

	/**
	 * Sets the m_a and m_b parameters of a torus map
	 * 
	 * @param a
	 *            is a parameter
	 * @param b
	 *            is a parameter
	 */
	public static void setTorusMap(int a, int b) {
		// Only stores the values; they take effect at the next setParameter call.
		m_a = a;
		m_b = b;
	}

	/**
	 * Gets the elements of ACE
	 * 
	 * @return String m_elt is the elements of ACE
	 */

	public static String[] getElementTable() {
		return m_elt;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller alter the shared
	 * table; it is null until a parse succeeds.
	 */
	public static int[][] getPermutationTable() {
		return m_rRsSt;
	}

	public static String[] getCosetRepresentativ() {
		return m_coset;
	}

	public static int[][] getCosetPermutation() {
		return m_cosetPerm;
	}

	public static int[] getOrderEltCoset() {
		return m_ordCoset;
	}

	public static String[] getElementTableOfH() {
		return m_eltH;
	}

	public static int getOrdG() {
		return m_ordG;
	}

	public static int[] getElementsOrder() {
		return m_ordElt;
	}

	/**
	 * Sets the m_relator parameters GiPq(substitute line)
	 * 
	 * @param rel
	 *            is a relation
	 */
	public static void setRelators(String rel) {
		// The next getTable run, or a getRelator call that finds a match, overwrites this value.
		m_relator = rel;
	}

	/**
	 * Gets the m_relator parameters GiPq
	 * 
	 * @return String m_relator is the relator of the Group GiPq
	 */
	public static String getRelator() {

		// Any exception, including a missing data file or a malformed record, is logged and makes
		// the result null.
		try {

			if (m_g >= 2) {
				int g_T = 0, j = 0;
				String line[], g[], extraLine;

				FileInputStream fstream = new FileInputStream(m_pathConder);
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(in));
				String str;
				int readline = 0;

				try {
				while ((str = br.readLine()) != null) {

					if (readline < 18) {

						readline++;
						continue;
					}
					// One blank separator line between records is stepped over before the header
					// token is parsed.
					if (str.length() == 0)
						str = br.readLine();
					line = str.split("\\s+");
					g = line[0].split("\\.");

					// The first token is split at the dot and its first character dropped, so a
					// token R3.5 gives genus 3 and index 5.
					g_T = Integer.parseInt(g[0].substring(1, g[0].length()));
					j = Integer.parseInt(g[1]);

					if (str.length() == 0)
						continue;
					// On a match the next line is skipped, the one after holds the relator, and
					// the third is either a continuation or blank.
					if (m_g == g_T && m_i == j) {
						br.readLine();

						str = br.readLine();
						extraLine = br.readLine();

						// The first two characters and the final character are dropped; with a
						// continuation line, the relator is joined from both lines.
						if (extraLine.length() != 0) {
							m_relator = str.substring(2, str.length());
							m_relator += extraLine.substring(0,
									extraLine.length() - 1);
						} else {
							m_relator = str.substring(2, str.length() - 1);
						}

						String nrelator = "";
						// The dual swaps every R and S and leaves other characters alone, e.g.
						// RSrs becomes SRrs.
						if (m_dualIsEnable) {

							for (int i = 0; i < m_relator.length(); i++) {
								Character c = m_relator.charAt(i);
								if (c == 'S')
									nrelator += "R";
								else if (c == 'R')
									nrelator += "S";
								else
									nrelator += c.toString();
							}
							m_relator = nrelator;

						}
						break;

					} else {
						// A non-matching record is passed over by reading its three remaining
						// lines, which keeps the reader on record starts.
						br.readLine();
						br.readLine();
						br.readLine();
					}

					readline++;
				}// end while

				} finally {
					br.close();
				}
			}// end if g>=2
			else if (m_g == 1) {
				// The tests are not exclusive, so a later match overwrites an earlier one; for
				// example, a = b = 0 ends with the (rS)^a form.
				if (m_p == 4 & m_q == 4) {
					if (m_a == m_b)
						m_relator = "t^2,r^" + m_p + ",s^" + m_q
								+ ",(rs)^2,(rt)^2,(ts)^2,(Srt)^" + 2 * m_b;
					if (m_b == 0)
						m_relator = "t^2,r^" + m_p + ",s^" + m_q
								+ ",(rs)^2,(rt)^2,(ts)^2,(rS)^" + m_a;

					if (m_a != m_b)
						m_relator = "t^2,r^" + m_p + ",s^" + m_q
								+ ",(rs)^2,(rt)^2,(ts)^2,(sR)^" + m_a
								+ "*(Rs)^" + m_b;
				} else if (m_p == 3 & m_q == 6) {
					if (m_a == m_b)
						m_relator = "t^2,r^" + m_p + ",s^" + m_q
								+ ",(rs)^2,(rt)^2,(ts)^2,(rts^2)^" + 2 * m_b;
					if (m_b == 0)
						m_relator = "t^2,r^" + m_p + ",s^" + m_q
								+ ",(rs)^2,(rt)^2,(ts)^2,(rSS)^" + m_a;

				} else if (m_p == 6 & m_q == 3) {
					if (m_a == m_b)
						m_relator = "t^2,r^" + m_p + ",s^" + m_q
								+ ",(sr)^2,(st)^2,(tr)^2,(str^2)^" + 2 * m_b;
					if (m_b == 0)
						m_relator = "t^2,r^" + m_p + ",s^" + m_q
								+ ",(sr)^2,(st)^2,(tr)^2,(sRR)^" + m_a;

				}
			} else if (m_g == 0)
				m_relator = "t^2,r^" + m_p + ",s^" + m_q
						+ ",(rs)^2,(rt)^2,(ts)^2";
		} catch (Exception e) {
			PsDebug.error(e.getMessage());
			return null;
		}
		// The semicolon is added only to the returned value; m_relator stays without it.
		return m_relator + ";";

	}

	// //////////////////////Fonctions generate aceOut/////////////

	protected static final String m_aceInG = m_absolute_path + "aceIn.in"; // fichier
																			// entrée
																			// de
																			// ace
	protected static String m_aceOutG; // fichier sortie ACE element

	protected static String m_aceOutCoset; // fichier sortie ACE coset

	protected static String m_aceOutH;
	/**
	 * Handles for the current output pair, kept so the previous files can be deleted when the
	 * parameters change.
	 */
	protected static File m_aceOutPath;
	protected static File m_aceOutPathCoset;
	protected static File m_aceOutPathSub;

	private static void makeGroupInformation() {
		// Names encode genus, index, p and q; genus 3, index 5, p 4, q 6 gives R3.5{4_6} and
		// R3.5{4_6}_coset, and the dual form adds a prime and .out.
		m_aceOutG = m_aceOutG = "R" + m_g + "." + m_i + "{" + m_p + "_" + m_q
				+ "}";

		m_aceOutCoset = m_aceOutCoset = "R" + m_g + "." + m_i + "{" + m_p + "_"
				+ m_q + "}_coset";

		if (m_dualIsEnable) {
			m_aceOutG = "R" + m_g + "." + m_i + "'{" + m_p + "_" + m_q + "}"
					+ ".out";
			m_aceOutCoset = "R" + m_g + "." + m_i + "'{" + m_p + "_" + m_q
					+ "}_coset" + ".out";
		}

		// Genus 1 replaces both names with a form that appends a and b, e.g. p 4, q 4, a 2, b 1,
		// index 1 gives R1.1{44}_21.out.
		if (m_g == 1) {
			m_aceOutG = m_aceOutG = "R" + m_g + "." + m_i + "{" + m_p + m_q
					+ "}_" + m_a + m_b + ".out";
			m_aceOutCoset = m_aceOutCoset = "R" + m_g + "." + m_i + "{" + m_p
					+ m_q + "}_" + m_a + m_b + "_coset" + ".out";
		}

		// The previous files are deleted first, so calling setParameter again with the same values
		// finds no file and reruns ACE.
		if (m_aceOutPath == null) {
			m_aceOutPath = new File(m_absolute_path + m_aceOutG);
			m_aceOutPathCoset = new File(m_absolute_path + m_aceOutCoset);
		} else {
			m_aceOutPath.delete();
			m_aceOutPathCoset.delete();

			m_aceOutPath = new File(m_absolute_path + m_aceOutG);
			m_aceOutPathCoset = new File(m_absolute_path + m_aceOutCoset);
		}

		// Both outputs are also removed when the JVM exits, so results are reused only within one
		// run.
		m_aceOutPath.deleteOnExit();
		m_aceOutPathCoset.deleteOnExit();

		// An existing group file counts as already computed and ACE is skipped; the coset file is
		// not checked. An IllegalStateException from parseOutputGroup is not caught here and
		// leaves setParameter.
		try {

			boolean exist = m_aceOutPath.exists(); // if the output file does
													// not exist, create it
													// and run getTable

			if (!exist) {

				m_aceOutPath.createNewFile();
				m_aceOutPathCoset.createNewFile();
				getTable();

			}
			// Parsing runs even when ACE failed or was skipped. A missing or short file makes the
			// parser throw.
			parseOutputGroup();

		} catch (IOException e) {
			PsDebug.error(e.getMessage());
		}
	}

	/**
	 * Runs ACE once for the whole group and once for cosets of the subgroup generated by t and rt;
	 * each failure is logged and ends the method, so later steps are skipped.
	 */
	private static void getTable() {

		File file = new File(m_aceInG);

		try {
			// When aceIn.in already exists, opening and closing a writer empties it.
			boolean exist = file.createNewFile();

			if (!exist) {

				FileWriter fstream = new FileWriter(m_aceInG);
				BufferedWriter out = new BufferedWriter(fstream);
				out.close();
			}
		} catch (IOException e) {
			PsDebug.error("Unable to write aceIn");
			return;
		}
		// Repeats getRelator's lookup without the trailing semicolon, ending the method on any
		// error.
		if (m_g >= 2) {
			try {
				int g_T = 0, j = 0;
				String line[], g[], extraLine;

				FileInputStream fstream = new FileInputStream(m_pathConder);
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(in));
				String str;
				int readline = 0;

				try {
				while ((str = br.readLine()) != null) {

					if (readline < 18) {

						readline++;
						continue;
					}
					if (str.length() == 0)
						str = br.readLine();
					line = str.split("\\s+");
					g = line[0].split("\\.");

					g_T = Integer.parseInt(g[0].substring(1, g[0].length()));
					j = Integer.parseInt(g[1]);

					if (str.length() == 0)
						continue;
					if (m_g == g_T && m_i == j) {
						br.readLine();

						str = br.readLine();
						extraLine = br.readLine();

						if (extraLine.length() != 0) {
							m_relator = str.substring(2, str.length());
							m_relator += extraLine.substring(0,
									extraLine.length() - 1);
						} else {
							m_relator = str.substring(2, str.length() - 1);
						}

						String nrelator = "";
						if (m_dualIsEnable) {

							for (int i = 0; i < m_relator.length(); i++) {
								Character c = m_relator.charAt(i);
								if (c == 'S')
									nrelator += "R";
								else if (c == 'R')
									nrelator += "S";
								else
									nrelator += c.toString();
							}
							m_relator = nrelator;

						}
						break;

					} else {
						br.readLine();
						br.readLine();
						br.readLine();
					}

					readline++;
				}// end while

				} finally {
					br.close();
				}
			}// end if g>=2
			catch (Exception e) {
				PsDebug.error(e.getMessage());
				return;
			}

		}// end if get parameter
		else if (m_g == 1) {
			// Same genus 1 formulas as in getRelator, with the same overwrite order.
			if (m_p == 4 & m_q == 4) {
				if (m_a == m_b)
					m_relator = "t^2,r^" + m_p + ",s^" + m_q
							+ ",(rs)^2,(rt)^2,(ts)^2,(Srt)^" + 2 * m_b;
				if (m_b == 0)
					m_relator = "t^2,r^" + m_p + ",s^" + m_q
							+ ",(rs)^2,(rt)^2,(ts)^2,(rS)^" + m_a;

				if (m_a != m_b)
					m_relator = "t^2,r^" + m_p + ",s^" + m_q
							+ ",(rs)^2,(rt)^2,(ts)^2,(sR)^" + m_a + "*(Rs)^"
							+ m_b;
			} else if (m_p == 3 & m_q == 6) {
				if (m_a == m_b)
					m_relator = "t^2,r^" + m_p + ",s^" + m_q
							+ ",(rs)^2,(rt)^2,(ts)^2,(rts^2)^" + 2 * m_b;
				if (m_b == 0)
					m_relator = "t^2,r^" + m_p + ",s^" + m_q
							+ ",(rs)^2,(rt)^2,(ts)^2,(rSS)^" + m_a;

			} else if (m_p == 6 & m_q == 3) {
				if (m_a == m_b)
					m_relator = "t^2,r^" + m_p + ",s^" + m_q
							+ ",(sr)^2,(st)^2,(tr)^2,(str^2)^" + 2 * m_b;
				if (m_b == 0)
					m_relator = "t^2,r^" + m_p + ",s^" + m_q
							+ ",(sr)^2,(st)^2,(tr)^2,(sRR)^" + m_a;

			}
		} else if (m_g == 0)
			m_relator = "t^2,r^" + m_p + ",s^" + m_q
					+ ",(rs)^2,(rt)^2,(ts)^2";

		try {

			FileOutputStream fin;

			fin = new FileOutputStream(m_aceInG);
			PrintStream write = new PrintStream(fin);

			write.println("group name:g;" + "\n");
			write.println("group generators:rst;" + "\n");

			write.println("group relators:" + m_relator + ";");

			write.println("end");
			write.println("st;pr:-1,10000;");
			fin.close();

		} catch (IOException e) {
			PsDebug.error("Unable to write to aceIn");
			return;
		}

		try {

			// The command goes through the Windows command shell so the redirection works; with
			// m_absolute_path as working directory, the relative aceIn.in and output names resolve
			// there.
			String commands = "cmd /c ace.exe <aceIn.in> " + m_aceOutG;
			Process p = Runtime.getRuntime().exec(commands, // cmd
					null, // envp
					new File(m_absolute_path));

			// ACE must exit before aceIn.in is rewritten for the coset run below, since both runs
			// read the same input file.
			p.waitFor();
			Thread.sleep(500);

		} catch (Exception e) {
			PsDebug.error("Unable to write aceOut for Group");
			return;
		}

		// generte coset table
		try {

			FileOutputStream fin;

			fin = new FileOutputStream(m_aceInG);
			PrintStream write = new PrintStream(fin);

			write.println("group name:g;");
			write.println("group generators:rst;");

			write.println("group relators:" + m_relator + ";");
			write.println("subgroup name:H;");
			write.println("subgroup generators:t,rt;");
			write.println("end");
			write.println("st;pr:-1,1000;");
			fin.close();

		} catch (IOException e) {
			PsDebug.error("Unable to write to aceIn For coset enumeration ");
			return;
		}

		try {

			String commands = "cmd /c ace.exe <aceIn.in> " + m_aceOutCoset;
			Process p = Runtime.getRuntime().exec(commands, null, // envp
					new File(m_absolute_path));
			p.waitFor();

		} catch (Exception e) {
			PsDebug.error("Unable to write aceOut for coset");
			return;
		}

	}

	/**
	 * Reads the group table, then the coset table, which share one layout, and then builds m_eltH;
	 * a failed table read is logged and rethrown as IllegalStateException naming the file.
	 */
	private static void parseOutputGroup() {
		int ind = 0;
		try {
			FileInputStream fstream = new FileInputStream(m_aceOutPath);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			try {
			String str = " ", gen;
			int readline = 0, ord, numGen;
			String line[];
			int perm[];

			// get ordG
			for (int i = 0; i < 5; i++)
				str = br.readLine();
			// The third whitespace-separated token of the fifth line is taken as the group order,
			// and every group table is sized from it.
			line = str.split("\\s+");
			ord = Integer.parseInt(line[2]);
			m_ordG = ord;
			m_elt = new String[ord];
			m_ordElt = new int[ord];

			m_rRsSt = new int[5][ord];

			readline = 8;

			br.readLine();
			br.readLine();

			// The eighth line is the column header; its first two and last two tokens are not
			// generator columns, which gives numGen.
			str = br.readLine();
			str = str.trim();
			line = str.split("\\s+");

			numGen = line.length - 4;
			gen = "rRsSt";
			perm = new int[] { 0, 1, 2, 3, 4 };
			// perm maps header column i to a table row by the letter's place in rRsSt, e.g. header
			// columns r, s, t give perm 0, 2, 4.
			for (int i = 0; i < numGen; i++) {
				for (int j1 = 0; j1 < gen.length(); j1++) {

					if (line[i + 2].charAt(0) == gen.charAt(j1))
						perm[i] = j1;
				}

			}

			// readline starts at 8, so the first line read here is skipped, and exactly ord rows
			// follow; with ord 24, the lines counted 9 to 32 are parsed and the rest are ignored.
			while ((str = br.readLine()) != null) {

				if (readline < 9 || readline >= ord + 9) {
					readline++;
					continue;
				}

				str = str.trim();
				line = str.split("\\s+");

				int len = line.length;

				// Row 0 is the identity, stored as a single space with order 1 instead of the
				// row's tokens.
				if (ind == 0) {
					m_elt[ind] = " ";
					m_ordElt[ind] = 1;

				} else {
					// In other rows the last token is the representative word and the one before
					// it is the element order.
					m_elt[ind] = line[len - 1];

					m_ordElt[ind] = Integer.parseInt(line[len - 2]);

				}

				// Entries start at token 2 and go to row perm[i], so the column order in the file
				// does not matter.
				for (int i = 0; i < numGen; i++) {
					m_rRsSt[perm[i]][ind] = Integer.parseInt(line[2 + i]);

				}

				ind++;
				readline++;
			}
			} finally {
				in.close();
			}
			ind = 0;
		} // end try
		catch (Exception e) {
			PsDebug.error(e.getMessage());
			throw new IllegalStateException("Unable to read the group table " + m_aceOutPath, e);
		}

		try {
			FileInputStream fstream = new FileInputStream(m_aceOutPathCoset);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			try {
			String str = " ", gen;
			int[] perm;
			int readline = 0, ord, numGen;
			String line[];

			// get number of cosets
			for (int i = 0; i < 5; i++)
				str = br.readLine();
			line = str.split("\\s+");
			// The coset count is read from the same place as the group order and sizes all coset
			// arrays.
			ord = Integer.parseInt(line[2]);

			m_coset = new String[ord];
			m_ordCoset = new int[ord];

			m_cosetPerm = new int[5][ord];

			m_coset[0] = "";

			// read explication table
			br.readLine();
			br.readLine();

			str = br.readLine();
			str = str.trim();
			line = str.split("\\s+");

			numGen = line.length - 4;
			gen = "rRsSt";
			perm = new int[] { 0, 1, 2, 3, 4 };
			for (int i = 0; i < numGen; i++) {
				for (int j1 = 0; j1 < gen.length(); j1++) {

					if (line[i + 2].charAt(0) == gen.charAt(j1))
						perm[i] = j1;
				}

			}

			readline = 8;

			while ((str = br.readLine()) != null) {

				if (readline < 9 || readline >= ord + 9) {
					readline++;
					continue;
				}

				str = str.trim();
				line = str.split("\\s+");

				int len = line.length;

				if (ind == 0) {
					m_coset[ind] = " ";
					m_ordCoset[ind] = 1;

				} else {
					m_coset[ind] = line[len - 1];

					m_ordCoset[ind] = Integer.parseInt(line[len - 2]);

				}

				for (int i = 0; i < numGen; i++) {
					m_cosetPerm[perm[i]][ind] = Integer.parseInt(line[2 + i]);

				}

				ind++;

				readline++;

			} // end while
			} finally {
				br.close();
			}
			ind = 0;
		} catch (Exception e) {
			PsDebug.error(e.getMessage());
			throw new IllegalStateException("Unable to read the coset table " + m_aceOutPathCoset, e);
		}
		try {
			// Even index 2i holds r repeated i times and the next odd index adds a trailing t; for
			// p = 3 this gives "", t, r, rt, rr, rrt.
			m_eltH = new String[2 * m_p];
			m_eltH[0] = "";

			String tmp = "";
			for (int i = 1; i < m_p; i++) {

				tmp += "r";
				m_eltH[2 * i] = tmp;
			}

			for (int i = 0; i < m_p; i++) {

				m_eltH[2 * i + 1] = m_eltH[2 * i] + "t";
			}

		} catch (Exception e) {
			PsDebug.error("Unable to open aceOut for element of H ;)");
			return;
		}
		return;

	}

	/**
	 * Splitting at commas and rejoining drops trailing empty words, so "t,rt," becomes "t,rt"; ACE
	 * then runs on the stored words.
	 */
	public static void setSubgroupGenerator(String genH) {

		// generte coset table

		m_genH = "";

		// The comma-separated words are written as the subgroup generators.
		if (genH.contains(",")) {
			String s[] = genH.split(",");
			for (int i = 0; i < s.length; i++) {
				m_genH += (i > 0 ? "," : "") + s[i];
			}
		} else
			m_genH = genH;

		generateCosetTable();

	}

	/**
	 * Writes an ACE input from whatever m_relator and m_genH hold and runs ACE into aceOut.out
	 * under m_absolute_path; the output is not parsed here and errors are only logged.
	 */
	public static void generateCosetTable() {

		String commands;
		try {

			FileOutputStream fin;

			fin = new FileOutputStream(m_aceInG);
			PrintStream write = new PrintStream(fin);

			write.println("group name:g;");
			write.println("group generators:rst;");

			write.println("group relators:" + m_relator + ";");
			write.println("subgroup name:H;");
			write.println("subgroup generators:" + m_genH + ";");
			write.println("end");
			write.println("st;pr:-1,1000;");
			fin.close();

			String s = "cmd /c ace.exe <aceIn.in> " + m_absolute_path
					+ "aceOut.out";

			commands = s;

		} catch (IOException e) {
			PsDebug.error("Unable to write to aceIn For coset enumeration ");
			return;
		}

		try {

			// The output file is created, or emptied if it exists, before ACE writes to it.
			boolean exist = new File(m_absolute_path + "aceOut.out")
					.createNewFile();

			if (!exist) {

				FileWriter fstream = new FileWriter(m_absolute_path
						+ "aceOut.out");
				BufferedWriter out = new BufferedWriter(fstream);
				out.close();
			}

			Runtime r = Runtime.getRuntime();
			Process p = r.exec(commands, null, new File(m_absolute_path));

			// The method returns only after ACE has exited, plus a 500 ms pause.
			p.waitFor();
			Thread.sleep(500);

		} catch (Exception e) {
			PsDebug.error("Unable to write aceOut for coset");
			return;
		}

	}

}
