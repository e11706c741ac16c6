package sellaTro;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Timer;

import jv.function.PuComplexFunction;
import jv.geom.PgElementSet;
import jv.number.PuBoolean;
import jv.number.PuComplex;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.project.PvCameraIf;
import jv.vecmath.PdVector;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeManager;
import sellaTro.colors.PuImageRenderer;
import sellaTro.colors.schemes.PuCSBWGradient;
import sellaTro.colors.schemes.PuCSColorWheel2d;
import sellaTro.colors.schemes.PuCSConcentricCircles2d;
import sellaTro.colors.schemes.PuCSConstant;
import sellaTro.colors.schemes.PuCSCustomColorWheel2d;
import sellaTro.colors.schemes.PuCSGrid;
import sellaTro.colors.schemes.PuCSHorizontalStripes;
import sellaTro.colors.schemes.PuCSModulusCircles2d;
import sellaTro.colors.schemes.PuCSPattern2d;
import sellaTro.colors.schemes.PuCSPolesAndZeros;
import sellaTro.colors.schemes.PuCSRadialLines2d;
import sellaTro.colors.schemes.PuCSVerticalStripes;

/*==========================================================================
  CLASS PjDomainColoring
  ==========================================================================*/
/**
 * Domain coloring of a complex function f, iterated n times: each point z of a rectangle of the
 * complex plane, or of the Riemann sphere, gets the colour of f^n(z) in the colour scheme composed
 * of a background and the active features. The picture is the texture image of a plane or of a
 * sphere in the display. An ODE moves the points of the pixels; its animation shows the colouring
 * at the moved points.
 */
public class PjDomainColoring extends PjProject {
	/** Functions offered in the example list of the panel. */
	public static final String[] EXAMPLE_FUNCTIONS = {
		"z", "z^2", "z^3 - 1", "1/z", "(z - 1)/(z + 1)", "(z^2 - 1)/(z^2 + 1)", "(z - i)/(z + i)",
		"z^5 - z", "z + 1/z", "exp(z)", "exp(1/z)", "sin(z)", "cos(z)", "tan(z)", "sin(1/z)",
		"log(z)", "sqrt(z)",
	};

	/** Render modes: the image flat, on a plane, on a plane in perspective, on the Riemann sphere. */
	public static final int MODE_FLAT = 0, MODE_FLAT_GEOM = 1, MODE_PERSPECTIVE = 2, MODE_RIEMANN_SPHERE = 3;

	/** Bounds for the renderer's sphere mode, which reads only the top bound: it must be 1. */
	private static final double[] SPHERE_BOUNDS = {0, 0, 1, 1};

	/** The function f(z). */
	protected PuComplexFunction m_function;
	/** The number n of iterations of f. */
	protected PuInteger m_numIterations;
	/** The rectangle of the plane that the image shows. */
	protected PuImageDomain m_imageDomain;
	/** Width and height of the image in pixels. */
	protected PuInteger m_resolution;
	/** Number of vertices of the surface along u and v. */
	protected PuInteger m_geomLinesU, m_geomLinesV;
	/** Whether each change is plotted at once; otherwise Replot does it. */
	protected PuBoolean m_autoPlot;
	protected PuColorSchemeManager m_csManager;
	/** The ODE that moves the points of the pixels. */
	protected PnComplexExplicitEulerStepGenerator m_cesGen;
	/** The surface whose texture is the image. */
	protected PgElementSet m_geom;
	protected int m_mode = MODE_FLAT;
	/** The image last computed. */
	protected Image m_textureImage;
	/** Vertices of the surface along u and v as last computed. */
	private int m_numU, m_numV;
	/** The points of the pixels, row by row, where the ODE moved them; null where no flow is set up. */
	private PuComplex[] m_flow;
	/** Each tick steps the ODE and computes the image anew. */
	private Timer m_animation;

	public PjDomainColoring() {
		super("Domain Coloring");
		m_function = new PuComplexFunction(1, 1);
		m_function.setName("Function f(z)");
		m_function.setParent(this);
		m_numIterations = newInteger("Iterations", 1, 1, 10);
		m_imageDomain = new PuImageDomain(-2, -2, 2, 2);
		m_imageDomain.setParent(this);
		m_resolution = newInteger("Resolution", 200, 16, 1000);
		m_geomLinesU = newInteger("U Lines", 20, 2, 100);
		m_geomLinesV = newInteger("V Lines", 20, 2, 100);
		m_autoPlot = new PuBoolean("Auto Plot", this, true);

		// Backgrounds are opaque, features translucent and drawn over them.
		Vector bkg = new Vector();
		bkg.add(new PuCSColorWheel2d());
		bkg.add(new PuCSCustomColorWheel2d());
		bkg.add(new PuCSBWGradient());
		bkg.add(new PuCSHorizontalStripes());
		bkg.add(new PuCSVerticalStripes());
		bkg.add(new PuCSPattern2d());
		bkg.add(new PuCSConstant());
		Vector ftr = new Vector();
		ftr.add(new PuCSGrid());
		ftr.add(new PuCSRadialLines2d());
		ftr.add(new PuCSConcentricCircles2d());
		ftr.add(new PuCSModulusCircles2d());
		ftr.add(new PuCSPolesAndZeros());
		m_csManager = new PuColorSchemeManager(bkg, ftr);
		m_csManager.setParent(this);

		m_cesGen = new PnComplexExplicitEulerStepGenerator();
		m_animation = new Timer(100, e -> step());
		m_geom = new PgElementSet(3);
		m_geom.setName("Domain Coloring");
		if (getClass() == PjDomainColoring.class)
			init();
	}

	private PuInteger newInteger(String name, int value, int min, int max) {
		PuInteger p = new PuInteger(name, this);
		p.setDefValue(value);
		p.setDefBounds(min, max, 1, 10);
		p.init();
		return p;
	}

	public void init() {
		super.init();
		setFunction(EXAMPLE_FUNCTIONS[0]);
		computeGeometry();
		computeTextureImage(false);
		computeTextureCoordinates();
	}

	/** Shows the surface in the display, and the panel in the state of the project. */
	public void start() {
		addGeometry(m_geom);
		selectGeometry(m_geom);
		setMode(m_mode);
		update(this);
		super.start();
	}

	/** Sets the expression of f; one that does not parse is reported, and f stays as it was. */
	public boolean setFunction(String expression) {
		return m_function.setExpression(expression);
	}

	/** Sets the render mode, MODE_FLAT to MODE_RIEMANN_SPHERE; the next plot shows it. */
	public void setMode(int mode) {
		// the pixels stand for other points in another mode
		if (mode != m_mode)
			m_flow = null;
		m_mode = mode;
		if (m_display != null)
			m_display.selectCamera(mode == MODE_PERSPECTIVE ? PvCameraIf.CAMERA_PERSPECTIVE : PvCameraIf.CAMERA_ORTHO_XY);
	}

	public int getMode() {
		return m_mode;
	}

	/**
	 * Makes the surface of the mode with U x V vertices: a plane over the image domain, a single
	 * quadrilateral in flat mode, or the unit sphere with infinity on top.
	 */
	public void computeGeometry() {
		m_numU = m_mode == MODE_FLAT ? 2 : m_geomLinesU.getValue();
		m_numV = m_mode == MODE_FLAT ? 2 : m_geomLinesV.getValue();
		double[] b = m_imageDomain.getDomainBounds().m_data;
		m_geom.setNumVertices(m_numU * m_numV);
		m_geom.setDimOfElements(4);
		m_geom.setNumElements((m_numU - 1) * (m_numV - 1));
		for (int j = 0; j < m_numV; j++) {
			for (int i = 0; i < m_numU; i++) {
				int k = j * m_numU + i;
				double u = i / (m_numU - 1.), v = j / (m_numV - 1.);
				if (m_mode == MODE_RIEMANN_SPHERE) {
					// longitude and latitude as in the renderer's sphere mode, the poles on the y axis
					double lon = 2 * Math.PI * u, lat = Math.PI * (v - 0.5);
					m_geom.setVertex(k, Math.cos(lon) * Math.cos(lat), Math.sin(lat), -Math.sin(lon) * Math.cos(lat));
				} else {
					m_geom.setVertex(k, b[0] + u * (b[2] - b[0]), b[1] + v * (b[3] - b[1]), 0);
				}
				if (i > 0 && j > 0)
					m_geom.setElement((j - 1) * (m_numU - 1) + i - 1, k - m_numU - 1, k - m_numU, k, k - 1);
			}
		}
		m_geom.showEdges(m_mode != MODE_FLAT);
		fitDisplays();
	}

	/** Gives each corner of each element its place (u, v) in the image, (0, 0) at the lower left. */
	public void computeTextureCoordinates() {
		m_geom.assureElementTextures();
		PdVector[][] tex = m_geom.getElementTextures();
		for (int e = 0; e < m_geom.getNumElements(); e++) {
			int[] c = m_geom.getElement(e).m_data;
			for (int k = 0; k < c.length; k++)
				tex[e][k].set(c[k] % m_numU / (m_numU - 1.), c[k] / m_numU / (m_numV - 1.));
		}
		m_geom.showElementTexture(true);
	}

	/**
	 * Computes the image: the colouring of the domain or, while the ODE has moved the points of
	 * the pixels, the colouring at the moved points. With update set, the display shows it.
	 */
	public void computeTextureImage(boolean update) {
		int res = m_resolution.getValue();
		m_textureImage = isFlowing() ? computeFlowImage(res, res) : computeImage(res, res);
		m_geom.setTextureImage(m_textureImage);
		if (update)
			m_geom.update(m_geom);
	}

	/** The colouring of the domain, or in sphere mode of the sphere, w x h pixels. */
	private Image computeImage(int w, int h) {
		boolean sphere = m_mode == MODE_RIEMANN_SPHERE;
		double[] bounds = (sphere ? SPHERE_BOUNDS : m_imageDomain.getDomainBounds().m_data).clone();
		try {
			return PuImageRenderer.computeImage(m_function, bounds, w, h, m_numIterations.getValue(),
					m_csManager.getComposedColorScheme(), sphere);
		} catch (InterruptedException e) {
			PsDebug.warning("rendering interrupted");
			return m_textureImage;
		}
	}

	/** The colouring at the moved points of the pixels of a w x h image. */
	private Image computeFlowImage(int w, int h) {
		PuAbstractColorScheme cs = m_csManager.getComposedColorScheme();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		PdVector v = new PdVector(2);
		for (int p = 0; p < m_flow.length; p++) {
			PuComplex z = m_flow[p];
			for (int k = 0; k < m_numIterations.getValue(); k++)
				z = m_function.eval(z);
			v.m_data[0] = z.re;
			v.m_data[1] = z.im;
			img.setRGB(p % w, p / w, cs.getColor(v));
		}
		return img;
	}

	/**
	 * The points that the pixels of a w x h image stand for, row by row from the top, as in
	 * PuImageRenderer: the pixel centres in the domain, or on the sphere the stereographic images
	 * of longitude and latitude.
	 */
	private PuComplex[] getPixelPoints(int w, int h) {
		double[] b = m_imageDomain.getDomainBounds().m_data;
		PuComplex[] p = new PuComplex[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (m_mode == MODE_RIEMANN_SPHERE) {
					double lon = 2 * Math.PI * x / w, lat = Math.PI * (0.5 - (double)y / h);
					double r = Math.cos(lat) / (1 - Math.sin(lat));
					p[y * w + x] = new PuComplex(r * Math.cos(lon), r * Math.sin(lon));
				} else {
					p[y * w + x] = new PuComplex(b[0] + (x + 0.5) * (b[2] - b[0]) / w, b[3] - (y + 0.5) * (b[3] - b[1]) / h);
				}
			}
		}
		return p;
	}

	/** Whether the ODE has moved the points of the current pixels away from their start. */
	private boolean isFlowing() {
		int res = m_resolution.getValue();
		return m_flow != null && m_flow.length == res * res && m_cesGen.m_curTime.re != m_cesGen.m_startTime;
	}

	/**
	 * Sets the initial values of the ODE to the points of the pixels. Where the ODE has moved them
	 * already, after Pause, it goes on from there.
	 */
	public void initCESGen() {
		if (isFlowing())
			return;
		int res = m_resolution.getValue();
		PuComplex[] points = getPixelPoints(res, res);
		m_flow = new PuComplex[points.length];
		for (int i = 0; i < points.length; i++)
			m_flow[i] = new PuComplex(points[i]);
		m_cesGen.setInitValues(new PuComplex[][] {points});
		m_cesGen.setOutBuffer(m_flow);
		m_cesGen.reset();
	}

	/** The animation of the ODE: start and stop it. */
	public Timer getAnimation() {
		return m_animation;
	}

	/** A tick of the animation: one step of the ODE and the image at the moved points. */
	private void step() {
		// the pixels changed while it ran
		if (m_flow == null)
			initCESGen();
		m_cesGen.next();
		computeTextureImage(true);
	}

	/**
	 * Writes the picture with w x h pixels to the file as PNG: the colouring computed anew, or
	 * while the ODE has moved the points the current image scaled. Returns false where it fails.
	 */
	public boolean saveImage(String path, int w, int h) {
		BufferedImage img;
		if (isFlowing()) {
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			img.getGraphics().drawImage(m_textureImage, 0, 0, w, h, null);
		} else {
			img = (BufferedImage)computeImage(w, h);
		}
		try {
			if (ImageIO.write(img, "png", new File(path)))
				return true;
		} catch (IOException e) {
			PsDebug.warning("cannot write " + path, e);
			return false;
		}
		PsDebug.warning("cannot write " + path);
		return false;
	}

	/** Plots the changes of the function, the domain, the image and the surface where auto plot is on. */
	public boolean update(Object event) {
		boolean plot = m_autoPlot.getState();
		if (event == m_geomLinesU || event == m_geomLinesV) {
			if (plot) {
				computeGeometry();
				computeTextureCoordinates();
				m_geom.update(m_geom);
			}
			return true;
		}
		if (event == m_imageDomain || event == m_resolution) {
			// the pixels stand for other points
			m_flow = null;
			m_imageDomain.getInfoPanel().update(m_imageDomain);
		}
		if (event == m_function || event == m_numIterations || event == m_csManager
				|| event == m_imageDomain || event == m_resolution || event == m_autoPlot) {
			if (plot) {
				computeGeometry();
				computeTextureImage(false);
				computeTextureCoordinates();
				m_geom.update(m_geom);
			}
			// the panel shows the bounds and whether Replot is on
			return super.update(this);
		}
		return super.update(event);
	}
}
