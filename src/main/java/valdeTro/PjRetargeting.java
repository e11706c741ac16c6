package valdeTro;

import valdeTro.retargeting.PgRetargetingGeometry;
import valdeTro.retargeting.PnRetargeting;
import valdeTro.retargeting.RmConstraints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.vecmath.PdVector;

/**
 * The retargeting project, the dock of the retargeting module: it holds the input mesh as loaded, a
 * measure copy whose curvature weighs the elements, and the output copy in which the user fixes
 * and drags vertices. The module RmConstraints integrates the input's coordinate gradients so that
 * the fixed vertices land where they were put.
 */
public class PjRetargeting extends PjProject implements ActionListener {

	protected PjImportModel m_import;
	protected PgRetargetingGeometry m_inputGeometry;
	protected PgRetargetingGeometry m_measureGeometry;
	protected PgElementSet m_outputGeometry;
	protected RmConstraints m_module;
	protected PnRetargeting m_solver;

	public PjRetargeting() {
		super("Retargeting");
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(PjImportModel.PANEL_LOAD);
		m_import.addActionListener(this);
		m_solver = new PnRetargeting();
		m_module = new RmConstraints();
		m_module.setSolver(m_solver);
	}

	public PgRetargetingGeometry getInputGeometry() {
		return m_inputGeometry;
	}

	public PgRetargetingGeometry getMeasureGeometry() {
		return m_measureGeometry;
	}

	public PgElementSet getOutputGeometry() {
		return m_outputGeometry;
	}

	public RmConstraints getModule() {
		return m_module;
	}

	/** The import panel loaded a model. */
	public void actionPerformed(ActionEvent event) {
		setGeometry(m_import.getGeometry());
	}

	/**
	 * Takes a mesh, triangulated, as input; the measure and output geometries start as copies of it,
	 * and only the output is shown. Returns false for a geometry that is no element set.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Retargeting needs a mesh (an element set).");
			return false;
		}
		m_inputGeometry = new PgRetargetingGeometry();
		m_inputGeometry.copy((PgElementSet)geom);
		PgElementSet.triangulate(m_inputGeometry);
		m_inputGeometry.makeElementNormals();
		m_measureGeometry = new PgRetargetingGeometry();
		m_measureGeometry.copy(m_inputGeometry);
		m_outputGeometry = new PgElementSet();
		m_outputGeometry.copy(m_inputGeometry);
		m_outputGeometry.setName("Output");
		super.setGeometry(m_outputGeometry);
		removeGeometries();
		addGeometry(m_outputGeometry);
		selectGeometry(m_outputGeometry);
		m_module.setDock(this);
		m_module.clearFixed();
		m_module.setEnabled(true);
		if (isEnabledAutoFit())
			fitDisplays();
		update(this);
		return true;
	}

	/** Whether a mesh is loaded; warns where not. */
	protected boolean hasGeometry() {
		if (m_outputGeometry == null)
			PsDebug.warning("Load a mesh first.");
		return m_outputGeometry != null;
	}

	/** Dragging a vertex of the output moves it there; the module retargets at once where it auto-retargets. */
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
		if (geom != m_outputGeometry)
			return;
		m_outputGeometry.setVertex(index, vertex);
		if (m_module.isAutoRetarget())
			m_module.retarget();
		else
			m_outputGeometry.update(m_outputGeometry);
	}

	/** Integrates anew: the output follows the fixed vertices. */
	public void retarget() {
		if (hasGeometry())
			m_module.retarget();
	}

	/** The output takes the shape of the input again; the fixed vertices stay fixed. */
	public void revert() {
		if (!hasGeometry())
			return;
		m_outputGeometry.setVertices(m_inputGeometry.getVertices());
		m_outputGeometry.update(m_outputGeometry);
	}
}
