/*
 * A Canvas that previews a color scheme over a rectangle of the plane. The static getImage samples
 * the scheme once per pixel into an int buffer and turns that buffer into an AWT image through a
 * MemoryImageSource. paint rebuilds the image on each repaint from the stored scheme, domain and
 * pixel size. The setters only store values; nothing is redrawn until the next paint.
 */
package sellaTro.colors;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import jv.vecmath.PdVector;

public class PuColorSchemePreview extends Canvas {
	// =========================================
	// FIELDS
	// =========================================
	private 	static final long 	serialVersionUID = 7436645569763143056L;
	
	private 	PuColorSchemeIf		m_cs;
	
	/**
	 * Bounds are stored in Xmin, Xmax, Ymin, Ymax order. This default array is shared by every
	 * preview that keeps its default domain, so writing into the array from getDomain changes all
	 * of them.
	 */
	private 	static double[] 	DEFAULT_DOMAIN = new double[] {-1., 1, -1., 1.};
	private 	static int 			DEFAULT_X_PIXEL = 100;
	private 	static int 			DEFAULT_Y_PIXEL = 100;
	
	private 	double[] 			m_domain = DEFAULT_DOMAIN;
	private		int					m_xPixel = DEFAULT_X_PIXEL;
	private		int					m_yPixel = DEFAULT_Y_PIXEL;
	
	// bound constants
	public static final byte Xmin = 0;
	public static final byte Xmax = 1;
	public static final byte Ymin = 2;
	public static final byte Ymax = 3;
	
	// =========================================
	// CONSTRUCTORS
	// =========================================
	public PuColorSchemePreview(){}
	
	/**
	 * Delegating to this() keeps the default domain and the 100x100 size.
	 */
	public PuColorSchemePreview(PuColorSchemeIf csSpec) {
		this();
		
		setColorScheme(csSpec);
	}
	
	// =========================================
	// METHODS
	// =========================================
	static public Image getImage(PuColorSchemeIf cs, double[] domain, int xPixel, int yPixel) {
		int bufSize = xPixel*yPixel;										// size of our pixel buffer
		int[] pixBuffer = new int[bufSize];									// the buffer for our image
		
		PdVector vWrapper = new PdVector(2);
		
		// compute pixel increments (rows run from top to bottom)
		double	xInc = (domain[Xmax]-domain[Xmin])/xPixel;
		// yInc is negative, so row 0 samples Ymax and rows descend. With the default domain and
		// 100 pixels, xInc = 0.02 and yInc = -0.02. Pixel (0,0) samples (-1, 1), and pixel (99,99)
		// samples (0.98, -0.98), so the Xmax and Ymin edges are never sampled.
		double 	yInc = (domain[Ymin]-domain[Ymax])/yPixel;
		
		// fill pixel buffer with color values from current color scheme
		for (int j = 0; j < yPixel; j++) {
			for (int i = 0; i < xPixel; i++) {
				// compute cartesian coordinates
				double x = domain[Xmin] + i*xInc;
				double y = domain[Ymax] + j*yInc;
				
				vWrapper.m_data[0] = x;
				vWrapper.m_data[1] = y;
				
				// The buffer is row-major: pixel (i, j) is at j*xPixel + i.
				pixBuffer[j*xPixel + i] = cs.getColor(vWrapper);
			}
		}
		
		// create an image generator and get the image		
		MemoryImageSource mis = new MemoryImageSource(xPixel, yPixel, pixBuffer, 0, xPixel);
		Image im = Toolkit.getDefaultToolkit().createImage(mis);
		
		return im;
	}
	
	public Image getImage(double[] domain, int xPixel, int yPixel) {
		return getImage(getColorScheme(), domain, xPixel, yPixel);
	}
	
	public void paint(Graphics g) {
		Image im = getImage(m_domain, m_xPixel, m_yPixel);
		
		if( im != null) {  
			// The image is drawn at its own pixel size from the top-left corner and is not scaled
			// to the canvas.
			g.drawImage(im, 0, 0, im.getWidth(null), im.getHeight(null), null);
		} else {
			System.out.println("No preview image available.");
		}

	}
	
	// =========================================
	// GETTERS AND SETTERS
	// =========================================
	public void setColorScheme(PuColorSchemeIf cs) {
		m_cs = cs;
	}
	
	public PuColorSchemeIf getColorScheme() {
		return m_cs;
	}
	
	public double[] getDomain() { return m_domain; };
	public void setDomain(double[] domain) { m_domain = domain; };
	public int getXPixel() { return m_xPixel; };
	public void setXPixel(int xPixel) { m_xPixel = xPixel; };
	public int getYPixel() { return m_yPixel; };
	public void setYPixel(int yPixel) { m_yPixel = yPixel; };
}
