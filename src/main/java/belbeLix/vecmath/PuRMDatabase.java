/*
 * Builds tables of regular maps by genus and serves them through static getters. Genus 0 gives the
 * platonic solids and hosohedra, genus 1 gives the {4,4}, {3,6} and {6,3} torus maps, and genus 2
 * to 101 reads two text files under the working directory's data/belbeLix folder. getList(genus)
 * rebuilds the shared arrays, and the other getters return them as they stand. makeTorusList must
 * run before getList(1) and before any torus space model is resolved, since both read its tables.
 * For higher genus, loadFactorList collects map names, space models and generators, and
 * conderInformation looks up each name's {p,q} column.
 */
package belbeLix.vecmath;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Every field is static, so all callers share one set of tables. Each getList call replaces
 * m_list, m_gipq and m_spModel. m_ab is written only for genus 1, and m_genABC and m_dualIsEnable
 * only for genus 2 and up, so those keep values from an earlier genus.
 */
public class PuRMDatabase { 
	
	
	/**
	 *  The list of regular map{g,i}(p,q)
	 * */
	protected static int[][] m_gipq;
	
	/**
	 *  The strings set.
	 * */
	protected static String[] m_list; 
	
	/**
	 *  Principal parameters for regular maps of genus one.
	 * */
	protected static int[][] m_ab; 
	
	/**
	 *  tell us if a countain "'" or not.
	 * */
	protected static boolean[] m_dualIsEnable;
	
	/**
	 *  The string set on Torus.
	 * */
	protected static String[] m_torusList; 
	
	/**
	 *  Parameters for regular maps of genus one in the form g,i,p,q,a,b.
	 * */
	protected static PiVector[] m_gipqabTorus; 
	
	/**
	 *  Space models of the regular maps.
	 * */
	protected static String[][] m_spModel;
	
	/**
	 *  Parameters for regular maps on space model in the form g,i,p,q.
	 * */
	protected static PiVector[] m_gipqabSm;
	
	/**
	 *  Generator of regular maps in form A,B,C.
	 * */
	protected static String[][] m_genABC;
	
	/**
	 *  The set of know regular maps.
	 * */
	protected static PiVector[][] m_knownMap;
	
	
	/**
	 * 
	 * Make the list of know regular maps
	 */
	public static void makeListOfKnownMap() {
		
	}
	
	/**
	 * 
	 * Make the string list on torus 
	 */
	public static void makeTorusList() {
		// Six loops of seven entries fill indices 0 to 41, with {3,6} starting at 14 and {6,3} at
		// 28. Each vector holds genus 1, its own index, p, q, a and b; slot 6 is not set here. For
		// example, ind 10 falls in the second {4,4} loop with i = 4, giving "torus {4,4}4,4" and
		// {1,10,4,4,4,4}.
		int s = 6+42;
		m_torusList = new String[s];
		m_gipqabTorus = new PiVector[s];
		String t = "torus {4,4}";
		int ind =0;
		for(int i = 1; i<8; i++) {
			m_torusList[ind] = t+i+",0";
			m_gipqabTorus[ind] = new PiVector(7);
			m_gipqabTorus[ind].m_data[0] = 1;
			m_gipqabTorus[ind].m_data[1] = ind;
			m_gipqabTorus[ind].m_data[2] = 4;
			m_gipqabTorus[ind].m_data[3] = 4;
			m_gipqabTorus[ind].m_data[4] = i;
			m_gipqabTorus[ind].m_data[5] = 0;
			ind++;
		}
		for(int i = 1; i<8; i++) {
			m_torusList[ind] = t+i+","+i;
			m_gipqabTorus[ind] = new PiVector(7);
			m_gipqabTorus[ind].m_data[0] = 1;
			m_gipqabTorus[ind].m_data[1] = ind;
			m_gipqabTorus[ind].m_data[2] = 4;
			m_gipqabTorus[ind].m_data[3] = 4;
			m_gipqabTorus[ind].m_data[4] = i;
			m_gipqabTorus[ind].m_data[5] = i;
			ind++;
		}
		
		t = "torus {3,6}";
		for(int i = 1; i<8; i++) {
			m_torusList[ind] = t+i+",0";
			m_gipqabTorus[ind] = new PiVector(7);
			m_gipqabTorus[ind].m_data[0] = 1;
			m_gipqabTorus[ind].m_data[1] = ind;
			m_gipqabTorus[ind].m_data[2] = 3;
			m_gipqabTorus[ind].m_data[3] = 6;
			m_gipqabTorus[ind].m_data[4] = i;
			m_gipqabTorus[ind].m_data[5] = 0;
			ind++;
		}
		for(int i = 1; i<8; i++) {
			m_torusList[ind] = t+i+","+i;
			m_gipqabTorus[ind] = new PiVector(7);
			m_gipqabTorus[ind].m_data[0] = 1;
			m_gipqabTorus[ind].m_data[1] = ind;
			m_gipqabTorus[ind].m_data[2] = 3;
			m_gipqabTorus[ind].m_data[3] = 6;
			m_gipqabTorus[ind].m_data[4] = i;
			m_gipqabTorus[ind].m_data[5] = i;
			ind++;
		}
		
		
		t = "torus {6,3}";
		for(int i = 1; i<8; i++) {
			m_torusList[ind] = t+i+",0";
			m_gipqabTorus[ind] = new PiVector(7);
			m_gipqabTorus[ind].m_data[0] = 1;
			m_gipqabTorus[ind].m_data[1] = ind;
			m_gipqabTorus[ind].m_data[2] = 6;
			m_gipqabTorus[ind].m_data[3] = 3;
			m_gipqabTorus[ind].m_data[4] = i;
			m_gipqabTorus[ind].m_data[5] = 0;
			ind++;
		}
		for(int i = 1; i<8; i++) {
			m_torusList[ind] = t+i+","+i;
			m_gipqabTorus[ind] = new PiVector(7);
			m_gipqabTorus[ind].m_data[0] = 1;
			m_gipqabTorus[ind].m_data[1] = ind;
			m_gipqabTorus[ind].m_data[2] = 6;
			m_gipqabTorus[ind].m_data[3] = 3;
			m_gipqabTorus[ind].m_data[4] = i;
			m_gipqabTorus[ind].m_data[5] = i;
			ind++;
		}
		
	}
	
	
	/**
	 * 
	 * Make string list de parameter(i;p,q) en fonction
	 * du genre g.
	 * @param genus nb trou.
	 */
	private static void generateList(int genus) {
		
		if(genus == 0) {
			// Indices 0 to 4 use the same i values that getSmParameter assigns to the platonic
			// names, and their m_spModel rows are nulled below.
			m_list = new String[105];
			m_list[0] = "tetrahedron {3,3}";
			m_list[1] = "octahedron {3,4}";
			m_list[2] = "cube {4,3}";
			m_list[3] = "icosahedron {3,5}";
			m_list[4] = "dodecahedron {5,3}";
			m_gipq = new int[105][4];
			m_gipq[0] = new int[] {0,0,3,3};
			m_gipq[1] = new int[] {0,1,3,4};
			m_gipq[2] = new int[] {0,2,4,3};
			m_gipq[3] = new int[] {0,3,3,5};
			m_gipq[4] = new int[] {0,4,5,3};
			
			m_spModel = new String[105][1];
		    for(int i = 0; i<5; i++){
		    	m_spModel[i] = null;
		    }
			
			// Hosohedron {2,n} goes to index n + 2 for n from 3 to 97, so index 5 is {2,3} and
			// index 99 is {2,97}. getSmParameter maps "hosohedron-n" by the same rule.
			for(int i = 3; i<98; i++) {
				m_list[i+2] = "hosohedra {2,"+(i)+"}";
				m_spModel[i+2] = null;
				m_gipq[i+2] = new int[] {0,i+2,2,i};
			}
		}else if(genus == 1) {
			
			// Names are copied by index from m_torusList, so makeTorusList must have run first.
			// m_gipq stores the running index as i, and m_ab stores (a,b) in the same order as
			// m_gipqabTorus.
			m_list = new String[48];
			m_spModel = new String[48][1];
			m_ab = new int[48][];
			m_gipq = new int[48][];
			int ind = 0;
			for(int i=1; i<8; i++) {
				m_list[ind] = m_torusList[ind];
				m_spModel[ind] = null;
				m_gipq[ind] = new int[] {1,ind,4,4};
				m_ab[ind] = new int[] {i,0};
				ind++;
			}
			for(int i=1; i<8; i++) {
				m_list[ind] = m_torusList[ind];
				m_spModel[ind] = null;
				m_gipq[ind] = new int[] {1,ind,4,4};
				m_ab[ind] = new int[] {i,i};
				ind++;
			}
			for(int i=1; i<8; i++) {
				m_list[ind] = m_torusList[ind];
				m_spModel[ind] = null;
				m_gipq[ind] = new int[] {1,ind,3,6};
				m_ab[ind] = new int[] {i,0};
				ind++;
			}
			for(int i=1; i<8; i++) {
				m_list[ind] = m_torusList[ind];
				m_spModel[ind] = null;
				m_gipq[ind] = new int[] {1,ind,3,6};
				m_ab[ind] = new int[] {i,i};
				ind++;
			}
			for(int i=1; i<8; i++) {
				m_list[ind] = m_torusList[ind];
				m_spModel[ind] = null;
				m_gipq[ind] = new int[] {1,ind,6,3};
				m_ab[ind] = new int[] {i,0};
				ind++;
			}
			for(int i=1; i<8; i++) {
				m_list[ind] = m_torusList[ind];
				m_spModel[ind] = null;
				m_gipq[ind] = new int[] {1,ind,6,3};
				m_ab[ind] = new int[] {i,i};
				ind++;
			}
    		
		}else {
			// Only the iteration equal to genus does any work, so a genus outside 2 to 101 leaves
			// every table unchanged.
			for(int i=2; i<102; i++) {
				if(genus == i) {
					
					Map<String,String> spm = new HashMap<String,String>();
					Map<String,String> gens = new HashMap<String,String>();
					// map is null-padded, so the count of leading non-null entries gives the
					// number of distinct names.
					String[] map = loadFactorList(i, spm, gens);
					int size = 0;
					// get size of array
					while(map[size]!= null) {
						size++;
					}
					m_spModel = new String[size][];
					m_genABC = new String[size][];
					for(int j = 0; j < size; j++) {
						// loadFactorList joins repeated records with ';' in both maps, so
						// splitting both keeps m_spModel[j][k] paired with m_genABC[j][k].
						String tmp = spm.get(map[j]);
						String tmp1 = gens.get(map[j]);
						if(tmp.contains(";")) {
							m_spModel[j] = tmp.split(";");
							m_genABC[j] = tmp1.split(";");
						}else {
							m_spModel[j] = new String[] {tmp};
							m_genABC[j] = new String[] {tmp1};
						}
					}
					
					Map<String,String> d = new HashMap<String,String>();
					for(int j = 0; j < size; j++) {
						conderInformation(map[j], d);
					}
					
					m_list = new String[size];
					m_gipq = new int[size][4];
					m_dualIsEnable = new boolean[size];
					
					// Generate the list
					for(int j = 0; j < size; j++) {
						// Only the text before the first '_' of the looked-up column is used. For
						// "{5,4}_...", it splits into "{5" and "4}", and dropping the outer brace
						// gives 5 and 4.
						String[] tmp = d.get(map[j]).split("_");
						String[] tmp1 = tmp[0].split(",");
						String[] tmp2 = map[j].split("\\.");
						m_gipq[j][0] = i;
						// A trailing apostrophe on the index part marks a dual. It is cut off
						// before parsing i, and p and q are swapped, so a {5,4} table entry is
						// listed as {4,5} with m_dualIsEnable true.
						if(tmp2[1].contains("'")) {
							m_gipq[j][1] = Integer.parseInt(tmp2[1].substring(0,tmp2[1].length()-1));
							m_gipq[j][3] = Integer.parseInt(tmp1[0].substring(1,tmp1[0].length()));
							m_gipq[j][2] = Integer.parseInt(tmp1[1].substring(0,tmp1[1].length()-1));
							m_list[j] = map[j] + "{"+m_gipq[j][2]+","+m_gipq[j][3]+"}";
							m_dualIsEnable[j] = true;
						}else {
							m_gipq[j][1] = Integer.parseInt(tmp2[1].substring(0,tmp2[1].length()));
							m_gipq[j][2] = Integer.parseInt(tmp1[0].substring(1,tmp1[0].length()));
							m_gipq[j][3] = Integer.parseInt(tmp1[1].substring(0,tmp1[1].length()-1));
							m_list[j] = map[j] + "{"+m_gipq[j][2]+","+m_gipq[j][3]+"}";
							m_dualIsEnable[j] = false;
						}
					}
					
					break;
				} 
			}
		}
		
	}
	
	/**
	 * Compute the parameters g,i,p,q of each space model.
	 */
	private static PiVector[] getSmParameter(String[] sm) {
		// Each name gets a 6-slot vector with i at index 1, p at 2 and q at 3. Index 0 is written
		// only in the last branch, where the genus comes from the name.
		int size = sm.length;
		PiVector[] param = new PiVector[size];
		for(int i=0; i<size;i++) {
			param[i] = new PiVector(6);
			if(sm[i].equals("tetrahedron") == true) {
				param[i].m_data[1] = 0;
				param[i].m_data[2] = 3;
				param[i].m_data[3] = 3;
			}else if(sm[i].equals("cube") == true) {
				param[i].m_data[1] = 2;
				param[i].m_data[2] = 4;
				param[i].m_data[3] = 3;
			}else if(sm[i].equals("octahedron") == true) {
				param[i].m_data[1] = 1;
				param[i].m_data[2] = 3;
				param[i].m_data[3] = 4;
			}else if(sm[i].equals("icosahedron") == true) {
				param[i].m_data[1] = 3;
				param[i].m_data[2] = 3;
				param[i].m_data[3] = 5;
			}else if(sm[i].equals("dodecahedron") == true) {
				param[i].m_data[1] = 4;
				param[i].m_data[2] = 5;
				param[i].m_data[3] = 3;
			}else if(sm[i].contains("hosohedron")==true) {
				String[] tmp = sm[i].split("-");
				// "hosohedron-n" maps to index n + 2, e.g. "hosohedron-4" gives index 6 with p =
				// 2, q = 4.
				param[i].m_data[1] = Integer.parseInt(tmp[1])+2;  
				param[i].m_data[2] = 2;
				param[i].m_data[3] = Integer.parseInt(tmp[1]);
			}else if(sm[i].contains("torus")==true) {
				// The name must appear in m_torusList, because the scan ends only on a match. The
				// table vector itself, 7 slots long, is stored instead of the new one, so changes
				// through the result also change m_gipqabTorus.
				int ind = 0;
				boolean found = false;
				while(found == false) {
					if(m_torusList[ind].equals(sm[i]) == true) {
						found = true;
					}else {
						ind++;
					}
				}
				param[i] = m_gipqabTorus[ind];
			}else {
				Map<String,String> d = new HashMap<String,String>();
				boolean dual = false;
				// The apostrophe is removed inside the caller's array, so sm holds stripped names
				// after the call. The dual flag then swaps p and q, as generateList does.
				if(sm[i].contains("'")==true) {
					sm[i]=(sm[i]).substring(0,(sm[i]).length()-1);
					conderInformation(sm[i], d);
					dual = true;
				}else {
					conderInformation(sm[i], d);
				}
				String[] tmp = d.get(sm[i]).split("_");
				String[] tmp1 = tmp[0].split(",");
				String[] tmp2 = sm[i].split("\\.");
				// The genus is the part before '.' without its first character, and i is the part
				// after it.
				int g = Integer.parseInt(tmp2[0].substring(1,tmp2[0].length()));
				param[i].m_data[0] = g;
				if(dual==true) {
					param[i].m_data[1] = Integer.parseInt(tmp2[1]);
					param[i].m_data[3] = Integer.parseInt(tmp1[0].substring(1,tmp1[0].length()));
					param[i].m_data[2] = Integer.parseInt(tmp1[1].substring(0,tmp1[1].length()-1));
				}else {
					param[i].m_data[1] = Integer.parseInt(tmp2[1]);
					param[i].m_data[2] = Integer.parseInt(tmp1[0].substring(1,tmp1[0].length()));
					param[i].m_data[3] = Integer.parseInt(tmp1[1].substring(0,tmp1[1].length()-1));
				}
			}
		}
		return param;
		
	}
	
	
	public static PiVector[] getSpaceModelParameter(String[] sm) {
		m_gipqabSm = getSmParameter(sm);
		return m_gipqabSm;	
	}
	
	public static String[][] getPossibleSpaceModel(){
		return m_spModel;
	}
	
	public static String[][] getCorrespondingGenerator(){
		return m_genABC;
	}
	
	public static boolean[] isEnableDual(){
		return m_dualIsEnable;
	}
	
	/**
	 * 
	 * 
	 * Retourne la liste de RM en fonction du genre g
	 * des cartes regulier.
	 * @param genus | Le genre.
	 * @return La liste des RM: m_list 
	 */
	public static String[] getList(int genus) {
		generateList(genus);
		return m_list;
	}
	
	/**
	 * 
	 * 
	 * Retourne la liste des parametres de RM en fonction 
	 * du genre g.
	 * @return La liste des RM: m_gipq
	 */
	public static int[][] getParameterOfRM(){
		return m_gipq;
	}
	
	
	/**
	 * Principal parameter for regular maps of genus one.
	 * @return List parameter[a,b]: m_ab.
	 */
	public static int[][] getab() {
		return m_ab;
	}
	

	
	public static String[] loadFactorList(int genus, 
			Map<String,String> spm, Map<String,String> gens) {
		
		// At most 100 distinct names fit here. Unused slots stay null, and generateList relies on
		// that to count them.
		String[] info = new String[100];
		int ind = 0;
		BufferedReader br = null;
		try {
			 FileInputStream fstream = 
					 new FileInputStream(System.getProperty("user.dir") + "/data/belbeLix/RMFactorList.txt");
			 DataInputStream in = new DataInputStream(fstream);
			 br = new BufferedReader(new InputStreamReader(in));
			 String line;
			 // Each record spans two lines. The first line is split at "->". Its left side is
			 // split at '#' to give the name in s[1], and its right side at ';' to give the space
			 // model in s1[0]. The next line holds the generator.
			 while (  (line=br.readLine()) != null ) {
				 String[] tmp = line.split("->");
				 String[] s = tmp[0].split("#");
				 String[] s1 = tmp[1].split(";");
				 String[] tmp1 = s[1].split("\\.");
				 
				 // The genus digits start at the third character of the untrimmed name, which is
				 // trimmed only afterwards.
				 int g = Integer.parseInt(tmp1[0].substring(2,tmp1[0].length()));
				 String gen = br.readLine();
				 // The generator line is split at commas followed by whitespace, and its first
				 // piece is split at whitespace. The third token is then joined with the next two
				 // pieces, so "u v w", "x", "y" becomes "w,x,y".
				 tmp = gen.split(",\\s+");
				 tmp1 = tmp[0].split("\\s+");
				 gen = tmp1[2]+","+tmp[1]+","+tmp[2];
				 s[1]=s[1].trim();
				 s1[0]=s1[0].trim();
				 if( genus == g ) {
					 // new information for this genus is available
					 if(gens.containsKey(s[1]) == false ) {
						 // Only a name's first record adds it to info. Later records for that name
						 // are appended after ';' in file order.
						 gens.put(s[1],gen);
						 spm.put(s[1], s1[0]);
						 info[ind] = s[1];
						 ind++;
					 }else {
						 // update generator and space model 
						 gens.put(s[1], gens.get(s[1])+";"+gen);
						 spm.put(s[1], spm.get(s[1])+";"+s1[0]);
					 }
					
				 }else if( g > genus) {
					// break searche we don't compute
					// information for greater genus higher
					break; 
				 }
			 }
			 // Records after the first one with a higher genus are never read, so matches must
			 // come before it in the file. On the normal path the reader is closed here and again
			 // in finally, which has no effect on a closed reader. On failure the error is only
			 // logged and the names found so far are returned.
			 br.close();
		}catch(Exception e) {
			PsDebug.error(e.getMessage());
		}finally {
			closeReader(br);
		}
		return info;
	}
	
	private static void closeReader(BufferedReader br) {
		if(br == null) {
			return;
		}
		try {
			br.close();
		}catch(Exception e) {
			PsDebug.error(e.getMessage());
		}
	}
	
	// condery information from string
	public static void conderInformation(String name, Map<String,String> d) {
		BufferedReader br = null;
		try {
			 FileInputStream fstream = 
					 new FileInputStream(System.getProperty("user.dir") + "/data/belbeLix/OrientableRegularMaps101.txt");
			 DataInputStream in = new DataInputStream(fstream);
			 br = new BufferedReader(new InputStreamReader(in));
			 String line;
			 // The first 18 lines are skipped. After that, each line's first whitespace-separated
			 // column is compared with name.
			 int readline = 0;
			 // skip the first 18 lines
			 while (  (line=br.readLine()) != null ) {
				 if(readline>=18) {
					 // Only one blank line in a row is stepped over.
					 if(line.length() == 0) {
						 line=br.readLine();
					 }
					 
					 String[] cols = line.split("\\s+");
					 // add information
					 String rd = name.substring(0, name.length()-1);
					 if( cols[0].equals(name)==true || (cols[0].equals(rd)==true && name.contains("'")==true)) {
						 // Only the first matching line counts, and an existing key is left as is.
						 // Each call reopens the file and scans it from the top.
						 if( d.containsKey(name) == false) {
							 d.put(name, cols[3]);
						 }
						 break;
					 }
				 }
				 readline++;
			 }
			 br.close();
		}catch(Exception e) {
			PsDebug.error(e.getMessage());
		}finally {
			closeReader(br);
		}
		
	}
	
	
	
	
	
	

}
