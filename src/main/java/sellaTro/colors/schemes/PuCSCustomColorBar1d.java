package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;

/**
 * <p>
 * One dimensional color scheme given by a bar of color keys. Each key has a lower
 * and an upper color, inactive keys are interpolated between their active neighbors.
 * The normalized value is mapped through a sawtooth of m_numTeeth intervals.
 * </p>
 */
public class PuCSCustomColorBar1d extends PuAbstractColorScheme {
	
	/** 
	 * Name of file where the information about all color keys will be read and written.
	 */
	public String m_fullKeyColorFileName = "C:\\test\\colorSchemeKeys.txt";
	
	/**
	 * Value range that getColorImpl maps onto the bar [0,1].
	 */
	private double m_min, m_max;
	
	/**
	 * Number of keys in the color scheme. 
	 * Must be greater or equal to 2.
	 */
	private int m_numKeys = 11;
	
	/**
	 * Number of teeth in the color sawtooth scheme.
	 * Must be greater or equal to 1.
	 */
	private int m_numTeeth = 48;
	
	/**
	 * -1 mirrors each tooth of the sawtooth, see colorFromNormalizedValue.
	 */
	private double m_toothSlope = -1;
	
	/**
	 * Must have m_numKeys entries, the same as m_lowerKeyColor and m_bActive. The defaults have
	 * equal upper and lower colors, so no key is split.
	 */
	private Color[] m_upperKeyColor = new Color[] {
			new Color(0,    0,   0),
			new Color(127,  0,   0),			
			new Color(255,  0,   0),
			new Color(255,  127, 0),			
			new Color(255,  255, 0),			
			new Color(255,  255, 255),			
			new Color(0,    255, 255),
			new Color(0,    127, 255),			
			new Color(0,      0, 255),
			new Color(0,      0, 127),			
			new Color(0,      0, 0)
	};
	private Color[] m_lowerKeyColor = new Color[] {
			new Color(0,    0,   0),
			new Color(127,  0,   0),			
			new Color(255,  0,   0),
			new Color(255,  127, 0),			
			new Color(255,  255, 0),			
			new Color(255,  255, 255),			
			new Color(0,    255, 255),
			new Color(0,    127, 255),			
			new Color(0,      0, 255),
			new Color(0,      0, 127),			
			new Color(0,      0, 0)
	};
		
	/** 
	 * If false, then the color of this key is interpolated between neighboring keys.
	 */
	private boolean[] m_bActive = new boolean[] 
	                                       {
		true, false, true,
		false, true,  true,
		true,  false, true,
		false, true
	};
	
	/**
	 * Creates a custom color bar with the default keys on the range [0,1].
	 */
	public PuCSCustomColorBar1d() {
		super(1, "Custom Color Bar");
		
		m_min = 0.0;
		m_max = 1.0;
	}
	
	public void setNumKeys(int numKeys) {
		// Fewer than two keys is ignored, and so is an unchanged count. In both cases no
		// interpolation is done.
		if (numKeys < 2)
			return;
		
		if (numKeys == m_numKeys)
			return;
		
		// Entries beyond the old count start as null colors and inactive flags. They are filled by
		// the interpolateColors call below.
		boolean[] bActive = new boolean[numKeys];		
		Color[] upperKeyColor = new Color[numKeys];
		Color[] lowerKeyColor = new Color[numKeys];
		
		for (int i=0; i<Math.min(numKeys, m_numKeys); ++i) {
			bActive[i] = m_bActive[i];
			upperKeyColor[i] = m_upperKeyColor[i];
			lowerKeyColor[i] = m_lowerKeyColor[i];
		}
		m_bActive = bActive;
		m_upperKeyColor = upperKeyColor;
		m_lowerKeyColor = lowerKeyColor;
		
		m_numKeys = numKeys;
		interpolateColors();
	}
	public int getNumKeys() {
		return m_numKeys;
	}
	public void setKeyActive(int index, boolean flag) {
		// If no key is left active, interpolateColors only warns and leaves all colors as they
		// are.
		m_bActive[index] = flag;
		interpolateColors();
	}
	public boolean keyIsActive(int index) {
		return m_bActive[index];
	}
	public void setLowerKeyColor(int index, Color col) {
		// Every inactive key is overwritten by interpolateColors, so a color set on an inactive
		// key does not last.
		m_lowerKeyColor[index] = col;
		interpolateColors();
	}
	public Color getLowerKeyColor(int index) {
		return m_lowerKeyColor[index];
	}
	public void setUpperKeyColor(int index, Color col) {
		m_upperKeyColor[index] = col;
		interpolateColors();
	}
	public Color getUpperKeyColor(int index) {
		return m_upperKeyColor[index];
	}
	
	public boolean keyIsSplit(int index) {
		// getRGB includes alpha, so colors that differ only in alpha also count as split.
		if (m_upperKeyColor[index].getRGB() != m_lowerKeyColor[index].getRGB())
			return true;
		else return false;
	}
	
	public void setNumTeeth(int numTeeth) {
		// Non-positive counts are ignored because colorFromNormalizedValue divides by m_numTeeth.
		if (numTeeth > 0) m_numTeeth = numTeeth;
	}
	public int getNumTeeth() {
		return m_numTeeth;
	}
	public void setToothSlope(double toothSlope) {
		m_toothSlope = toothSlope;
	}
	public double getToothSlope() {
		return m_toothSlope;
	}
	public void setMinimum(double min) {
		m_min = min;
	}
	public double getMinimum() {
		return m_min;
	}
	public void setMaximum(double max) {
		m_max = max;
	}
	public double getMaximum() {
		return m_max;
	}
	
	/** 
	* Interpolate the keys where they are not active.
	*/
	public void interpolateColors() {
		int firstActive=-1, lastActive=-1, nextActive=0, intervalSize=0;
		for (int i=0; i<m_numKeys; ++i) {
			if (keyIsActive(i)) {
				if (firstActive==-1) firstActive = i;
				lastActive = i;
			}
		}
		if (firstActive == -1) {
			PsDebug.warning("There should be at least one active key color!");
			return;
		}
		
		// copy the first to all keys below
		for (int i=0; i<firstActive; ++i) {
			// Keys below the first active key take its lower color in both fields.
			m_upperKeyColor[i] = m_lowerKeyColor[firstActive];
			m_lowerKeyColor[i] = m_lowerKeyColor[firstActive];
		}
		
		// do the interpolation in the middle
		for (int i=firstActive; i<lastActive; ++i) {
			// firstActive is reused here as the previous active key. Because i starts on an active
			// key, nextActive and intervalSize are always set before the first blend.
			if (keyIsActive(i)) {				
				firstActive = i;
				for (int j=i+1; j<=lastActive; ++j) {
					if (keyIsActive(j)) {
						nextActive = j;
						intervalSize = j-firstActive;
						break;
					}
				}
				continue;
			}			
			// The fraction of the way from the previous active key to the next. For example, with
			// active keys 2 and 4, key 3 gets blend 0.5. The (int) casts below truncate rather
			// than round.
			double blend = 1.0*(i-firstActive)/(1.0*intervalSize);
			int r  = (int)(( 1.0-blend)*(double)(m_upperKeyColor[firstActive].getRed())   + blend*(double)(m_lowerKeyColor[nextActive].getRed()));
			int g  = (int)(( 1.0-blend)*(double)(m_upperKeyColor[firstActive].getGreen()) + blend*(double)(m_lowerKeyColor[nextActive].getGreen()));
			int b  = (int)(( 1.0-blend)*(double)(m_upperKeyColor[firstActive].getBlue())  + blend*(double)(m_lowerKeyColor[nextActive].getBlue()));
			
			if (r<0)   r = 0;
			if (r>255) r = 255;
			if (g<0)   g = 0;
			if (g>255) g = 255;
			if (b<0)   b = 0;
			if (b>255) b = 255;
			
			Color blendColor = new Color(r,g,b);
			
			m_upperKeyColor[i] = blendColor;
			m_lowerKeyColor[i] = blendColor;
			continue;
		}
		
		// copy the last to all keys above
		for (int i=lastActive+1; i<m_numKeys; ++i) {
			// Keys above the last active key take its upper color in both fields. This is also how
			// slots added by setNumKeys get their colors.
			m_upperKeyColor[i] = m_upperKeyColor[lastActive];
			m_lowerKeyColor[i] = m_upperKeyColor[lastActive];
		}
	}
	
	/** Get the color corresponding to the specified double value.
	 *  @param v the double value (to be normalized with m_min,m_max) 
	 *  @return the color corresponding to the value.
	 */
	public int getColorImpl(double v) {
		// For a degenerate range, values below it map to -1 (first key's lower color), values
		// above it map to 2 (last key's upper color), and values inside it map to the middle of
		// the bar.
		if (Math.abs(m_max-m_min)<1e-10) {
			if (v < m_min) v = -1.0;
			else if (v > m_max) v = 2.0;
			else v = 0.5;
		}
		else {
			// normalize value
			v -= m_min;
			// If m_max is smaller than m_min the denominator is negative, so the bar is traversed
			// in reverse.
			v /= (m_max-m_min);
		}
		
		return colorFromNormalizedValue(v);
	}
	
	/** Get the color corresponding to the specified normalized double value.
	  * @param v the double value (already normalized, i.e. in range 0,1) 
	  * @return the color corresponding to the value.
	  */
	public int colorFromNormalizedValue(double v) {
		if (v >= 0.0 && v <= 1.0) {			
			// map the value into the sawtooth of m_numTeeth intervals
			int i = (int)(v*m_numTeeth);
			// Maps v onto the centre of its tooth plus m_toothSlope times the offset from that
			// centre. The centre is (2i+1)/(2*m_numTeeth). With slope 1 the value is unchanged,
			// with 0 each tooth is one flat value, and with -1 each tooth is mirrored. For
			// example, with 48 teeth, slope -1 and v = 0.01: i = 0, the centre is 1/96, and the
			// result is 1/48 - 0.01 ≈ 0.0108.
			v = (2.0*(i)+1.0)*(1.0-m_toothSlope)/(2.0*m_numTeeth) + m_toothSlope*v;
		}
		// Key k sits at k/(m_numKeys-1). Between key index and index+1 the color runs from the
		// upper color of index to the lower color of index+1, so a key whose two colors differ
		// shows a jump there.
		int index = (int) Math.floor(v*(m_numKeys-1));
		// Without this, v == 1 would take the last key's upper color. With index m_numKeys-2 and
		// gamma 1 it takes the last key's lower color instead.
		if (v==1) index=m_numKeys-2;
		// Values above the bar, including out-of-range input that skipped the sawtooth, get the
		// last key's upper color. Values below 0 get the first key's lower color.
		if (index >= m_numKeys-1) return m_upperKeyColor[m_numKeys-1].getRGB();
		if (index < 0) return m_lowerKeyColor[0].getRGB();
		double gamma = (v*(m_numKeys-1) - index);
		
		int r  = (int)(( 1.0-gamma)*(double)(m_upperKeyColor[index].getRed())   + gamma*((double)(m_lowerKeyColor[index+1].getRed())));
		int g  = (int)(( 1.0-gamma)*(double)(m_upperKeyColor[index].getGreen()) + gamma*((double)(m_lowerKeyColor[index+1].getGreen())));
		int b  = (int)(( 1.0-gamma)*(double)(m_upperKeyColor[index].getBlue())  + gamma*((double)(m_lowerKeyColor[index+1].getBlue())));
		
		if (r<0)   r = 0;
		if (r>255) r = 255;
		if (g<0)   g = 0;
		if (g>255) g = 255;
		if (b<0)   b = 0;
		if (b>255) b = 255;
		
		Color linColor = new Color(r, g, b);
		
		return linColor.getRGB();
	}
	
	@Override
	public String getName() {return "Custom Color Wheel";}
	
	public void storeKeyColors() {
		
		String fileName = m_fullKeyColorFileName; 
		File schemeFile = new File(fileName);
		
		FileWriter fw = null;
		BufferedWriter bw;
		try {
			fw = new FileWriter(schemeFile, false);
			bw = new BufferedWriter(fw);
					
			bw.write("Angle Offset: none\r\n");
			bw.write("Number of Intervals: " + m_numTeeth + "\r\n");
			bw.write("Slope: " + BigDecimal.valueOf(m_toothSlope).toPlainString() + "\r\n");
			bw.write("Interval Offset: none\r\n");
			                       
			for(int i=0; i<m_numKeys; i++) {
				if (keyIsActive(i)) {
					bw.write("1\r\n");
				}
				else {
					bw.write("0\r\n");					
				}
				// The lower color is written before the upper color. loadKeyColors reads the seven
				// numbers in this same order.
				bw.write(m_lowerKeyColor[i].getRed() + " " + m_lowerKeyColor[i].getGreen() + " " + m_lowerKeyColor[i].getBlue() + " " + "\r\n");
				bw.write(m_upperKeyColor[i].getRed() + " " + m_upperKeyColor[i].getGreen() + " " + m_upperKeyColor[i].getBlue() + " " + "\r\n");
			}
			bw.close();
		}
		catch(IOException ioe){
			ioe.printStackTrace();
		}
		finally {
			if (fw != null) {
				try { fw.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
	}
	
	public void loadKeyColors() {
		String fileName = m_fullKeyColorFileName; 
		File schemeFile = new File(fileName);
		
		
		FileReader fr = null;
		BufferedReader br;
		StreamTokenizer st;
		
		try {
			fr = new FileReader(schemeFile);
			br = new BufferedReader(fr);
			st = new StreamTokenizer(br);
			
			st.parseNumbers();
			st.eolIsSignificant(true);  //Sets whether or not the StreamTokenizer recognizes the end-of-line character. 
			// Character 58 is ':', so "Offset:" or "Slope:" is read as a single word token. The
			// token counts below rely on that.
			st.wordChars(58, 58);       //Specifies that all characters in the range low to high are to be considered part of words, and not "ordinary", "comment", "quote", and "white space" characters. 
			
			// Each header line has exactly the tokens written by storeKeyColors. After the eighth
			// token nval holds the number of intervals, and after three more it holds the slope.
			st.nextToken(); st.nextToken(); st.nextToken(); st.nextToken(); //Read "Angle Offset: none" and the end of line
			st.nextToken(); st.nextToken(); st.nextToken(); st.nextToken(); //Read "Number of Intervals:" and its value
			int numTeeth = (int)st.nval;
			
			st.nextToken(); st.nextToken(); st.nextToken();                 //Read the end of line, "Slope:" and its value
			double toothSlope = st.nval;
			
			st.nextToken(); st.nextToken(); st.nextToken();                 //Read the end of line and "Interval Offset:"
			st.nextToken(); st.nextToken();                                 //Read "none" and the end of line
			int numInts = 0;
			PiVector intValue = new PiVector(7); //Room for the 7 numbers of one key
			st.nextToken(); 
			
			while(st.ttype != StreamTokenizer.TT_EOF) {	//Until we reach the end of file
			   if(st.ttype == StreamTokenizer.TT_EOL){  //Skip end of line characters
				   st.nextToken();
			   } 
			   else {									//If it's a character other than end of line, then
				   if(numInts >= intValue.getSize())
					    intValue.setSize(intValue.getSize()+7);
			   
				   intValue.m_data[numInts] = (int)st.nval;	//Add to the numInts.th position.
				   numInts++;							//Increment numInts
				   st.nextToken();						//Read the next token and keep the loop continued
			   }
			}

			// check values
			boolean setData=true;
			if (numTeeth<1) {PsDebug.warning("Loaded num intervals = "+numTeeth); setData=false;}
			if (numInts/7<2) {PsDebug.warning("Loaded num keys = "+(numInts/7)); setData=false;}
			// Each key is 7 numbers: the active flag, the lower R G B and the upper R G B.
			if (numInts%7!=0) {PsDebug.warning("Parsing Colors failed, each color should be one 0/1 flag and twice R G B (i.e. 7 numbers)."); setData=false;}
			for (int i=0; i<numInts/7; ++i) {
				if (intValue.m_data[7*i+0]<0 || intValue.m_data[7*i+0]>1) {
					PsDebug.warning("Parsing Colors: First number of color "+i+" should be a 0/1 flag"); setData=false;}
				for (int j=1; j<7; ++j) 				
					if (intValue.m_data[7*i+j]<0 || intValue.m_data[7*i+j]>255) {
					PsDebug.warning("Parsing Colors: "+(j)+"-th number of color "+i+" is not in 0 to 255 range."); setData=false;}
			}
			
			// Nothing is changed unless every check passed, so an invalid file leaves the scheme
			// as it was.
			if (setData) {
				m_numTeeth = numTeeth;
				m_toothSlope = toothSlope;
				setNumKeys(numInts/7);
				for (int i=0; i<m_numKeys; ++i) {
					m_bActive[i]       = (intValue.m_data[7*i+0] == 1);
					m_lowerKeyColor[i] = new Color(intValue.m_data[7*i+1], intValue.m_data[7*i+2], intValue.m_data[7*i+3]);
					m_upperKeyColor[i] = new Color(intValue.m_data[7*i+4], intValue.m_data[7*i+5], intValue.m_data[7*i+6]);
				}
			}
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (fr != null) {
				try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
	}
	

	public void refine() {

		int nKeys = m_numKeys;
		// Inserts one inactive key between each pair of neighbours, for example 11 keys become 21.
		setNumKeys(2*nKeys-1);
		
		// Runs downwards because key i moves to slot 2i >= i, so no key is overwritten before it
		// has been moved. The last key has no odd slot after it, since 2*(nKeys-1)+1 is out of
		// range.
		for (int i=nKeys-1; i>=0; --i) {
			m_upperKeyColor[2*i] = m_upperKeyColor[i];
			m_lowerKeyColor[2*i] = m_lowerKeyColor[i];
			m_bActive[2*i]       = m_bActive[i];
			if (i!=nKeys-1) m_bActive[2*i+1] = false;
		}
		
		interpolateColors();
	}

	/** 
	 * Remove all inactive keys (that have not been changed from their first
	 * interpolated value) and make all keys active.
	 */
	public void removeInactiveKeys() {
		int numActive = 0;
		for (int i=0; i<m_numKeys; ++i) if (keyIsActive(i)) ++numActive;
		// setNumKeys ignores counts below 2, so compacting is only done when at least two keys are
		// active.
		if (numActive < 2) return;
		numActive = 0;
		for (int i=0; i<m_numKeys; ++i) {
			if (keyIsActive(i)) {				
				// numActive never exceeds i, so the compaction in place only overwrites entries
				// that have already been read.
				m_upperKeyColor[numActive] = m_upperKeyColor[i];
				m_lowerKeyColor[numActive] = m_lowerKeyColor[i];
				m_bActive[numActive]       = true;
				++ numActive;
			}
		}
		setNumKeys(numActive);
	}
	
	public void resample() {
    	PgPolygon poly = new PgPolygon(3);
    	poly.setNumVertices(m_numKeys);
    	poly.setClosed(false);
    	for (int i=0; i<m_numKeys; ++i) {
    		// Only the upper colors are resampled. Afterwards every key is active and has equal
    		// lower and upper colors.
    		double[] xyz = rgb2xyz(m_upperKeyColor[i].getRed(),m_upperKeyColor[i].getGreen(),m_upperKeyColor[i].getBlue());
    		double[] cieLab = xyz2Cielab(xyz[0],xyz[1],xyz[2]);
    		poly.setVertex(i,new PdVector(cieLab[0],cieLab[1],cieLab[2]));
    	}
    	PwCleanMesh.resamplePolygon(poly,m_numKeys);
    	for (int i=0; i<m_numKeys; ++i) {
    		PdVector vertex = poly.getVertex(i);
    		double[] xyz = cielab2xyz(vertex.m_data[0],vertex.m_data[1],vertex.m_data[2]);
    		int[]   rgb = xyz2rgb(xyz[0],xyz[1],xyz[2]);
    		m_upperKeyColor[i] = new Color(rgb[0],rgb[1],rgb[2]);
    		m_lowerKeyColor[i] = m_upperKeyColor[i];
    		m_bActive[i]       = true;
    	}
	}
	public void printColorDistances() {    	
		DecimalFormat df = new DecimalFormat("000.00");
		DecimalFormat intf = new DecimalFormat("000");
    	PsDebug.message("+------------+---------------+---------------+---------------+---------------+");
    	PsDebug.message("| Color Dist | in CIE-L*a*b* | in CIE-L*u*v* | in CIE 1994   | in CIEDE 2000 |");
    	for (int i=0; i<m_numKeys-1; ++i) {
    		if (i%5 == 0) PsDebug.message("+------------+---------------+---------------+---------------+---------------+");
    		// Since i < m_numKeys-1, (i+1)%m_numKeys is always i+1. A separator line is printed
    		// every five rows.
    		PsDebug.message(
    				"| "+intf.format(i)+" to "+intf.format((i+1)%m_numKeys)+" | "
    				+"       "+df.format(colDist76Cielab(m_upperKeyColor[i],m_upperKeyColor[i+1]))+" | "
    				+"       "+df.format(colDist76Cieluv(m_upperKeyColor[i],m_upperKeyColor[i+1]))+" | "
    				+"       "+df.format(colDist94Cielab(m_upperKeyColor[i],m_upperKeyColor[i+1]))+" | "
    				+"       "+df.format(colDist2000Cielab(m_upperKeyColor[i],m_upperKeyColor[i+1]))+" |"
    		);
    	}
    	PsDebug.message("+------------+---------------+---------------+---------------+---------------+");    	
	}
	
	
	@Override
	public int getColor(PdVector v) {
		// Only the first component of v is used.
		return getColorImpl(v.m_data[0]);
	}
	
	///////////////////////////////////////////////////////////////////
	
	public static double[] rgb2xyz(int r, int g, int b) {
		 // sRGB with a 0..100 scale. For example, white (255,255,255) gives about (95.05, 100.0,
		 // 108.9), the row sums of the matrix.
		 double rd = r/255.0;
		 double gd = g/255.0;
		 double bd = b/255.0;
		 
		 if (rd > 0.04045) rd =  Math.pow((rd+0.055)/1.055,2.4);
		 else              rd /= 12.92;		
		 if (gd > 0.04045) gd =  Math.pow((gd+0.055)/1.055,2.4);
		 else              gd /= 12.92;		
		 if (bd > 0.04045) bd =  Math.pow((bd+0.055)/1.055,2.4);
		 else              bd /= 12.92;	
		 
		 rd *= 100.0;
		 gd *= 100.0;
		 bd *= 100.0;
		 
		 double x = rd*0.4124 + gd*0.3576 + bd*0.1805;
		 double y = rd*0.2126 + gd*0.7152 + bd*0.0722;
		 double z = rd*0.0193 + gd*0.1192 + bd*0.9505;
		 
		 return new double[] {x,y,z};
	}
	
	public static int[] xyz2rgb(double x, double y, double z) {

		 double xx = x/100.0;
		 double yy = y/100.0;
		 double zz = z/100.0;
		 
		 double r = xx* 3.2406 + yy*(-1.5372) + zz*(-0.4986);
		 double g = xx*(-0.9689) + yy*1.8758 + zz* 0.0415;
		 double b = xx* 0.0557 + yy*(-0.2040) + zz* 1.0570;
		 
		 if (r>0.0031308) r = 1.055*Math.pow(r,1.0/2.4) - 0.055;
		 else 			  r *= 12.92;
		 if (g>0.0031308) g = 1.055*Math.pow(g,1.0/2.4) - 0.055;
		 else 			  g *= 12.92;
		 if (b>0.0031308) b = 1.055*Math.pow(b,1.0/2.4) - 0.055;
		 else 			  b *= 12.92;
		 
		 // Truncates rather than rounds, so an rgb2xyz/xyz2rgb round trip can come back one step
		 // lower. The result is clamped to 0..255.
		 int red   = (int)(r * 255.0);
		 if (red<0) red=0;
		 if (red>255) red=255;
		 
		 int green = (int)(g * 255.0);
		 if (green<0) green=0;
		 if (green>255) green=255;
		 
		 int blue  = (int)(b * 255.0);	 
		 if (blue<0) blue=0;
		 if (blue>255) blue=255;
		 
		 return new int[] {red,green,blue};
	}
	
	public static double[] xyz2HunterLab(double x, double y, double z) {
		// Non-positive Y returns zeros because a and b divide by sqrt(y).
		if (y<=0)
			return new double[] {0,0,0};
		double L = 10*Math.sqrt(y);
		double a = 17.5*(1.02*x-y)/Math.sqrt(y);   // values 1.02 and 0.847 are for a 2 degree 
		double b = 7.0*(y-0.847*z)/Math.sqrt(y);   // observer and a standard illuminant,
												   // e.g. D65
		return new double[]{L,a,b};
	}
	
	public static double[] hunterLab2xyz(double L, double a, double b) {
		double y = L/10.0;
		double x = a/17.5 * L/10.0;
		double z = b/7.0  * L/10.0;
		
		y = y*y;
		x = (x+y)/1.02;
		z = -(z-y)/0.847;
		
		return new double[]{x,y,z};
	}
	
	public static double[] xyz2Cielab(double x, double y, double z) {
		// D65 standard illuminant white point
		double refX = 95.047;
		double refY = 100.000;
		double refZ = 108.883;
		
		x /= refX;
		y /= refY;
		z /= refZ;
		
		// White (95.047, 100, 108.883) gives L = 100 with a = b = 0. Black takes the linear
		// branch, 16/116, and gives L = 0.
		if ( x > 0.008856 ) x = Math.pow(x,1.0/3.0);
		else			    x = (7.787 * x) + (16.0 / 116.0);
		if ( y > 0.008856 ) y = Math.pow(y,1.0/3.0);
		else			    y = (7.787 * y) + (16.0 / 116.0);
		if ( z > 0.008856 ) z = Math.pow(z,1.0/3.0);
		else			    z = (7.787 * z) + (16.0 / 116.0);
		
		double L = 116.0*y - 16.0;
		double a = 500*(x-y);
		double b = 200*(y-z);
		
		return new double[]{L,a,b};
	}
	
	public static double[] cielab2xyz(double L, double a, double b) {
		
		double y,x,z;
		y = (L+16.0)/116.0;
		x = (a/500.0)+y;
		z = y-(b/200.0);
		
		// D65 standard illuminant white point
		double refX = 95.047;
		double refY = 100.000;
		double refZ = 108.883;
		
		double y3 = Math.pow(y,3);
		// The branch is chosen on the cube, mirroring the 0.008856 test in xyz2Cielab.
		if ( y3 > 0.008856 ) y = y3;
		else         y = (y-16.0/116.0)/7.787;
		double x3 = Math.pow(x,3);
		if ( x3 > 0.008856 ) x = x3;
		else         x = (x-16.0/116.0)/7.787;
		double z3 = Math.pow(z,3);
		if ( z3 > 0.008856 ) z = z3;
		else         z = (z-16.0/116.0)/7.787;
		
		x *= refX;
		y *= refY;
		z *= refZ;
		
		return new double[] {x,y,z};
	}
	
	public static double[] xyz2Cieluv (double x, double y, double z) {
		// Black returns zeros because x+15y+3z would be 0 in the divisions below.
		if (x==0 && y==0 && z==0)
			return new double[]{0,0,0};
		
		double u  = 4*x/(x+15*y+3*z);
		double v  = 9*y/(x+15*y+3*z);
		
		// !YPrime: Light reflectance of the color
		double yy = y/100.0;
		     if ( yy > 0.008856 ) yy = Math.pow(yy,1.0/3.0);
			 else			             yy = (7.787 * yy) + (16.0 / 116.0);
			 
												
		// D65 standard illuminant white point
		double ref_x =  95.047;
		double ref_y = 100.000;
		double ref_z = 108.883;
		
		// These are actually the u and v of the reference white point
		double ref_u  = 4*ref_x/(ref_x+15*ref_y+3*ref_z);
		double ref_v  = 9*ref_y/(ref_x+15*ref_y+3*ref_z);
				
		double l = 116*yy - 16.0;
		u = 13*l*(u-ref_u);
		v = 13*l*(v-ref_v);
		
		return new double[] {l,u,v};
	}
	
	public static double[] cieluv2xyz (double l, double u, double v) {
		// l == 0 returns zeros because u and v are divided by 13*l below.
		if (l==0)
			return new double[]{0,0,0};
		
		// !YPrime: Light reflectance of the color
		double y = (l+16.0)/116.0;
		double y3 = Math.pow(y,3);
		if ( y3 > 0.008856 ) y = y3;
		else         y = (y-16.0/116.0)/7.787;
		
												
		// D65 standard illuminant white point
		double ref_x =  95.047;
		double ref_y = 100.000;
		double ref_z = 108.883;
		
		// These are actually the u and v of the reference white point
		double ref_u  = 4*ref_x/(ref_x+15*ref_y+3*ref_z);
		double ref_v  = 9*ref_y/(ref_x+15*ref_y+3*ref_z);
		
		double uu = u/(13*l) + ref_u;
		double vv = v/(13*l) + ref_v;
		
		y *= 100.0; 
	
		// inversion of
		// x = -9*u*y/((u - 4)* v  - u*v)
		double x =  -9*y*uu/((uu-4)*vv-uu*vv);
		
		//        (9*y - 15*v*y - v*x) /(3*v)
		double z =   (9*y - 15*vv*y - vv*x) /(3*vv);
		
		return new double[] {x,y,z};
	}
	
	public static double colDist76Cielab(Color col1, Color col2) {
		double[] xyz1 = rgb2xyz(col1.getRed(), col1.getGreen(), col1.getBlue());
		double[] xyz2 = rgb2xyz(col2.getRed(), col2.getGreen(), col2.getBlue());
		
		double[] cl1 = xyz2Cielab(xyz1[0], xyz1[1], xyz1[2]);
		double[] cl2 = xyz2Cielab(xyz2[0], xyz2[1], xyz2[2]);
		
		double ds = (cl1[0] - cl2[0]) * (cl1[0] - cl2[0])
		          + (cl1[1] - cl2[1]) * (cl1[1] - cl2[1])
		          + (cl1[2] - cl2[2]) * (cl1[2] - cl2[2]);
		
		return Math.sqrt(ds);
	}
	
	public static double colDist76Cieluv(Color col1, Color col2) {
		double[] xyz1 = rgb2xyz(col1.getRed(), col1.getGreen(), col1.getBlue());
		double[] xyz2 = rgb2xyz(col2.getRed(), col2.getGreen(), col2.getBlue());
		
		double[] cl1 = xyz2Cieluv(xyz1[0], xyz1[1], xyz1[2]);
		double[] cl2 = xyz2Cieluv(xyz2[0], xyz2[1], xyz2[2]);
		
		double ds = (cl1[0] - cl2[0]) * (cl1[0] - cl2[0])
		          + (cl1[1] - cl2[1]) * (cl1[1] - cl2[1])
		          + (cl1[2] - cl2[2]) * (cl1[2] - cl2[2]);
		
		return Math.sqrt(ds);
	}
	
	public static double colDist94Cielab(Color col1, Color col2) {
		double[] xyz1 = rgb2xyz(col1.getRed(), col1.getGreen(), col1.getBlue());
		double[] xyz2 = rgb2xyz(col2.getRed(), col2.getGreen(), col2.getBlue());
		
		double[] cl1 = xyz2Cielab(xyz1[0], xyz1[1], xyz1[2]);
		double[] cl2 = xyz2Cielab(xyz2[0], xyz2[1], xyz2[2]);
		
		// Delta_L = L1-L2, Delta_C = C1-C2, Delta_a = a1-a2, Delta_b = b1-b2
		//
		// Delta_L^2      Delta_C^2    (Delta_a^2+Delta_b^2 - Delta_C^2)
		// -------   +    ---------  + -------------------------------
		// (kL*sL)^2      (kC*sC)^2             (kH*sH)^2
		//
		// sL = 1   sC = 1+k1*C   sH = 1+k2*C
		
		double kL = 1;
		double sL = 1;
		
		double k1 = 0.045;
		double k2 = 0.015;
		double C1 = Math.sqrt(cl1[1]*cl1[1] + cl1[2]*cl1[2]);
		double C2 = Math.sqrt(cl2[1]*cl2[1] + cl2[2]*cl2[2]);
		// The chroma for sC and sH is the geometric mean of C1 and C2, so the distance is
		// symmetric in the two colors.
		double Cm = Math.sqrt(C1*C2);
		double kC=1, kH=1, sH, sC;
		sC = 1+k1*Cm;
		sH = 1+k2*Cm;
		
		double ds = ( (cl1[0]-cl2[0])  * (cl1[0]-cl2[0]) )/(kL*sL*kL*sL) 
			      + ((C1-C2)*(C1-C2)) /(kC*sC*kC*sC)
			      + ( ((cl1[1]-cl2[1])*(cl1[1]-cl2[1])
			          +(cl1[2]-cl2[2])*(cl1[2]-cl2[2])
			          -(C1-C2)*(C1-C2) )/(kH*sH*kH*sH) );
		
		return Math.sqrt(ds);
	}
	
	/** 
	 *  CIEDE 2000 color distance of two colors in CIE-L*a*b*.
	 *  
	 * @param col1 first color
	 * @param col2 second color
	 * @return the CIEDE 2000 color distance
	 */
	public static double colDist2000Cielab(Color col1, Color col2) {
		double[] xyz1 = rgb2xyz(col1.getRed(), col1.getGreen(), col1.getBlue());
		double[] xyz2 = rgb2xyz(col2.getRed(), col2.getGreen(), col2.getBlue());
		
		double[] cl1 = xyz2Cielab(xyz1[0], xyz1[1], xyz1[2]);
		double[] cl2 = xyz2Cielab(xyz2[0], xyz2[1], xyz2[2]);
		
		// we denote primed variables with the letter s in the end
		
		// C1 = Sqrt(a1^2+b1^2)   C2 = Sqrt(a2^2+b2^2)
		
		// G = 0.5* (1-Sqrt(Cm^7/(Cm^7 + 25^7))) where Cm = (C1 + C2)/2
		// as1 = (1 + G) * a1        as2 = (1 + G) * a2 
		// Cs1 = Sqrt(as1^2+b1^2)    Cs2 = Sqrt(as2^2+b2^2)
		// hs1 = Atan2(b1,as1)       if hs1<0 then hs1 = hs1 + 2pi, convert to degrees.
		// hs2 = Atan2(b2,as2)       if hs2<0 then hs2 = hs2 + 2pi, convert to degrees.
		
		// dLs  = L2 - L1      dCs = Cs2 - Cs1 
		// dhs = hs2 - hs1     If  |hs2 – hs1| <= 180
		// 			    dhs = hs2 - hs1
		//		else
		// 		    if hs2 – hs1 > 180
		// 		dhs = hs2 – hs1 - 360
		// 		      else
		// 		dhs= hs2 – hs1 + 360
		// 	      dHs = 2*Sqrt(Cs1*Cs2)*sin(dhs/2)
		
		// Lms = (L1+L2)/2     Cms = (Cs1 + Cs2)/2
		// hms: If  |hs2 – hs1| <= 180
		// 			    hms = (hs2+hs1)/2
		// elseif hs1+hs2 < 360
		// 		    hms = (hs1+hs2+360)/2
		// 	      else
		// 		    hms = (hs1+hs2-360)/2
		
		// T = 1 - 0.17*cos(hms-30)
		//       + 0.24*cos(2*hms)
		//       + 0.32*cos(3*hms+6)
		//       - 0.2*cos(4*hms-63)
		
		// dth = 30*exp[-((hms-275)/25)^2]
		
		// Cms^7 = Power(Cms,7)  
		// RC = 2*Sqrt(Cms^7/(Cms^7+25^7)) 
		// SL = 1 + (0.015*(Lms-50)^2)/Sqrt(20 + (Lms-50)^2)
		// SC = 1 + 0.045*Cms
		// SH = 1 + 0.015*Cms*T
		// RT = -sin(2*dth)*Rc   (note Rc)
		
		// dE00 = Sqrt( (dLs/(kL*SL))^2 + (dCs/(kC*SC))^2 + (dHs/(kH*SH))^2 + RT*(dCs/(kC*SC))*(dHs/(kH*SH)))
		
		double C1 = Math.sqrt(cl1[1]*cl1[1] + cl1[2]*cl1[2]);
		double C2 = Math.sqrt(cl2[1]*cl2[1] + cl2[2]*cl2[2]);
		double Cm = (C1 + C2)/2;
		
		double Cm7 = Math.pow(Cm,7);
		
		// 78125 is 5^7, so the product is 25^7 = 6103515625. That exceeds the int range, so the L
		// suffix keeps the multiplication in long.
		double G = 0.5* (1-Math.sqrt(Cm7/(Cm7 + 78125L*78125L)));
		double as1 = (1 + G) * cl1[1];
		double as2 = (1 + G) * cl2[1]; 
		double Cs1 = Math.sqrt(as1*as1+cl1[2]*cl1[2]);
		double Cs2 = Math.sqrt(as2*as2+cl2[2]*cl2[2]);
		double hs1 = 0;
		if( (as1 != 0) || (cl1[2] != 0) ) {
			hs1 = Math.atan2(cl1[2],as1);
			if (hs1 < 0) hs1 += 2*Math.PI;
			hs1 *= (180.0/Math.PI);  
		}
		double hs2 = 0;
		if( (as2 != 0) || (cl2[2] != 0) ) {
			hs2 = Math.atan2(cl2[2],as2);
			if (hs2 < 0) hs2 += 2*Math.PI;
			hs2 *= (180.0/Math.PI);  
		}
		double dLs  = cl2[0] - cl1[0];         
		double dCs = Cs2 - Cs1;  
		
		double dhs = 0;
		// If either chroma is zero the hue difference is taken as 0.
		if (Cs1*Cs2 != 0) {
			if (Math.abs(hs2 - hs1) <= 180) dhs = hs2 - hs1;
			else if (hs2 - hs1 > 180)       dhs = hs2 - hs1 - 360;
			else                            dhs = hs2 - hs1 + 360;
		}
		double dHs = 2*Math.sqrt(Cs1*Cs2)*Math.sin((dhs/2) * Math.PI / 180);
		
		double Lms = (cl1[0]+cl2[0])/2;   // Average Lightness
		double Cms = (Cs1+Cs2)/2;         // Average Chroma
		
		double hms = hs1 + hs2;
		// If either chroma is zero the mean hue is the plain sum hs1+hs2, as stated in the formula
		// above.
		if (Cs1*Cs2 != 0) {
			if (Math.abs(hs2 - hs1) <= 180) hms = (hs2+hs1)/2;
			else if (hs1+hs2<360) hms = (hs1+hs2+360)/2;
			else                  hms = (hs1+hs2-360)/2;
		}
		
		double T = 1 - 0.17 * Math.cos((hms -  30.0) * Math.PI/180)
				     + 0.24 * Math.cos(  2.0 * hms * Math.PI/180)
				     + 0.32 * Math.cos( (3.0 * hms+ 6.0) * Math.PI/180)
				     - 0.20 * Math.cos( (4.0 * hms-63.0) * Math.PI/180);
		
		double dth = 30*Math.exp(-Math.pow((hms-275)/25,2));
		
		double Cms7 = Math.pow(Cms,7);
		// 1953125 * 3125 = 5^9 * 5^5 = 25^7, the same constant as in G, computed in long for the
		// same overflow reason.
		double RC = 2*Math.sqrt(Cms7/(Cms7+1953125L*3125L));
		double SL = 1 + (0.015*(Lms-50)*(Lms-50))/Math.sqrt(20 + (Lms-50)*(Lms-50));
		double SC = 1 + 0.045*Cms;
		double SH = 1 + 0.015*Cms*T;
		double RT = -Math.sin(2*dth*Math.PI/180)*RC;
		
		double kL = 1, kC = 1, kH = 1;
		double ds = dLs*dLs/(kL*kL*SL*SL) + dCs*dCs/(kC*kC*SC*SC) + dHs*dHs/(kH*kH*SH*SH)
		                   + RT*dCs/(kC*SC) * dHs/(kH*SH);

		return Math.sqrt(ds);
	}
	
	///////////////////////////////////////////////////////////////////
	
	/** 
	 * Transforms CIE-XYZ coordinates to LMS cone responses with the CAT02 matrix.
	 * 
	 * @param X the X coordinate
	 * @param Y the Y coordinate
	 * @param Z the Z coordinate
	 * @return the L, M and S responses
	 */
	public static double[] xyz2lmsCAT02(double X, double Y, double Z) {
		double L = 0.7328 * X + 0.4296 * Y + (-0.1624) * Z;
		double M = (-0.7036) * X + 1.6975 * Y + 0.0061 * Z;
		double S = 0.0030 * X + 0.0136 * Y + 0.9834 * Z;	
		
		return new double[] {L,M,S};
	}
	
}
