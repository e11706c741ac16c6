package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeIf;
import sellaTro.colors.PuColorUtil;

import jv.number.PuInteger;
import jv.vecmath.PdVector;

/**
 * Gray grid lines at logarithmically spaced values of |x| and |y|. Pixels off the lines are fully
 * transparent.
 */
public class PuCSGrid extends PuAbstractColorScheme implements PuColorSchemeIf{
	private static final int DEFAULT_NUMBER_OF_VERTICAL_LINES = 1;
	private static final int DEFAULT_NUMBER_OF_HORIZONTAL_LINES = 1;
	private static final int DEFAULT_BRIGHTNESS = 250;
	protected PuInteger m_novl = new PuInteger("Vertical Lines");
	protected PuInteger m_nohl = new PuInteger("Horizontal Lines");
	protected PuInteger m_brightness;
	
	public PuCSGrid(){
		this(DEFAULT_NUMBER_OF_VERTICAL_LINES, DEFAULT_NUMBER_OF_HORIZONTAL_LINES, DEFAULT_BRIGHTNESS);
	}
	
	public PuCSGrid(int novl,int nohl,int brightness){
		super(2, "Grid");
		m_novl.setBounds(1, 50);
		m_nohl.setBounds(1, 50);
		m_novl.addUpdateListener(this);
		m_nohl.addUpdateListener(this);
		m_brightness = new PuInteger("Line Brightness");
		m_brightness.setBounds(0, 255);
		m_brightness.addUpdateListener(this);
		m_novl.setValue(novl);
		m_nohl.setValue(nohl);
		m_brightness.setValue(brightness);
	}

	public int getColorImpl(double x, double y) {
		final float eps = 0.05f; //parameter for the thickness of the grid lines
		double s = 0;
		double log_x, log_y, dist_x, dist_y;
		// Values at or beyond float range never lie on a line and get s = 1.
		if(Math.abs(x)>=Float.MAX_VALUE || Math.abs(y)>=Float.MAX_VALUE){
			s = 1;
		}else{
			log_x = 0; log_y = 0; dist_x=0; dist_y=0;
			// Four lines inside [0, 1.1): log_x reaches 1 at x = 2^(1/4) - 1 ≈ 0.19, and 4 at x =
			// 1.
			if(x>=0 && x<1.1){
				log_x = 4*Math.log(x+1)/Math.log(2);
			}else if(x>=1.1){
				// Past 1.1, log_x grows to 6n as x nears Float.MAX_VALUE. With n = 1, log_x = 1 at
				// x ≈ 2.6e6.
				log_x = 6 * m_novl.getValue()*Math.log(x+1)/Math.log(Float.MAX_VALUE);
			}else{
				// Negative x is mirrored, so the grid is symmetric about the axes. m_novl scales x
				// and m_nohl scales y.
				x = -x;
				if(x>=0 && x<1.1){
					log_x = 4*Math.log(x+1)/Math.log(2);
				}else if(x>=1.1){
					log_x = 6 * m_novl.getValue()*Math.log(x+1)/Math.log(Float.MAX_VALUE);
				}
			}
			if(y>=0 && y<1.1){
				log_y = 4*Math.log(y+1)/Math.log(2);
			}else if(y>=1.1){
				log_y = 6 * m_nohl.getValue()*Math.log(y+1)/Math.log(Float.MAX_VALUE);
			}else{
				y = -y;
				if(y>=0 && y<1.1){
					log_y = 4*Math.log(y+1)/Math.log(2);
				}else if(y>=1.1){
					log_y = 6 * m_nohl.getValue()*Math.log(y+1)/Math.log(Float.MAX_VALUE);
				}
			}
			//x and y should lie between 0 and 6*n now, where n is the number of aimed grid lines
			int previous_int_x = (int)(log_x); // previous integer to log_x
			int next_int_x = previous_int_x + 1; // next integer to log_x
			double previous_dist_x = Math.abs(log_x - previous_int_x); // distance to the previous integer
			double next_dist_x = Math.abs(log_x - next_int_x); // distance to the next integer
			int previous_int_y = (int)(log_y); // previous integer to log_y
			int next_int_y = previous_int_y + 1; // next integer to log_y
			double previous_dist_y = Math.abs(log_y - previous_int_y); // distance to the previous integer
			double next_dist_y = Math.abs(log_y - next_int_y); // distance to the next integer
			
			if(previous_dist_x >= next_dist_x){
				dist_x = next_dist_x; // chooses the minimum
			}else{
				dist_x = previous_dist_x;
			}
			if(previous_dist_y >= next_dist_y){
				dist_y = next_dist_y; // chooses the minimum
			}else{
				dist_y = previous_dist_y;
			}
			
			// s is 0 on a line and 1 at eps or farther away; dist 0.025 gives s = 0.5. If both
			// distances are within eps, the smaller one wins.
			if(dist_x <= eps && dist_x<=dist_y){// x is on the grid-line, within the threshold
				s = dist_x / eps; //interpolation value depending on how close is the point to the grid-line
			}else if(dist_y<=eps && dist_y<=dist_x){// y is on the grid-line, within the threshold
				s = dist_y / eps; //interpolation value depending on how close is the point to the grid-line
			}else{ //if nothing is found for the given x and y
				s = 1;
			}
		}
		int hue         = 0;
		int alpha       = 255;
		
		int b = m_brightness.getValue();
		float v = (float)b / 255.0f;
		// With the default brightness 250 (v ≈ 0.98), a pixel on a line gets h ≈ 240 and alpha ≈
		// 250. At s = 1, opUnitRays is 1, so alpha is 0.
		int h = (int)(255.0 * (s + (java.lang.Math.abs(1 - 2 * v) * (v - s))));
		hue = h;
		double opUnitRays = 0.5*(1+s)+Math.abs(v-0.5f)*(s-1);
		alpha = (int)(255.0 * (1-opUnitRays));
		return PuColorUtil.rgbToInt(hue, hue, hue, alpha);
	}
	@Override
	public boolean update(Object event){
		if (event == m_novl){
			return super.update(this);
		}else if(event == m_nohl){
			return super.update(this);
		}else if(event == m_brightness){
			return super.update(this);
		}
		return super.update(event);
	}

	@Override
	public int getColor(PdVector v) {
		// Only the first two entries of v are read, as x and y.
		return getColorImpl(v.m_data[0], v.m_data[1]);
	}
}
