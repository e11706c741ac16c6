// Stand-in for the host framework (the info panel of jv.number.PdColor), written from the project's calls.
package jv.number;

import java.awt.Canvas;
import java.awt.GridLayout;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Red, green and blue sliders with a swatch; a change sets the colour and updates the parameter. */
public class PdColor_IP extends PsPanel implements AdjustmentListener {
	protected PdColor m_color;
	private final Scrollbar[] m_rgb = new Scrollbar[3];
	private final Canvas m_swatch = new Canvas();

	public PdColor_IP() {
		super(new GridLayout(4, 1));
		for (int i = 0; i < 3; i++) {
			m_rgb[i] = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
			m_rgb[i].addAdjustmentListener(this);
			add(m_rgb[i]);
		}
		add(m_swatch);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_color = (PdColor)parent;
		update(m_color);
	}
	public boolean update(Object event) {
		if (event != m_color) return super.update(event);
		java.awt.Color c = m_color.getColor();
		m_rgb[0].setValue(c.getRed());
		m_rgb[1].setValue(c.getGreen());
		m_rgb[2].setValue(c.getBlue());
		m_swatch.setBackground(c);
		return true;
	}
	public void adjustmentValueChanged(AdjustmentEvent e) {
		m_color.setColor(new java.awt.Color(m_rgb[0].getValue(), m_rgb[1].getValue(), m_rgb[2].getValue()));
		m_color.update(m_color);
	}
}
