/*
 * Inspector panel for PwRMS that holds a list of regular map names and the genus slider. setParent
 * casts the parent to PwRMS, fills the list from its m_rmName and subscribes to genus updates. A
 * genus change refills the list from the database. Picking an entry sets the index on PwRMS,
 * recomputes the map and redraws it.
 */
package belbeLix.gui;

import belbeLix.vecmath.PuRMDatabase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwRMS_IP extends PjWorkshop_IP implements ActionListener, ItemListener {

	/**Properties*/
	protected JPanel m_pRegularmap;
	protected JPanel m_pSpaceModel;
	protected List m_regularMap;
	protected PsPanel m_pSlidGenus;

	protected PwRMS m_tRM;
	protected PwShow m_tShow;

	/**
	 * Constructor
	 */
	public PwRMS_IP() {

		if (this.getClass() == PwRMS_IP.class) {
			init();
		}
	}

	/**
	 * Initiation
	 */
	public void init() {
		super.init();
		
		
		m_pRegularmap = new JPanel();
		m_pRegularmap.setLayout(new GridLayout(1, 1));
		m_pRegularmap.setBorder(BorderFactory.createTitledBorder("Regular Map"));
		m_pRegularmap.setBackground(Color.white);
		add(m_pRegularmap);

		// Shows five visible rows and allows a single selection.
		m_regularMap = new List(5, false);
		m_regularMap.addItemListener(this);
		m_pRegularmap.add(m_regularMap);

		m_pSlidGenus = new PsPanel();
		m_pSlidGenus.setLayout(new GridLayout(1, 3));
		add(m_pSlidGenus);
	}

	public Dimension getDialogSize() {
		return new Dimension(300, 800);
	}

	/**
	 * Initiation for parent
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwRMS, otherwise this cast throws ClassCastException.
		m_tRM = (PwRMS) parent;

		m_regularMap.removeAll();
		for (int i = 0; i < m_tRM.m_rmName.length; i++) {
			m_regularMap.add(m_tRM.m_rmName[i]);
		}
		m_regularMap.select(0);

		m_pSlidGenus.add(m_tRM.m_genus.newInspector("_IP"));
		m_tRM.m_genus.addUpdateListener(this);
		validate();
	}

	public boolean update(Object event) {

		if (event == m_tRM.m_genus) {
			m_regularMap.removeAll();
			// Reloads m_rmName on the workshop as well, so the list and the index later used by
			// compute refer to the same genus.
			m_tRM.m_rmName = PuRMDatabase.getList(m_tRM.m_genus.getValue());
			for (int i = 0; i < m_tRM.m_rmName.length; i++) {
				m_regularMap.add(m_tRM.m_rmName[i]);
			}
			// Selecting row 0 matches the index 0 that PwRMS.update sets on a genus change.
			m_regularMap.select(0);
			return true;
		} else if (event == m_regularMap) {
			int type = 0;
			m_regularMap.select(type);
			if (type != m_regularMap.getSelectedIndex())
				m_regularMap.select(type);
			return true;
		}
		return super.update(event);
	}

	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_regularMap) {
			PsDebug.notify("m_regularMap");
			// The list position is used directly as the index into PuRMDatabase's per-genus
			// arrays.
			int type = m_regularMap.getSelectedIndex();
			m_tRM.setSelectedRM(type);
			m_tRM.compute();
			m_tRM.update();
		}

	}

}
