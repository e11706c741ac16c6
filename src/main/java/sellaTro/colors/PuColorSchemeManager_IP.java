/*
 * Info panel for a PuColorSchemeManager. Its contents are built in setParent, because they need
 * the manager. A single-selection list picks the background scheme by writing the manager's active
 * field directly and then calling update. Each feature row shows the manager's PuBoolean enable
 * flag next to that scheme's own info panel. A Config button opens a non-modal dialog holding the
 * active background scheme's info panel.
 */
package sellaTro.colors;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuBoolean;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuColorSchemeManager_IP extends PsPanel
								     implements ItemListener,
								     			ActionListener {
	// =========================================
	// ATTRIBUTES
	// =========================================
	private PuColorSchemeManager 	m_csManager;
	private List 					m_lBkgColorSchemes;
	private Button 					m_bConfigCS;
	/**
	 * This field holds the most recent config dialog, so the next Config click can dispose it.
	 */
	private PsDialog				m_configBkgCSDlg;

	
	// =========================================
	// CLASS METHODS
	// =========================================
	public PuColorSchemeManager_IP() {
		if (getClass() == PuColorSchemeManager_IP.class)
		    init();
	}
	
	/**
	 * Only the base setup runs here; the lists and buttons are added later, in setParent.
	 */
	public void init() {
        super.init();
    }
	
	// =========================================
	// INTERFACE BUILDING METHODS
	// =========================================
	private PsPanel createBkgColorSchemePanel() {
		PsPanel	p = new PsPanel();
		
		p.addTitle("Background Color Schemes:");
		
		// The list shows five rows and allows a single selection.
		m_lBkgColorSchemes = new List(5, false);
		m_lBkgColorSchemes.addItemListener(this);
		
		for (Object bkgCS : m_csManager.m_bkgColorSchemes) {
			// The names are added in vector order, so list index i matches background scheme i;
			// itemStateChanged relies on this.
			m_lBkgColorSchemes.add(((PuColorSchemeIf)bkgCS).getName());
		}
		
		if (m_csManager.m_bkgColorSchemes.size() > 0) {
			m_lBkgColorSchemes.select(0);
			// Building the panel selects the first scheme again, replacing any active background
			// scheme chosen before.
			m_csManager.m_activeBkgColorScheme = (PuColorSchemeIf) m_csManager.m_bkgColorSchemes.get(0);
		}
		
		p.add(m_lBkgColorSchemes);
		
		m_bConfigCS = new Button("Config");
		m_bConfigCS.addActionListener(this);
		p.add(m_bConfigCS);
		
		return p;
	}
	
	private PsPanel createFtrColorSchemePanel() {
		PsPanel 			p = new PsPanel();
		
		p.addTitle("Features:");
		
		for (int i = 0; i < m_csManager.m_ftrColorSchemes.size(); i++) {
			
			PsPanel pCurSCPanel = new PsPanel();
			// Flag i belongs to feature scheme i, since the manager builds one flag per feature
			// scheme in the same order.
			PuBoolean chkEnabled = (PuBoolean)m_csManager.m_activeFtrColorSchemes.get(i);
			PuAbstractColorScheme cs = (PuAbstractColorScheme)m_csManager.m_ftrColorSchemes.get(i);
			
			// Renaming the flag makes its checkbox show the feature scheme's name.
			chkEnabled.setName(cs.getName());
			
			pCurSCPanel.add(chkEnabled.getInfoPanel());
			pCurSCPanel.add(cs.getInfoPanel());
			pCurSCPanel.addLine(1);
			
			p.add(pCurSCPanel);
		}
		
		return p;
	}
	
	// =========================================
	// GENERAL METHODS
	// =========================================
	public void setParent( PsUpdateIf csManager ){
		super.setParent( 	csManager     );
		
		// The cast throws ClassCastException if the parent is not a PuColorSchemeManager, and
		// m_csManager must be set before the two builders below read it.
		m_csManager = (PuColorSchemeManager) csManager;
		
		PsPanel pBkgColorSchemes = createBkgColorSchemePanel();
		PsPanel pFtrColorSchemes = createFtrColorSchemePanel();
		
		// add background and feature color scheme panels
		add(pBkgColorSchemes);
		add(pFtrColorSchemes);
	}
	
	// =========================================
	// EVENT HANDLING METHODS
	// =========================================
	public void itemStateChanged(ItemEvent e) {
		Object s = e.getSource();
		
		if (s == m_lBkgColorSchemes) {
			int curIndex = m_lBkgColorSchemes.getSelectedIndex();
			m_csManager.m_activeBkgColorScheme = (PuColorSchemeIf) m_csManager.m_bkgColorSchemes.get(curIndex);
			
			// The manager finds this scheme in its background list and forwards an update with
			// itself as the event.
			m_csManager.update(m_csManager.m_activeBkgColorScheme);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		
		if (o == m_bConfigCS) {
			PsDebug.notify("Config");
			
			// Present a dialog with the selected color scheme
			PuAbstractColorScheme curCS = (PuAbstractColorScheme)m_csManager.m_activeBkgColorScheme;
			// The active scheme is null when the manager was given no background schemes.
			if (curCS == null)
				return;
			PsPanel infoPanel = curCS.getInfoPanel();
			
			// A new non-modal dialog is created on every click, after the earlier one is disposed.
			// Adding the info panel moves it out of that disposed dialog, since an AWT component
			// has only one parent.
			if (m_configBkgCSDlg != null)
				m_configBkgCSDlg.dispose();
			m_configBkgCSDlg = new PsDialog(PsConfig.getFrame(), false);
			
			if (infoPanel == null) {
				PsDebug.notify("No info panel exists for current color scheme.");
				m_configBkgCSDlg.add(new Label("No config panel available for color scheme " +
										curCS.getName()));
			} else {
				m_configBkgCSDlg.add(infoPanel);
			}
				
			Panel pButtons = m_configBkgCSDlg.getBottomButtons(PsDialog.OK|PsDialog.CANCEL);
			m_configBkgCSDlg.add(pButtons, BorderLayout.SOUTH);
			// The dialog gets this panel as its parent.
			m_configBkgCSDlg.setParent(this);
			m_configBkgCSDlg.pack();		
			
			m_configBkgCSDlg.setVisible(true);
			
		}
	}
}
