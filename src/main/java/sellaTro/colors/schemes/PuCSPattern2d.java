/*
 * Colors a point by sampling an image tiled over the plane. The cell dimensions give the rectangle
 * that one copy of the image covers. getColorImpl reduces the point into that cell and reads the
 * matching pixel, so an image must be loaded before any lookup. setPattern replaces the image only
 * when the file reads. Cell dimension edits are reported to listeners as changes of the scheme
 * itself.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/** Pattern 2d color scheme class for use with sellaTro package. */
public class PuCSPattern2d extends PuAbstractColorScheme {

	/** Default dimensions of a cell. */
	private static final double[] DEFAULT_CELL_DIMENSIONS = { -1.,-1.,1.,1. };

	/**
	 * Indices into m_cellDimensions, which holds left, bottom, right and top in that order.
	 */
	private static final int LEFT = 0;
	private static final int BOTTOM = 1;
	private static final int RIGHT = 2;
	private static final int TOP = 3;

	/** Default path to predefined pattern files. */
	protected final static String DEFAULT_PATTERN_DIRECTORY = new File(URI.create(PuCSPattern2d.class
			.getProtectionDomain().getCodeSource().getLocation().toString())).getPath() +
			"/sellaTro/images/";

	/** List of default patterns to choose from. */
	protected final static String[] DEFAULT_PATTERNS = {
		"redBlueArrows.PNG",
	};

	/** Dimension of texture cells.  */
	protected PdVector m_cellDimensions = new PdVector(4);

	/** Name of image file for texture pattern. */
	protected String m_patternFileName;

	/** Image for texture pattern. */
	protected BufferedImage m_pattern;

	/**
	 * Default constructor.
	 */
	public PuCSPattern2d() {
		super(2, "Pattern");
		
		m_cellDimensions.setName("Cell Dimensions");
		m_cellDimensions.set(DEFAULT_CELL_DIMENSIONS);
		
		m_patternFileName = DEFAULT_PATTERN_DIRECTORY + DEFAULT_PATTERNS[0];
		setPattern(DEFAULT_PATTERN_DIRECTORY + DEFAULT_PATTERNS[0]);
		
	}

	public int getColorImpl(double x, double y) {
		double cellWidth = m_cellDimensions.m_data[RIGHT] - m_cellDimensions.m_data[LEFT];
		double cellHeight= m_cellDimensions.m_data[TOP] - m_cellDimensions.m_data[BOTTOM];
		
		// Java's % keeps the sign of the left operand, so points left of or below the cell give a
		// negative offset; with the default cell of width 2, x = -2 gives (-2 + 1) % 2 = -1, which
		// maps to minus half the image width and is shifted below to the middle column.
		double xCell = (x - m_cellDimensions.m_data[LEFT]) % cellWidth;
		double yCell = (y - m_cellDimensions.m_data[BOTTOM]) % cellHeight;
		
		int patternWidth = m_pattern.getWidth();
		int patternHeight= m_pattern.getHeight();
		
		int xPixel = (int)(xCell * patternWidth / cellWidth);
		int yPixel = (int)(yCell * patternHeight / cellHeight);
		if (xPixel < 0)
			xPixel += patternWidth;
		if (yPixel < 0)
			yPixel += patternHeight;
		// Image rows count downward while y counts upward, so the row index is flipped.
		return m_pattern.getRGB(xPixel, patternHeight-yPixel-1);
	}
	
	/**
	 * Returns false and keeps the current image when reading throws or no reader recognizes the
	 * file, since ImageIO.read returns null then.
	 */
	public boolean setPattern(String filename){
		BufferedImage image;
		try {
			image = ImageIO.read(new File(filename));
		} catch (IOException e) {
			PsDebug.warning("Could not read file " + filename);
			return false;
		}
		if (image == null) {
			PsDebug.warning("Could not read file " + filename);
			return false;
		}
		m_pattern = image;
		return true;
	}

	@Override
	public boolean update(Object event){
		// Cell dimension changes are passed on as a change of this scheme.
		if (event == m_cellDimensions){
			return super.update(this);
		}
		return super.update(event);
	}

	@Override
	public int getColor(PdVector v) {
		return getColorImpl(v.m_data[0], v.m_data[1]);
	}
}
