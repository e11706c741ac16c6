package brilaLio.modules.fieldGenerator;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;

import java.awt.Font;
import java.awt.Label;

import jv.object.PsObject;
import jv.object.PsPanel;

/**
 * Energy which only runs the vector smoother.
 */
public class PmRelaxEnergySmooth extends PsObject implements PmRelaxEnergyIf
{
	protected PwParameterizerBase m_parameterizer;
	protected PgParamGeom m_geom;

	/**
	 * Constructor
	 */
	public PmRelaxEnergySmooth()
	{
		// Runs unconditionally, including for subclasses.
		init();
	}

	/**
	 * Set the parameterizer.
	 *
	 * @param parameterizer the parameterizer
	 */
	public void setParameterizer(PwParameterizerBase parameterizer)
	{
		m_parameterizer = parameterizer;
		m_geom = parameterizer.getGeometry();
	}

	/**
	 * Get corresponding info Panel.
	 */
	public PsPanel getInfoPanel()
	{
		PsPanel psPanel = new PsPanel();

		Label label = new Label("    Please use smoothing slider from extender to configure");
		label.setFont(new Font(
				"SansSerif",
				0,
				11));

		psPanel.add(label);

		return psPanel;
	}

	/**
	 * Clean up.
	 */
	public void cleanup()
	{
	}

	/**
	 * Type Name of energy.
	 *
	 * @return a name
	 */
	public String toString()
	{
		return "Only smoothing";
	}

	@Override
	public double eval()
	{
		// The energy is exactly the smoother's result, with no extra terms added.
		return m_parameterizer.getSmoother().solveAndEval();
	}

	@Override
	public void show(double value)
	{
		// The value is ignored, and branch points are only flagged for recomputation.
		m_geom.setUpdateBranchpoints(true);
	}
}
