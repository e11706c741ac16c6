package belbeLix.groups;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import jv.vecmath.PiVector;

/**
 * Database for all  <b>101 Riemann surfaces</b> <i>(genus g from 0 to 100)</i> (read from text files)
 * 
 *
 */

public class RMDatabase {
	/**
	 * Starting maps
	 */
	protected static String[] m_sourceMap;
	/**
	 * Arrives maps
	 */
	protected static String[][] m_targetMap;
	/**
	 * fType of each target map
	 */
	protected static String[] m_ftype;

	/**
	 * Load all text file containing informations about Riemann surface from genus 
	 * 0 to 100, its target map.
	 * 
	 * The information of source map of given g Riemann surface will be put into another array
	 * <i>(see at {@link #m_sourceMap} and {@link #m_targetMap})</i> 
	 * 
	 * @param g Genus of Riemann surface
	 */
	private static void generateList(int g) {
		// Rewrites the static arrays on every call, so getListTargetMap and getFtype return the
		// data of the last getListSourceMap. For genus 0 and 1, m_ftype holds only nulls.
		String t;
		if (g == 0) {
			// Five Platonic maps at 0 to 4, then hosohedron-3 to hosohedron-99 at indices 5 to
			// 101. Slots 102 to 104 stay null.
			m_sourceMap= new String[105];
			m_targetMap = new String[105][];
			m_ftype = new String[105];
			for (int i = 0; i < 105; i++) {
				m_targetMap[i] = new String[1];
			}
			m_sourceMap[0] = "tetrahedron {3,3}";
			m_sourceMap[1] = "octahedron {3,4}";
			m_sourceMap[2] = "cube {4,3}";
			m_sourceMap[3] = "icosahedron {3,5}";
			m_sourceMap[4] = "dodecahedron {5,3}";
			for (int i = 3; i < 100 ; i++) {
				m_sourceMap[i+2] = "hosohedron-"+ i;
			}
		
		} else if (g == 1) {

			m_targetMap = new String[48][1];
			for (int i = 0; i < 48; i++) {
				m_targetMap[i] = new String[1];
			}
			// Six blocks of 7: {4,4} at 0 to 13, {3,6} at 14 to 27, {6,3} at 28 to 41. Names look
			// like "torus {3,6}2,0", the format getParameters parses.
			m_sourceMap = new String[42];
			m_ftype = new String[42];
			int ind = 0;
			t = "torus {4,4}";
			for (int i = 1; i < 8 ; i++) {
				m_sourceMap[ind] = t + i+",0";
				ind++;
			}
			for (int i = 1; i < 8 ; i++) {
				m_sourceMap[ind] = t + i+","+i;
				ind++;
			}
			t = "torus {3,6}";
			for (int i = 1; i < 8 ; i++) {
				m_sourceMap[ind] = t + i+",0";
				ind++;
			}
			for (int i = 1; i < 8 ; i++) {
				m_sourceMap[ind] = t + i+","+i;
				ind++;
			}
			t = "torus {6,3}";
			for (int i = 1; i < 8 ; i++) {
				m_sourceMap[ind] = t + i+",0";
				ind++;
			}
			for (int i = 1; i < 8 ; i++) {
				m_sourceMap[ind] = t + i+","+i;
				ind++;
			}

		} else {
			// Only genus 2 to 101 is matched; any other g leaves all arrays as they were.
			for(int i = 2; i<102;i++) {
				if (g == i) {
					Map<String,String> spm = new HashMap<>();
					Map<String,String> gen = new HashMap<>();
					String[][] map = loadFactorList(i,spm,gen);
					int size = 0;
					// Rows are filled contiguously, so the first null row marks the count.
					while(map[size][0] != null) {
						size++;
					}

					m_targetMap = new String[size][];

					for (int j = 0; j < size ; j++) {
						String targets = spm.get(map[j][0]);

						// Several targets of one source are joined with ";" in loadFactorList.
						if(targets.contains(";")) {
							m_targetMap[j] = targets.split(";");
							int len = m_targetMap[j].length;
							for (int k = 0; k < len; k++) {
								String s = m_targetMap[j][k];
								if (s.contains("R")) {
									Map<String,String> d = new HashMap<>();
									conderInformation(s,d);

									// The value is the fourth column, e.g. "{3,8}_...": the
									// leading "{" and trailing "}" are stripped. A primed name
									// swaps the pair, giving {8,3}.
									String[] columns = d.get(s).split("_");
									String[] pq = columns[0].split(",");
									if(s.contains("'")){
										int q = Integer.parseInt(pq[0].substring(1, pq[0].length()));
										int p = Integer.parseInt(pq[1].substring(0, pq[1].length()-1));
										m_targetMap[j][k]  = s+"{"+(p)+","+(q)+"}";
									}else{
										int p = Integer.parseInt(pq[0].substring(1, pq[0].length()));
										int q = Integer.parseInt(pq[1].substring(0, pq[1].length()-1));
										m_targetMap[j][k]  = s+"{"+(p)+","+(q)+"}";
									}
								}
							}
						} else {
							m_targetMap[j] = new String[] {targets};
							String s = m_targetMap[j][0];
							if (s.contains("R")) {
								Map<String,String> d = new HashMap<>();
								conderInformation(s,d);
								String[] columns = d.get(s).split("_");
								String[] pq = columns[0].split(",");
								if(s.contains("'")){
									int q = Integer.parseInt(pq[0].substring(1, pq[0].length()));
									int p = Integer.parseInt(pq[1].substring(0, pq[1].length()-1));
									m_targetMap[j][0]  = s+"{"+(p)+","+(q)+"}";
								}else{
									int p = Integer.parseInt(pq[0].substring(1, pq[0].length()));
									int q = Integer.parseInt(pq[1].substring(0, pq[1].length()-1));
									m_targetMap[j][0]  = s+"{"+(p)+","+(q)+"}";
								}
							}
						}
					}
					// One shared map for all sources; conderInformation keeps the first value for
					// a key.
					Map<String,String> d = new HashMap<>();
					String[] columns;
					for (int j =0;j<size;j++) {
						conderInformation(map[j][0],d);
					}

					m_sourceMap = new String[size];
					m_ftype = new String[size];
					for(int j = 0;j<size;j++) {
						columns = d.get(map[j][0]).split("_");
						String[] pq = columns[0].split(",");
						String[] nameParts = map[j][0].split("\\.");
						if(nameParts[1].contains("'")){
							int q = Integer.parseInt(pq[0].substring(1, pq[0].length()));
							int p = Integer.parseInt(pq[1].substring(0, pq[1].length()-1));
							m_sourceMap[j] = map[j][0]+"{"+(p)+","+(q)+"}";
						}else{
							int p = Integer.parseInt(pq[0].substring(1, pq[0].length()));
							int q = Integer.parseInt(pq[1].substring(0, pq[1].length()-1));
							m_sourceMap[j] = map[j][0]+"{"+(p)+","+(q)+"}";
						}
						// The fType is the text after ":" in the second ";" field of the header
						// line.
						m_ftype[j] = map[j][1];
					}
					
					// The genus has been found; stop scanning.
					break;
				}
			}
		}
	}

	private static void closeReader(BufferedReader br) {
		if (br == null) {
			return;
		}
		try {
			br.close();
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Return all information about target map of a given Source map.
	 * @return Target map of Riemann surface of genus g
	 */
	public static String[][] getListTargetMap() {
		return m_targetMap;
	}

	/**
	 * Gives all source maps of a given Riemann surface of genus g
	 * @param g Genus of Riemann surface
	 * @return Source maps for a given Riemann surface of genus g
	 */
	public static String[] getListSourceMap(int g) {
		generateList(g);
		return m_sourceMap;
	}
	/**
	 * One of the fTypes associated to each target map
	 * @return fTypes associated to each target map
	 */
	public static String[] getFtype() {
		return m_ftype;
	}
	/**
	 * Load FactorList file where every target map's source,   generator and fType (orientable or non-orientable) is.
	 * @param g Genus of given Riemann surface
	 * @param spm Hash Map where every source map is associated to its target and put in this variable
	 * @param gens Hash Map where every source map is associated to the gerator which generates it from its target and put in this variable
	 * @return Key Map of each genus, each Map contains other maps as their factor !!
	 */
	public static String[][] loadFactorList(int g,Map<String,String> spm,Map<String,String> gens) {
		
		// At most 1000 distinct source names per genus. An overflow, like any parse error, is
		// caught below and the rows filled so far are returned.
		String [][] info = new String [1000][2];
		
		int ind = 0;
		BufferedReader br = null;
		try {
			FileInputStream fstream = new FileInputStream(
					System.getProperty("user.dir") + "/data/belbeLix/RMFactorList.txt");
			DataInputStream in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String str;
			// Each record is two lines: a header "…#Rg.i…->target;…:fType" and a generator line.
			while ((str = br.readLine()) != null) {
				String [] tmp = str.split("->"); 
				String [] s = tmp[0].split("#");
				String [] s1 = tmp[1].split(";");
				String[] tmp1 = s[1].split("\\.");
				String[] tmp2 = s1[1].split(":");
				// substring(2) skips two leading characters of s[1], which is trimmed only
				// afterwards.
				int gen = Integer.parseInt(tmp1[0].substring(2, tmp1[0].length()));
				String gn = br.readLine();

				// Takes the third whitespace token of the first comma piece plus the next two
				// pieces. "x y A, B, C" gives "A,B,C".
				tmp = gn.split(",\\s+");
				tmp1 = tmp[0].split("\\s+");
				gn = tmp1[2]+","+tmp[1]+","+tmp[2];
				
				s[1] = s[1].trim();
				s1[0] = s1[0].trim();
				tmp2[1].trim();
				if (g == gen) {
					// A repeated source appends its target and generator at the same position, so
					// the k-th entries of spm and gens belong together.
					if(!gens.containsKey(s[1])){
						gens.put(s[1], gn);
						spm.put(s[1],s1[0]);
						
						info [ind][0] = s[1];
						info [ind][1] = tmp2[1];
						ind ++;
					}else{
						gens.put(s[1],gens.get(s[1])+";"+gn);
						spm.put(s[1],spm.get(s[1])+";"+s1[0]);
					}
				} else if (gen > g) {
					// Records are expected in ascending genus; reading stops at the first higher
					// one.
					break;
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		} finally {
			closeReader(br);
		}
		return info;
	}
	
	/**
	 * Get information about source map in database, with or without fType
	 * @param r Source Map of a Riemann surface
	 * @param d Dictionary between R # and index in database
	 */
	public static void conderInformation(String r,Map<String,String> d) {
		BufferedReader br = null;
		try {

			FileInputStream fstream = new FileInputStream(
					System.getProperty("user.dir") + "/data/belbeLix/OrientableRegularMaps101.txt");

			DataInputStream in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String str;
			int readline = 0;

			while ((str = br.readLine()) != null) {
				// The first 18 lines are skipped as header.
				if (readline >= 18) {
					// Only a single blank line is stepped over.
					if (str.length() == 0) {
						str = br.readLine();
					}
					String[] l = str.split("\\s+");

					// rd drops the last character, so a primed name "R2.1'" also matches the entry
					// "R2.1". The && binds tighter than ||, so this holds only for primed names.
					String rd  = r.substring(0, r.length()-1);
					if (l[0].equals(r) || (l[0].equals(rd)) && r.contains("'")) {
						if(!d.containsKey(r))
							d.put(r, l[3]);
						// Stops at the first match; the file is reopened and read from the start
						// on every call.
						break;

					}
				}
				readline++;
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		} finally {
			closeReader(br);
		}
		
	}
	/**
	 * Get the number of genus, associated index, p-valency, q-valency, the horizontal 
	 * and vertical moving in square universal cover of Riemann surface of a given source map.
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
	 * 
	 * @param param Input / Output Variable which will contain all parameters of a source map
	 * @param map Source map of Riemann surface
	 */
	public static void getParameters(PiVector param, String map) {
		int g = -1;
		int i = -1;
		int p = -1;
		int q = -1;
		int a = -1;
		int b = -1;
		String[] tmp,l;
		
		if(map.contains("torus")) {
			String[] s = map.split("\\s+");
			tmp = s[1].split(",");
			
			g = 1;
			// "torus {3,6}2,0" gives p=3, q=6, a=2, b=0, and i = 14+2-1 = 15, its index in the
			// genus-1 list.
			p = Integer.parseInt(tmp[0].substring(1, tmp[0].length()));
			b = Integer.parseInt(tmp[2]);
			
			tmp = tmp[1].split("\\}");
			q = Integer.parseInt(tmp[0]);
			a = Integer.parseInt(tmp[1]);
			
			if (p == 4 && q == 4) {
				if(b ==0) {
					i = a-1;	
				}else {
					i = 6+a;
				}
			}
			
			if (p == 3 && q == 6) {
				if(b ==0) {
					i = 14+a-1;	
				}else {
					i = 21+a-1;
				}
			}
			
			if (p == 6 && q == 3) {
				if(b ==0) {
					i = 28+a-1;	
				}else {
					i = 35+a-1;
				}
			}
		}else if (map.contains("R")) {
			
			// "R3.2{4,8}" gives g=3, i=2, p=4, q=8. A primed "R3.2'{4,8}" gives the same p and q,
			// without swapping.
			tmp = map.split("\\.");
			
			String s = tmp[0];
			g = Integer.parseInt(s.substring(1, s.length()));
			
			s = tmp[1];
			
			if (s.contains("'")) {
				tmp = s.split("'");
				i = Integer.parseInt(tmp[0]);
				l = tmp[1].split(",");
				q = Integer.parseInt(l[1].substring(0, l[1].length()-1));
				p = Integer.parseInt(l[0].substring(1, l[0].length()));
			} else {
				tmp = s.split(",");
				l = tmp[0].split("\\{");

				i = Integer.parseInt(l[0]);
				p = Integer.parseInt(l[1]);
				q = Integer.parseInt(tmp[1].substring(0, tmp[1].length()-1));
			}
			
		}else {
			// Names not matched below keep i, p and q at -1; a and b stay -1 for every non-torus
			// map.
			g = 0;
			if (map.contains("tetrahedron")) {
				i = 0;
				p = 3;
				q = 3;
			} else if (map.contains("cube")) {
				i = 2;
				p = 4;
				q = 3;
			} else if (map.contains("octahedron")) {
				i = 1;
				p = 3;
				q = 4;
			} else if (map.contains("icosahedron")) {
				i = 3;
				p = 3;
				q = 5;
			} else if (map.contains("dodecahedron")) {
				i = 4;
				p = 5;
				q = 3;
			} else if (map.contains("hosohedron")) {
				tmp = map.split("-");
				// hosohedron-n gives p=2, q=n, i=n+2.
				i = Integer.parseInt(tmp[1])+2;
				p = 2;
				q = Integer.parseInt(tmp[1]);
			}
		}
		
		
		
		param.set(new int[] {g,i,p,q,a,b});
	}
	/**
	 * Get the generators to generate a given Source map from another 
	 * @param source Source map of Riemann surface
	 * @param target Target Map of the given source
	 * @return Generators, it is generally a, b, c generators to generate source maps from an universal cover at a target map
	 */
	public static String[] getGenerator(String source,String target) {
		// Three nulls are returned when the source is not in the list.
		String[] generator = new String[3];

		Map<String,String> spm = new HashMap<>();
		Map<String,String> gen = new HashMap<>();
		
		PiVector param = new PiVector(6);
		getParameters(param,source);

		String[][] map = loadFactorList(param.m_data[0],spm,gen);
		int size = 0;
		while(map[size][0] != null) {
			size++;
		}

		// Names are compared without the "{p,q}" suffix.
		String s = source.split("\\{")[0];

		for (int j = 0; j < size; j++) {
			if (map[j][0].equals(s)) {
				String targets = spm.get(map[j][0]);
				String gens = gen.get(map[j][0]);
				
				if (targets.contains(";")) {
					String[] sm = targets.split(";");
					String[] ABC = gens.split(";");

					String t = "";

					if (target.contains("R")) {
						t = target.split("\\{")[0];
					} else {
						t = target;
					}

					// Relies on the paired order from loadFactorList; if a target repeats, the
					// last match wins.
					for (int k = 0; k < sm.length; k++) {
						if (sm[k].equals(t)) {
							generator = ABC[k].split(",");
						}
					}
				} else {
					generator = gens.split(",");
				}
				break;
			}
		}
		return generator;
	}
	/**
	 * Get the target map of the given source map
	 * @param source Source map of Riemann surface
	 * @return Target map of the given source map
	 */
	public static String getTargetMap(String source) {
		// Only "R" names are in the factor list; torus and sphere maps return null.
		if (!source.contains("R")) {
			return null;
		}

		String target = "";

		String s = source.split("\\{")[0];
		Map<String,String> spm = new HashMap<>();
		Map<String,String> gen = new HashMap<>();
		
		PiVector param = new PiVector(6);
		getParameters(param,source);

		String[][] map = loadFactorList(param.m_data[0],spm,gen);
		int size = 0;
		while(map[size][0] != null) {
			size++;
		}

		for (int j = 0; j < size; j++) {
			if (map[j][0].equals(s)) {

				String targets = spm.get(map[j][0]);
				if (targets.contains(";")) {
					// With several targets, the first listed is returned.
					target = targets.split(";")[0];

				} else {
					target = targets;
				}
				
			}
		}
		// If the source was not found, target stays "" and "" is returned.
		if (target.contains("R")) {
			// The factor list names the target without its {p,q}; they are read from the maps
			// file, swapped for a primed name.
			Map<String,String> d = new HashMap<>();
			conderInformation(target,d);
			String[] pq = d.get(target).split("_")[0].split(",");
			int p = Integer.parseInt(pq[0].substring(1, pq[0].length()));
			int q = Integer.parseInt(pq[1].substring(0, pq[1].length()-1));
			if (target.contains("'")) {
				int swap = p; p = q; q = swap;
			}
			target = target+"{"+p+","+q+"}";
		}

		return target;
	}
	/**
	 * Get the associated fTypes of the 3 vertices of a source map 
	 * @param source Source map of Riemann surface
	 * @return fTypes f0 - f1 - f2
	 */
	public static String getFtype(String source) {
		Map<String,String> spm = new HashMap<>();
		Map<String,String> gen = new HashMap<>();
		
		PiVector param = new PiVector(6);
		
		getParameters(param,source);

		String[][] map = loadFactorList(param.m_data[0],spm,gen);
		int size = 0;
		while(map[size][0] != null) {
			size++;
		}

		String s = source.split("\\{")[0];

		for (int j = 0; j < size; j++) {
			if (map[j][0].equals(s)) {
				return map[j][1].trim();
			}
		}
		return null;
	}
}
