package belbeLix.sparser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
* Static methods for regular maps information extractiont from database.
*/
public class PsRMDatabase{
	
	/** List of all possible source maps for a genus. */
	protected static String[] m_sourceMap;
	/** List of all possible target map for each source map. */
	protected static String[][] m_targetMap;
	/** List of all facto types. */
	protected static String[] m_ftype;
	/** Directory containing the database files. */
	protected final static String m_absolute_path=System.getProperty("user.dir")+"/data/belbeLix/";

	/** 
	 * Generate list of sourcemaps and their corresponding target maps.
	 * @param genus the genus of the maps.
	 */
	private static void generateList(int genus) {
		String t="";
		int ind=0;
		int p;
		int q;
		
		if(genus==0)
		{
			// 5 platonic solids plus hosohedra {2,3} to {2,52} fill exactly 55 slots, with {2,n}
			// at index n+2.
			m_sourceMap=new String[55];
			// For genus 0 and 1 the target list is a single null row, and m_ftype holds no facto
			// types.
			m_targetMap=new String[1][];
			m_ftype=new String[55];
			
			m_sourceMap[0]="tetrahedron {3,3}";
			m_sourceMap[1]="octahedron {3,4}";
			m_sourceMap[2]="cube {4,3}";
			m_sourceMap[3]="icosahedron {3,5}";
			m_sourceMap[4]="dodecahedron {5,3}";
			
			// hosohedrons {2,3} up to {2,52}
			for(int i=3;i<53;++i){
				m_sourceMap[i+2]="hosohedron {2,"+i+"}";
			}	
		}
		else if (genus == 1) {
			// 3 tilings times 2 families times 7 tori gives 42 entries.
			m_sourceMap=new String[42];
			m_targetMap=new String[1][];
			m_ftype=new String[42];
			
			p=4;
			q=4;
			
			// (k,0)-Torus
			t = "torus "+"{"+p+","+q+"}";
			for(int i=1;i<8;++i){
				// The torus parameters follow the brace directly, e.g. "torus {4,4}3,0".
				// getParameters parses them back from this form.
				m_sourceMap[ind]=t+i+","+0;
				ind++;
			}
			//(r,r)-Torus
			for(int i=1;i<8;++i){
				m_sourceMap[ind]=t+i+","+i;
				ind++;
			}
			p=3;
			q=6;
			
			// (k,0)-Torus
			t = "torus "+"{"+p+","+q+"}";
			for(int i=1;i<8;++i){
				m_sourceMap[ind]=t+i+","+0;
				ind++;
			}
			//(r,r)-Torus
			for(int i=1;i<8;++i){
				m_sourceMap[ind]=t+i+","+i;
				ind++;
			}
							
			p=6;
			q=3;
			// (k,0)-Torus
			t = "torus "+"{"+p+","+q+"}";
			for(int i=1;i<8;++i){
				m_sourceMap[ind]=t+i+","+0;
				ind++;
			}
			//(r,r)-Torus
			for(int i=1;i<8;++i){
				m_sourceMap[ind]=t+i+","+i;
				ind++;
			}

			return;
		}
		else
		for(int i=2;i<102;++i)
		{
			// Only genus 2 to 101 is handled. Any other value leaves all lists as they were.
			if(genus==i)
			{
				Map<String,String> spm = new HashMap<String,String>();
				Map<String,String> gen = new HashMap<String,String>();
				String[][] map=loadFactorList(i,spm,gen);
				
				// The first null name marks the end of the rows that loadFactorList filled.
				for(ind=0;;++ind)
				if(map[ind][0]==null) 
					break;
				m_targetMap=new String[ind][];
				
				for(int j=0;j<ind;++j) 
				{
					 String key = map[j][0];
					 String value = spm.get(key);
					 String[] auxT;
					 
					 // Several target maps of one source are separated by ';'.
					 if(value.contains(";"))
					 {
						 m_targetMap[j]=value.split(";");
						 int len=m_targetMap[j].length;
						 for(int h=0;h<len;h++)
						 {
							String schlafi="";
							String name= m_targetMap[j][h];
							if(name.contains("R")){
								Map<String,String> d = new HashMap<String,String>();
								conderInformation(name,d);
								String[] aux2=d.get(name).split("_");
								String[] sch=aux2[0].split(",");
								
							    // The database field looks like "{p,q}_...", e.g. "{3,8}_..."
							    // gives p=3 and q=8.
							    p=Integer.parseInt(sch[0].substring(1, sch[0].length()));
								q=Integer.parseInt(sch[1].substring(0, sch[1].length()-1));
								
								// A prime marks the dual map, so p and q are swapped.
								if(name.contains("'"))
									schlafi="{"+q+","+p+"}";
								else
									schlafi="{"+p+","+q+"}";
								
								
							}
							else
							if(name.contains("cube"))
								schlafi= " {4,3}";
							else
							if(name.contains("tetrahedron"))
								schlafi= " {3,3}";
							else
							if(name.contains("octahedron"))
								schlafi= " {3,4}";
							else
							if(name.contains("dodecahedron"))
								schlafi= " {5,3}";
							else
							if(name.contains("icosahedron"))
								schlafi= " {3,5}";
							else
							if(name.contains("hosohedron"))
								{
								// Hosohedron targets are stored as "hosohedron-n" and shown as
								// "hosohedron {2,n}".
								auxT = name.split("-");
								name=auxT[0];
								schlafi= " {2,"+auxT[1]+"}";
								}
							m_targetMap[j][h]=name+schlafi;
							
						 
						 }
					 }
					 else
					 {	
						 	m_targetMap[j]=new String[1];
						 	m_targetMap[j][0]=value;
						 	
						 	String schlafi="";
							String name= m_targetMap[j][0];
							if(name.contains("R")){
								Map<String,String> d = new HashMap<String,String>();
								conderInformation(name,d);
								String[] aux2=d.get(name).split("_");
								String[] sch=aux2[0].split(",");
								
								p=Integer.parseInt(sch[0].substring(1, sch[0].length()));
								q=Integer.parseInt(sch[1].substring(0, sch[1].length()-1));
								
								if(name.contains("'"))
									schlafi="{"+q+","+p+"}";
								else
									schlafi="{"+p+","+q+"}";
								
							}
							else
							if(name.contains("cube"))
								schlafi= " {4,3}";
							else
							if(name.contains("tetrahedron"))
								schlafi= " {3,3}";
							else
							if(name.contains("octahedron"))
								schlafi= " {3,4}";
							else
							if(name.contains("dodecahedron"))
								schlafi= " {5,3}";
							else
							if(name.contains("icosahedron"))
								schlafi= " {3,5}";
							else
							if(name.contains("hosohedron"))
							{
							auxT = name.split("-");
							name=auxT[0];
							schlafi= " {2,"+auxT[1]+"}";
							}
							m_targetMap[j][0]=name+schlafi;
							
					 }
					
					
					}
				
				// One map d collects the entries for all source names. Each call reads the file
				// again.
				Map<String,String> d = new HashMap<String,String>();
				 for(int j=0;j<ind;++j) 
					 conderInformation(map[j][0],d);
				
				 m_sourceMap=new String[ind];
				 m_ftype=new String[ind];

				 for(int j=0;j<ind;++j) 
				 {
						String[] aux2=d.get(map[j][0]).split("_");
						String[] sch=aux2[0].split(",");
						String[] s=map[j][0].split("\\.");

					   p=Integer.parseInt(sch[0].substring(1, sch[0].length()));
						q=Integer.parseInt(sch[1].substring(0, sch[1].length()-1));
						
						// s[1] is the part after the dot, which carries the prime of a dual.
						if(s[1].contains("'"))
							m_sourceMap[j]=map[j][0]+"{"+q+","+p+"}";
						else
							m_sourceMap[j]=map[j][0]+"{"+p+","+q+"}";
						
						m_ftype[j]=map[j][1];
					}
				
					break;
			}
		}
	}
	
	/** 
	 * Get list of all possible target maps for each source map of given genus.
	 * @return The list of tagret maps each for one sourcemap.
	 */
	public static String[][] getListTargetMap() {
		return m_targetMap;
	}
	
	/** 
	 * Get list of all possible sources maps of given genus.
	 * @param genus the genus of the maps.
	 * @return The list of all possible sources maps.
	 */
	public static String[] getListSourceMap(int genus) {
		PsRMDatabase.generateList(genus);
		return m_sourceMap;
	}
	
	/** 
	 * Get the facto types of the source maps of the last generated genus.
	 * @return The list of facto types.
	 */
	public static String[] getFtype() {
		return m_ftype;
	}
	
	/** 
	 * Load from data base all reflexibe maps of a certain genus.
	 * @param genus the genus of the maps.
	 * @param spm filled with the target maps of each map.
	 * @param gen filled with the generators of each map.
	 * @return An array containing the map names and their facto types from "RMFactorList.txt". 
	 */
	public static String[][] loadFactorList(int genus,Map<String,String> spm,Map<String,String> gen)
	{
		// Holds at most 1000 maps. More rows raise an index exception, which the catch below logs,
		// leaving a truncated list.
		String[][] info= new String[1000][2];
		FileInputStream fstream = null;

		try
		{
			
			fstream = new FileInputStream(m_absolute_path+"RMFactorList.txt");

			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in)); 
			String strLine;
			int ind=0;
		
			while ((strLine = br.readLine()) != null) {
			
				// A record is two lines. The first is "...#name...->target;...:ftype", and the
				// next line holds the generators.
				String[] aux2=strLine.split("->");
				String[] aux3=aux2[0].split("#");
				String[] aux4=aux2[1].split(";");
				
				String[] aux5=aux3[1].split("\\.");
				String[] aux6=aux4[1].split(":");

				// The genus is the text before the dot from index 2 on.
				int g=Integer.parseInt(aux5[0].substring(2,aux5[0].length()));
				
				strLine = br.readLine();
				
				String[] aux7=strLine.split(",\\s+");
				String[] aux8=aux7[0].split("\\s+");
				
				// Builds "A,B,C" from the third token and the next two comma parts. getGenerator
				// splits this into three generators.
				strLine=aux8[2]+","+aux7[1]+","+aux7[2];	
				
				aux3[1]=aux3[1].trim();
				aux4[0]=aux4[0].trim();
				aux6[1].trim();
				
				if(genus == g)
				{
					// A repeated name appends its target and generators with ';', so both lists
					// keep the same order by index.
					if(!gen.containsKey(aux3[1]))
					   {	
						gen.put(aux3[1], strLine);
						spm.put(aux3[1], aux4[0]);
						info[ind][0]=aux3[1];
						info[ind][1]=aux6[1];
						++ind;
					   }
					else
					{
						strLine=gen.get(aux3[1])+";"+strLine;
						aux4[0]=spm.get(aux3[1])+";"+aux4[0];
						gen.put(aux3[1], strLine);
						spm.put(aux3[1], aux4[0]);
					}
				}
				else
					if (g > genus)
						break;
			}

			br.close();
		} 
		catch (Exception e) {
			// Any error is only logged. Rows never filled stay null and end the list for callers.
			PsDebug.error(e.getMessage());  
		} 
		finally {
			try { if(fstream!=null) fstream.close(); } catch (Exception e) {}
		}
	
		
		return info;
	}
	
	/** 
	 * Load from data base the information for a certain reflexibe map.
	 * @param r reflexible map.
	 * @param d map containing the given r reflexible map with its corresponding parameters p and q.
	 */
	public static void conderInformation(String r,Map<String,String> d)
	{
		FileInputStream fstream = null;
		try
		{
			
			fstream = new FileInputStream(m_absolute_path+"OrientableRegularMaps101.txt");

			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in)); 
			
			String strLine;
			int readline=0;
			
			while ((strLine = br.readLine()) != null) 
			{
				
				// The first 18 lines are a header.
				if(readline < 18) 
					{++readline;continue;}
				else
				{
					if(strLine.length()==0) strLine=br.readLine();
					
					String[] aux=strLine.split("\\s+");
					// rd is r without its last character, so a primed name such as "R3.2'" finds
					// the row of "R3.2". The && binds tighter than the ||.
					String rd=r.substring(0, r.length()-1);
					
					if (aux[0].equals(r) || aux[0].equals(rd) && r.contains("'"))
					{
						if(!d.containsKey(r))
							d.put(r, aux[3]);
						break;
					}
						
				}
				++readline;
			}
			
			br.close();
		} 
		catch (Exception e) {
			PsDebug.error(e.getMessage());  
		} 
		finally {
			try { if(fstream!=null) fstream.close(); } catch (Exception e) {}
		}
		
		return;
	}
	
	
	/** 
	 * Get the parameters genus, index, p, q and, for tori, the two torus parameters of a given map.
	 * @param param containder vector for the parameters.
	 * @param m the source maps
	 **/
	public static void getParameters(PiVector param,String m) {
		// -1 marks parameters that do not apply to this kind of map.
		int r=-1; int p=-1; int q=-1; int i=-1; int k=-1,white_black=-1;
		
		if(m.contains("torus"))
		{
			String aux[] = m.split("\\s+");
			String aux2[] = aux[1].split(",");
			r = 1;
			
			// Example: "torus {4,4}3,0" splits into "{4", "4}3" and "0", giving p=4, q=4, k=3 and
			// white_black=0.
			p=Integer.parseInt(aux2[0].substring(1, aux2[0].length()));
			white_black=Integer.parseInt(aux2[2]);
			aux2=aux2[1].split("\\}");
			q=Integer.parseInt(aux2[0]);
			k=Integer.parseInt(aux2[1]);
			
			if(p==4 && q==4){
				if(white_black==0)
					i=k-1;
				else
					i= 7+k-1;
			}
			
			// Matches the genus-1 list: {3,6} (k,0) tori sit at 14 to 20 and (k,k) tori at 21 to
			// 27.
			if(p==3 && q==6){
				if(white_black==0)
					i=14+k-1;
				else
					i= 21+k-1;
			}
			
			// {6,3} (k,0) tori sit at 28 to 34 and (k,k) tori at 35 to 41.
			if(p==6 && q==3){
				if(white_black==0)
					i=28+k-1;
				else
					i= 35+k-1;
			}
			
		}
		else{
			if(m.contains("R"))
			{
				String aux[] = m.split("\\.");
				String aux2=aux[0];
				// r is the number between 'R' and the dot, which is the genus of the map.
				r=Integer.parseInt(aux2.substring(1, aux2.length()));
				aux2=aux[1];
				
				if(aux2.contains("'"))
				{
				   // "2'{6,4}" gives i=2, p=6, q=4, with p and q taken as written and not swapped.
				   aux=aux2.split("'");
				   i=Integer.parseInt(aux[0]);
				   String[] l=aux[1].split(",");
				   q=Integer.parseInt(l[1].substring(0, l[1].length()-1));
				   p=Integer.parseInt(l[0].substring(1, l[0].length()));
				}
				else
				{
					// "2{4,6}" splits into "2{4" and "6}", giving i=2, p=4, q=6.
					aux=aux2.split(",");
					String[] l=aux[0].split("\\{");
				    i=Integer.parseInt(l[0]);
					p=Integer.parseInt(l[1]);
					q=Integer.parseInt(aux[1].substring(0, aux[1].length()-1));
				}
				
			}
			else
			{
				r=0;
				if(m.contains("tetrahedron"))
					{	i=0;
						p=3;			
						q=3;
					}
				else
					if(m.contains("cube"))
					{	i=2;
						p=4;			
						q=3;
					}
				else
					if(m.contains("octahedron"))
					{	i=1;
						p=3;			
						q=4;
					}
				else
					if(m.contains("icosahedron"))
					{	i=3;
						p=3;			
						q=5;
					}
				else
					if(m.contains("dodecahedron"))
					{	i=4;
						p=5;			
						q=3;
					}
				else
					if(m.contains("hosohedron"))
					{	
						String t="";

						// Accepts both "hosohedron {2,n}" and "hosohedron-n".
						if(!m.contains("-"))
						{
							String[] aux = m.split("\\s+");
							String[] l=aux[1].split(",");
							for(int h=0;h<l[1].length()-1;++h)
								t+=l[1].charAt(h);
						}
						else
						{
							String[] aux=m.split("-");
							t=aux[1];
						}
						
						i=2+Integer.parseInt(t);
						p=2;
						q=Integer.parseInt(t);
					}
			}
		}
		
		// Layout: genus, index, p, q, k, white_black. Callers read the genus from slot 0.
		int[] aux = {r,i,p,q,k,white_black};
		param.set(aux);
		
		return;
	}


	/** 
	 * Get the generator of the Automorphism group corresponding to a given map.
	 * @param source_map source map.
	 * @param target_map target map.
	 * @return The generator corresponding to the source and target map.
	 */
	public static String[] getGenerator(String source_map, String target_map)
	{
		Map<String,String> spm = new HashMap<String,String>();
		Map<String,String> gen = new HashMap<String,String>();
		PiVector param = new PiVector(6);
		
		String[] generator=new String[3];

		PsRMDatabase.getParameters(param,source_map);
		String[][] map=PsRMDatabase.loadFactorList(param.m_data[0],spm,gen);
		
		int size=0;

		for(size=0;;++size)
		if(map[size][0]==null) 
			break;

		// Database names carry no Schläfli suffix, so everything from '{' on is dropped.
		String source_name=source_map.split("\\{")[0];
		
		for(int j=0;j<size;++j)
		{	
			if(!map[j][0].equals(source_name))
				continue;
			
			String value = spm.get(map[j][0]);
			String generators=gen.get(map[j][0]);
			
			if(value.contains(";"))
			{
				String[] sm=value.split(";");
				String[] ABC=generators.split(";");
				int i;
				
				String t="";
				
				// Turns the shown target name back into its database form so it can be found among
				// the ';' entries.
				if(target_map.contains("R"))
				{
					t=target_map.split("\\{")[0];
				}
				else
					if(target_map.contains("hosohedron"))
						{	
						if(!target_map.contains("-"))
						{
							String[] aux = target_map.split("\\s+");
							String[] l=aux[1].split(",");
							String aux2="";
							for(int h=0;h<l[1].length()-1;++h)
								aux2+=l[1].charAt(h);
							t=aux[0]+"-"+aux2;
						}
						else
							t=target_map;
					}
					else
						if(!target_map.contains("torus"))
						{
						String[] aux = target_map.split("\\s+");
						t=aux[0];
						}
						else
							t = target_map;
				
				for(i=0;i<sm.length;++i)
				{
					// Entries in ABC run parallel to sm. If nothing matches, the result stays
					// three nulls.
					if(sm[i].equals(t))
						generator=ABC[i].split(",");
				}
			}	
			else
				generator=generators.split(",");

			
			break;

		}
		
		
		return generator;

	}

	
	/** 
	 * Get the target map.
	 * @param m source map.
	 * @return The main target map.
	 */
	public static String getTargetMap(String m)
	{
		
		// Only maps named with R have target maps. All others give null.
		if(!m.contains("R"))
			return null;
		
		String t="";
		String map_name=m.split("\\{")[0];
		
		Map<String,String> spm = new HashMap<String,String>();
		Map<String,String> gen = new HashMap<String,String>();
		PiVector param = new PiVector(6);
		
		PsRMDatabase.getParameters(param,m);
		String[][] map=PsRMDatabase.loadFactorList(param.m_data[0],spm,gen);
		
		int j=0;

		for(j=0;;++j)
			if(map[j][0]==null) 
				break;

		for(int i=0;i<j;++i)
		{
			if(map[i][0].equals(map_name))
			{
				String value = spm.get(map[i][0]);
				if(value.contains(";"))
				{
					String[] sm=value.split(";");
					
					// The first listed target is taken as the main one.
					t=sm[0];
				}
				else
					t=value;
			}
		}
		
		// The target's own p and q are read from the database for named reflexible maps.
		if(!t.contains("R"))
			PsRMDatabase.getParameters(param,t);
		
		 if(t.contains("R"))
			t=withSchlafliSymbol(t);
		
		return t;
	}
	
	/**
	 * Appends {p,q} to a reflexible map named without it, as the factor list names targets; p and
	 * q are read from the maps file and swapped for a primed (dual) name.
	 */
	private static String withSchlafliSymbol(String t)
	{
		Map<String,String> d = new HashMap<String,String>();
		conderInformation(t,d);
		String[] sch=d.get(t).split("_")[0].split(",");
		int p=Integer.parseInt(sch[0].substring(1, sch[0].length()));
		int q=Integer.parseInt(sch[1].substring(0, sch[1].length()-1));
		if(t.contains("'"))
		{
			int s=p; p=q; q=s;
		}
		return t+"{"+p+","+q+"}";
	}
	
	/** 
	 * Get all possible target maps.
	 * @param m source map.
	 * @return All possible target maps.
	 */
	public static String[] getTargetMaps(String m)
	{
		if(!m.contains("R"))
			return null;
		
		int jMax=5;
		String[] t=new String[jMax];
		
		String map_name=m.split("\\{")[0];
		
		Map<String,String> spm = new HashMap<String,String>();
		Map<String,String> gen = new HashMap<String,String>();
		PiVector param = new PiVector(6);
		
		PsRMDatabase.getParameters(param,m);
		String[][] map=PsRMDatabase.loadFactorList(param.m_data[0],spm,gen);
		
		int j=0;

		for(j=0;;++j)
			if(map[j][0]==null) 
				break;

		for(int i=0;i<j;++i)
		{
			if(map[i][0].equals(map_name))
			{
				String value = spm.get(map[i][0]);
				if(value.contains(";"))
				{
					t=value.split(";");
				}
				else
					t= new String[] {value};
			}
		}
		
		for(int i=0;i<t.length;++i)
		{
			if(!t[i].contains("R"))
				PsRMDatabase.getParameters(param,t[i]);
			if(t[i].contains("R"))
				t[i] = withSchlafliSymbol(t[i]);
		}
		
		return t;
	}
	
	/** 
	 * Get the facto type of a given map of a certain genus.
	 * @param m source map of a certain genus.
	 * @return The facto type of the map.
	 */
	public static String getFtype(String m) {
		Map<String,String> spm = new HashMap<String,String>();
		Map<String,String> gen = new HashMap<String,String>();
		PiVector param = new PiVector(6);
		
		PsRMDatabase.getParameters(param,m);
		
		String[][] map=PsRMDatabase.loadFactorList(param.m_data[0],spm,gen);
		
		int j=0;

		for(j=0;;++j)
			if(map[j][0]==null) 
				break;
		
		String t=m.split("\\{")[0];
		
		for(int i=0;i<j;++i)
		{
			// Only the first row with this name is used.
			if(map[i][0].equals(t))
				return map[i][1].trim();
		}

		return null;
	}
}
