package belbeLix.sparser;

/**
 * Static methods for regular maps.
 * 
 */
public class PsMisc  {
	/**
	 * Get the genus of given map.
	 * 
	 * @return genus of the map.
	 */
	public static int getGenus(String map) {
		if(map.contains("cube") || map.contains("tetrahedron") || map.contains("octahedron") || map.contains("icosahedron") || map.contains("dodecahedron") || map.contains("hosohedron"))
			return 0;
		else if(map.contains("torus"))
			return 1;
		else{
			// The genus is the text before the first dot without its first character, e.g. "R12.3"
			// gives 12.
			String[] g = map.split("\\.");
			String ge="";
			for(int i=1;i<g[0].length();++i) 
				ge+=g[0].charAt(i);
			return Integer.parseInt(ge);
		}
	}

}
