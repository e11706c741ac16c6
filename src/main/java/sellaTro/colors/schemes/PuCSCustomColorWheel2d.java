/*
 * Maps 2D points to colors by their angle around the origin, using a ring of key colors that each
 * have a lower and an upper half. getColor passes the first two coordinates to getColorImpl, which
 * turns them into a fraction of a full turn plus m_angleOffset. colorFromAngle then applies the
 * tooth remapping and the interval offset, and blends the upper half of one key with the lower
 * half of the next key. Key setters change the per-key arrays and then call interpolateColors, so
 * inactive keys hold blends of their active neighbours. The three per-key arrays must always have
 * length m_numKeys, and only setNumKeys resizes them. storeKeyColors and loadKeyColors write and
 * read all settings as plain text.
 */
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

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PuCSCustomColorWheel2d extends PuAbstractColorScheme {

	/**
	 * Path of the text file that both storeKeyColors and loadKeyColors use.
	 */
	public	String m_fullKeyColorFileName = "D:\\test\\colorSchemeKeys.txt";

    /**
     * Angle offset as a fraction of a full turn. The internally used
	 * offset is this value modulo 1.
     */
	private double		m_angleOffset;

	/**
	 * Number of color key stones.
	 */
	private int			m_numKeys;

	/**
	 * Number of teeth
	 */
	private int			m_numTeeth;

	/**
	 * Slope of the angle mapping within each tooth
	 */
	private double		m_toothSlope;

	/**
	 * Amount by which the real interval will be shifted with respect to
	 * the actual angle divided by the number of angle intervals
	 */
	private double		m_intervalOffset;

	/**
	 * Color of upper half of key color stone.
	 */
	private Color[] 	m_upperKeyColor;

	/**
	 * Color of lower half of key color stone.
	 */
	private Color[] 	m_lowerKeyColor;

	/**
	 * Flag for each color
	 */
	private boolean[]	m_bActive;

	/**
	 * Standard constructor.
	 */
	public PuCSCustomColorWheel2d() {
		super(2, "Custom Color Wheel");
        // The constructor does not call interpolateColors, so the inactive default keys (1, 3, 7
        // and 9) keep their literal colors until the first setter triggers interpolation.
        m_numKeys = 10;
		m_numTeeth = 48;	// default
		m_toothSlope = -1;	// default
		m_intervalOffset = 0;	//default no shift
        m_upperKeyColor = new Color[m_numKeys];
		m_upperKeyColor[0] = new Color(0,0,0);
		m_upperKeyColor[1] = new Color(127,0,0);
		m_upperKeyColor[2] = new Color(255,0,0);
		m_upperKeyColor[3] = new Color(255,127,0);
		m_upperKeyColor[4] = new Color(255,255,0);
		m_upperKeyColor[5] = new Color(255,255,255);
		m_upperKeyColor[6] = new Color(0,255,255);
		m_upperKeyColor[7] = new Color(0,127,255);
		m_upperKeyColor[8] = new Color(0,0,255);
		m_upperKeyColor[9] = new Color(0,0,127);
        m_lowerKeyColor = new Color[m_numKeys];
		m_lowerKeyColor[0] = new Color(0,0,0);
		m_lowerKeyColor[1] = new Color(127,0,0);
		m_lowerKeyColor[2] = new Color(255,0,0);
		m_lowerKeyColor[3] = new Color(255,127,0);
		m_lowerKeyColor[4] = new Color(255,255,0);
		m_lowerKeyColor[5] = new Color(255,255,255);
		m_lowerKeyColor[6] = new Color(0,255,255);
		m_lowerKeyColor[7] = new Color(0,127,255);
		m_lowerKeyColor[8] = new Color(0,0,255);
		m_lowerKeyColor[9] = new Color(0,0,127);
        m_bActive = new boolean[m_numKeys];
        for (int i=0; i<m_numKeys; i++) {
			m_bActive[i] = false;
		}
		m_bActive[0] = true;
		m_bActive[2] = true;
		m_bActive[4] = true;
		m_bActive[5] = true;
		m_bActive[6] = true;
		m_bActive[8] = true;
        m_angleOffset = 0;
    }

	/**
	 * Values below 1 and the current count are ignored. The first min(num, old count) keys are
	 * kept. New slots start inactive with null colors, and the closing interpolateColors call
	 * fills them, provided at least one kept key is active.
	 */
	public void setNumKeys(int num) {
		if (num<1) return;
		if (num==m_numKeys) return;
		boolean[] bActive = new boolean[num];
        Color[] upperKeys = new Color[num];
        Color[] lowerKeys = new Color[num];
		for (int i=0; i<Math.min(num,m_numKeys); i++) {
			bActive[i] = m_bActive[i];
			upperKeys[i] = m_upperKeyColor[i];
			lowerKeys[i] = m_lowerKeyColor[i];
		}
		m_bActive = bActive;
		m_upperKeyColor = upperKeys;
		m_lowerKeyColor = lowerKeys;
		m_numKeys = num;
        interpolateColors();
	}

    public int getNumKeys() {
        return m_numKeys;
    }

	/**
	 * Set whether key is active
	 */
	public void setKeyActive(int key, boolean bActive) {
		// Changing the active set changes which keys are interpolated. Any color stored for a key
		// that becomes inactive is overwritten on this call.
		m_bActive[key] = bActive;
        interpolateColors();
	}

    public boolean keyIsActive(int key) {
        return m_bActive[key];
    }

	public void setLowerKeyColor(int key, Color col) {
		m_lowerKeyColor[key] = col;
        interpolateColors();
	}

	public Color getLowerKeyColor(int key) {
        return m_lowerKeyColor[key];
    }

	public void setUpperKeyColor(int key, Color col) {
        m_upperKeyColor[key] = col;
        interpolateColors();
	}

	public Color getUpperKeyColor(int key) {
        return m_upperKeyColor[key];
    }

    public boolean keyIsSplit(int key) {
        // Compares the packed ARGB ints, so alpha also counts toward a split.
        if (m_upperKeyColor[key].getRGB() != m_lowerKeyColor[key].getRGB()) return true;
        return false;
    }

	public void setNumTeeth(int num) {
		// Zero or negative tooth counts are ignored, which keeps the division by m_numTeeth in
		// colorFromAngle defined.
		if (num>0)
			m_numTeeth = num;
	}

	public int getNumTeeth() {
		return m_numTeeth;
	}

	public void setToothSlope(double slope) {
		// No range is enforced. A slope of 1 leaves angles unchanged, 0 maps a whole tooth to its
		// centre, and the default of -1 mirrors each tooth about its centre.
		m_toothSlope = slope;
	}

	public double getToothSlope() {
		return m_toothSlope;
	}

	public void setToothOffset(double offset) {
		m_intervalOffset = offset;
	}

	public double getToothOffset() {
		return m_intervalOffset;
	}

	/**
	 * Set angle offset as a fraction of a full turn. It is used for shifting
	 * the zero color point up to a certain angle.
	 */
	public void setAngleOffset(double offset) {
		m_angleOffset = offset;
	}

	/**
	 * Get angle offset as a fraction of a full turn. The internally used
	 * offset is this value modulo 1.
	 */
	public double getAngleOffset() {
		return m_angleOffset;
	}

    /**
     * For inactive key color positions interpolate between the upper half
     * of the last active key color and the lower half of the next active key color.
     */
    public void interpolateColors() {
        // find first active key color, i.e. index
        int firstActiveColor = 0;
        int intervalSize = 0;
        int lastActiveColor = 0;
        int nextActiveColor = 0;
        // Starts at the first active key so that lastActiveColor and nextActiveColor are set
        // before any inactive key is reached. If no key is active, the method warns and leaves
        // every color untouched.
        i_loop:
        for (int i=0; i<m_numKeys; i++) {
            if (keyIsActive(i)) {
                firstActiveColor = i;
                break i_loop;
            }
            if (i==m_numKeys-1) {
                PsDebug.warning("There should be at least one active key color!");
                return;
            }
        }
        lastActiveColor = firstActiveColor;
        // Walks all keys once, cyclically, starting from the first active key. With the defaults
        // (active 0, 2, 4, 5, 6, 8), key 0 sets last=0, next=2, intervalSize=2.
        for (int i=0; i<m_numKeys; i++) {
            int ind = (i+firstActiveColor)%m_numKeys;
            if (keyIsActive(ind)) {
                lastActiveColor = ind;
                // search next active color
                j_loop:
                for (int j=0; j<m_numKeys; j++) {
                    if (keyIsActive((ind+j+1)%m_numKeys)) {
                        nextActiveColor = (ind+j+1)%m_numKeys;
                        intervalSize = j+1;
                        break j_loop;
                    }
                }
            } else {
                // interpolate color between last active and next active color
                double s = 1.*((m_numKeys+ind-lastActiveColor)%m_numKeys)/(1.*intervalSize);
                int r = (int)((1-s)*m_upperKeyColor[lastActiveColor].getRed()+
                            s*m_lowerKeyColor[nextActiveColor].getRed());
                int g = (int)((1-s)*m_upperKeyColor[lastActiveColor].getGreen()+
                            s*m_lowerKeyColor[nextActiveColor].getGreen());
                int b = (int)((1-s)*m_upperKeyColor[lastActiveColor].getBlue()+
                            s*m_lowerKeyColor[nextActiveColor].getBlue());
                // Clamping keeps every component in 0..255, because the Color(int,int,int)
                // constructor throws IllegalArgumentException for out-of-range values.
                if (r<0) r=0;
                if (r>255) r=255;
                if (g<0) g=0;
                if (g>255) g=255;
                if (b<0) b=0;
                if (b>255) b=255;
                Color col = new Color(r,g,b);
                m_upperKeyColor[ind] = col;
                m_lowerKeyColor[ind] = col;
            }
        }
    }

	/**
	 * atan2 returns a value in [-π, π], so 0.5 plus atan2/(2π) lies in [0, 1] before the offset is
	 * added. For example, the point (1,0) gives 0.5.
	 */
	public int getColorImpl(double x, double y) {
		// determine angle from atan2 function
		double d = 0.5 + Math.atan2(y,x)/(2*Math.PI) + m_angleOffset;
		// determine length of vector
		double l = Math.sqrt(x*x + y*y);
		// shift angle such that 0 <= d < 1.
		d = d-Math.floor(d);
		// origin is black
		if (l<Double.MIN_VALUE) {
			// Since the length is never negative, this branch is taken only when the length is
			// zero or underflows, where atan2 gives no meaningful angle.
			return Color.black.getRGB();
		} else
			return colorFromAngle(d);
	}

	/**
	 * Expects dangle in [0, 1]. The interval offset is measured in teeth, so it is divided by
	 * m_numTeeth, and it is removed before the tooth mapping and added back after it.
	 */
	public int colorFromAngle(double dangle) {
	    double d = dangle;


        // external interval offset
        d = d - m_intervalOffset/m_numTeeth;
        while (d>1) d-=1.;

        while (d<0) d+=1.;
        // map the angle within its tooth according to the tooth slope
        for(int i=0; i<m_numTeeth; i++) {
            // Selects the first tooth whose upper bound reaches d. The last bound is exactly 1, so
            // every d in [0, 1] falls into some tooth.
            if (d<=(1+i)/(1.*m_numTeeth)) {
                // Equivalent to c + slope·(d − c), where c=(2i+1)/(2n) is the tooth centre. With
                // n=48 and slope -1, d=0.01 lies in tooth 0 with c≈0.010417, so the result is
                // 2c−d≈0.010833.
                d = d*m_toothSlope+(2*i+1)*(1-m_toothSlope)/(2*m_numTeeth);
                while (d<0) d+=1;
                while (d>1) d-=1;
                break;
            }
        }

        // intermediate interval offset
        d += m_intervalOffset/m_numTeeth;
        while (d>=1) d-=1.;
        while (d<0) d+=1.;
        // return color of equally distributed key color index
		int ind = (int) (d*m_numKeys);
		while (ind>=m_numKeys) ind-=m_numKeys;
		while (ind<0) ind+=m_numKeys;
		// interpolate color
		double part = d*m_numKeys - ind;
		int r = (int)((1-part)*m_upperKeyColor[ind].getRed()+
					 part*m_lowerKeyColor[(ind+1)%m_numKeys].getRed());
		int g = (int)((1-part)*m_upperKeyColor[ind].getGreen()+
					 part*m_lowerKeyColor[(ind+1)%m_numKeys].getGreen());
		int b = (int)((1-part)*m_upperKeyColor[ind].getBlue()+
					 part*m_lowerKeyColor[(ind+1)%m_numKeys].getBlue());
		if (r<0) r=0;
        if (r>255) r=255;
        if (g<0) g=0;
        if (g>255) g=255;
        if (b<0) b=0;
        if (b>255) b=255;
		Color col = new Color(r,g,b);
		return col.getRGB();
	}

    @Override
    public String getName() {
        return "Custom Color Wheel";
    }



    /**
     * Writes four header lines, then three lines per key: the active flag, the lower RGB and the
     * upper RGB. loadKeyColors reads this layout back.
     */
    public void storeKeyColors() {
        String fileStr = m_fullKeyColorFileName;


        File file = new File(fileStr);
        FileWriter fw = null;
        try {
            fw = new FileWriter(file, false); // DO NOT append;
            BufferedWriter bw = new BufferedWriter(fw);
            // toPlainString avoids exponent notation, which StreamTokenizer's number parsing would
            // split into a number and a word.
            bw.write("Angle Offset: "+BigDecimal.valueOf(m_angleOffset).toPlainString()+"\r\n");
            bw.write("Number of Intervals: "+m_numTeeth+"\r\n");
            bw.write("Slope: "+BigDecimal.valueOf(m_toothSlope).toPlainString()+"\r\n");
            bw.write("Interval Offset: "+BigDecimal.valueOf(m_intervalOffset).toPlainString()+"\r\n");
            for (int i=0; i<m_numKeys; i++) {
                if (keyIsActive(i)) bw.write("1\r\n"); else bw.write("0\r\n");
                bw.write(""+m_lowerKeyColor[i].getRed()+" "+m_lowerKeyColor[i].getGreen()+" "+m_lowerKeyColor[i].getBlue()+" "+"\r\n");
                bw.write(""+m_upperKeyColor[i].getRed()+" "+m_upperKeyColor[i].getGreen()+" "+m_upperKeyColor[i].getBlue()+" "+"\r\n");
            }
            bw.close();
        }
        catch (IOException ioe) {
            // I/O failures are only printed, so a caller cannot tell that nothing was written.
            ioe.printStackTrace();
        }
        finally {
            if (fw != null) {
                try { fw.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

    }

    public void loadKeyColors() {
        String fileStr = m_fullKeyColorFileName;
        File file = new File(fileStr);
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            StreamTokenizer st = new StreamTokenizer(br);
            st.parseNumbers();
            st.eolIsSignificant(true);
            // Treating ':' as a word character keeps labels such as "Offset:" as single word
            // tokens. Without it, the token count below would shift.
            st.wordChars(':', ':');
            double angleOffset;
            int numIntervals;
            double slope;
            double offset;

            // Headers are consumed by fixed position rather than matched by text, so the label
            // words and line breaks must match what storeKeyColors writes.
            st.nextToken(); //Angle
            st.nextToken(); //"Offset:"
            st.nextToken(); //value
            angleOffset = st.nval;
            st.nextToken(); //EOL
            st.nextToken(); //Number
            st.nextToken(); //of
            st.nextToken(); //"Intervals:"
            st.nextToken(); //value
            numIntervals = (int)st.nval;
            st.nextToken(); //EOL
            st.nextToken(); //"Slope:"
            st.nextToken(); //value
            slope = st.nval;
            st.nextToken(); //EOL
            st.nextToken(); //Interval
            st.nextToken(); //"Offset:"
            st.nextToken(); //value
            offset = st.nval;
            st.nextToken(); //EOL

            int numValues = 0;
            // Collects every remaining number with line breaks dropped, growing the buffer by one
            // key's worth (7 values) at a time.
            PiVector intValue = new PiVector(7);
            st.nextToken();
            while (st.ttype != StreamTokenizer.TT_EOF) {
                if (st.ttype == StreamTokenizer.TT_EOL) {
                    st.nextToken();
                    continue; // skip hard line breaks
                }
                if (numValues >=  intValue.getSize()) {
                    intValue.setSize(intValue.getSize()+7);
                }
                intValue.m_data[numValues] = (int)st.nval;
                numValues++;
                st.nextToken();
            }
            // All checks run before any field changes. If one fails, the scheme keeps its previous
            // state entirely, and a missing file also leaves it unchanged through the IOException
            // catch.
            boolean bStore = true;
            if (numIntervals<1) {
                PsDebug.warning("Loaded num intervals = "+numIntervals);
                bStore = false;
            }
            if (numValues/7<1) {
                PsDebug.warning("Loaded num keys = "+numValues/7);
                bStore = false;
            }
            if (numValues%7!=0) {
                PsDebug.warning("Parsing Colors failed, each color should be one 0/1 flag and twice R G B (i.e. 7 numbers).");
                bStore = false;
            }
            for (int i=0; i<numValues/7; i++) {
                if ((intValue.m_data[7*i]<0) || (intValue.m_data[7*i]>1)) {
                    PsDebug.warning("Parsing Colors: First nimber of color "+i+" should be a 0/1 flag");
                    bStore = false;
                }
                for (int j=1; j<7; j++) {
                    if ((intValue.m_data[7*i+j]<0) || (intValue.m_data[7*i+j]>255)) {
                        PsDebug.warning("Parsing Colors: "+j+"-th number of color "+i+" is not in 0 to 255 range.");
                        bStore = false;
                    }
                }
            }
            if (bStore) {
                m_angleOffset = angleOffset;
                m_numTeeth = numIntervals;
                m_toothSlope = slope;
                m_intervalOffset = offset;
                // Resizes the arrays before filling them. The loop then overwrites every key with
                // the loaded values, including whatever setNumKeys interpolated, and no
                // interpolation runs afterwards.
                setNumKeys(numValues/7);
                for (int i=0; i<m_numKeys; i++) {
                    m_bActive[i] = intValue.m_data[7*i]==1;
                    m_lowerKeyColor[i] = new Color(intValue.m_data[7*i+1], intValue.m_data[7*i+2], intValue.m_data[7*i+3]);
                    m_upperKeyColor[i] = new Color(intValue.m_data[7*i+4], intValue.m_data[7*i+5], intValue.m_data[7*i+6]);
                }
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally {
            if (fr != null) {
                try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

    }

    /**
     * Gives the color at fraction ind/num of a turn, shifted by the angle offset and wrapped into
     * [0, 1). For ind=3, num=4 and offset 0.5, p=1.25−1=0.25.
     */
    public Color getRelativeColor(int ind, int num) {
        float p = (float)ind/num;
        p = p+(float)m_angleOffset-(float)Math.floor(p+(float)m_angleOffset);
        while (p<0) p += 1;
        while (p>1) p -= 1;
        Color col = new Color(colorFromAngle(p));
        return col;
    }

	/**
	 * Get color of specified model point position in wheel.
	 * @param v vertex with point position.
	 * @return color as RGB value.
	 */
	@Override
	public int getColor(PdVector v) {
        // Only the x and y components are read. Any further coordinates of the vertex are ignored.
        return getColorImpl(v.m_data[0], v.m_data[1]);
	}

}
