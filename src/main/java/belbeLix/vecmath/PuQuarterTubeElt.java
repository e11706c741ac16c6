/*
 * Builds, through runs of the external ACE program, the element table and the coset table of a
 * group on generators a, b, c, and hands them out through static getters. The base relators are
 * a^p, b^q, c^2, (ab)^2, (bc)^2 and (abc)^2. Extra relators come either from a list file, looked
 * up by two index numbers, or from the torus parameters. setParameter stores its arguments and
 * calls makeGroupInformation. That method names the output files, runs getTable only when the
 * group output is missing or empty, and then always calls parseOutputGroup to fill the static
 * arrays. All state is static and shared, so setTorusMap must come before setParameter whenever
 * the first index is 1.
 */
package belbeLix.vecmath;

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

public class PuQuarterTubeElt{
		
        /*This Class generate the group element and coset corresponding to t-symmetric quarter tube map        
        Element are label according to the following labelling (a tube map notation and ACE generator notation):                                                                              
                                                                                               
            T                                                                                   
            |                                                                                  
            |                           
        S |     R                                                          
          |---- a -----| */                                           
        
	
	private static int m_pt;  
	/**
	 * Exponents of b and of a in the base relators; together with the other fields they also form
	 * the output file names.
	 */
	private static int m_qt; 
	/**
	 * First index: 1 selects the built-in torus relators, any larger value selects a lookup in the
	 * list file by this number and m_it.
	 */
	private static int m_gt;  
	private static int m_it; 
        /**
         * Torus parameters, read only when m_gt is 1, both in the extra relators and in the file
         * names.
         */
        private static int m_a; 
	private static int m_b; 
	/**
	 * When set, R and S are swapped in relators taken from the list file, and a prime is added to
	 * the file names unless m_gt is 1.
	 */
	private static boolean m_dual;
        
	private static String[] m_elt;                    // elements of the group                          
	private static String[] m_coset;                 // coset representatives
        private static int[] m_ordCoset; // order of the coset representatives                         
        private static int[][] m_cosetPerm; // coset permutation matrix
	
	private static String[] m_eltH;                    // subgroup of the Quarter tube map (c,ab)                       
	private static int m_ordG;     // ordre of the group                          
	 
        private static int[] m_ordElt; // order of elements in the group                         
        /**
         * Rows follow the letter order of "aAbBc", and column k is the k-th table row; a row whose
         * letter is absent from the ACE header stays all zero.
         */
        private static int[][] m_perm; // permutation matrix
	
        /**
         * One shared input file, rewritten for the group run and again for the coset run.
         */
        private static final String m_aceInG = System.getProperty("user.dir") + "/data/belbeLix/aceIn.in";
        
        /**
         * Bare file names: they are joined to the data directory for the File objects and also
         * handed to the shell as redirect targets, with that directory as working directory.
         */
        private static String  m_aceOutG;
        private static String  m_aceOutCoset;
	
        private static File m_aceOutPath;
        private static File m_aceOutPathCoset;   
        
        /**
         * Reset in makeGroupInformation and extended in getTable, so it holds the extra relators
         * only after a run that recomputed the tables.
         */
        private static String  m_relator;
	
	public static void makeGroupInformation(){
            /* This Procedure calculates the group and its coset table*/
            
            m_aceOutG = "R"+m_gt+"."+m_it+"{"+ m_pt +"_"+ m_qt +"}"+"_T.out";
            m_aceOutCoset = "R"+m_gt+"."+m_it+"{"+ m_pt +"_"+ m_qt +"}"+"_T_coset.out";
            // Rebuilding the base relators here keeps extra relators from an earlier call from
            // piling up.
            m_relator = "a^"+m_pt+",b^"+m_qt+",c^2,(ab)^2,(bc)^2,(abc)^2";
            
            // The dual name replaces the one above, e.g. "R3.2'{4_4}_T.out".
            if(m_dual){
                m_aceOutG = "R"+m_gt+"."+m_it+"'{"+ m_pt +"_"+ m_qt +"}"+"_T.out";
                m_aceOutCoset = "R"+m_gt+"."+m_it+"'{"+ m_pt +"_"+ m_qt +"}"+"_T_coset.out";
            } 
            // Replaces both names above, so m_dual leaves no mark on torus names; a=2, b=0 gives
            // "R1.2{4_4}_20.out" when i is 2.
            if(m_gt == 1){ 
                m_aceOutG = "R"+m_gt+"."+m_it+"{"+ m_pt +"_"+ m_qt +"}"+"_"+m_a+m_b+".out";
                m_aceOutCoset = "R"+m_gt+"."+m_it+"{"+ m_pt +"_"+ m_qt +"}"+"_"+m_a+m_b+"_coset.out";
            }
          
            m_aceOutPath = new File(System.getProperty("user.dir") + "/data/belbeLix/"+m_aceOutG);                                       
            m_aceOutPathCoset = new File(System.getProperty("user.dir") + "/data/belbeLix/"+m_aceOutCoset);                 
            
            try{
                // Only a non-empty group output file counts as done; such a file is parsed as it
                // stands, so a map whose group file exists with content is never
                // recomputed.
                boolean exist = m_aceOutPath.exists() && m_aceOutPath.length() > 0;
                if(!exist){   
                    m_aceOutPath.createNewFile();
                    m_aceOutPathCoset.createNewFile();
                    getTable(); // calculate the elements
                }
                // Runs whether or not getTable ran, so the arrays always reflect whatever the
                // output files hold.
                parseOutputGroup();
            }catch(IOException e){
                System.err.println(e.getMessage());

            }        
        }
        
	/**
	 * Assembles the relator string, writes the ACE input twice and runs ACE twice, once for the
	 * whole group and once for the cosets of H.
	 */
	private static void getTable(){
            /* writes the ACE input and runs ACE for the group and its cosets*/    
        
            File file = new File(m_aceInG);
            try{
                boolean exist = file.exists();
                // An absent input file is created empty first; either way it is overwritten below.
                if(!exist){   // if file doesnt exists, then create it
                    FileWriter fstream = new FileWriter(m_aceInG);
                    BufferedWriter out = new BufferedWriter(fstream);
                    out.close();
                } 
            }catch(IOException e){
                System.err.println("Unable to write aceIn");
            }
              
            // Reads the list file: the first 18 lines are skipped, and each entry is then a name
            // line followed by three more lines.
            if(m_gt > 1){ /* read the relators of the map from the list of regular maps*/
                String symM_Trel = "";
                FileInputStream listStream = null;
                try
                {
                    FileInputStream fstream = new FileInputStream(System.getProperty("user.dir") + "/data/belbeLix/OrientableRegularMaps101.txt");
                    listStream = fstream;
                    DataInputStream in = new DataInputStream(fstream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));

                    int readline = 0;
                    String str;

                    while ((str = br.readLine()) != null ){
                        if (readline >= 18 ){

                            // A blank line is stepped over by reading the next one, which then
                            // takes its place as the name line.
                            if(str.length() == 0 ){
                                str = br.readLine();
                            }

                            String [] line = str.split("\\s+");
                            String [] g = line[0].split("\\.");

                            // Example: a name token "R3.2" splits into "R3" and "2", and dropping
                            // the first character gives g_T=3 and i=2.
                            int g_T = Integer.parseInt(g[0].substring(1,g[0].length()));
                            int i = Integer.parseInt(g[1]);

                            if ( str.length() != 0 ){
                                if (m_gt == g_T && m_it == i){
                                    String extraLine;
                                    // On a match, one line is skipped and the relators are taken
                                    // from the next line from its third character on. If a further
                                    // nonblank line follows, it is appended without its last
                                    // character; otherwise the single line loses its last
                                    // character.
                                    br.readLine();
                                    str = br.readLine();
                                    extraLine = br.readLine();
                                    if(extraLine.length() != 0){
                                        symM_Trel = str.substring(2,str.length());
                                        symM_Trel += extraLine.substring(0, extraLine.length() - 1);
                                    }
                                    else {
                                        symM_Trel = str.substring(2,str.length() - 1);
                                    }                                   
                                    String nrelator = "";
                                       // Example: "RS" becomes "SR"; every other character is
                                       // copied unchanged.
                                       if(m_dual){ // dual map: swap R and S
                                            for(int j = 0; j < symM_Trel.length() ; j++){
                                                Character c = symM_Trel.charAt(j);

                                                if(c.charValue() == 'S'){
                                                    nrelator += "R";
                                                }else if( c.charValue() == 'R'){
                                                    nrelator += "S";
                                                }else{
                                                    nrelator += c.toString();
                                                }
                                            }

                                            symM_Trel = nrelator;
                                        }
                                    break;
                                }
                                else{
                                    // A non-matching entry skips its three following lines, so the
                                    // next read lands on the next name line.
                                    br.readLine();
                                    br.readLine();
                                    br.readLine();
                                }    
                            }
                        }
                        readline++;
                    }

                    br.close();

                }catch (Exception e){
                    System.err.println(e.getMessage());
                }finally{
                    if(listStream != null) try{ listStream.close(); }catch(IOException ex){}
                }
                // Splits on a comma followed by whitespace; if no entry matched, the string stays
                // empty and gives one empty piece, which the length check below drops.
                String[] r = symM_Trel.split(",\\s+");
               // converted into (a,b,c) ACE generators 
                int len = r.length;
                String[]  extraRelators = new String[len];
                for(int i = 0;i < len;i++){
                    String nrelator = "";

                    for(int k = 0; k < r[i].length();k++ ){	
                        Character c = r[i].charAt(k);	       	

                        // Example: "(RT)^3" becomes "(a(bc))^3"; digits, brackets and other
                        // characters pass through unchanged.
                        if(c.charValue() == 'R'){
                            nrelator +="a";
                        }
                        else if( c.charValue() == 'S'){
                            nrelator += "b";
                        }
                        else if ( c.charValue() == 'T'){
                            nrelator +="(bc)"; // T is written as bc
                        }
                        else{
                            nrelator += c.toString();
                        }
                    }
                    extraRelators[i] = nrelator;
                }

		for(int i = 0;i < len;i++){
                    if(extraRelators[i].length() > 0) m_relator += ","+extraRelators[i];
                }

            }
            else if(m_gt == 1){ // relator of torus maps
                // Only the pairs (4,4), (3,6) and (6,3) get a torus relator, and only when a
                // equals b or b is 0. When a = b = 0, both relators are added with exponent 0.
                // Uppercase letters are the inverse generators in ACE notation.
                if(m_pt == 4 && m_qt == 4){
                    if (m_a == m_b){
                        m_relator += ",(Babc)^"+2*m_b ;
                    }
                    if(m_b == 0){
                        // Example: a=3, b=0 adds ",(aB)^3".
                        m_relator += ",(aB)^"+ m_a ;
                    }

                }else if(m_pt == 3 && m_qt == 6){
                    if (m_a == m_b){
                        m_relator += ",(abcbb)^"+2*m_b ;
                    }
                    if(m_b == 0){
                        m_relator += ",(aBB)^"+ m_a ;
                    }


                }else if(m_pt == 6 && m_qt == 3){ // relator of dual quarter tube map
                    if (m_a == m_b){
                        m_relator += ",(bbcaa)^"+2*m_b ;
                    }
                    if(m_b == 0){
                        m_relator += ",(bAA)^"+ m_a ;
                    }
                }
            }
	    
          // Writes the group presentation and a command line asking ACE to enumerate and print the
          // table that parseOutputGroup reads.
          try {
              
           FileOutputStream  fin = new FileOutputStream(m_aceInG);                                                                                                                                           
           PrintStream write = new PrintStream(fin); 
           write.println("group name:g;"+"\n");
           write.println("group generators:abc;"+"\n");
           write.println("group relators:"+ m_relator + ";");
           write.println("end");
           write.println("st;pr:-1,1000;");     
           fin.close();   
           
          }catch (IOException e){
              System.err.println("Unable to write to aceIn for element Input");
              // A failed write of the group input ends the whole program, unlike the other
              // failures here, which are only reported.
              System.exit(-1);
          }
                      
	  try{              
              FileWriter fstream = new FileWriter(m_aceOutG);
       	      BufferedWriter out = new BufferedWriter(fstream);
              // Runs through cmd; the shell feeds aceIn.in to ace.exe and redirects its output
              // into the named file, both resolved in the data directory given as the working
              // directory below.
              String commands = "cmd /c ace.exe <aceIn.in> " + m_aceOutG;
	      Runtime.getRuntime().exec(commands, null, new File(System.getProperty("user.dir") + "/data/belbeLix/")).waitFor();
              // waitFor keeps ACE reading aceIn.in and writing the group table before the input
              // file is overwritten for the coset run below.
              out.close();
          } catch (Exception e){
	      System.err.println("Unable to write aceOut for Group");
	  }
	   	
          /*Coset enumeration over the subgroup H = <c, ab>*/	
          try{
              FileOutputStream  fin = new FileOutputStream(m_aceInG);                                                                                                                                           
              PrintStream write = new PrintStream(fin);                                                                                              
              write.println("group name:g;");                                                                                              
              write.println("group generators:abc;");                                                                                  
              write.println("group relators:"+ m_relator + ";");                                                                                     
              write.println("subgroup name:H;");                                                                                        
              write.println("subgroup generators:c,ab;");                                                                                          
              write.println("end");
              write.println("st;pr:-1,100;");     
              fin.close();                                                                                             
  
          }catch (IOException e){
              System.err.println("Unable to write to aceIn For coset enumeration ");
          }
          
          try{
              FileWriter fstream = new FileWriter(m_aceOutCoset);
              BufferedWriter out = new BufferedWriter(fstream);
              String commands = "cmd /c ace.exe <aceIn.in> " + m_aceOutCoset;
	      Runtime.getRuntime().exec(commands, null, new File(System.getProperty("user.dir") + "/data/belbeLix/")).waitFor();
	      out.close();	
           }catch (Exception e){
	      System.err.println("Unable to write aceOut for coset");
	   }
       }
	
	/**
	 * Reads both ACE outputs in the same way. The fifth line gives the row count and sizes the
	 * arrays. The eighth line is the column header, and the rows come after it.
	 */
	private static void parseOutputGroup(){
            /*parse the ACE output files and extract the elements and permutation information*/    
	    int ind = 0, numGen;// ind = index
	    int[] perm;
	    String[] line;
	    String str = " ", gen;
	    int readline = 0;
	
	    //getting information element

	    FileInputStream groupStream = null;
	    try{
            FileInputStream fstream = new FileInputStream(m_aceOutPath);
            groupStream = fstream;
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
                
	    for(int i = 0; i < 5;i++){
                str = br.readLine();
	    }
	
	    line = str.split("\\s+");
	    // The third whitespace-separated token of the fifth line is taken as the group order.
	    m_ordG = Integer.parseInt(line[2]); 
	    m_elt = new String[m_ordG];
	    m_ordElt = new int[m_ordG];
	    m_perm = new int[5][m_ordG];
	    // Eight lines have been read by the end of the next three reads. The first line read in
	    // the loop is therefore tested with readline 8 and skipped, and the rows start at the
	    // tenth line of the file and run for m_ordG lines.
	    readline = 8;

	    //blank line & coincident coset line
            br.readLine();
            br.readLine();	
	    str = br.readLine();
	    str = str.trim(); //remove front and back white space
	    line = str.split("\\s+");
	    // The header has a coset column and a separator before the generator columns and two
	    // trailing columns, so 8 tokens give 4 generator columns.
	    numGen = line.length-4; // NB (-2 cos/ + 1 word + 1 order )
	    gen = "aAbBc"; // generators of the ACE output        
	    int[] is = new int[5];
	    is[1] = 1;
	    is[2] = 2;
	    is[3] = 3;
	    is[4] = 4;
	    // perm starts as the identity on 0..4. The loop below then points column i at the position
	    // of its letter in "aAbBc"; e.g. header columns a, A, b, c give {0,1,2,4}.
	    perm = is;
            
                
	    // reading generator & getting permutation of generator from aceOutput file
	    for(int i = 0; i < numGen; i ++ ){ // the generator columns start at position 2 in the line         
	        for(int j=0; j < gen.length(); j++){
	       	    if(line[i+2].charAt(0) == gen.charAt(j)){
	       		perm[i] = j;
	       	    }
	    	}
            }	
            while((str = br.readLine()) != null){
	       	if(readline >= 9 && readline < m_ordG+9){ // these lines contain the group elements
	       	    str = str.trim();
	       	    line = str.split("\\s+");    //split : \\s white space, + more one
	       	    int len = line.length;	       	   	   
	       	    // The first row is the identity: its word column is empty, so its name is set to "
	       	    // " and its order to 1 rather than read from the last two tokens.
	       	    if(ind == 0){
		        m_elt[ind]= " ";
		        m_ordElt[ind] = 1;	
	            } else {

		        // For the other rows, the last token is the word and the one before it is its
		        // order.
		        m_elt[ind]= line[len-1];
		        m_ordElt[ind] = Integer.parseInt(line[len-2]);
               
		    }
		               
		    for(int i = 0; i < numGen; i ++){
                        // The entry is stored exactly as ACE prints it; each table column gets the
                        // value from one row.
                        m_perm[perm[i]][ind] =  Integer.parseInt(line[2+i]);
                    }               
		    ind++;
	        }
                readline++;
            }
	    in.close();

            } catch (Exception e) {
	        System.err.println("Unable to open aceOut for permutation");
	        System.err.println(e.getMessage());
	    } finally {
	        if(groupStream != null) try{ groupStream.close(); }catch(IOException ex){}
	    }

	    
	    //getting information subgroup
	    ind = 0;

	    // This second pass follows the same line layout and column mapping for the coset output,
	    // filling the coset arrays.
	    try{
	
	        FileInputStream fstream = new FileInputStream(m_aceOutPathCoset);
                // Get the object of DataInputStream
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));

	        for(int i = 0; i < 5;i++){
                    str = br.readLine();
                }

	        line = str.split("\\s+");
                int ord = Integer.parseInt(line[2]); 
	        m_coset = new String[ord];
	        m_ordCoset = new int[ord];
                m_cosetPerm = new int[5][ord];

                m_coset[0] = "";
	        readline = 8;

	        //blank line & coincident coset line
                br.readLine();
                br.readLine();	
	        str = br.readLine();
	        str = str.trim(); //remove front and back white space
	        line = str.split("\\s+");
	        numGen = line.length-4; //remove  interval and order(+1 word + 1 order )
	        gen = "aAbBc"; // generators of the ACE output
	        int[] is1 = new int[5];
	        is1[1] = 1;
	        is1[2] = 2;
	        is1[3] = 3;
	        is1[4] = 4;
                perm = is1;
	
	        // reading generator & getting permutation of generator from aceOutput file
                for(int i = 0; i < numGen; i ++ ){ // the generator columns start at position 2 in the line         

	            for(int j=0; j < gen.length(); j++){

	                 if(line[i+2].charAt(0) == gen.charAt(j)){

	                     perm[i] = j;
	                 }
	            }		
                }         	 
	        while((str = br.readLine()) != null){

	            // Rows are taken from the tenth line on, for as many lines as the coset count read
	            // from the fifth line.
	            if(readline >= 9 && readline < ord + 9){
	                str = str.trim();
	                line = str.split("\\s+");    
                        
	                int len = line.length;

                        // Row 0 is the coset of H itself, with name " " and order 1, the same as
                        // the identity row above.
                        if(ind == 0){
                            m_coset[ind]= " ";
                            m_ordCoset[ind] = 1;                                             
                        } 
                        else {
                            m_coset[ind] = line[len-1];			             
                            m_ordCoset[ind] = Integer.parseInt(line[len-2]);

                        }


                        for(int i = 0; i < numGen; i ++ ){ // the generator columns start at position 2 in the line         
                            m_cosetPerm[perm[i]][ind] = Integer.parseInt(line[2+i]);
                        }
          	        ind++;
	            }
                    readline++;
                }	

	        br.close();

            }catch (Exception e) {
	        System.err.println("Unable to open aceOut for coset");
	        System.err.println(e.getMessage());         
	    }
	   
            
            // A fixed list of words built from the subgroup generators c and ab; it does not
            // depend on any parameter.
            m_eltH = new String[]{"",  "c","ab", "abc"};
      
        }	    
	
	
	
	/**
	 * Only stores the values and triggers no computation; call it before setParameter so that
	 * names and relators see them.
	 */
	public static void setTorusMap(int a, int b){
		m_a = a;
		m_b = b;
	}
	
	/**
	 * Every call recomputes or reloads all tables, replacing the arrays the getters return.
	 */
	public static void setParameter(int g, int i,int p, int q, boolean dual){
		m_gt = g;
		m_it = i;
		m_pt = p;     
		m_qt = q;
		m_dual = dual;
		makeGroupInformation();
	}
	
	/**
	 * Returns the shared array itself, which is null before the first setParameter; index 0 holds
	 * " " for the identity.
	 */
	public static String[] getElementTable(){
            return m_elt;
	}
	
        /**
         * Rows are indexed by the letter order of "aAbBc", columns by element index.
         */
        public static int[][] getPermutationTable(){
            return m_perm;
	}
	
        public static String[] getCosetSubgroupTable(){
            return m_coset;
	}
	
        /**
         * Same layout as the permutation table, with columns indexed by coset.
         */
        public static int[][] getCosetPermutation(){
            return m_cosetPerm;
	}
               
	public static String[] getSubgroup(){
            return m_eltH;
	}
}
