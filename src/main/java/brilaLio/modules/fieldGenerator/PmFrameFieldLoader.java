package brilaLio.modules.fieldGenerator;

import brilaLio.loader.PgFFLoader;
import brilaLio.loader.PgNdfLoader;
import brilaLio.modules.PnModule;

import java.io.IOException;

import jv.object.PsDebug;

/**
 * Reads the frame field and its covering from a file instead of computing them: a frame field
 * file (.ff) or a file of angles, period jumps and singularities (.ndf). The matching read is then
 * kept fixed. The present frame field can be saved as a .ff file.
 */
public class PmFrameFieldLoader extends PnModule {
	protected String m_fileName = "field.ff";

	public PmFrameFieldLoader() {
		setName("Frame Field Loader");
		setStatusMessage("Read the frame field");
		if (getClass() == PmFrameFieldLoader.class)
			init();
	}

	/** Disabled by default, as it needs a file. */
	public void init() {
		super.init();
		setEnabled(false);
	}

	public String getFileName() { return m_fileName; }
	public void setFileName(String fileName) { m_fileName = fileName; }

	public boolean start() {
		if (!super.start())
			return false;
		boolean ok;
		try {
			ok = m_fileName.toLowerCase().endsWith(".ndf") ? new PgNdfLoader().read(m_fileName, m_geom) : new PgFFLoader().read(m_fileName, m_geom);
		} catch (IOException e) {
			PsDebug.warning("Cannot read " + m_fileName, e);
			return false;
		}
		if (!ok || m_geom.getFrameField() == null || m_geom.getCovering() == null) {
			PsDebug.warning("No frame field read from " + m_fileName);
			return false;
		}
		m_geom.setFixMatching(true);
		message("read " + m_fileName + ", " + m_geom.getCovering().getBranchPoints().getSize() + " branch points");
		return true;
	}

	/** Saves the frame field of the geometry in the file; returns false where there is none. */
	public boolean save() {
		if (m_geom == null || m_geom.getFrameField() == null) {
			PsDebug.warning("Missing frame field to save.");
			return false;
		}
		return new PgFFLoader().saveFrameField(m_geom, m_fileName);
	}
}
