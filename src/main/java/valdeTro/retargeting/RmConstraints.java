/*
 * Moves chosen vertices to their current positions on the output mesh and solves for the rest from
 * the input mesh's coordinate gradients, weighting elements by a chosen measure. Per-element data
 * flows from currentMeasureValues through effectiveMeasureValues, which clips, normalizes, cuts,
 * raises to a power, blends by orientation and applies user and stencil overrides, and then into
 * effectiveImpacts, which blends with a constant 1. retarget starts from those impacts, overwrites
 * stencil and important elements, and passes the result to PnRetargeting.integrate. update(this)
 * recolours the output mesh for the current eColor, and most setters call it. The fixed vertex
 * list is edited through the vertices marked on the output mesh.
 */
package valdeTro.retargeting;

import valdeTro.util.PuGeometry;
import valdeTro.util.PuUtil;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This module allows to retarget a set of fixed vertices to specified new
 * positions. This is done by Poisson-integration of the coordinate gradients,
 * weighted per element by an impact derived from a geometry measure (e.g.
 * curvature or Discrete Shape Operator values).
 */
public class RmConstraints extends RetargetingModule {

	public static final int MODE_WEIGHTS = 0;
	public static final int MODE_DIRECT = 1;
	public static final int MODE_BOTH = 2;

	/**
	 * The measure codes are not contiguous; setMeasure accepts exactly these eight values.
	 */
	public static final int MEASURE_MEAN = 1;
	public static final int MEASURE_LPC = 2;
	public static final int MEASURE_SPC = 3;
	public static final int MEASURE_SHAPE_X = 10;
	public static final int MEASURE_SHAPE_Y = 11;
	public static final int MEASURE_SHAPE_Z = 12;
	public static final int MEASURE_UNIFORM0 = 4;
	public static final int MEASURE_UNIFORM05 = 5;

	/**
	 * Selects the branch taken in update when colouring elements.
	 */
	public static final int ECOLOR_NONE = 0;
	public static final int ECOLOR_MEASURE = 1;
	public static final int ECOLOR_EFFECTIVE = 2;
	public static final int ECOLOR_IMPACT = 3;
	public static final int ECOLOR_STENCIL = 4;

	// the operational mode (see constants)
	protected int mode;
	// the geometry measure used for determining impact
	protected int measure;
	// element color display mode
	protected int eColor;
	// show crit. elements in yellow
	protected boolean showImportant;
	// show fixed vertices in red
	protected boolean showFixedVertices;

	// the fixed vetices
	protected int[] fixedVertices;

	// use stencil around fixed vertices (at output geometry)
	protected boolean useStencil;
	// the size of the stencil
	protected int stencilSize;
	// the impact "power" of the fixed vertices
	// (the weight of the elements around the constrains)
	protected double stencilPower;

	// take orientation of elements into account for measure?
	protected boolean respectOrientation;
	// moderation factor for measured data
	// (0 = constant equal weight, 1 = full use of measure data)
	protected double measureImpact;

	// parameters for converting the measure value to impact
	protected double distExponent;
	/**
	 * distUpperBound is the upper bound handed to PuUtil.adjustOutliers, and distLowerBound is the
	 * absolute floor applied after normalization; both are used only for non-uniform measures.
	 */
	protected double distLowerBound;
	protected double distUpperBound;

	/**
	 * Constructor
	 */
	public RmConstraints() {
		if (getClass() == RmConstraints.class) { // if an inherited class calls this constructor, don't call init() twice
			init();
		}
	}

	@Override
	public void init() {
		super.init();
		setName("RM Constraints");

		setType(5);

		// initialize parameters
		mode = MODE_WEIGHTS;
		measure = MEASURE_MEAN;
		eColor = ECOLOR_EFFECTIVE;
		showImportant = true;
		showFixedVertices = false;

		fixedVertices = new int[0];

		useStencil = true;
		stencilSize = 2;
		// In retarget this replaces the weight of every stencil element, so the default 10 exceeds
		// the normalized impacts, which are at most 1 after the cut and exponent.
		stencilPower = 10;

		respectOrientation = true;

		measureImpact = 1;
		distExponent = 2;
		distLowerBound = 0.2;
		distUpperBound = 0.9;
	}

	@Override
	protected void enable() {
		// Recolouring goes through update, which does nothing while m_bEnabled is false;
		// setEnabled stores the flag first, so colouring happens.
		update(this);
	}

	@Override
	protected void disable() {
		m_outputGeometry.showElementColors(false);
		m_outputGeometry.removeVertexColors();
		m_outputGeometry.removeVertexSizes();
		m_outputGeometry.showVertices(false);
	}

	@Override
	public boolean update(Object source) {
		// Only self-notifications trigger recolouring; any other source is passed to the
		// superclass.
		if (source == this) {
			// update element and vertex colors of the output geometry
			if (!m_bEnabled) {
				// Returning early keeps the cleanup done by disable() from being undone by a later
				// setter call.
				return true;
			}

			Color defaultColor;
			int e;
			switch (eColor) {
			case ECOLOR_NONE:
				defaultColor = new Color(150, 220, 255);
				for (e = 0; e < m_numElements; ++e) {
					m_outputGeometry.setElementColor(e, defaultColor);
				}
				m_outputGeometry.showElementColors(false);
				break;

			case ECOLOR_STENCIL:
				// All elements are painted first and stencil elements afterwards, so the stencil
				// colour wins.
				Color notStencil = new Color(0.0F, 1.0F, 0.0F);
				for (e = 0; e < m_numElements; ++e) {
					m_outputGeometry.setElementColor(e, notStencil);
				}

				Color stencil = new Color(1.0F, 0.0F, 0.0F);
				int[] stencilElements = currentStencilElements();
				for (e = 0; e < stencilElements.length; ++e) {
					m_outputGeometry.setElementColor(stencilElements[e], stencil);
				}
				m_outputGeometry.showElementColors(true);
				break;

			case ECOLOR_MEASURE:
				m_outputGeometry.setElementColors(PuUtil.colorsFromNormedValues(currentMeasureValues(), false));
				m_outputGeometry.showElementColors(true);
				break;

			case ECOLOR_EFFECTIVE:
				m_outputGeometry.setElementColors(PuUtil.colorsFromNormedValues(effectiveMeasureValues(), false));
				m_outputGeometry.showElementColors(true);
				break;

			case ECOLOR_IMPACT:
				double[] effectiveImpacts = effectiveImpacts();
				m_outputGeometry.setElementColors(PuUtil.colorsFromNormedValues(effectiveImpacts, false));
				m_outputGeometry.showElementColors(true);
				break;

			default:
				throw new IllegalStateException();
			}

			// This runs after the mode colouring, so important elements override it, and colours
			// are shown even in ECOLOR_NONE.
			if (showImportant) {
				int[] importantElements = m_measureGeometry.importantElements();
				Color importantColor = new Color(1.0F, 1.0F, 0.0F);
				for (e = 0; e < importantElements.length; ++e) {
					m_outputGeometry.setElementColor(importantElements[e], importantColor);
				}
				m_outputGeometry.showElementColors(true);
			}

			// Vertex decorations are cleared on every update, so vertices removed from the fixed
			// list lose their markers.
			m_outputGeometry.removeVertexColors();
			m_outputGeometry.removeVertexSizes();
			m_outputGeometry.showVertices(false);

			if (showFixedVertices && fixedVertices != null) {

				// Every vertex is shrunk to 0.8 so that the fixed vertices, set to 2.5 below,
				// stand out.
				for (int i = 0; i < m_outputGeometry.getNumVertices(); ++i) {
					m_outputGeometry.setVertexSize(i, 0.8);
				}

				Color colorOfFixed = new Color(1.0F, 0.0F, 0.0F);
				for (int i = 0; i < fixedVertices.length; ++i) {
					m_outputGeometry.setVertexColor(fixedVertices[i], colorOfFixed);
					m_outputGeometry.setVertexSize(fixedVertices[i], 2.5);
				}
				m_outputGeometry.showVertexColors(true);
				m_outputGeometry.showVertexSizes(true);
				m_outputGeometry.showVertices(true);
			}

			m_outputGeometry.update(m_outputGeometry);
			return true;
		}
		return super.update(source);
	}

	@Override
	public void retarget() {
		PsDebug.pushStatus("Retargeting. Please wait...");

		// determine parameters for integration
		boolean[] fixed = new boolean[m_inputGeometry.getNumVertices()];
		// Fixed indices come from the output mesh but index arrays sized by the input mesh, so
		// both must share vertex numbering.
		for (int i = 0; i < fixedVertices.length; ++i) {
			fixed[fixedVertices[i]] = true;
		}
		// One vector per coordinate axis. Fixed entries take the current output position, so the
		// user moves those vertices on the output mesh before retargeting. Entries of free
		// vertices stay zero.
		PdVector[] fixedValues = new PdVector[3];
		for (int i = 0; i < 3; ++i) {
			fixedValues[i] = new PdVector(m_inputGeometry.getNumVertices());
			for (int j = 0; j < fixedVertices.length; ++j) {
				fixedValues[i].setEntry(fixedVertices[j], m_outputGeometry.getVertex(fixedVertices[j]).getEntry(i));
			}
		}
		// Later writes win: measure impact first, then stencilPower, then the importance value. An
		// element that is both in the stencil and important ends up with the importance.
		PdVector weights = new PdVector(effectiveImpacts());
		if (useStencil) {
			int[] stencilElements = currentStencilElements();
			for (int e = 0; e < stencilElements.length; ++e) {
				weights.m_data[stencilElements[e]] = stencilPower;
			}
		}

		int[] importantElements = m_measureGeometry.importantElements();
		double importance = m_measureGeometry.getImportance();
		for (int e = 0; e < importantElements.length; ++e) {
			weights.m_data[importantElements[e]] = importance;
		}

		// perform integration with new parameters
		PdVector[] vertices = PnRetargeting.integrate(m_inputGeometry, m_inputGeometry.coordinateGradients(), weights,
				fixed, fixedValues);
		// apply mapping
		m_outputGeometry.setVertices(vertices);
		m_outputGeometry.update(m_outputGeometry);

		PsDebug.pushStatus("Retargeting finished.");
	}

	@Override
	public PgVectorField[] getEffectiveGradients() {
		return null;
	}

	/**
	 * Linear blend toward 1: impact = 1 - m + m*v. For example, m=0.5 and v=0.2 give 0.6; m=0
	 * gives 1 everywhere, and m=1 gives the effective values themselves.
	 */
	protected double[] effectiveImpacts() {
		double[] effectiveImpacts = new double[m_numElements];
		double[] effectiveMeasureValues = effectiveMeasureValues();
		for (int i = 0; i < effectiveImpacts.length; ++i) {
			effectiveImpacts[i] = 1.0 - measureImpact + measureImpact * effectiveMeasureValues[i];
		}
		return effectiveImpacts;
	}

	protected double[] effectiveMeasureValues() {
		double[] values = currentMeasureValues();
		// copyOf gives a new array, so the in-place steps below never alter the arrays held by the
		// measure geometry. It also fits the length to m_numElements.
		double[] effectiveMeasureValues = Arrays.copyOf(values, m_numElements);
		// Uniform measures skip the clipping, normalization and cut, but they are still raised to
		// distExponent below.
		if (measure == MEASURE_UNIFORM0 || measure == MEASURE_UNIFORM05) {
			// dont adjust
		} else {
			// The values go through PuUtil.adjustOutliers with bounds 0 and distUpperBound, then
			// PuUtil.normalize. Anything below distLowerBound is then raised to it without
			// rescaling, because lowerToZero is false. With the defaults, the floor 0.2 becomes
			// 0.04 after the exponent 2.
			PuUtil.adjustOutliers(effectiveMeasureValues, 0.0, distUpperBound);
			PuUtil.normalize(effectiveMeasureValues, false);
			PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues, distLowerBound, true, false);
		}
		for (int i = 0; i < effectiveMeasureValues.length; ++i) {
			effectiveMeasureValues[i] = Math.pow(effectiveMeasureValues[i], distExponent);
		}
		if (respectOrientation) {
			double[] projectionLength;
			switch (measure) {
			case MEASURE_SHAPE_X:
				projectionLength = m_measureGeometry.stdBasisProjectionLengths()[0];
				break;
			case MEASURE_SHAPE_Y:
				projectionLength = m_measureGeometry.stdBasisProjectionLengths()[1];
				break;
			case MEASURE_SHAPE_Z:
				projectionLength = m_measureGeometry.stdBasisProjectionLengths()[2];
				break;
			default:
				projectionLength = null;
			}
			if (projectionLength != null) {
				// Only for the three shape measures: with p = sqrt(projection length), the value
				// becomes 1 - p + p*v. For example, a projection length of 0.25 gives p=0.5, and
				// v=0.2 then becomes 0.6. A projection length of 0 gives 1.
				double distWeighting = 0.5;
				for (int e = 0; e < m_numElements; ++e) {
					double projectionImpact = Math.pow(projectionLength[e], distWeighting);
					effectiveMeasureValues[e] = 1.0 - projectionImpact + projectionImpact * effectiveMeasureValues[e];
				}
			}
		}
		double[] userValues = m_measureGeometry.userValues();
		for (int e = 0; e < m_numElements; ++e) {
			// A negative user value means no override. Other user values replace the result as
			// they stand, after the exponent and orientation steps, so they are not transformed.
			if (userValues[e] < 0) {
				continue;
			} else {
				effectiveMeasureValues[e] = userValues[e];
			}
		}
		// The stencil is applied last, so stencil elements read 1 even where a user value was set.
		if (useStencil) {
			int[] stencilElements = currentStencilElements();
			for (int e = 0; e < stencilElements.length; ++e) {
				effectiveMeasureValues[stencilElements[e]] = 1;
			}
			return effectiveMeasureValues;
		}
		return effectiveMeasureValues;
	}

	/**
	 * The shape measures pick the x, y or z row of the per-axis shape operator values; an unknown
	 * code throws.
	 */
	protected double[] currentMeasureValues() {
		switch (measure) {
		case MEASURE_MEAN:
			return m_measureGeometry.meanCurvatures();
		case MEASURE_LPC:
			return m_measureGeometry.largerPrincipalCurvatureValues();
		case MEASURE_SPC:
			return m_measureGeometry.smallerPrincipalCurvatureValues();
		case MEASURE_SHAPE_X:
			return m_measureGeometry.stdDirsShapeOpValues()[0];
		case MEASURE_SHAPE_Y:
			return m_measureGeometry.stdDirsShapeOpValues()[1];
		case MEASURE_SHAPE_Z:
			return m_measureGeometry.stdDirsShapeOpValues()[2];
		case MEASURE_UNIFORM0:
			return m_measureGeometry.uniform0Values();
		case MEASURE_UNIFORM05:
			return m_measureGeometry.uniform05Values();
		default:
			throw new IllegalStateException();
		}
	}

	protected int[] currentStencilElements() {
		// The neighbourhood depth is stencilSize - 1, so the setter's minimum of 1 maps to depth
		// 0. The computation uses the output mesh and the current fixed list, so the stencil
		// follows every change to that list.
		int[] stencilVertices = PuGeometry.getNeighbourhood(m_outputGeometry, fixedVertices, stencilSize - 1);
		int[] stencilElements = PuGeometry.getStencil(m_outputGeometry, stencilVertices);
		return stencilElements;
	}

	public int getMeasure() {
		return measure;
	}

	/**
	 * Only the eight known codes are accepted, and each accepted change recolours the mesh at
	 * once.
	 */
	public void setMeasure(int measure) {
		switch (measure) {
		case MEASURE_MEAN:
		case MEASURE_LPC:
		case MEASURE_SPC:
		case MEASURE_UNIFORM0:
		case MEASURE_UNIFORM05:
		case MEASURE_SHAPE_X:
		case MEASURE_SHAPE_Y:
		case MEASURE_SHAPE_Z:
			this.measure = measure;
			update(this);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public double getMeasureImpact() {
		return measureImpact;
	}

	public void setMeasureImpact(double measureImpact) {
		if (measureImpact < 0 || measureImpact > 1) {
			throw new IllegalArgumentException();
		}
		this.measureImpact = measureImpact;
		// Only the impact colouring depends on this value, so other modes skip the recolour;
		// retarget reads the field when it runs.
		if (eColor == ECOLOR_IMPACT) {
			update(this);
		}
	}

	public double getDistExponent() {
		return distExponent;
	}

	public void setDistExponent(double distExponent) {
		if (distExponent < 0) {
			throw new IllegalArgumentException();
		}
		this.distExponent = distExponent;
		if (eColor == ECOLOR_EFFECTIVE || eColor == ECOLOR_IMPACT) {
			update(this);
		}
	}

	public double getDistLowerBound() {
		return distLowerBound;
	}

	public void setDistLowerBound(double distLowerBound) {
		// Only the upper limit is checked here. cutAtLowerThreshold additionally rejects negative
		// values when effective values are next computed for a non-uniform measure.
		if (distLowerBound > 0.5) {
			throw new IllegalArgumentException();
		}
		this.distLowerBound = distLowerBound;
		if (eColor == ECOLOR_EFFECTIVE || eColor == ECOLOR_IMPACT) {
			update(this);
		}
	}

	public double getDistUpperBound() {
		return distUpperBound;
	}

	public void setDistUpperBound(double distUpperBound) {
		// Only a lower limit of 0.6 is enforced; there is no upper limit.
		if (distUpperBound < 0.6) {
			throw new IllegalArgumentException();
		}
		this.distUpperBound = distUpperBound;
		if (eColor == ECOLOR_EFFECTIVE || eColor == ECOLOR_IMPACT) {
			update(this);
		}
	}

	public int getEColor() {
		return eColor;
	}

	public void setEColor(int eColor) {
		switch (eColor) {
		case ECOLOR_NONE:
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT:
		case ECOLOR_STENCIL:
			this.eColor = eColor;
			update(this);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * This method adds the currently marked vertices of the output geometry to
	 * the list of the fixed vertices.
	 */
	public void addToFixed() {
		// The marked vertices are appended to the fixed list, the merged list is reduced by
		// PuUtil.uniqueValuesOf, and the marks are then cleared.
		PiVector markedVertices = m_outputGeometry.getMarkedVertices(1);

		int numMarked = markedVertices.getSize();
		int numPrevious = fixedVertices.length;
		int[] merged = Arrays.copyOf(fixedVertices, numPrevious + numMarked);
		for (int e = 0; e < numMarked; ++e) {
			merged[numPrevious + e] = markedVertices.getEntry(e);
		}
		fixedVertices = PuUtil.uniqueValuesOf(merged);

		PuGeometry.setMarkedVertices((PgPointSet) m_outputGeometry, (int[]) null);
		update(this);
	}

	/**
	 * This method removes the currently marked vertices from the list of fixed
	 * vertices.
	 */
	public void removeFromFixed() {
		PiVector markedVertices = m_outputGeometry.getMarkedVertices(1);

		int numPrevious = fixedVertices.length;
		int[] difference = new int[numPrevious];
		int differenceLength = 0;

		// The marked indices are sorted in place because Arrays.binarySearch requires sorted
		// input. Fixed vertices not found there are kept in their previous order.
		Arrays.sort(markedVertices.m_data);
		for (int e = 0; e < numPrevious; ++e) {
			if (Arrays.binarySearch(markedVertices.m_data, fixedVertices[e]) < 0) {
				difference[differenceLength++] = fixedVertices[e];
			}
		}
		fixedVertices = Arrays.copyOf(difference, differenceLength);

		PuGeometry.setMarkedVertices((PgPointSet) m_outputGeometry, (int[]) null);
		update(this);
	}

	/**
	 * This method removes all vertices from the list of fixed vertices.
	 */
	public void clearFixed() {
		fixedVertices = new int[0];
		update(this);
	}

	/**
	 * This method selects all fixed vertices, that is marks them.
	 */
	public void selectFixed() {
		// Only the mesh is repainted; update(this) is not called, so the colours are left as they
		// are.
		PuGeometry.setMarkedVertices(m_outputGeometry, fixedVertices);
		m_outputGeometry.update(m_outputGeometry);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		switch (mode) {
		case MODE_WEIGHTS:
		case MODE_DIRECT:
		case MODE_BOTH:
			this.mode = mode;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public boolean isUseStencil() {
		return useStencil;
	}

	public void setUseStencil(boolean useStencil) {
		this.useStencil = useStencil;
		// The stencil affects the effective, impact and stencil colourings but not the raw measure
		// or the plain colours, so only those modes recolour.
		if (eColor != ECOLOR_NONE && eColor != ECOLOR_MEASURE) {
			update(this);
		}
	}

	public int getStencilSize() {
		return stencilSize;
	}

	public void setStencilSize(int stencilSize) {
		if (stencilSize < 1) {
			throw new IllegalArgumentException();
		}
		this.stencilSize = stencilSize;
		if (eColor != ECOLOR_NONE && eColor != ECOLOR_MEASURE) {
			update(this);
		}
	}

	public boolean isShowFixedVertices() {
		return showFixedVertices;
	}

	public void setShowFixedVertices(boolean showFixedVertices) {
		this.showFixedVertices = showFixedVertices;
		update(this);
	}

	public double getStencilPower() {
		return stencilPower;
	}

	public void setStencilPower(double stencilPower) {
		// No recolour follows, because stencilPower only enters the weights built in retarget.
		if (stencilPower < 0.1) {
			throw new IllegalArgumentException();
		}
		this.stencilPower = stencilPower;
	}

	public boolean isRespectOrientation() {
		return respectOrientation;
	}

	public void setRespectOrientation(boolean respectOrientation) {
		this.respectOrientation = respectOrientation;
		if (eColor != ECOLOR_NONE && eColor != ECOLOR_STENCIL) {
			update(this);
		}
	}

	public boolean isShowImportant() {
		return showImportant;
	}

	public void setShowImportant(boolean showImportant) {
		this.showImportant = showImportant;
		update(this);
	}
}
