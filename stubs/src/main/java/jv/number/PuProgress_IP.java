// Stand-in for the host framework (the info panel of jv.number.PuProgress), written from the project's calls.
package jv.number;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** The name with the steps done of all, and a bar filled by the part done. */
public class PuProgress_IP extends PsPanel {
	protected PuProgress m_progress;
	private final Label m_label = new Label();
	private final Canvas m_bar = new Canvas() {
		public Dimension getPreferredSize() { return new Dimension(100, 14); }
		public void paint(Graphics g) {
			int w = getWidth() - 1, done = m_progress == null || m_progress.getMaximum() <= 0 ? 0
				: (int)((long)w * Math.min(m_progress.getValue(), m_progress.getMaximum()) / m_progress.getMaximum());
			g.setColor(new Color(60, 120, 200));
			g.fillRect(0, 0, done, getHeight() - 1);
			g.setColor(Color.gray);
			g.drawRect(0, 0, w, getHeight() - 1);
		}
	};

	public PuProgress_IP() {
		super(new BorderLayout());
		add(m_label, BorderLayout.NORTH);
		add(m_bar, BorderLayout.CENTER);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_progress = (PuProgress)parent;
		update(m_progress);
	}
	public boolean update(Object event) {
		if (event != m_progress) return super.update(event);
		m_label.setText(m_progress.getName() + ": " + m_progress.getValue() + " / " + m_progress.getMaximum());
		m_bar.repaint();
		return true;
	}
}
