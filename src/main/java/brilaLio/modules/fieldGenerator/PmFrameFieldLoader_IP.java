package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule_IP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel of the frame field loader: the file to read when the module runs, and a button that
 * saves the present frame field there.
 */
public class PmFrameFieldLoader_IP extends PnModule_IP implements ActionListener {
	protected PmFrameFieldLoader	m_loader;
	protected TextField				m_file = new TextField(20);
	protected Button				m_save = new Button("Save Field");

	public PmFrameFieldLoader_IP() {
		if (getClass() == PmFrameFieldLoader_IP.class)
			init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_loader = (PmFrameFieldLoader)parent;
		PsPanel row = new PsPanel(new BorderLayout());
		row.add(new Label("File"), BorderLayout.WEST);
		row.add(m_file, BorderLayout.CENTER);
		row.add(m_save, BorderLayout.EAST);
		add(row);
		m_file.setText(m_loader.getFileName());
		m_file.addTextListener(e -> m_loader.setFileName(m_file.getText().trim()));
		m_save.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		m_loader.save();
	}
}
