package brilaLio.modules.fieldGenerator;

import devCovering.PgFrameField;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import java.awt.Checkbox;
import java.awt.Label;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * Make one iteration of all enabled modules and compute the distance of the resulting gradient to the field before
 * Hodge decomposition, the alignment with the sparse input field and a soft penalty on flipped triangles.
 */
public class PmRelaxEnergyModuleCaller extends PsObject implements PmRelaxEnergyIf
{
	protected PwParameterizerBase m_parameterizer;
	protected PgParamGeom m_geom;
	private PgFrameField m_curlField, m_curlFreeField;
	/** Use it to handle weight of alignment. */
	protected PuDouble m_alignmentWeight = new PuDouble("Improve Alignment", this);
	/** Use it to handle weight of preventing self intersections. */
	protected PuDouble m_negativeTrianglesWeight;

	private Checkbox[] m_enabled;
	private PgFrameField m_fieldBackup;
	/** Initial field */
	private PgFrameField m_fieldBeforeHodge;
	private PgFrameField m_gradient;

	/**
	 * Constructor
	 */
	public PmRelaxEnergyModuleCaller()
	{
		m_alignmentWeight.setDefBounds(0, 10, .1, 1);
		m_alignmentWeight.setDefValue(1);

		m_negativeTrianglesWeight = new PuDouble("Num Negative Triangles", this);
		m_negativeTrianglesWeight.setDefBounds(0, 100, 1, 10);
		m_negativeTrianglesWeight.setDefValue(0);

		// init() runs here only for this exact class, so a subclass must call init() itself at the
		// end of its own constructor, and it runs once.
		if (getClass() == PmRelaxEnergyModuleCaller.class)
			init();
	}

	/**
	 * Set the parameterizer.
	 *
	 * @param parameterizer the parameterizer
	 */
	public void setParameterizer(PwParameterizerBase parameterizer)
	{
		// Must be called before getInfoPanel(), eval() or show(). The scratch fields are sized to
		// the current covering, so call it again whenever the geometry changes.
		m_parameterizer = parameterizer;
		m_geom = m_parameterizer.getGeometry();
		m_curlField = new PgFrameField(m_geom.getCovering());
		m_curlField.assureFields();
		m_curlFreeField = new PgFrameField(m_geom.getCovering());
		m_curlFreeField.assureFields();
		m_gradient = new PgFrameField(m_geom.getCovering());
		m_gradient.assureFields();
	}

	/**
	 * Clean up.
	 */
	public void cleanup()
	{
		// After cleanup, eval() and show() cannot run again until setParameterizer is called.
		m_geom = null;
		m_curlField = null;
		m_curlFreeField = null;
		m_gradient = null;
	}

	/**
	 * Type Name of energy.
	 *
	 * @return a name
	 */
	public String toString()
	{

		return "Module Caller";
	}

	@Override
	public void init()
	{
		m_alignmentWeight.init();
		m_negativeTrianglesWeight.init();
	}

	@Override
	public boolean update(Object event)
	{
		// Weight changes are consumed here and not forwarded to the parent.
		if (event == m_alignmentWeight || event == m_negativeTrianglesWeight)
			return true;

		return super.update(event);
	}

	/**
	 * Get corresponding info Panel.
	 */
	public PsPanel getInfoPanel()
	{
		PsPanel p = new PsPanel();
		p.add(new Label("Used Modules:"));
		// The array covers all used modules but is filled only from getStartModule() on. eval()
		// reads the same index range, so the earlier entries are never touched. Call this before
		// eval().
		m_enabled = new Checkbox[m_parameterizer.getNumUsedModules()];
		for (int i = getStartModule(); i >= 0 && i < m_parameterizer.getNumUsedModules(); i++)
		{
			PnModule module = m_parameterizer.getUsedModule(i);
			m_enabled[i] = new Checkbox(module.getName());
			m_enabled[i].setState(module.getEnabled());
			p.add(m_enabled[i]);
		}
		p.add(new Label("Quality Measurement:"));

		p.add(m_alignmentWeight.getInfoPanel());
		p.add(m_negativeTrianglesWeight.getInfoPanel());

		return p;
	}

	/**
	 * Estimate the alignment of curl-free field with input one.
	 *
	 * @param geom
	 * @param curlFreeField
	 * @return a value
	 */
	public static double computeAlignment(PgParamGeom geom, PgFrameField curlFreeField)
	{
		double alignment = 0;
		for (int e = 0; e < geom.getNumElements(); e++)
		{
// Only elements with nonzero trust in the original vector
			if (geom.getTrustWeights().m_data[e] != 0)
			{
				PdVector direction = geom.getSparseField().getVector(e);
				PdVector vector0 = curlFreeField.getField(0).getVector(e);
				PdVector vector1 = curlFreeField.getField(1).getVector(e);
				double dist0 = Math.abs(PdVector.dot(direction, vector0));
				double dist1 = Math.abs(PdVector.dot(direction, vector1));
				// The smaller absolute dot product picks the frame vector more nearly
				// perpendicular to the input direction. For example, dots 0.9 and 0.1 give 0.01
				// before scaling.
				double align = PuMath.sqr(Math.min(dist0, dist1)) / geom.getFrameScaleFactor();

				double area = geom.getAreaOfElement(e);
				// Each element's term is weighted by its trust and its area.
				alignment += geom.getTrustWeights().m_data[e] * area * align;
			}
		}
		return alignment;
	}

	/**
	 * Compute the energy as distance of the parameter gradient to the field before Hodge decomposition, plus the
	 * weighted alignment and negative triangle terms.
	 *
	 * @return a value
	 */
	private double computeEnergy()
	{
		// Must run first because it fills m_gradient, which computeAlignment reads below.
		PgTextureMapOnCovering tex = makeGradient();
		double energy = tex.distL2(m_fieldBeforeHodge);

		// A weight of 0 skips the term and its cost entirely.
		if (m_alignmentWeight.getValue() > 0)
			energy += m_alignmentWeight.getValue() * computeAlignment(m_geom, m_gradient);

		if (m_negativeTrianglesWeight.getValue() > 0)
			energy += m_negativeTrianglesWeight.getValue() * countNegativeTriangles();

		return energy;
	}

	/**
	 * Count the number of negatively oriented triangles in the parameterization.
	 *
	 * @return number of negatively oriented triangles
	 */
	private int countNegativeTriangles()
	{
		int counter = 0;
		for (int e = 0; e < m_geom.getNumElements(); e++)
		{
			PdVector[] tex = m_geom.getParamTexture()[e];
			// Twice the signed area of the parameter triangle, taken from its first three texture
			// vertices. (0,0),(1,0),(0,1) gives 1, and swapping the last two gives -1. Zero area
			// is not counted.
			double area = (tex[1].m_data[0] - tex[0].m_data[0]) * (tex[2].m_data[1] - tex[0].m_data[1]) - (tex[1].m_data[1] - tex[0].m_data[1]) * (tex[2].m_data[0] - tex[0].m_data[0]);
			if (area < 0)
				counter++;
		}
		return counter;
	}

	/*
	 * Make Gradient
	 */
	private PgTextureMapOnCovering makeGradient()
	{
		PgTextureMapOnCovering tex = new PgTextureMapOnCovering();
		tex.setGeometry(m_geom);
		tex.setSummand(m_geom.getParamTexture());
		tex.derivePotential(m_gradient);
		// Divided by the same frame scale factor that computeAlignment divides by.
		tex.multScalar(1.0 / m_geom.getFrameScaleFactor());
		return tex;
	}

	@Override
	public double eval()
	{
		// The smoother runs before the backup is taken, so the restored field keeps its result.
		m_parameterizer.getSmoother().start();
		m_fieldBackup = PgFrameField.copyNew(m_geom.getFrameField());
		boolean cons = m_parameterizer.isEnabledConsoleLog();
		m_parameterizer.setEnabledConsoleLog(false);
		int[] usedModules = m_parameterizer.getUsedModulesID();

		for (int i = getStartModule(); i >= 0 && i < usedModules.length; i++)
		{
			PnModule module = m_parameterizer.getUsedModule(i);
			if (m_enabled[i].getState())
			{
				// Module id 12: remember the field before Hodge decomposition
				if (usedModules[i] == 12)
					m_fieldBeforeHodge = PgFrameField.copyNew(m_geom.getFrameField());
				module.start();
				m_parameterizer.startModule(module);
			}
		}
		m_parameterizer.setEnabledConsoleLog(cons);

		double energy = computeEnergy();
		// Module runs are only used to measure the energy, so the frame field is restored
		// afterwards.
		m_geom.getFrameField().copy(m_fieldBackup);
		return energy;
	}

	/**
	 * Index of the first module following the module with id 8, or -1 if there is none.
	 */
	private int getStartModule()
	{
		int[] usedModules = m_parameterizer.getUsedModulesID();
		// Starts at 1 because each index is compared with its predecessor. Returns -1 if id 8 is
		// absent or is the last module.
		for (int i = 1; i < usedModules.length; i++)
		{
			if (usedModules[i - 1] == 8)
				return i;
		}
		return -1;
	}

	/**
	 * Show results.
	 *
	 * @param energyVal the result of eval()
	 */
	public void show(double energyVal)
	{
		if (m_parameterizer.isEnabledConsoleLog())
		{
			// Reads m_gradient as left by the last eval(), so show() must follow eval().
			double alignment = m_alignmentWeight.getValue() * computeAlignment(m_geom, m_gradient);
			PsDebug.message("Curl: " + ((float) energyVal) + "\talignment: " + (float) alignment);
		}
		PdVector[][] tmpTexture = m_geom.getTmpTexture();
		if (tmpTexture == null)
		{
			tmpTexture = new PdVector[m_geom.getNumElements()][];
			for (int i = 0; i < m_geom.getNumElements(); i++)
				tmpTexture[i] = PdVector.realloc(tmpTexture[i], m_geom.getDimOfElement(i), 2);
		}
		for (int i = 0; i < m_geom.getNumElements(); i++)
			for (i = 0; i < m_geom.getNumElements(); i++)
			{
				PdVector.copy(tmpTexture[i], 0, m_geom.getParamTexture()[i], 0, m_geom.getDimOfElement(i));
			}

		m_geom.setTmpTexture(tmpTexture);
	}

}
