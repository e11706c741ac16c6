// Stand-in for the host framework (jv.objectGui.PsMultiLineLabel), written from the project's calls.
package jv.objectGui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;

/** A text shown over several lines, broken at spaces to the width of the label. */
public class PsMultiLineLabel extends Canvas {
	private String m_text;

	public PsMultiLineLabel(String text) { m_text = text; }

	public void setText(String text) { m_text = text; invalidate(); repaint(); }
	public String getText() { return m_text; }

	private ArrayList<String> lines(FontMetrics fm, int width) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String para : m_text.split("\n")) {
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				if (line.length() > 0 && fm.stringWidth(line + " " + word) > width) { lines.add(line.toString()); line.setLength(0); }
				if (line.length() > 0) line.append(' ');
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		int width = getWidth() > 0 ? getWidth() : 240;
		return new Dimension(width, (lines(fm, width - 8).size() + 1) * fm.getHeight());
	}
	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		int y = fm.getAscent() + 2;
		for (String l : lines(fm, getWidth() - 8)) { g.drawString(l, 4, y); y += fm.getHeight(); }
	}
}
