package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import devCovering.PgFrameField;
import devCovering.PnFrameField;

import jv.object.PsDebug;

/**
 * Makes the covering fit the frame field after the field was changed: the matchings become the
 * turns nearest to the frames, unless the matching is fixed, and the branch points follow.
 */
public class PmCoveringUpdater extends PnModule {

	public PmCoveringUpdater() {
		setName("Covering Updater");
		setStatusMessage("Update the covering");
		if (getClass() == PmCoveringUpdater.class)
			init();
	}

	public boolean start() {
		if (!super.start())
			return false;
		PgFrameField field = m_geom.getFrameField();
		if (field == null || m_geom.getCovering() == null) {
			PsDebug.warning("Missing frame field: smooth the field first.");
			return false;
		}
		if (!m_geom.getFixMatching()) {
			field.setCovering(m_geom.getCovering());
			PnFrameField.makeCovering(field, null, 0);
		} else
			m_geom.setUpdateBranchpoints(true);
		message(m_geom.getCovering().getBranchPoints().getSize() + " branch points");
		return true;
	}
}
