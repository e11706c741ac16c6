// Stand-in for the host framework (jv.object.PsStackLayout), written from the project's calls.
package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays the visible components out top to bottom, each at the full width and its preferred height. */
public class PsStackLayout implements LayoutManager {
	private final int m_gap;

	/** gap: the vertical space between two components. */
	public PsStackLayout(int gap) { m_gap = gap; }

	public void addLayoutComponent(String name, Component comp) {}
	public void removeLayoutComponent(Component comp) {}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0, h = 0, n = 0;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			Dimension d = c.getPreferredSize();
			w = Math.max(w, d.width);
			h += d.height;
			n++;
		}
		return new Dimension(w + in.left + in.right, h + Math.max(0, n - 1) * m_gap + in.top + in.bottom);
	}
	public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int y = in.top;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			int h = c.getPreferredSize().height;
			c.setBounds(in.left, y, w, h);
			y += h + m_gap;
		}
	}
}
