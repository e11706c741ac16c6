/*
 * Colors the plane in vertical stripes set by x alone: getColorImpl picks one of four color lists
 * by the sign of x and whether its magnitude is below 1, computes a logarithmic stripe index,
 * stores it in colIndex and returns that entry; y never matters.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jv.vecmath.PdVector;

/**
 * {@link PuCSVerticalStripes} is a color scheme that 
 * draws vertical stripes colored according to the real part.
 * <p>
 * @see PuAbstractColorScheme
 * @see PuColorSchemeIf
 */
public class PuCSVerticalStripes 
  extends PuAbstractColorScheme {

  /*--------------*
   * Options
   *--------------*/

  private static final int DEFAULT_NUMBER_OF_STRIPES = 10;

  /**
   * Four colors for 0 <= x < 1, white to orange.
   */
  protected List<Color> m_colors_pos1 = new ArrayList<Color>(4);

  /**
   * Six colors for 1 <= x < Float.MAX_VALUE, orange-red to dark red.
   */
  protected List<Color> m_colors_pos2 = new ArrayList<Color>(6);

  /**
   * Four colors for -1 < x < 0, black to blue.
   */
  protected List<Color> m_colors_neg1 = new ArrayList<Color>(4);

  /**
   * Six blue shades for -Float.MAX_VALUE < x <= -1.
   */
  protected List<Color> m_colors_neg2 = new ArrayList<Color>(6);

	/**
	 * Stripe index last chosen, rewritten by each getColorImpl call that returns a list color.
	 */
	private int colIndex;

  /*--------------*
   * Construction
   *--------------*/

  public PuCSVerticalStripes() {
    super(2, "Vertical Stripes");

    m_colors_pos1.add(new Color(255,255,255));
    m_colors_pos1.add(new Color(250,250,100));
    m_colors_pos1.add(new Color(255,210,0));
    m_colors_pos1.add(new Color(255,150,0));
    

    m_colors_pos2.add(new Color(255,100,0));
    m_colors_pos2.add(new Color(255,50,0));
    m_colors_pos2.add(new Color(240,0,0));
    m_colors_pos2.add(new Color(220,0,0));
    m_colors_pos2.add(new Color(170,0,0));
    m_colors_pos2.add(new Color(120,0,30));

  
  
   m_colors_neg1.add(new Color(0,0,0));
   m_colors_neg1.add(new Color(10,30,50));
   m_colors_neg1.add(new Color(20,50,150));
   m_colors_neg1.add(new Color(40,80,180));
   

  m_colors_neg2.add(new Color(40,100,250));
  m_colors_neg2.add(new Color(40,150,255));
  m_colors_neg2.add(new Color(120,180,255));
  m_colors_neg2.add(new Color(200,200,255));
  m_colors_neg2.add(new Color(180,180,255));
  m_colors_neg2.add(new Color(150,150,255));

  }

  /*--------------*
   * Coloring
   *--------------*/

 

  
  public int getColorImpl(double x, double y) {
  	
    // |x| < 1 is split logarithmically into 4 stripes, 1 <= |x| < Float.MAX_VALUE into 6
    double alpha = Math.log(2)/4; 
    double beta = Math.log(Float.MAX_VALUE)/6; 
    Color col_infty = new Color(192,192,192);
    double newx;
   
    if ( 0 <= x && x < 1 ) {
    	// ln(1+x) lies in [0, ln 2), so dividing by ln2/4 gives 0 up to 4; x = 0.5 gives
    	// 0.405/0.173 ≈ 2.3, index 2.
    	int col_x =  (int) (Math.log(1+x) / alpha); 
    	// Keeps the index on the last of the four colors if rounding reaches 4.
    	if ( col_x == 4 ) col_x  = 3;
    	setColIndex(col_x);
        return m_colors_pos1.get(colIndex).getRGB();
  	}
  	else if ( x >= 1 && x < Float.MAX_VALUE ) {
  		// With beta ≈ 88.7/6 ≈ 14.8, x = 1e10 gives 23.0/14.8 ≈ 1.6, index 1.
  		int col_x = (int) ( Math.log(x) / beta);
  		setColIndex(col_x);
        return m_colors_pos2.get(colIndex).getRGB();
    }
  	else {
  	  // Also reached for x >= Float.MAX_VALUE, infinities and NaN; these fail both tests below and
  	  // get gray.
  	  newx = -x;	
  	  if ( 0 < newx && newx < 1 ) {
    	 int col_x =  (int) (Math.log(1+newx) / alpha); 
    	 if ( col_x == 4 ) col_x  = 3;
    	 setColIndex(col_x);
         return m_colors_neg1.get(colIndex).getRGB();
      }
  	  else if ( newx >= 1 && newx < Float.MAX_VALUE ) {
  	  	int col_x = (int) ( Math.log(newx) / beta);
  	  	setColIndex(col_x);
        return m_colors_neg2.get(colIndex).getRGB();
      }
  	  else return col_infty.getRGB();
    }
  }
  
	/**
	 * @param k The colIndex to set.
	 */
	public void setColIndex(int k) {
		this.colIndex = k;
	}

  @Override
  public int getColor(PdVector v) {
    return getColorImpl(v.m_data[0], v.m_data[1]);
  }

}
