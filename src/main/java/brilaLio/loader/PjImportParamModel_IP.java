/*
 * An AWT panel that drives a PjImportParamModel. A file name field and Load and "Save as..."
 * buttons pass their actions to the model's load and saveFile. update copies the model's file name
 * into the field when the model itself is the event. setParent must receive a PjImportParamModel
 * before any action, since every handler dereferences m_pjImportParamModel.
 */
package brilaLio.loader;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
	Interactive panel class for PjImportParamModel processes.
*/
public class PjImportParamModel_IP extends PsPanel
implements ActionListener  {
	
	private PjImportParamModel	m_pjImportParamModel;
	// Components.
	private TextField	m_filenameField;
	private Button	m_loadButton;
	private Button	m_saveButton;
	
	public PjImportParamModel_IP()  {
		// Only the exact class calls init here, so a subclass must call init itself.
		if(getClass() == PjImportParamModel_IP.class)
			init();
	}

	public void init() {
		super.init();
		m_filenameField = new TextField(22);
		m_filenameField.addActionListener(this);
		add(m_filenameField);
		Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_loadButton = new Button("Load");
		m_loadButton.addActionListener(this);
		p.add(m_loadButton);
		m_saveButton = new Button("Save as...");
		m_saveButton.addActionListener(this);
		p.add(m_saveButton);
		add(p);
	}

	public void setParent(PsUpdateIf parent) {
		// Any other parent is rejected with a warning, and m_pjImportParamModel keeps its previous
		// value.
		if(!(parent instanceof PjImportParamModel)) {
			PsDebug.warning("Parent must be instance of PjImportParamModel");
			return;
		}
		super.setParent(parent);
		m_pjImportParamModel=(PjImportParamModel)parent;
	} 

	public boolean update(Object event) {
		if(event == null)
			return super.update((Object) null);
		if(event == m_pjImportParamModel) {
			m_filenameField.setText(m_pjImportParamModel.getFileName());
			return true;
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == m_loadButton) {
			FileDialog fileDialog = new FileDialog(PsConfig.getFrame(),"Open parameterization", FileDialog.LOAD);
			fileDialog.setDirectory(".");
			// The .gp filter is offered only when the model saves in .gp format.
			if(m_pjImportParamModel.m_saveAsGp)
				fileDialog.setFile("*.gp;*.jvx;*.obj;*.stl;*.wrl;*.byu");
			else
				fileDialog.setFile("*.jvx;*.obj;*.stl;*.wrl;*.byu");
			fileDialog.setVisible(true);
			if(fileDialog.getFile() == null) {
				fileDialog.dispose();
				return;
			}
			// Directory and file are joined with '/' unless the directory already ends in a
			// separator, e.g. "data" and "m.gp" give "data/m.gp".
			String filename = fileDialog.getDirectory();
			if(filename == null)
				filename = fileDialog.getFile();
			else if(!filename.endsWith("/") && !filename.endsWith("\\"))
				filename += "/" + fileDialog.getFile();
			else
				filename += fileDialog.getFile();
			fileDialog.dispose();
			if(filename == null) {
				return;
			}
			if(m_pjImportParamModel.load(filename)) {
				m_filenameField.setText(m_pjImportParamModel.getFileName());
				m_pjImportParamModel.fireAction(1001, "OK");
			}
		} else if(source == m_filenameField) {
			String filename = m_filenameField.getText().trim();
			if(filename.length() > 0 && m_pjImportParamModel.load(filename)) {
				m_filenameField.setText(m_pjImportParamModel.getFileName());
				m_pjImportParamModel.fireAction(1001, "OK");
			}
		} else if(source == m_saveButton) {
			if (m_pjImportParamModel.getGeometry() == null)  {
				PsDebug.warning("No geometry available");
				return;
			}
			// Outside an application this bare extension is passed to saveFile as the file name,
			// with no dialog shown.
			String filename = m_pjImportParamModel.m_saveAsGp? ".gp" : ".obj";
			if(PsConfig.isApplication())
			{
				FileDialog fileDialog = new FileDialog(PsConfig.getFrame(),"Save parameterization", FileDialog.SAVE);
				fileDialog.setDirectory(".");
				String ext = m_pjImportParamModel.m_saveAsGp? ".gp" : ".obj";
				fileDialog.setFile("*"+ext);
				fileDialog.setVisible(true);
				if(fileDialog.getFile() == null) {  // dialog cancelled
					fileDialog.dispose();
					return;
				}
				filename = fileDialog.getDirectory()+fileDialog.getFile();
				fileDialog.dispose();
				// A missing extension is appended, so "mesh" becomes "mesh.gp" when saving as .gp.
				if(!filename.endsWith(ext))  
					filename +=ext;
				if(m_pjImportParamModel.saveFile(filename)) {
					m_filenameField.setText(m_pjImportParamModel.getFileName());
				}
			} else {
				m_pjImportParamModel.saveFile(filename);
			}			
		}
	}
}
