/*
 * Builds the relaxer's panel with an energy chooser and a slot holding the chosen energy's own
 * panel. The choice list is filled in getEnergies order, so a selected index is also the energy
 * index. When an energy cannot yet make its panel, a placeholder label stands in. That label is
 * swapped for the real panel on a later update from the relaxer.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule_IP;

import java.awt.Choice;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel of the singularity relaxer: its iterations, the choice of the energy and the panel of
 * the chosen energy.
 */
public class PmSingularityRelaxer_IP extends PnModule_IP implements ItemListener {
	protected PmSingularityRelaxer	m_relaxer;
	protected Choice				m_choice = new Choice();
	/**
	 * Always holds exactly one child after setParent: either the energy's panel or the placeholder
	 * label.
	 */
	protected PsPanel				m_energyPanel = new PsPanel();

	public PmSingularityRelaxer_IP() {
		if (getClass() == PmSingularityRelaxer_IP.class)
			init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_relaxer = (PmSingularityRelaxer)parent;
		// Choice entries follow array order, which setEnergy and getEnergyPanel rely on.
		for (PmRelaxEnergyIf energy : m_relaxer.getEnergies())
			m_choice.add(energy.toString());
		m_choice.addItemListener(this);
		addLabelChoice();
		add(m_energyPanel);
		showEnergyPanel();
	}

	private void addLabelChoice() {
		PsPanel row = new PsPanel(new java.awt.BorderLayout());
		row.add(new Label("Energy"), java.awt.BorderLayout.WEST);
		row.add(m_choice, java.awt.BorderLayout.CENTER);
		add(row);
	}

	/**
	 * removeAll first, so switching energies never stacks two panels in the slot.
	 */
	private void showEnergyPanel() {
		m_energyPanel.removeAll();
		PsPanel p = m_relaxer.getEnergyPanel(m_choice.getSelectedIndex());
		m_energyPanel.add(p != null ? p : new Label("Available once the field has a covering"));
		// validate lays out again after the child is swapped.
		validate();
	}

	public boolean update(Object event) {
		// the energy's panel replaces the note once it can be made
		if (m_relaxer != null && event == m_relaxer && m_energyPanel.getComponent(0) instanceof Label)
			showEnergyPanel();
		return super.update(event);
	}

	public void itemStateChanged(ItemEvent e) {
		// The energy is set before the panel is fetched, so both follow the same selection.
		m_relaxer.setEnergy(m_choice.getSelectedIndex());
		showEnergyPanel();
	}
}
