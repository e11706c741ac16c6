// Stand-in for the host framework (jv.number.PdColor), written from the project's calls.
package jv.number;

import java.awt.Color;

import jv.object.PsObject;

/** A colour parameter; its info panel has red, green and blue sliders. */
public class PdColor extends PsObject {
	protected Color m_color = Color.black;

	public Color getColor() { return m_color; }
	/** Sets the colour; an open info panel shows it, nobody else is told. */
	public void setColor(Color color) {
		m_color = color;
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	/** The colour a*c1 + b*c2, channel by channel, clipped to 0..255. */
	public static Color blend(double a, Color c1, double b, Color c2) {
		return new Color(clip(a * c1.getRed() + b * c2.getRed()), clip(a * c1.getGreen() + b * c2.getGreen()),
			clip(a * c1.getBlue() + b * c2.getBlue()), clip(a * c1.getAlpha() + b * c2.getAlpha()));
	}
	private static int clip(double v) { return (int)Math.max(0, Math.min(255, Math.round(v))); }
}
