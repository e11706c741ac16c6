// Stand-in for the host framework (jvx.gui.PuNameBar), written from the project's calls.
package jvx.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

/** A bar with a name, heading a part of a panel. */
public class PuNameBar extends Canvas {
	private final String m_name;

	public PuNameBar(String name) {
		m_name = name;
		setFont(new Font("Dialog", Font.BOLD, 12));
	}
	public Dimension getPreferredSize() { return new Dimension(120, 20); }
	public void paint(Graphics g) {
		g.setColor(new Color(200, 200, 220));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawString(m_name, 4, getHeight() - 5);
	}
}
