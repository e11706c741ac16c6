// Stand-in for the host framework (jvx.gui.PsImageWidget), written from the project's calls.
package jvx.gui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/** Shows an image scaled to the widget. */
public class PsImageWidget extends Canvas {
	private Image m_image;

	public void setImage(Image image) { m_image = image; repaint(); }
	public Image getImage() { return m_image; }
	public Dimension getPreferredSize() { return new Dimension(100, 100); }
	public void paint(Graphics g) { if (m_image != null) g.drawImage(m_image, 0, 0, getWidth(), getHeight(), this); }
}
