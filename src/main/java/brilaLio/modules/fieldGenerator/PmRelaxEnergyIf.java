package brilaLio.modules.fieldGenerator;

import brilaLio.apps.PwParameterizerBase;

import jv.object.PsPanel;

/**
 * An energy of the frame field with its singularities where they are, which the singularity
 * relaxer lowers by moving the singularities. Its name is its toString().
 */
public interface PmRelaxEnergyIf {
	/** Takes the parameterizer and its geometry; call before eval(). */
	void setParameterizer(PwParameterizerBase parameterizer);
	/** The energy of the present field and singularities. */
	double eval();
	/** Shows the result of the last eval(). */
	void show(double value);
	/** The panel of the settings of the energy. */
	PsPanel getInfoPanel();
	/** Drops the references taken by setParameterizer. */
	void cleanup();
}
