/*
 * Drives PjDomainColoring the way its panels would and compares pixels of the texture image with
 * colour(). colour() evaluates the function at the pixel centre given by centre() and colours the
 * value through the composed scheme. Tests cover domain and resolution changes, refused
 * expressions, the colours panel, the Riemann sphere and flat modes, PNG export, pattern loading
 * and the ODE animation. find and select walk AWT containers and fire item events by hand, so no
 * window is shown.
 */
package sellaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.number.PuComplex;
import jv.vecmath.PdVector;
import sellaTro.colors.schemes.PuCSPattern2d;

/** The jobs of the domain coloring program, through its project. */
public class PjDomainColoringTest {
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	/** A project with a res x res image of f. */
	private static PjDomainColoring project(int res, String f) {
		PjDomainColoring p = new PjDomainColoring();
		// The value is set, then update is called with the parameter as source, the way the panel
		// reports a change.
		p.m_resolution.setValue(res);
		p.m_resolution.update(p.m_resolution);
		// setFunction returns whether the expression parsed, so a bad expression stops the test at
		// once.
		assertTrue(p.setFunction(f));
		p.m_function.update(p.m_function);
		return p;
	}

	private static int pixel(PjDomainColoring p, int x, int y) {
		// Masks off the alpha byte so pixels compare with scheme colours whatever their alpha.
		return ((BufferedImage)p.m_textureImage).getRGB(x, y) & 0xffffff;
	}

	/** The colour of the composed scheme at f(z). */
	private static int colour(PjDomainColoring p, PuComplex z) {
		PuComplex w = p.m_function.eval(z);
		return p.m_csManager.getComposedColorScheme().getColor(new PdVector(w.re, w.im)) & 0xffffff;
	}

	/** The centre of pixel (x, y) of a w x h image of the domain. */
	private static PuComplex centre(double[] b, int x, int y, int w, int h) {
		// Bounds are {xmin, ymin, xmax, ymax}, and rows run down from ymax. With b = {-2,-2,2,2}
		// and an 8 x 8 image, pixel (1, 6) has centre (-1.25, -1.25).
		return new PuComplex(b[0] + (x + 0.5) * (b[2] - b[0]) / w, b[3] - (y + 0.5) * (b[3] - b[1]) / h);
	}

	/**
	 * Collects matching components depth first, so indices follow the panel layout; boxes.get(0)
	 * and get(1) rely on that order.
	 */
	private static <T> java.util.List<T> find(Container c, Class<T> type, java.util.List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) find((Container)k, type, found);
		}
		return found;
	}

	private static void select(ItemListener l, Component source, Object item) {
		// Setting an AWT component's state in code fires no listener, so the item event is handed
		// to the listener directly.
		l.itemStateChanged(new ItemEvent((java.awt.ItemSelectable)source, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	@Test
	public void pickedFunctionIsPlottedOverTheDomainAndResolution() {
		PjDomainColoring p = project(8, "z^2");
		double[] b = {-2, -2, 2, 2};
		assertEquals(colour(p, centre(b, 1, 6, 8, 8)), pixel(p, 1, 6));
		// new bounds: the surface and the image follow
		p.m_imageDomain.getDomainBounds().set(new double[] {-1, 0, 3, 1});
		// The bounds were changed in place, and update on the domain rebuilds both the image and
		// the surface, whose first vertex then sits at x = -1 and last at y = 1.
		p.update(p.m_imageDomain);
		b = p.m_imageDomain.getDomainBounds().m_data;
		assertEquals(colour(p, centre(b, 5, 2, 8, 8)), pixel(p, 5, 2));
		assertEquals(-1, p.m_geom.getVertex(0).m_data[0], 0);
		assertEquals(1, p.m_geom.getVertex(p.m_geom.getNumVertices() - 1).m_data[1], 0);
		// without auto plot a change waits for Replot
		p.m_autoPlot.setState(false);
		// With auto plot off, the new resolution leaves the 8-pixel image until
		// computeTextureImage(true) replots it at 5 x 5.
		p.m_resolution.setValue(5);
		p.m_resolution.update(p.m_resolution);
		assertEquals(8, ((BufferedImage)p.m_textureImage).getWidth());
		p.computeTextureImage(true);
		assertEquals(5, ((BufferedImage)p.m_textureImage).getHeight());
	}

	@Test
	public void expressionThatDoesNotParseIsRefused() {
		PjDomainColoring p = project(6, "1/z");
		assertFalse(p.setFunction("sin(z"));
		assertEquals("1/z", p.m_function.getExpression());
	}

	@Test
	public void colorsPanelSwitchesBackgroundAndFeatures() {
		PjDomainColoring p = project(40, "z");
		Container ip = p.m_csManager.getInfoPanel();
		// two features: grid and radial lines
		java.util.List<Checkbox> boxes = find(ip, Checkbox.class, new ArrayList<Checkbox>());
		// Kept from before the features are switched on. changed > 0 can only hold if a new image
		// object is made rather than this one being redrawn.
		BufferedImage plain = (BufferedImage)p.m_textureImage;
		for (int i = 0; i < 2; i++) {
			boxes.get(i).setState(true);
			select(boxes.get(i).getItemListeners()[0], boxes.get(i), "");
		}
		assertEquals(2, p.m_csManager.getActiveFtrCSs().size());
		double[] b = p.m_imageDomain.getDomainBounds().m_data;
		int changed = 0;
		for (int x = 0; x < 40; x++) {
			assertEquals(colour(p, centre(b, x, 30, 40, 40)), pixel(p, x, 30));
			changed += (plain.getRGB(x, 30) & 0xffffff) != pixel(p, x, 30) ? 1 : 0;
		}
		assertTrue(changed > 0);
		// the pattern background shows the colours of the image shipped beside the classes
		List list = find(ip, List.class, new ArrayList<List>()).get(0);
		// Entry 5 of the first list on the panel is taken as the pattern background, as the name
		// check below confirms.
		list.select(5);
		select(list.getItemListeners()[0], list, 5);
		assertEquals("Pattern", p.m_csManager.getActiveBkgCS().getName());
		assertEquals(colour(p, centre(b, 3, 9, 40, 40)), pixel(p, 3, 9));
		int bkg = p.m_csManager.getActiveBkgCS().getColor(new PdVector(0.1, 0.2)) & 0xffffff;
		// The pattern colour at (0.1, 0.2) must be one of the three listed colours; the hex string
		// shows the colour actually got.
		assertTrue(Integer.toHexString(bkg), bkg == 0xffffff || bkg == 0xd01010 || bkg == 0x1030d0);
	}

	@Test
	public void renderModesMakeTheirSurfaces() {
		PjDomainColoring p = project(16, "z^2");
		// The new mode takes effect on the next update; the sphere mesh then has 20 x 20 vertices,
		// all of unit length.
		p.setMode(PjDomainColoring.MODE_RIEMANN_SPHERE);
		p.update(p.m_function);
		assertEquals(20 * 20, p.m_geom.getNumVertices());
		for (int i = 0; i < p.m_geom.getNumVertices(); i++)
			assertEquals(1, p.m_geom.getVertex(i).length(), 1e-12);
		// longitude pi/2 on the equator is i, and f(i) = -1
		assertEquals(colour(p, new PuComplex(0, 1)), pixel(p, 4, 8));
		// Texture corners of the last element; its third corner must reach (1, 1), the far corner
		// of the texture.
		PdVector[] tex = p.m_geom.getElementTextures()[p.m_geom.getNumElements() - 1];
		assertEquals(1, tex[2].m_data[0], 0);
		assertEquals(1, tex[2].m_data[1], 0);
		p.setMode(PjDomainColoring.MODE_FLAT);
		p.update(p.m_function);
		// In flat mode the domain is a single element without shown edges, and vertex 3 lies at x
		// = 2, the right edge of the default bounds.
		assertEquals(1, p.m_geom.getNumElements());
		assertEquals(2, p.m_geom.getVertex(3).m_data[0], 0);
		assertFalse(p.m_geom.isShowingEdges());
	}

	@Test
	public void saveImageWritesAPngOfTheChosenSize() throws Exception {
		PjDomainColoring p = project(6, "exp(z)");
		File f = new File(m_dir.getRoot(), "plot.png");
		// The image is rendered at the size asked for, 30 x 20, not at the project resolution of
		// 6.
		assertTrue(p.saveImage(f.getPath(), 30, 20));
		BufferedImage img = ImageIO.read(f);
		assertEquals(30, img.getWidth());
		assertEquals(20, img.getHeight());
		double[] b = p.m_imageDomain.getDomainBounds().m_data;
		assertEquals(colour(p, centre(b, 17, 3, 30, 20)), img.getRGB(17, 3) & 0xffffff);
		// A path into a folder that does not exist makes saveImage return false rather than throw.
		assertFalse(p.saveImage(new File(m_dir.getRoot(), "no/such/dir.png").getPath(), 4, 4));
	}

	@Test
	public void patternFileThatIsNoImageIsRefusedAndTheOldPatternStays() throws Exception {
		PuCSPattern2d cs = new PuCSPattern2d();
		int before = cs.getColor(new PdVector(0.3, 0.4));
		File f = m_dir.newFile("notes.txt");
		java.nio.file.Files.write(f.toPath(), "no image".getBytes());
		// The colour at a sample point must match the one read before the refused file.
		assertFalse(cs.setPattern(f.getPath()));
		assertEquals(before, cs.getColor(new PdVector(0.3, 0.4)));
	}

	/** The default pattern is found from a folder whose name has a space: the class is loaded from such a copy. */
	@Test
	public void defaultPatternIsFoundInAFolderWithASpace() throws Exception {
		// The class file and the PNG are copied into a folder whose name has a space. The loader
		// below then defines PuCSPattern2d alone from that copy, skipping parent delegation for
		// it, so its static directory is computed from the copy's location.
		File dir = m_dir.newFolder("with space");
		String cls = PuCSPattern2d.class.getName().replace('.', '/') + ".class", png = "redBlueArrows.PNG";
		for (String r : new String[] {cls, "sellaTro/images/" + png}) {
			File to = new File(dir, r);
			to.getParentFile().mkdirs();
			java.nio.file.Files.copy(new File(PuCSPattern2d.class.getResource("/" + r).toURI()).toPath(), to.toPath());
		}
		ClassLoader loader = new java.net.URLClassLoader(new java.net.URL[] {dir.toURI().toURL()}, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				return name.equals(PuCSPattern2d.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
			}
		};
		java.lang.reflect.Field f = loader.loadClass(PuCSPattern2d.class.getName()).getDeclaredField("DEFAULT_PATTERN_DIRECTORY");
		f.setAccessible(true);
		// The directory string plus the file name must name an existing file; the message shows
		// the directory if not.
		assertTrue((String)f.get(null), new File(f.get(null) + png).isFile());
	}

	@Test
	public void odeMovesThePictureAndResetReturnsIt() {
		PjDomainColoring p = project(8, "z");
		int start = pixel(p, 6, 1);
		p.m_cesGen.setRHS("i*z");
		// initCESGen follows the new right-hand side, and calling the animation's first listener
		// once stands in for one timer tick.
		p.initCESGen();
		p.getAnimation().getActionListeners()[0].actionPerformed(null);
		// one explicit Euler step: z (1 + 0.1 i)
		PuComplex z = centre(p.m_imageDomain.getDomainBounds().m_data, 6, 1, 8, 8).mult(new PuComplex(1, 0.1));
		assertEquals(colour(p, z), pixel(p, 6, 1));
		// Run after Pause goes on from there
		p.initCESGen();
		p.getAnimation().getActionListeners()[0].actionPerformed(null);
		// The second initCESGen does not restart the clock: two ticks leave the time at 0.2, twice
		// the step seen above.
		assertEquals(0.2, p.m_cesGen.m_curTime.re, 1e-12);
		// reset returns the generator to its start, so a replot shows the first image again.
		p.m_cesGen.reset();
		p.computeTextureImage(true);
		assertEquals(start, pixel(p, 6, 1));
	}
}
