/*
 * Maps the first coordinate of a vector to one of three colors: white at or below 0, red at or
 * above 1, green strictly between.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.Color;

import jv.vecmath.PdVector;

/**
 * Simple triple color table color scheme.
 * 
 */
public class PuCSTripleColorTable1d
  extends PuAbstractColorScheme {
  
  public PuCSTripleColorTable1d(){
    super(1,"Triple Color Table");
  }
  
  public int getColorImpl(double x){
    // NaN fails both comparisons and yields green.
    if(x<=0) return Color.white.getRGB();
    else if(x>=1) return Color.red.getRGB();
    else return Color.green.getRGB();
  }
  
  @Override
  public int getColor(PdVector v){
    return getColorImpl(v.m_data[0]);
  }
  
}
