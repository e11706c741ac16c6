// Stand-in for the host framework (jv.object.PsPanel), written from the project's calls.
package jv.object;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A panel of the host: by default its components stand one below the other. As the info panel of
 * an object it has that object as parent; the object calls {@link #update(Object)} when it changed.
 */
public class PsPanel extends Panel implements PsUpdateIf {
	protected PsUpdateIf m_parent;
	private Label m_title;
	private Insets m_insets = new Insets(2, 2, 2, 2);
	private int m_borderType;

	public PsPanel() { this(new PsStackLayout(1)); }
	public PsPanel(LayoutManager layout) { super(layout); }

	public void init() {}
	public void setParent(PsUpdateIf parent) { m_parent = parent; }
	public PsUpdateIf getFather() { return m_parent; }
	/** Called by the parent when it changed; the base panel has nothing to refresh. */
	public boolean update(Object event) { return true; }

	/** Puts a bold title at the top of the panel, or renames the title there. */
	public void addTitle(String title) {
		if (m_title != null) {
			m_title.setText(title);
			if (m_title.getParent() != this) add(m_title, 0);
			return;
		}
		m_title = new Label(title);
		m_title.setFont(new Font("Dialog", Font.BOLD, 14));
		add(m_title, 0);
	}
	public void setTitle(String title) { addTitle(title); }
	public void removeTitle() { if (m_title != null) remove(m_title); m_title = null; }
	public void addSubTitle(String title) {
		Label l = new Label(title);
		l.setFont(new Font("Dialog", Font.BOLD, 12));
		add(l);
	}
	/** Adds a horizontal line of the given thickness. */
	public void addLine(int thickness) {
		final int t = Math.max(1, thickness);
		add(new Canvas() {
			public Dimension getPreferredSize() { return new Dimension(10, t + 4); }
			public void paint(Graphics g) { g.setColor(Color.gray); g.fillRect(0, 2, getWidth(), t); }
		});
	}
	public void setBackColor(Color c) { setBackground(c); }
	/** 0: no border, otherwise a line around the panel. */
	public void setBorderType(int type) { m_borderType = type; repaint(); }
	public void setInsetSize(int size) { m_insets = new Insets(size, size, size, size); }
	public void setInsetSizeHorizontal(int size) { m_insets = new Insets(m_insets.top, size, m_insets.bottom, size); }
	public void setInsetSizeVertical(int size) { m_insets = new Insets(size, m_insets.left, size, m_insets.right); }
	public Insets getInsets() { return m_insets != null ? m_insets : super.getInsets(); }
	public void paint(Graphics g) {
		super.paint(g);
		if (m_borderType != 0) { g.setColor(Color.gray); g.drawRect(0, 0, getWidth() - 1, getHeight() - 1); }
	}

	/** Sets the state of a checkbox where it differs. */
	public static void setState(Checkbox c, boolean state) { if (c.getState() != state) c.setState(state); }
	public static void setEnabled(Button b, boolean enabled) { if (b.isEnabled() != enabled) b.setEnabled(enabled); }
}
