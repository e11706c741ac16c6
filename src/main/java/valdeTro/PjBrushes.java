package valdeTro;

import valdeTro.brushes.BrFlatten;
import valdeTro.brushes.BrScale;
import valdeTro.brushes.BrStretch;
import valdeTro.brushes.BrTwist;
import valdeTro.brushes.Brush;
import valdeTro.retargeting.PgRetargetingGeometry;
import valdeTro.retargeting.PnRetargeting;
import valdeTro.retargeting.PuRetargeting;
import valdeTro.util.PuGeometry;
import valdeTro.util.PuUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvPickEvent;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwPlatonic;
import jvx.geom.PwRefineElementSet;

/**
 * Brushes for local retargeting. The domain is the mesh as loaded (or as last taken with "Update
 * domain"); the project keeps target gradients of its coordinates and of its texture coordinates.
 * A brush deforms the target gradients of the marked elements and around them; retargeting
 * integrates the gradients on the domain into the output mesh, with the fixed vertices kept where
 * the output has them (with no fixed vertex the output keeps its centre). Elements are marked by
 * marking all their vertices in the display.
 */
public class PjBrushes extends PjProject implements ActionListener {

	public static final int VISUALIZER_SPHERE = 0;
	public static final int VISUALIZER_RING = 1;
	public static final int VISUALIZER_FLASHING = 2;
	protected static final Color COLOR_ELEMENT = new Color(150, 220, 255);
	protected static final Color COLOR_MARKED = Color.orange;
	protected static final Color COLOR_FIXED = Color.magenta;
	protected static final Color COLOR_FIXED_TEXTURE = Color.green;

	protected PjImportModel m_import;
	/** Radius of the brush, as part of the diameter of the domain. */
	protected PuDouble m_brushSize;
	/** Rings of vertices around the fixed ones whose elements get the stencil power as weight. */
	protected PuInteger m_stencilSize;
	protected PuDouble m_stencilPower;
	protected List<Brush> m_brushes;
	protected Brush m_selectedBrush;
	protected PnRetargeting m_solver;

	/** The mesh as loaded; Reset returns to it. */
	protected PgElementSet m_loadedGeometry;
	protected PgRetargetingGeometry m_domain;
	protected PgElementSet m_outputGeometry;
	/** Target gradients on the domain: of the three coordinates and of the two texture coordinates. */
	protected PgVectorField[] m_coordinateGradients, m_textureGradients;
	/** Texture coordinates of the vertices of the output, and those of the domain. */
	protected PdVector[] m_texture, m_domainTexture;
	/** Local frames of the output: two principal curvature directions and the normal per element. */
	protected PgVectorField[] m_frames;
	protected boolean[] m_fixed, m_fixedTexture;
	/** Strength of the last brush stroke per element, or null. */
	protected double[] m_brushStrength;

	protected PgPolygonSet m_axes, m_framesGeometry;
	protected PgPointSet m_visualizerGeometry;
	protected int m_visualizer;
	protected boolean m_bShowAxes, m_bShowEdges, m_bShowFrames, m_bShowDouble, m_bVisualizerJustOnce, m_bShowRadiusOnly;
	protected boolean m_bFixBoundary, m_bUpdateGradients, m_bAutoRetarget, m_bShowFixed, m_bShowFixedTexture;

	public PjBrushes() {
		super("Brushes");
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(PjImportModel.PANEL_LOAD);
		m_import.addActionListener(this);
		m_brushSize = new PuDouble("Brush size", this);
		m_brushSize.setDefBounds(0, 1, 0.01, 0.1);
		m_brushSize.setDefValue(0.15);
		m_stencilSize = new PuInteger("Stencil size", this);
		m_stencilSize.setDefBounds(1, 5, 1, 1);
		m_stencilSize.setDefValue(1);
		m_stencilPower = new PuDouble("Stencil power", this);
		m_stencilPower.setDefBounds(0.1, 100, 1, 10);
		m_stencilPower.setDefValue(10);
		m_brushes = new ArrayList<Brush>();
		m_brushes.add(new BrScale());
		m_brushes.add(new BrStretch());
		m_brushes.add(new BrTwist());
		m_brushes.add(new BrFlatten());
		m_solver = new PnRetargeting();
		if (getClass() == PjBrushes.class)
			init();
	}

	/** Takes the default settings, releases all fixed vertices and starts anew from the loaded mesh. */
	public void init() {
		super.init();
		m_brushSize.init();
		m_stencilSize.init();
		m_stencilPower.init();
		for (Brush brush : m_brushes)
			brush.getParameter().init();
		m_selectedBrush = m_brushes.get(0);
		m_visualizer = VISUALIZER_RING;
		m_bShowEdges = true;
		m_bShowAxes = m_bShowFrames = m_bShowDouble = m_bVisualizerJustOnce = m_bShowRadiusOnly = false;
		m_bFixBoundary = m_bUpdateGradients = m_bAutoRetarget = m_bShowFixed = m_bShowFixedTexture = false;
		setEnabledAutoFit(true);
		m_domain = null;
		if (m_loadedGeometry != null)
			setGeometry(m_loadedGeometry);
		update(this);
	}

	/** Starts the project: its panel shows the settings and the brushes. */
	public void start() {
		super.start();
		update(this);
	}

	/** The import panel loaded a model. */
	public void actionPerformed(ActionEvent event) {
		if (!(m_import.getGeometry() instanceof PgElementSet)) {
			PsDebug.warning("Brushes need a mesh (an element set).");
			return;
		}
		m_loadedGeometry = (PgElementSet)m_import.getGeometry();
		m_domain = null;
		setGeometry(m_loadedGeometry);
	}

	/**
	 * Takes a copy of the mesh, triangulated, as the domain; the output starts as a copy of it. The
	 * fixed vertices and texture coordinates stay where the new domain has as many vertices as the
	 * old, as the output taken by "Update domain" has.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Brushes need a mesh (an element set).");
			return false;
		}
		PgRetargetingGeometry domain = new PgRetargetingGeometry();
		domain.copy((PgElementSet)geom);
		PgElementSet.triangulate(domain);
		domain.makeElementNormals();
		domain.setName("Domain");
		int nV = domain.getNumVertices();
		if (m_domain == null || m_domain.getNumVertices() != nV) {
			m_fixed = new boolean[nV];
			m_fixedTexture = new boolean[nV];
			m_texture = planarTexture(domain);
		}
		m_domain = domain;
		m_domainTexture = PdVector.realloc(null, nV, 2);
		PdVector.copy(m_domainTexture, 0, m_texture, 0, nV);
		m_outputGeometry = new PgElementSet();
		m_outputGeometry.copy(m_domain);
		m_outputGeometry.setName("Output");
		m_outputGeometry.setGlobalVertexColor(Color.white);
		m_outputGeometry.showEdges(m_bShowEdges);
		m_brushStrength = null;
		m_visualizerGeometry = null;
		updateCoordinateGradients();
		updateTextureGradients();
		removeGeometries();
		addGeometry(m_outputGeometry);
		selectGeometry(m_outputGeometry);
		super.setGeometry(m_outputGeometry);
		updateFrames();
		showHelpers();
		updateColors();
		if (isEnabledAutoFit())
			fitDisplays();
		update(this);
		return true;
	}

	/** Texture coordinates from x and y, scaled to the unit square over the bounds of the mesh. */
	protected static PdVector[] planarTexture(PgElementSet geom) {
		PdVector[] bounds = geom.getBounds();
		PdVector[] texture = PdVector.realloc(null, geom.getNumVertices(), 2);
		for (int v=0; v<texture.length; ++v)
			for (int k=0; k<2; ++k) {
				double ext = bounds[1].m_data[k]-bounds[0].m_data[k];
				texture[v].m_data[k] = ext > 0 ? (geom.getVertex(v).m_data[k]-bounds[0].m_data[k])/ext : 0;
			}
		return texture;
	}

	/** Whether a mesh is loaded; warns where not. */
	protected boolean hasGeometry() {
		if (m_outputGeometry == null)
			PsDebug.warning("Load a mesh first.");
		return m_outputGeometry != null;
	}

	/** The target gradients of the coordinates become those of the output's coordinates on the domain. */
	public void updateCoordinateGradients() {
		if (hasGeometry())
			m_coordinateGradients = PnRetargeting.computeGradientFields(m_domain, m_outputGeometry.getVertices());
	}

	/** The target gradients of the texture become those of the output's texture coordinates on the domain. */
	public void updateTextureGradients() {
		if (!hasGeometry())
			return;
		m_textureGradients = new PgVectorField[2];
		for (int k=0; k<2; ++k) {
			m_textureGradients[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			m_textureGradients[k].setName("Texture Gradient "+k);
			m_textureGradients[k].setGeometry(m_domain);
			m_textureGradients[k].computeGradient(m_domain, m_texture, k);
		}
	}

	/** The local frames are computed anew from the output. */
	public void updateFrames() {
		if (!hasGeometry())
			return;
		m_outputGeometry.makeElementNormals();
		m_frames = PuRetargeting.computeLocalFrames(m_outputGeometry);
		if (m_bShowFrames)
			showHelpers();
	}

	public List<Brush> getBrushes() {
		return m_brushes;
	}

	public int getTypeOfSelectedBrush() {
		return m_selectedBrush.getType();
	}

	public void setTypeOfSelectedBrush(int type) {
		for (Brush brush : m_brushes)
			if (brush.getType() == type) {
				m_selectedBrush = brush;
				return;
			}
		PsDebug.warning("No brush of type " + type + ".");
	}

	/** The elements of the output all of whose vertices are marked. */
	protected int[] markedElements() {
		PiVector marked = new PiVector();
		for (int e=0; e<m_outputGeometry.getNumElements(); ++e)
			if (m_outputGeometry.hasTagElement(e, PsObject.IS_SELECTED))
				marked.addEntry(e);
		return marked.m_data;
	}

	/** Vertices were marked in the display: so are the elements all of whose vertices are. */
	public void markVertices(PvPickEvent pos) {
		markElementsOfMarkedVertices();
	}

	public void unmarkVertices(PvPickEvent pos) {
		markElementsOfMarkedVertices();
	}

	protected void markElementsOfMarkedVertices() {
		if (m_outputGeometry == null)
			return;
		for (int e=0; e<m_outputGeometry.getNumElements(); ++e) {
			boolean all = true;
			for (int v : m_outputGeometry.getElement(e).m_data)
				all &= m_outputGeometry.hasTagVertex(v, PsObject.IS_SELECTED);
			if (all)
				m_outputGeometry.setTagElement(e, PsObject.IS_SELECTED);
			else
				m_outputGeometry.clearTagElement(e, PsObject.IS_SELECTED);
		}
		updateColors();
	}

	protected void clearMarks() {
		PuGeometry.setMarkedVertices(m_outputGeometry, null);
		markElementsOfMarkedVertices();
	}

	/**
	 * Applies the selected brush to the target gradients of the marked elements and of those within
	 * the brush radius; a mesh without marked elements is left as it is, with a warning.
	 */
	public void modifyMarkedElements() {
		if (!hasGeometry())
			return;
		int[] marked = markedElements();
		if (marked.length == 0) {
			PsDebug.warning("No elements are marked: mark the vertices of the elements to brush first.");
			return;
		}
		double radius = m_brushSize.getValue()*m_domain.getDiameter();
		PgVectorField[] gradients = {m_coordinateGradients[0], m_coordinateGradients[1], m_coordinateGradients[2],
			m_textureGradients[0], m_textureGradients[1]};
		m_brushStrength = m_selectedBrush.apply(m_domain, gradients, marked, radius, m_frames);
		showVisualizer(marked, radius);
		PsDebug.message(m_selectedBrush.getName() + " applied to " + marked.length + " marked elements.");
		clearMarks();
		if (m_bAutoRetarget)
			retarget();
	}

	/** Shows the sphere or ring of the brush radius around the centre of the marked elements. */
	protected void showVisualizer(int[] marked, double radius) {
		if (m_visualizerGeometry != null)
			removeGeometry(m_visualizerGeometry);
		m_visualizerGeometry = null;
		if (m_visualizer == VISUALIZER_FLASHING)
			return;
		PdVector[] centres = PuGeometry.getElementCentres(m_outputGeometry);
		PdVector[] markedCentres = new PdVector[marked.length];
		PdVector[] normals = new PdVector[marked.length];
		for (int i=0; i<marked.length; ++i) {
			markedCentres[i] = centres[marked[i]];
			normals[i] = m_frames[2].getVector(marked[i]);
		}
		PdVector centre = PuUtil.meanOf(markedCentres);
		if (m_visualizer == VISUALIZER_SPHERE) {
			PgElementSet sphere = PwPlatonic.getSolid(2);
			PwRefineElementSet.quadrisection(sphere, 0);
			PwRefineElementSet.quadrisection(sphere, 0);
			for (int v=0; v<sphere.getNumVertices(); ++v)
				sphere.getVertex(v).setLength(radius);
			m_visualizerGeometry = sphere;
		} else {
			PdVector[] basis = PuUtil.makeOrthonormalBasisR3(PuUtil.meanOf(normals));
			PgPolygon ring = new PgPolygon(3);
			ring.setClosed(true);
			ring.setNumVertices(48);
			for (int v=0; v<48; ++v)
				ring.getVertex(v).blend(radius*Math.cos(Math.PI*v/24), basis[1], radius*Math.sin(Math.PI*v/24), basis[2]);
			m_visualizerGeometry = ring;
		}
		PuUtil.translate(m_visualizerGeometry.getVertices(), centre);
		m_visualizerGeometry.setName("Brush");
		addGeometry(m_visualizerGeometry);
	}

	protected void hideVisualizer() {
		if (m_visualizerGeometry != null)
			removeGeometry(m_visualizerGeometry);
		m_visualizerGeometry = null;
		m_brushStrength = null;
	}

	/**
	 * Element colours: the strength of the last brush stroke (uniform where only the radius shows),
	 * marked elements orange; fixed vertices magenta, fixed texture vertices green where shown.
	 */
	protected void updateColors() {
		int nE = m_outputGeometry.getNumElements();
		Color[] colors = new Color[nE];
		Color[] strength = m_brushStrength == null ? null : PuUtil.colorsFromNormedValues(m_brushStrength, false);
		boolean showStrength = strength != null && (m_visualizer == VISUALIZER_FLASHING || !m_bShowRadiusOnly);
		for (int e=0; e<nE; ++e) {
			colors[e] = COLOR_ELEMENT;
			if (showStrength && m_brushStrength[e] > 0)
				colors[e] = m_bShowRadiusOnly ? Color.yellow : strength[e];
			if (m_outputGeometry.hasTagElement(e, PsObject.IS_SELECTED))
				colors[e] = COLOR_MARKED;
		}
		m_outputGeometry.setElementColors(colors);
		m_outputGeometry.showElementColors(true);
		m_outputGeometry.removeVertexColors();
		for (int v=0; v<m_outputGeometry.getNumVertices(); ++v) {
			if (m_bShowFixedTexture && m_fixedTexture[v])
				m_outputGeometry.setVertexColor(v, COLOR_FIXED_TEXTURE);
			if (m_bShowFixed && m_fixed[v])
				m_outputGeometry.setVertexColor(v, COLOR_FIXED);
		}
		m_outputGeometry.showVertices(m_bShowFixed || m_bShowFixedTexture);
		m_outputGeometry.update(m_outputGeometry);
	}

	/** Shows or hides the axes, the local frames and the copy of the domain. */
	protected void showHelpers() {
		double size = m_domain != null ? m_domain.getDiameter()/2 : 1;
		if (m_axes != null)
			removeGeometry(m_axes);
		m_axes = null;
		if (m_bShowAxes) {
			m_axes = new PgPolygonSet(3);
			m_axes.setName("Axes");
			m_axes.setNumVertices(4);
			m_axes.setNumPolygons(3);
			Color[] colors = {Color.red, Color.green, Color.blue};
			for (int k=0; k<3; ++k) {
				m_axes.getVertex(k+1).m_data[k] = size;
				m_axes.setPolygon(k, 0, k+1);
				m_axes.setPolygonColor(k, colors[k]);
			}
			addGeometry(m_axes);
		}
		if (m_framesGeometry != null)
			removeGeometry(m_framesGeometry);
		m_framesGeometry = null;
		if (m_bShowFrames && m_frames != null) {
			int nE = m_outputGeometry.getNumElements();
			PdVector[] centres = PuGeometry.getElementCentres(m_outputGeometry);
			double length = 0.25*Math.sqrt(size*size/nE);
			m_framesGeometry = new PgPolygonSet(3);
			m_framesGeometry.setName("Local Frames");
			m_framesGeometry.setNumVertices(3*nE);
			m_framesGeometry.setNumPolygons(2*nE);
			for (int e=0; e<nE; ++e) {
				m_framesGeometry.setVertex(3*e, centres[e]);
				for (int k=0; k<2; ++k) {
					m_framesGeometry.getVertex(3*e+k+1).blend(1, centres[e], length, m_frames[k].getVector(e));
					m_framesGeometry.setPolygon(2*e+k, 3*e, 3*e+k+1);
					m_framesGeometry.setPolygonColor(2*e+k, k == 0 ? Color.red : Color.blue);
				}
			}
			addGeometry(m_framesGeometry);
		}
		if (m_domain != null) {
			if (m_bShowDouble)
				addGeometry(m_domain);
			else
				removeGeometry(m_domain);
		}
	}

	/** Fixes the marked vertices of the output where they are; warns where none is marked. */
	public void fixSelectedVertices() {
		setFixedOfMarked(m_fixed, true);
	}

	public void unfixSelectedVertices() {
		setFixedOfMarked(m_fixed, false);
	}

	/** Fixes the texture coordinates of the marked vertices of the output. */
	public void fixSelectedTextureVertices() {
		setFixedOfMarked(m_fixedTexture, true);
	}

	public void unfixSelectedTextureVertices() {
		setFixedOfMarked(m_fixedTexture, false);
	}

	protected void setFixedOfMarked(boolean[] fixed, boolean state) {
		if (!hasGeometry())
			return;
		PiVector marked = m_outputGeometry.getMarkedVertices(PsObject.IS_SELECTED);
		if (marked.getSize() == 0) {
			PsDebug.warning("No vertices are marked.");
			return;
		}
		for (int v : marked.m_data)
			fixed[v] = state;
		clearMarks();
	}

	/** The vertices on the border of the domain. */
	protected boolean[] boundaryVertices() {
		boolean[] boundary = new boolean[m_domain.getNumVertices()];
		PiVector[] neighbours = m_domain.getNeighbours();
		for (int e=0; e<m_domain.getNumElements(); ++e) {
			int[] c = m_domain.getElement(e).m_data;
			for (int k=0; k<c.length; ++k)
				if (neighbours[e].m_data[k] < 0)
					boundary[c[(k+1)%c.length]] = boundary[c[(k+2)%c.length]] = true;
		}
		return boundary;
	}

	/**
	 * Integrates the target gradients on the domain into the output: its coordinates, and its texture
	 * coordinates where texture vertices are fixed.
	 */
	public void retarget() {
		if (!hasGeometry())
			return;
		boolean[] fixed = m_fixed.clone();
		if (m_bFixBoundary) {
			boolean[] boundary = boundaryVertices();
			for (int v=0; v<fixed.length; ++v)
				fixed[v] |= boundary[v];
		}
		m_outputGeometry.setVertices(integrate(m_coordinateGradients, fixed, m_outputGeometry.getVertices()));
		for (boolean f : m_fixedTexture)
			if (f) {
				PdVector.copy(m_texture, 0, integrate(m_textureGradients, m_fixedTexture, m_texture), 0, m_texture.length);
				break;
			}
		m_outputGeometry.assureElementTextures();
		for (int e=0; e<m_outputGeometry.getNumElements(); ++e)
			for (int k=0; k<m_outputGeometry.getDimOfElement(e); ++k)
				m_outputGeometry.getElementTextures()[e][k].copy(m_texture[m_outputGeometry.getElement(e).m_data[k]]);
		if (m_bVisualizerJustOnce)
			hideVisualizer();
		if (m_bUpdateGradients) {
			updateCoordinateGradients();
			updateTextureGradients();
		}
		updateFrames();
		if (isEnabledAutoFit())
			fitDisplays();
		updateColors();
	}

	/**
	 * Integrates the fields on the domain, with the fixed vertices kept at their current values; the
	 * elements within the stencil size around fixed vertices weigh as much as the stencil power.
	 * With no fixed vertex the result keeps the centre of the current values.
	 */
	protected PdVector[] integrate(PgVectorField[] fields, boolean[] fixed, PdVector[] current) {
		int nV = m_domain.getNumVertices();
		PiVector fixedVertices = new PiVector();
		for (int v=0; v<nV; ++v)
			if (fixed[v])
				fixedVertices.addEntry(v);
		PdVector[] values = new PdVector[fields.length];
		for (int d=0; d<fields.length; ++d) {
			values[d] = new PdVector(nV);
			for (int v=0; v<nV; ++v)
				values[d].m_data[v] = current[v].m_data[d];
		}
		PdVector weights = null;
		if (fixedVertices.getSize() > 0) {
			int[] stencil = PuGeometry.getStencil(m_domain,
				PuGeometry.getNeighbourhood(m_domain, fixedVertices.m_data, m_stencilSize.getValue()-1));
			weights = new PdVector(m_domain.getNumElements());
			weights.setConstant(1.0);
			for (int e : stencil)
				weights.m_data[e] = m_stencilPower.getValue();
		}
		m_domain.setFixed(fixedVertices.getSize() > 0 ? fixed : null, fixedVertices.getSize() > 0 ? values : null);
		m_domain.setWeights(weights);
		m_solver.setGeometry(m_domain);
		PgVectorField[] targets = new PgVectorField[fields.length];
		for (int d=0; d<fields.length; ++d)
			targets[d] = (PgVectorField)fields[d].clone();
		PdVector[] result = m_solver.retarget(targets);
		if (fixedVertices.getSize() == 0) {
			PdVector shift = PdVector.subNew(PuUtil.getCenter(current), PuUtil.getCenter(result));
			PuUtil.translate(result, shift);
		}
		return result;
	}

	/** The output takes the shape and texture of the domain again, and the target gradients its gradients. */
	public void resetGeometry() {
		if (!hasGeometry())
			return;
		m_outputGeometry.setVertices(m_domain.getVertices());
		PdVector.copy(m_texture, 0, m_domainTexture, 0, m_texture.length);
		hideVisualizer();
		updateCoordinateGradients();
		updateTextureGradients();
		updateFrames();
		updateColors();
	}

	/** Writes the display as a PNG image; ".png" is appended to a name without it. */
	public void saveScreenshot(String fileName) {
		if (m_display == null) {
			PsDebug.warning("No display to save.");
			return;
		}
		Component canvas = m_display.getCanvas();
		BufferedImage image = new BufferedImage(Math.max(1, canvas.getWidth()), Math.max(1, canvas.getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(canvas.getBackground() != null ? canvas.getBackground() : Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		canvas.paint(g);
		g.dispose();
		File file = new File(fileName.toLowerCase().endsWith(".png") ? fileName : fileName+".png");
		try {
			ImageIO.write(image, "png", file);
			PsDebug.message("Screenshot saved to " + file.getPath());
		} catch (IOException e) {
			PsDebug.warning("Cannot write " + file.getPath(), e);
		}
	}

	public boolean isShowingAxes() {
		return m_bShowAxes;
	}

	public void setShowingAxes(boolean show) {
		m_bShowAxes = show;
		showHelpers();
	}

	public boolean isShowingEdges() {
		return m_bShowEdges;
	}

	public void setShowingEdges(boolean show) {
		m_bShowEdges = show;
		if (m_outputGeometry != null) {
			m_outputGeometry.showEdges(show);
			m_outputGeometry.update(m_outputGeometry);
		}
	}

	public boolean isShowingFrames() {
		return m_bShowFrames;
	}

	public void setShowingFrames(boolean show) {
		m_bShowFrames = show;
		showHelpers();
	}

	/** Whether the domain is shown beside the output. */
	public boolean isShowingDouble() {
		return m_bShowDouble;
	}

	public void setShowingDouble(boolean show) {
		m_bShowDouble = show;
		showHelpers();
	}

	/** VISUALIZER_SPHERE, VISUALIZER_RING or VISUALIZER_FLASHING: how the next stroke shows the brush. */
	public int getVisualizer() {
		return m_visualizer;
	}

	public void setVisualizer(int visualizer) {
		if (visualizer < VISUALIZER_SPHERE || visualizer > VISUALIZER_FLASHING)
			throw new IllegalArgumentException();
		m_visualizer = visualizer;
	}

	/** Whether the brush shows only until the next retargeting. */
	public boolean isVisualizerJustOnce() {
		return m_bVisualizerJustOnce;
	}

	public void setVisualizerJustOnce(boolean once) {
		m_bVisualizerJustOnce = once;
	}

	/** Whether the elements the brush reached show in one colour instead of by strength (no colours with sphere or ring). */
	public boolean isShowRadiusOnly() {
		return m_bShowRadiusOnly;
	}

	public void setShowRadiusOnly(boolean radiusOnly) {
		m_bShowRadiusOnly = radiusOnly;
		if (m_outputGeometry != null)
			updateColors();
	}

	public boolean isFixBoundary() {
		return m_bFixBoundary;
	}

	public void setFixBoundary(boolean fix) {
		m_bFixBoundary = fix;
	}

	/** Whether the target gradients become those of the output after each retargeting. */
	public boolean isUpdateGradients() {
		return m_bUpdateGradients;
	}

	public void setUpdateGradients(boolean update) {
		m_bUpdateGradients = update;
	}

	/** Whether each brush stroke retargets at once. */
	public boolean isAutoRetarget() {
		return m_bAutoRetarget;
	}

	public void setAutoRetarget(boolean auto) {
		m_bAutoRetarget = auto;
	}

	public boolean isShowingFixedVertices() {
		return m_bShowFixed;
	}

	public void setShowFixedVertices(boolean show) {
		m_bShowFixed = show;
		if (m_outputGeometry != null)
			updateColors();
	}

	public boolean isShowingFixedTextureVertices() {
		return m_bShowFixedTexture;
	}

	public void setShowFixedTextureVertices(boolean show) {
		m_bShowFixedTexture = show;
		if (m_outputGeometry != null)
			updateColors();
	}
}
