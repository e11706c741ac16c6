package belbeLix.smoothing;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Creats user interface. Reads the user interaction  and distirbutes
 * the information to other objects. Main class of this workshop. 
 * 
 */
public class PwCatmullClarkSmoothing_IP extends PjWorkshop_IP implements ItemListener {

	private Checkbox m_tangential;

	private Button m_bStart;

	private Button m_bStep;

	private PwCatmullClarkSmoothing m_cs;

	/**
	 * Constructor for forwarding the call. Any initialization should be put
	 * into 'init()' which allows parameterization by subclasses.
	 */
	public PwCatmullClarkSmoothing_IP() {
		/* Define title of this dialog. */

		this.setTitle("Catmull Clarck Smoothing Scheme");

		// Only the exact class calls init() here, so a subclass can set up its own fields first
		// and call init() itself without it running twice.
		if (this.getClass() == PwCatmullClarkSmoothing_IP.class) {
			this.init();
		}
	}

	/**
	 * Initialize/construct UI components.
	 */
	public void init() {
		m_bStart = new Button("Smooth");
		m_bStep = new Button("Step");
		m_tangential = new Checkbox("Tangential");
		m_tangential.addItemListener(this);

		// Connect action listeners to components in this panel.
		m_bStart.addActionListener(this);
		m_bStep.addActionListener(this);

	}

	public void makeLayout() {
		// add all permanent components in proper layout.
		this.add(m_tangential);

		// Panel that keeps the two buttons side by side on one row.
		PsPanel p = new PsPanel(new FlowLayout());
		this.add(new Label("Smoothing"));
		this.addLine(1);
		// Reads m_cs, so makeLayout must not run before setParent has stored the parent.
		this.add(m_cs.m_frame.getInfoPanel());
		p.add(m_bStart);
		p.add(m_bStep);
		this.add(p);
	}

	/**
	 * Define the dialog size which is shown initially.
	 */
	public Dimension getDialogSize() {
		return new Dimension(300, 350);
	}

	/**
	 * Provide a usage notice. Displayed as tooltip.
	 */
	public String getNotice() {
		return "For a given Geometry, make a smoothing scheme induced by subdivision scheme";
	}

	/**
	 * Get the observed parent. This method overwrites the corresponding method
	 * of the superclass to avoid an object cast.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_cs = (PwCatmullClarkSmoothing) parent;
		// Layout comes after the cast because it uses m_cs.
		this.makeLayout();
	}

	/**
	 * Action listener listening to the module buttons. Distirbutes user
	 * interaction with buttons to workshop methods.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == m_bStart) {
			// The button label holds the running state. Matching message 54377 starts smoothing
			// and switches the label, and any other label stops it. Labels must therefore be set
			// from the same PsConfig messages.
			if (m_bStart.getLabel().equals(PsConfig.getMessage(54377))) {
				m_cs.startSmoothing();
				m_bStart.setLabel(PsConfig.getMessage(54018));
				m_bStart.setBackground(Color.red);
			} else // Stop
			{
				m_cs.stopSmoothing();
				m_bStart.setLabel(PsConfig.getMessage(54377));
				// Restores the background colour that was replaced by red while running.
				m_bStart.setBackground(m_backColor);
			}
		} else if (source == m_bStep) {
			m_cs.oneStep();
		}

	}
	
	/**
	 * Switch tangential smoothing on or off.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_tangential) {
			m_cs.setTangentialSmooth(m_tangential.getState());
		}
	}

}
