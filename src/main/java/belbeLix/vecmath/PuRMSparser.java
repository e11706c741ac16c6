/*
 * Reads a regular map label into an int array {genus, i, p, q} from fixed character positions,
 * without splitting. Character 0 is skipped. Each of the four numbers has one or two digits. A
 * number has two digits when the character after its first digit is not its separator ('.', '{',
 * ',' or '}'), and that shifts every later position by one.
 */
package belbeLix.vecmath;

/**
 * 
 * Sparse string in the form: _genus_{_i_,{{_p,_q}}}.
 * in the form: _genus_{_i_,{_p,_q}}.
 * 
 * */
public class PuRMSparser{
	
	/**
	 * 
	 * Sparse a string in the form _genus_{_i_,{_p,_q}}
	 * or in the form _genus_{_i_,{_p,_q}} in array of
	 * number.
	 * @param rm
	 * @return int gipq[] | The array of genus, archtectura,
	 * p and q.
	 * 
	 */
	public static int[] getRMparamater(String rm) {
		// Numbers are assumed to have at most two digits. Nothing after the closing brace of q is
		// read, so a trailing apostrophe is ignored.
		int[] gipq = new int[4];
		Character gFirst = rm.charAt(1);
		Character gSecond = rm.charAt(2);
		
		// A '.' at index 2 means a one-digit genus, so i starts at index 3. Otherwise indices 1
		// and 2 form the genus and i starts at index 4.
		if(gSecond == '.') {
			// genus 0 to 9
		    gipq[0] = Integer.parseInt(gFirst.toString());
		    Character iFirst = rm.charAt(3);
			Character iSecond = rm.charAt(4);
				// The architectura between 0 to 9
			    if(iSecond == '{') {
			    		gipq[1] = Integer.parseInt(iFirst.toString());
			    		Character pFirst = rm.charAt(5);
					    Character pSecond = rm.charAt(6);
					    // A comma right after p's first digit means p has one digit and q sits at
					    // indices 7 and 8. Otherwise p takes two digits and q moves to 8 and 9.
					    if(pSecond == ',') {
					    		gipq[2] = Integer.parseInt(pFirst.toString());
					    		Character qFirst = rm.charAt(7);
						    Character qSecond = rm.charAt(8);
						    // A '}' right after q's first digit means q has one digit. Otherwise
						    // the two characters are combined as tens and units.
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }else {
					    		gipq[2] = 10*Integer.parseInt(pFirst.toString())+
					    				Integer.parseInt(pSecond.toString());
					    		Character qFirst = rm.charAt(8);
						    Character qSecond = rm.charAt(9);
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }
			    }else if(iSecond != '{') {
			    		// Example, reading 2.13{4,10} from index 1: index 2 is '.', so genus = 2.
			    		// Index 4 is '3', not '{', so i = 13 and p starts at 6. Index 7 is ',', so
			    		// p = 4. Index 9 is '0', not '}', so q = 10.
			    		gipq[1] = 10*Integer.parseInt(iFirst.toString())+
			    				Integer.parseInt(iSecond.toString());
			    		Character pFirst = rm.charAt(6);
					    Character pSecond = rm.charAt(7);
					    if(pSecond == ',') {
					    		gipq[2] = Integer.parseInt(pFirst.toString());
					    		Character qFirst = rm.charAt(8);
						    Character qSecond = rm.charAt(9);
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }else {
					    		gipq[2] = 10*Integer.parseInt(pFirst.toString())+
					    				Integer.parseInt(pSecond.toString());
					    		Character qFirst = rm.charAt(9);
						    Character qSecond = rm.charAt(10);
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }
			    }
		}else{
			// genus from 10 to 99.
			gipq[0] = 10*Integer.parseInt(gFirst.toString())+
					Integer.parseInt(gSecond.toString());
			
			// With a two-digit genus the '.' is taken to be at index 3 and is not checked. Every
			// later position is one further than in the one-digit branch.
			Character iFirst = rm.charAt(4);
			Character iSecond = rm.charAt(5);
				// The architectura between from 0 to 9
			    if(iSecond == '{') {
			    		gipq[1] = Integer.parseInt(iFirst.toString());
			    		Character pFirst = rm.charAt(6);
					    Character pSecond = rm.charAt(7);
					    if(pSecond == ',') {
					    		gipq[2] = Integer.parseInt(pFirst.toString());
					    		Character qFirst = rm.charAt(8);
						    Character qSecond = rm.charAt(9);
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }else {
					    		gipq[2] = 10*Integer.parseInt(pFirst.toString())+
					    				Integer.parseInt(pSecond.toString());
					    		Character qFirst = rm.charAt(9);
						    Character qSecond = rm.charAt(10);
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }
			    }else if(iSecond != '{') {
			    		// Here both genus and i have two digits, so p starts at index 7 and q at 9
			    		// or 10. The furthest character read is at index 11.
			    		gipq[1] = 10*Integer.parseInt(iFirst.toString())+
			    				Integer.parseInt(iSecond.toString());
			    		Character pFirst = rm.charAt(7);
					    Character pSecond = rm.charAt(8);
					    if(pSecond == ',') {
					    		gipq[2] = Integer.parseInt(pFirst.toString());
					    		Character qFirst = rm.charAt(9);
						    Character qSecond = rm.charAt(10);
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }else {
					    		gipq[2] = 10*Integer.parseInt(pFirst.toString())+
					    				Integer.parseInt(pSecond.toString());
					    		Character qFirst = rm.charAt(10);
						    Character qSecond = rm.charAt(11);
						    if(qSecond == '}') {
						    		gipq[3] = Integer.parseInt(qFirst.toString());
						    }else {
						    		gipq[3] = 10*Integer.parseInt(qFirst.toString())+
						    				Integer.parseInt(qSecond.toString());
						    }
					    }
			    }
		}
	    
	    
	    return gipq;
	}

}
