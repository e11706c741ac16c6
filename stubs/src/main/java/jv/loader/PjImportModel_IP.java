// Stand-in for the host framework (the info panel of jv.loader.PjImportModel), written from the project's calls.
package jv.loader;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** The file name (Enter loads it), Load with a file dialog and, by the panel type, Save. */
public class PjImportModel_IP extends PsPanel implements ActionListener {
	protected PjImportModel m_model;
	private final TextField m_file = new TextField(22);
	private final Button m_load = new Button("Load"), m_save = new Button("Save as...");

	public PjImportModel_IP() {
		addTitle("Import Model");
		add(m_file);
		Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));
		p.add(m_load);
		p.add(m_save);
		add(p);
		m_file.addActionListener(this);
		m_load.addActionListener(this);
		m_save.addActionListener(this);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_model = (PjImportModel)parent;
		update(m_model);
	}
	public boolean update(Object event) {
		if (event != m_model) return super.update(event);
		m_file.setText(m_model.getFileName() == null ? "" : m_model.getFileName());
		m_save.setVisible(m_model.getTypeOfInfoPanel() == PjImportModel.PANEL_LOAD_SAVE);
		return true;
	}
	private String choose(String title, int mode) {
		FileDialog d = new PgFileDialog(PsConfig.getFrame(), title, mode);
		d.setVisible(true);
		String name = d.getFile() == null ? null : new java.io.File(d.getDirectory(), d.getFile()).getPath();
		d.dispose();
		return name;
	}
	public void actionPerformed(ActionEvent e) {
		String name = null;
		if (e.getSource() == m_save) {
			name = choose("Save Model", FileDialog.SAVE);
			if (name != null) m_model.saveFile(name);
			return;
		}
		if (e.getSource() == m_file) name = m_file.getText().trim();
		else if (e.getSource() == m_load) name = choose("Load Model", FileDialog.LOAD);
		if (name != null && name.length() > 0 && m_model.load(name)) m_model.fireAction(ActionEvent.ACTION_PERFORMED, "OK");
	}
}
