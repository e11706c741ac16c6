// Stand-in for the host framework (jv.project.PjProject_IP), written from the project's calls.
package jv.project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Label;

import jv.object.PsPanel;

/** The base of the info panels of projects. */
public class PjProject_IP extends PsPanel {
	/** Adds a row with the label on the left of the component. */
	public void addLabelComponent(String label, Component c) {
		PsPanel row = new PsPanel(new BorderLayout());
		row.add(new Label(label), BorderLayout.WEST);
		row.add(c, BorderLayout.CENTER);
		add(row);
	}
}
