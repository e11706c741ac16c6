package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeIf;
import sellaTro.colors.PuColorUtil;

import jv.number.PuInteger;
import jv.vecmath.PdVector;

/**
 * {@link PuCSRadialLines2d} is a color scheme that draws radial lines
 * instead of concentric color rings.
 * <p>
 * @see PuAbstractColorScheme
 * @see PuColorSchemeIf
 */
public class PuCSRadialLines2d 
  extends PuAbstractColorScheme
  implements PuColorSchemeIf {

  /*--------------*
   * Options
   *--------------*/
  
  private static final int DEFAULT_NUMBER_OF_RAYS = 12;
  private static final int DEFAULT_BRIGHTNESS = 250;

  /** number of rays */
  protected PuInteger m_nor = new PuInteger("Number of Rays"); 

  /** brightness setting */
  protected PuInteger m_brightness; // 0..255

  
  /*--------------*
   * Construction
   *--------------*/
  
  public PuCSRadialLines2d(){
    // The default is 12 rays at brightness 250, on the 0..255 scale.
    this(DEFAULT_NUMBER_OF_RAYS, DEFAULT_BRIGHTNESS);
  }

  public PuCSRadialLines2d(int nor, int brightness) {
    super(2, "Radial Lines");
    
    m_nor.setBounds(0,32);
    m_nor.addUpdateListener(this);

    m_brightness = new PuInteger("Ray Brightness");
    m_brightness.setBounds(0,255);
    m_brightness.addUpdateListener(this);
    
    m_nor.setValue(nor);
    m_brightness.setValue(brightness);
  
  }
 
  
  /*--------------*
   * Coloring
   *--------------*/
  
  private static final float EPS = 0.03f;
  
  public int getColorImpl(double x, double y){    
    double arg = Math.atan2(y,x)+Math.PI;  // range is [0,2pi].
    int alpha = 0xFF;
    // With 12 rays the spacing is 2pi/12, about 0.524 radians.
    float peaks = (float) (2*Math.PI/m_nor.getValue());     // distance between two rays.
    double rem = arg % peaks;
    double s;
    // s is 0 on a ray and rises linearly to 1 at EPS radians on either side, so each ray is about
    // 2*EPS wide.
    if(rem <= EPS) s = rem/EPS;
    else if(rem >= peaks-EPS)   s = (peaks-rem)/EPS;
    else s = 1.0;
    
    int b = m_brightness.getValue();
    float v = b/255f;               // brightness scaled to [0,1].
    // At brightness 255 the grey level is 255 everywhere. At brightness 250 (v about 0.980) a ray
    // center with s = 0 gives about 240.
    int h = (int)((s+Math.abs(1-2*v)*(v - s)) * 255);

    // calculate the opacity for the rays:
    // for the middle level (brightness 127) it is (1+s)/2,
    // for the extreme levels (brightness 0 or 255) it is s,
    // in between it is interpolated linearly.
    double opUnitRays = 0.5*(1+s) + Math.abs(v-0.5f) * (s-1f);
    // With brightness 250, s = 0 gives opacity about 0.020 and alpha 250. s = 1 gives opacity 1
    // and alpha 0, so the space between rays is transparent.
    alpha = (int) (255 * (1f-opUnitRays));
    return PuColorUtil.rgbToInt(h,h,h,alpha);
  }    
  
  
  @Override
  public int getColor(PdVector v){
    // Only the first two coordinates of v are read.
    return getColorImpl(v.m_data[0],v.m_data[1]);
  }
  
  
  /*--------------*
   * Getters/Setters
   *--------------*/
  
  public int getNumberOfRays(){
    return m_nor.getValue();
  }
  
  public void setRays(int nor){
    m_nor.setValue(nor);
  }
  
  public int getBrightness(){
      return m_brightness.getValue();
    }
  
  public void setBrightness(int brightness){
    m_brightness.setValue(brightness);
  }
      
  @Override
  public boolean update(Object event){
    // This passes the scheme itself up, not the incoming event.
    return super.update(this);
  }
  
}
