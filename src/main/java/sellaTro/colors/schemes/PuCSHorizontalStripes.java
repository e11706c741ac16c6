/*
 * Colors a point by its y coordinate alone, giving horizontal bands on a logarithmic scale.
 * Non-negative y uses a warm palette and negative y a cool one. Each palette has four bands below
 * |y| = 1 and six from 1 up to the float maximum. Larger magnitudes get light grey. Each lookup
 * first stores its index through setColIndex.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jv.vecmath.PdVector;

public class PuCSHorizontalStripes extends PuAbstractColorScheme{
	private static final int DEFAULT_NUMBER_OF_STRIPES = 10;
	/**
	 * The pos lists serve y >= 0 and the neg lists y < 0; each 1 list holds the four colors for
	 * |y| < 1 and each 2 list the six for larger |y|.
	 */
	protected List<Color> m_colors_pos1 = new ArrayList<Color>(4);
	protected List<Color> m_colors_pos2 = new ArrayList<Color>(6);
	protected List<Color> m_colors_neg1 = new ArrayList<Color>(4);
	protected List<Color> m_colors_neg2 = new ArrayList<Color>(6);
	
	private int colIndex;
	
	public PuCSHorizontalStripes() {
		super(2, "Horizontal Stripes");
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

	public int getColorImpl(double x, double y) {
		double alpha = Math.log(2)/4; // stripe width for |y| < 1
		double beta = Math.log(Float.MAX_VALUE)/6; // stripe width for |y| >= 1
		Color col_infty = new Color(192,192,192); //color for values out of range
		int col_y; // color index number for y
		if(y>=0 && y<1){
			// Here ln(y+1) < ln 2, so dividing by ln2/4 gives 0 to 3; y = 0.5 gives 0.405 / 0.173
			// = 2.34, index 2.
			col_y = (int)(Math.log(y+1) / alpha); // padding 1
			if(col_y == 4){col_y = 3;}// for y close to 1
			setColIndex(col_y);
			return m_colors_pos1.get(colIndex).getRGB();
		}else if(y>=1 && y<Float.MAX_VALUE){
			// ln(y) lies in [0, ln Float.MAX_VALUE), so the quotient is 0 to 5; y = 1e10 gives
			// 23.03 / 14.79 = 1.56, index 1.
			col_y = (int)(Math.log(y) / beta);
			setColIndex(col_y);
			return m_colors_pos2.get(colIndex).getRGB();
		}else {
			// Negative y is mirrored so the same bands apply to the cool palettes.
			double newy = -y; // for negative y values
			if(0<newy && newy<1){
				col_y = (int)(Math.log(newy + 1) / alpha); // padding 1
				if(col_y == 4){col_y = 3;}// for y close to -1
				setColIndex(col_y);
				return m_colors_neg1.get(colIndex).getRGB();
			}else if(newy >= 1 && newy<Float.MAX_VALUE){
				col_y = (int)(Math.log(newy) / beta);
				setColIndex(col_y);
				return m_colors_neg2.get(colIndex).getRGB();
			}else{
				return col_infty.getRGB(); //for |y| >= Float.MAX_VALUE
			}
		}
	}
	
	public void setColIndex(int k){
		colIndex = k; 
	}

	@Override
	public int getColor(PdVector v) {
		return getColorImpl(v.m_data[0], v.m_data[1]);
	}
}
