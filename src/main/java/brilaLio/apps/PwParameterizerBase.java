package brilaLio.apps;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;
import brilaLio.modules.fieldGenerator.PmBoundarySingularityRemover;
import brilaLio.modules.fieldGenerator.PmConstraintsGenerator;
import brilaLio.modules.fieldGenerator.PmCoveringUpdater;
import brilaLio.modules.fieldGenerator.PmCurlReducer;
import brilaLio.modules.fieldGenerator.PmFieldScaler;
import brilaLio.modules.fieldGenerator.PmFrameFieldLoader;
import brilaLio.modules.fieldGenerator.PmSingularityMerger;
import brilaLio.modules.fieldGenerator.PmSingularityMover;
import brilaLio.modules.fieldGenerator.PmSingularityRelaxer;
import brilaLio.modules.fieldGenerator.PmSingularityViewer;
import brilaLio.modules.fieldGenerator.PmSparseFieldGenerator;
import brilaLio.modules.fieldGenerator.PmVectorAngleSmoother;
import brilaLio.modules.parameterizer.PmAntiSpiraler;
import brilaLio.modules.parameterizer.PmFlipRemover;
import brilaLio.modules.parameterizer.PmGapEstimator;
import brilaLio.modules.parameterizer.PmGapQuantizer;
import brilaLio.modules.parameterizer.PmGraphBuilder;
import brilaLio.modules.parameterizer.PmIntegerParameterizer;
import brilaLio.modules.parameterizer.PmTextureSmoother;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Workshop running the QuadCover pipeline: its modules, chosen by their global ids, run one after
 * the other on a worker thread, each reading what the ones before it left in the geometry.
 */
public class PwParameterizerBase extends PjWorkshop {
	/** The module class of each global id; ids without a class are not used. */
	private static final Class<?>[] MODULE_CLASSES = new Class<?>[21];
	static {
		MODULE_CLASSES[0] = PmSparseFieldGenerator.class;
		MODULE_CLASSES[1] = PmFrameFieldLoader.class;
		MODULE_CLASSES[2] = PmVectorAngleSmoother.class;
		MODULE_CLASSES[3] = PmFieldScaler.class;
		MODULE_CLASSES[5] = PmSingularityMerger.class;
		MODULE_CLASSES[6] = PmBoundarySingularityRemover.class;
		MODULE_CLASSES[7] = PmCurlReducer.class;
		MODULE_CLASSES[8] = PmSingularityRelaxer.class;
		MODULE_CLASSES[10] = PmGraphBuilder.class;
		MODULE_CLASSES[11] = PmConstraintsGenerator.class;
		MODULE_CLASSES[12] = PmGapEstimator.class;
		MODULE_CLASSES[13] = PmGapQuantizer.class;
		MODULE_CLASSES[14] = PmIntegerParameterizer.class;
		MODULE_CLASSES[15] = PmTextureSmoother.class;
		MODULE_CLASSES[16] = PmFlipRemover.class;
		MODULE_CLASSES[17] = PmSingularityViewer.class;
		MODULE_CLASSES[18] = PmSingularityMover.class;
		MODULE_CLASSES[19] = PmAntiSpiraler.class;
		MODULE_CLASSES[20] = PmCoveringUpdater.class;
	}
	/** The number of unit squares of the parameter plane along each side of the texture image. */
	public static final int TEXTURE_CELLS = 16;
	private static BufferedImage s_textureImage;

	/** The geometry worked on. */
	protected PgParamGeom				m_geom;
	/** The smoother of the frame field, module 2 where it is used. */
	protected PmVectorAngleSmoother		m_smoother;
	private int[]						m_usedModuleIDs = new int[0];
	private PnModule[]					m_usedModules = new PnModule[0];
	/** The used modules by their global id. */
	private Hashtable<Integer, PnModule>	m_moduleTable = new Hashtable<Integer, PnModule>();
	private boolean						m_consoleLog = true;
	private volatile Thread				m_thread;
	private volatile PnModule			m_currentModule;

	public PwParameterizerBase() {
		super("QuadCover");
		if (getClass() == PwParameterizerBase.class)
			init();
	}

	/** Creates the used modules; the module ids must be set before. */
	public void init() {
		super.init();
		m_moduleTable.clear();
		m_usedModules = new PnModule[m_usedModuleIDs.length];
		for (int i=0; i<m_usedModuleIDs.length; i++) {
			m_usedModules[i] = createModule(m_usedModuleIDs[i]);
			m_moduleTable.put(Integer.valueOf(m_usedModuleIDs[i]), m_usedModules[i]);
		}
		m_smoother = (PmVectorAngleSmoother)m_moduleTable.get(Integer.valueOf(2));
		if (m_smoother == null) {
			m_smoother = new PmVectorAngleSmoother();
			m_smoother.setParameterizer(this);
		}
	}

	/** A new module of the given global id, with this parameterizer as its parent. */
	protected PnModule createModule(int globalID) {
		if (globalID < 0 || globalID >= MODULE_CLASSES.length || MODULE_CLASSES[globalID] == null)
			throw new IllegalArgumentException("no module of global id " + globalID);
		PnModule module;
		try {
			module = (PnModule)MODULE_CLASSES[globalID].getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make module " + globalID, e);
		}
		module.setParameterizer(this);
		return module;
	}

	/** Sets the global ids of the modules to use, in the order they run; init() then creates them. */
	public void setUsedModuleIDs(int[] ids) { m_usedModuleIDs = ids.clone(); }
	public int[] getUsedModulesID() { return m_usedModuleIDs; }
	public int getNumUsedModules() { return m_usedModules.length; }
	public PnModule getUsedModule(int index) { return m_usedModules[index]; }
	/** The used module of the given global id, or null. */
	public PnModule getUsedModuleGlobalID(int globalID) { return m_moduleTable.get(Integer.valueOf(globalID)); }
	/** The index of the module in the list of used modules, or -1. */
	public int getUsedModuleIndex(PnModule module) {
		for (int i=0; i<m_usedModules.length; i++)
			if (m_usedModules[i] == module)
				return i;
		return -1;
	}
	public PmVectorAngleSmoother getSmoother() { return m_smoother; }

	public PgParamGeom getGeometry() { return m_geom; }
	/** Takes the geometry, which must be a PgParamGeom, and hands it to all modules. */
	public void setGeometry(PgGeometryIf geom) {
		if (geom != null && !(geom instanceof PgParamGeom)) {
			PsDebug.warning("Geometry must be of type PgParamGeom.");
			return;
		}
		setGeometry((PgParamGeom)geom);
	}
	public void setGeometry(PgParamGeom geom) {
		m_geom = geom;
		for (PnModule m : m_usedModules)
			m.setGeometry(geom);
		if (getUsedModuleIndex(m_smoother) < 0)
			m_smoother.setGeometry(geom);
		if (geom != null && geom.getParamTexture() != null)
			showTexture(geom, geom.getParamTexture());
	}
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		for (PnModule m : m_usedModules)
			m.setDisplay(display);
		m_smoother.setDisplay(display);
	}

	public boolean isEnabledConsoleLog() { return m_consoleLog; }
	public void setEnabledConsoleLog(boolean enabled) { m_consoleLog = enabled; }

	/** Whether the modules are running. */
	public boolean isRunning() { return m_thread != null; }
	/** The module that runs now, or null. */
	public PnModule getCurrentModule() { return m_currentModule; }

	/**
	 * Runs the enabled modules on a worker thread, from the given module on, or from the first
	 * where it is null. Does nothing while the modules run.
	 */
	public synchronized void startUsedModulesFromCurrent(PnModule from) {
		if (m_thread != null) {
			printError("The modules are running already.");
			return;
		}
		if (m_geom == null) {
			printError("Missing geometry.");
			return;
		}
		final int first = from == null ? 0 : Math.max(0, getUsedModuleIndex(from));
		m_thread = new Thread("QuadCover") {
			public void run() {
				try {
					for (int i=first; i<m_usedModules.length; i++)
						if (m_usedModules[i].getEnabled())
							startModule(m_usedModules[i]);
				} catch (RuntimeException e) {
					e.printStackTrace();
					printError("Module " + m_currentModule.getName() + " failed: " + e);
				} finally {
					m_currentModule = null;
					m_thread = null;
					PsDebug.pushStatus("QuadCover finished.");
					update(PwParameterizerBase.this);
				}
			}
		};
		m_thread.start();
		update(this);
	}

	/** Waits until the modules have run. */
	public void waitForModules() throws InterruptedException {
		Thread t = m_thread;
		if (t != null)
			t.join();
	}

	/** Runs one module on the calling thread and shows the geometry afterwards. */
	public void startModule(PnModule module) {
		m_currentModule = module;
		PsDebug.pushStatus(module.getStatusMessage() + " ...");
		update(this);
		long time = System.currentTimeMillis();
		boolean done = module.start();
		if (m_consoleLog)
			PsDebug.message(module.getName() + (done ? " done" : " did nothing") + " (" + (System.currentTimeMillis() - time) + " ms)");
		if (m_geom != null) {
			showTexture(m_geom, m_geom.getTmpTexture() != null ? m_geom.getTmpTexture() : m_geom.getParamTexture());
			m_geom.update(m_geom);
		}
	}

	/** Reports an error to the user. */
	public void printError(String text) {
		PsDebug.warning(text);
		PsDebug.pushStatus(text);
		update(this);
	}

	/** An update of a module refreshes the panel, which shows its state. */
	public boolean update(Object event) {
		if (event instanceof PnModule && hasInfoPanel())
			getInfoPanel().update(event);
		return super.update(event);
	}

	/**
	 * Shows the texture on the geometry: a checkerboard with a cell per unit square of the parameter
	 * plane. Each element is shifted by an even number of cells to lie in the image, which keeps the
	 * colours of the cells; null hides the texture.
	 */
	public static void showTexture(PgParamGeom geom, PdVector[][] tex) {
		if (tex == null || tex.length != geom.getNumElements()) {
			geom.showElementTexture(false);
			return;
		}
		geom.assureElementTextures();
		PdVector[][] et = geom.getElementTextures();
		for (int e=0; e<tex.length; e++) {
			if (tex[e] == null)
				continue;
			for (int i=0; i<tex[e].length && i<et[e].length; i++)
				for (int k=0; k<2; k++)
					et[e][i].m_data[k] = (tex[e][i].m_data[k] - 2*Math.floor(tex[e][0].m_data[k]/2) + TEXTURE_CELLS/2 - 1)/TEXTURE_CELLS;
		}
		geom.setTextureImage(getTextureImage());
		geom.showElementTexture(true);
	}

	private static synchronized BufferedImage getTextureImage() {
		if (s_textureImage == null) {
			int cell = 32, size = cell*TEXTURE_CELLS;
			s_textureImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			Graphics g = s_textureImage.getGraphics();
			for (int i=0; i<TEXTURE_CELLS; i++)
				for (int j=0; j<TEXTURE_CELLS; j++) {
					g.setColor((i+j)%2 == 0 ? new Color(250, 235, 200) : new Color(170, 200, 240));
					g.fillRect(i*cell, j*cell, cell, cell);
					g.setColor(Color.darkGray);
					g.drawRect(i*cell, j*cell, cell-1, cell-1);
				}
			g.dispose();
		}
		return s_textureImage;
	}
}
