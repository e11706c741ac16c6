package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import devCovering.PgCovering;
import devCovering.PgFrameField;

import jv.geom.PgElementSet;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * Relaxes the singularities: tries to move each singularity to each neighbour vertex and keeps a
 * move where the chosen energy gets lower, until no move helps or the iterations are used up.
 */
public class PmSingularityRelaxer extends PnModule {
	protected PuInteger				m_iterations;
	/** The energies to choose from. */
	protected PmRelaxEnergyIf[]		m_energies = {new PmRelaxEnergySmooth(), new PmRelaxEnergyCurl(), new PmRelaxEnergyModuleCaller()};
	protected int					m_energy;
	private PsPanel[]				m_energyPanels = new PsPanel[m_energies.length];

	public PmSingularityRelaxer() {
		setName("Singularity Relaxer");
		setStatusMessage("Relax the singularities");
		m_iterations = new PuInteger("Iterations");
		m_iterations.setDefBounds(1, 20, 1, 5);
		m_iterations.setDefValue(1);
		addParameter(m_iterations);
		if (getClass() == PmSingularityRelaxer.class)
			init();
	}

	/** Disabled by default: each trial move smooths the whole field again. */
	public void init() {
		super.init();
		setEnabled(false);
	}

	public PmRelaxEnergyIf[] getEnergies() { return m_energies; }
	public PmRelaxEnergyIf getEnergy() { return m_energies[m_energy]; }
	/** Chooses the energy by its index in getEnergies(). */
	public void setEnergy(int index) {
		m_energy = index;
	}

	/**
	 * The panel of the energy, made once; null where the energy cannot make it yet, as the
	 * module caller before there is a covering.
	 */
	public PsPanel getEnergyPanel(int index) {
		if (m_energyPanels[index] == null && (index != 2 || m_geom != null && m_geom.getCovering() != null)) {
			if (index == 2)
				m_energies[index].setParameterizer(getParameterizer());
			m_energyPanels[index] = m_energies[index].getInfoPanel();
		}
		return m_energyPanels[index];
	}

	public boolean start() {
		if (!super.start())
			return false;
		PgCovering cov = m_geom.getCovering();
		if (cov == null || m_geom.getFrameField() == null) {
			PsDebug.warning("Missing covering: smooth the field first.");
			return false;
		}
		PmRelaxEnergyIf energy = getEnergy();
		energy.setParameterizer(getParameterizer());
		// the module caller reads its choice of modules from its panel
		if (energy instanceof PmRelaxEnergyModuleCaller)
			getEnergyPanel(m_energy);
		PmVectorAngleSmoother smoother = getParameterizer().getSmoother();
		PiVector[] neighbours = PgVertexStar.makeVertexNeighbours(m_geom);
		m_geom.markBoundary();
		double best = energy.eval();
		int moves = 0;
		for (int it=0; it<m_iterations.getValue(); it++) {
			int moved = 0;
			PiVector bp = PiVector.copyNew(cov.getBranchPoints());
			for (int b=0; b<bp.getSize(); b++) {
				int v = bp.m_data[b];
				for (int w : neighbours[v].m_data) {
					if (m_geom.hasTagVertex(w, PgElementSet.IS_BOUNDARY) || cov.getBranchPoints().getIndexOf(w) >= 0 || smoother.getIndex(v) == 0)
						continue;
					PiVector[] matching = new PiVector[cov.getMatching().length];
					for (int e=0; e<matching.length; e++)
						matching[e] = PiVector.copyNew(cov.getMatching()[e]);
					PgFrameField field = PgFrameField.copyNew(m_geom.getFrameField());
					smoother.applyChange(new PiVector(v, w), -(int)Math.signum(smoother.getIndex(v)));
					m_geom.setUpdateBranchpoints(true);
					double value = energy.eval();
					if (value < best - 1e-9*Math.abs(best)) {
						best = value;
						moved++;
						break;
					}
					cov.setMatching(matching);
					m_geom.getFrameField().copy(field);
					m_geom.setUpdateBranchpoints(true);
				}
			}
			moves += moved;
			if (moved == 0)
				break;
		}
		// evaluate the kept configuration again, so the shown potential matches it
		energy.eval();
		energy.show(best);
		m_geom.setTmpTexture(null);
		message(moves + " moves, " + energy + " energy " + (float)best);
		return true;
	}
}
