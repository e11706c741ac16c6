// Stand-in for the host framework (jv.loader.PgFileDialog), written from the project's calls.
package jv.loader;

import java.awt.FileDialog;
import java.awt.Frame;

/** A file dialog that starts in the working directory. */
public class PgFileDialog extends FileDialog {
	public PgFileDialog(Frame parent, String title, int mode) {
		super(parent, title, mode);
		setDirectory(System.getProperty("user.dir"));
	}
	/** The chosen file with its directory, or null. */
	public String getFullFileName() { return getFile() == null ? null : new java.io.File(getDirectory(), getFile()).getPath(); }
}
