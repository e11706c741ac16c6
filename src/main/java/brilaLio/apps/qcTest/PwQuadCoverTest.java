package brilaLio.apps.qcTest;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PwBaseComplexParam;
import brilaLio.modules.fieldGenerator.PmConstraintsGenerator;
import brilaLio.modules.fieldGenerator.PmSparseFieldGenerator;
import brilaLio.modules.parameterizer.PmAntiSpiraler;
import brilaLio.modules.parameterizer.PmGapEstimator;
import brilaLio.modules.parameterizer.PmGraphBuilder;

import jv.object.PsDialog;

import jvx.project.PjWorkshop_Dialog;

/**
 * Workshop running predefined test configurations of the QuadCover pipeline.
 */
public class PwQuadCoverTest extends PwParameterizerBase {
		
	/**
	 * These values are the Choice indices passed to runTest, so they must follow the order of
	 * RUN_NAMES.
	 */
	protected final static int RUN_TEST_ALL = 0;
	protected final static int RUN_LOAD_AND_TEST_SIMPLE = 1;
	protected final static int RUN_NICE_BREZEL = 2;
	protected final static int RUN_NICE_BREZEL_ANTI_S = 3;
	protected final static int SPARSE_COMPLEX_TEST = 4;
	
	protected final static String[] RUN_NAMES = {
		"Test all modules with current model", //RUN_TEST_ALL
		"Load torus and test minimal modules", //RUN_LOAD_AND_TEST_SIMPLE
		"Nice parameterization of 1900 vertex brezel", //RUN_NICE_BREZEL
		"Nice 1900 brezel w/ AntiSpiraling", //RUN_NICE_BREZEL_ANTI_S
		"Sparse complex test"
	};
	
	// global IDs of the modules used by this workshop
	private static final int[] USED_MODULES = {
		0, 1, 2, 5, 6, 7, 8, 20, 3, 10, 11, 12, 13, 14, 15, 16, 19, 17, 18
	};
	
	private PjQuadCoverTest m_pjQuadCoverTest;

	/**
	 * The constructor is called by the framework and initializes the members.
	 */
	public PwQuadCoverTest() {
		
		// The module IDs are registered before init() runs.
		setUsedModuleIDs(USED_MODULES);
		
		if (getClass() == PwQuadCoverTest.class)
			init(); // must be called by all derived classes!
	}

	/**
	 * Initializes the workshop.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Applies one predefined configuration and then starts the enabled modules, unless the
	 * configuration sets dontStart. An index matching no case still starts the pipeline with the
	 * current settings.
	 */
	protected void runTest(int selectedIndex) {
		boolean dontStart = false;

		switch (selectedIndex) {
		case RUN_TEST_ALL :
			//enable all modules
			for (int i = 0; i < USED_MODULES.length ; i++) {
				getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(true);
			}
			
			// Everything is enabled first, then module 1 is switched off again; swapping these
			// steps would leave it enabled.
			getUsedModuleGlobalID(1).setEnabled(false);
			
			PmSparseFieldGenerator fieldGen = ((PmSparseFieldGenerator)getUsedModuleGlobalID(0));
			fieldGen.setAlignToBoundary(true);
			fieldGen.setAlignToSharpEdges(true);
			fieldGen.setCurvRadius(0.2);
			fieldGen.showSharpEdges(true);
			
			PmGraphBuilder graphBuilder = ((PmGraphBuilder)getUsedModuleGlobalID(10));
			graphBuilder.setAlignVectors(true);
			
			
			//TODO PROBLEM FEATURE EDGES???
			PmConstraintsGenerator constGen = ((PmConstraintsGenerator)getUsedModuleGlobalID(11));
			constGen.setMakeBoundaryConstraints(true);
			constGen.setMakeSharpEdgeConstraints(true);
			
			break;
		case RUN_LOAD_AND_TEST_SIMPLE :
			
			// The display is cleared before loading; setGeometry then removes the old geometry
			// from the project and adds the new one.
			getDisplay().removeGeometries(); //TODO figure out why this is needed. reference?
			m_pjQuadCoverTest.m_import.load("models/primitive/Torus_1680.byu");
			m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());
				
			//disable all modules, then enable a couple again
			for (int i = 0; i < USED_MODULES.length ; i++) {
				// Every module is disabled before the subset is enabled, so modules left on by an
				// earlier run do not stay active.
				getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(false);
			}
			
			getUsedModuleGlobalID(0).setEnabled(true);
			getUsedModuleGlobalID(2).setEnabled(true);
			getUsedModuleGlobalID(10).setEnabled(true);
			getUsedModuleGlobalID(12).setEnabled(true);
			getUsedModuleGlobalID(13).setEnabled(true);
			getUsedModuleGlobalID(14).setEnabled(true);
			break;
		case RUN_NICE_BREZEL:
			getDisplay().removeGeometries(); //TODO figure out why this is needed. reference?
			m_pjQuadCoverTest.m_import.load("models/byu/Brezel_1920.byu");
			
			m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());

			//disable all modules, then enable a couple again
			for (int i = 0; i < USED_MODULES.length ; i++) {
				getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(false);
			}
			
			getUsedModuleGlobalID(0).setEnabled(true);
			getUsedModuleGlobalID(2).setEnabled(true);
			getUsedModuleGlobalID(10).setEnabled(true);
			getUsedModuleGlobalID(12).setEnabled(true);
			getUsedModuleGlobalID(13).setEnabled(true);
			getUsedModuleGlobalID(14).setEnabled(true);
			
			//sparse field generator
			PmSparseFieldGenerator sparseGen = ((PmSparseFieldGenerator)getUsedModuleGlobalID(0));
			sparseGen.setCurvRadius(0.2);
			sparseGen.setTrustThreshold(1.0, false);
			
			getGeometry().showEdges(false);
			break;
			
		case RUN_NICE_BREZEL_ANTI_S:
			// This is the RUN_NICE_BREZEL setup plus module 19 and a gap estimator scale factor.
			getDisplay().removeGeometries();
			m_pjQuadCoverTest.m_import.load("models/byu/Brezel_1920.byu");
			
			m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());

			//disable all modules, then enable a couple again
			for (int i = 0; i < USED_MODULES.length ; i++) {
				getUsedModuleGlobalID(USED_MODULES[i]).setEnabled(false);
			}
			
			getUsedModuleGlobalID(0).setEnabled(true);
			getUsedModuleGlobalID(2).setEnabled(true);
			getUsedModuleGlobalID(10).setEnabled(true);
			getUsedModuleGlobalID(12).setEnabled(true);
			getUsedModuleGlobalID(13).setEnabled(true);
			getUsedModuleGlobalID(14).setEnabled(true);
			
			//anti spiraler
			getUsedModuleGlobalID(19).setEnabled(true);
			
			((PmGapEstimator)getUsedModuleGlobalID(12)).setScaleFactor(5.0);
			
			PmAntiSpiraler antiSpi = (PmAntiSpiraler)getUsedModuleGlobalID(19);
			antiSpi.setNumJoints(10);
			antiSpi.setMaxErrorGrowth(5f);
			
			PmSparseFieldGenerator sparseGen2 = ((PmSparseFieldGenerator)getUsedModuleGlobalID(0));
			sparseGen2.setCurvRadius(0.2);
			sparseGen2.setTrustThreshold(1.0, false);
			
			getGeometry().showEdges(false);
			break;
		case SPARSE_COMPLEX_TEST:
			getDisplay().removeGeometries(); //TODO figure out why this is needed. reference?
			m_pjQuadCoverTest.m_import.load("nice_bretzel.gp");
			m_pjQuadCoverTest.setGeometry(m_pjQuadCoverTest.m_import.getGeometry());

			PwBaseComplexParam m_pwBaseComplexParam = new PwBaseComplexParam();
			// m_geom is the geometry that setGeometry just installed through the project.
			m_pwBaseComplexParam.setGeometry(m_geom);
			m_pwBaseComplexParam.setDisplay(getDisplay());
			
			m_pwBaseComplexParam.viewBaseComplex();
			
			// show the base complex workshop in a dialog
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(m_pwBaseComplexParam);
			dialog.update(m_pwBaseComplexParam);
			dialog.setVisible(true);
			
			m_pwBaseComplexParam.subdivideBaseComplex();

			// This configuration only builds and subdivides the base complex; the module pipeline
			// is not run.
			dontStart = true;
			break;
		}
		
		if (dontStart) {
			// pipeline is not started
		} else {
			//start pipeline
			try {
				// check for problems arising in a previous run
				m_geom.reset();
				// m_smoother is optional, so it is reset only when present.
				if (m_smoother != null)
					m_smoother.reset();
				startUsedModulesFromCurrent(null);
			} catch (Exception e) { // Catch unexpected exceptions and print.
				e.printStackTrace();
			}
		}
		
		
		
	}
	public PjQuadCoverTest getPjQuadCoverTest() {
		return m_pjQuadCoverTest;
	}
	
	/**
	 * This must be set before runTest is used for configurations 1 to 4, which dereference it;
	 * PjQuadCoverTest sets it in its constructor.
	 */
	public void setPjQuadCoverTest(PjQuadCoverTest m_pjQuadCoverTest) {
		this.m_pjQuadCoverTest = m_pjQuadCoverTest;
	}
	
}
