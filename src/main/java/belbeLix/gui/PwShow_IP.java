/*
 * Checkbox panel for PwShow. Four boxes toggle the OM, MN and NO lines and the triangle edges, and
 * a Label box with a String/Number radio pair controls face labels. setParent casts the parent to
 * PwShow, and itemStateChanged forwards each box's new state to the matching PwShow method.
 */
package belbeLix.gui;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwShow_IP extends PjWorkshop_IP implements ActionListener, ItemListener{

	/* tile lines */
	protected JPanel m_pTileLines;
	protected Checkbox m_cOM;
	protected Checkbox m_cMN;
	protected Checkbox m_cNO;
	protected Checkbox m_cTriangle;

	/** labelling */
	protected JPanel m_pLabel;
	protected CheckboxGroup m_cLabel;
	protected Checkbox m_cString;
	protected Checkbox m_cNumber;
	protected Checkbox m_cShowLabel;

	/* a PwShow*/
	protected PwShow m_show;
	
	public PwShow_IP(){

		if (this.getClass() == PwShow_IP.class){
			init();
		}
	}

	/**
	 * Initiation
	 */
	public void init(){
		super.init();

		/** initiation tile lines*/
		m_pTileLines = new JPanel();
		m_pTileLines.setLayout(new GridLayout(1,4));
		m_pTileLines.setBorder(BorderFactory.createTitledBorder("Triangle Lines"));
		m_pTileLines.setBackground(Color.white);
		this.add(m_pTileLines);

		m_cOM = new Checkbox("OM", false);
		m_cOM.addItemListener(this);
		m_pTileLines.add(m_cOM);

		m_cMN = new Checkbox("MN", false);
		m_cMN.addItemListener(this);
		m_pTileLines.add(m_cMN);

		m_cNO = new Checkbox("NO", false);
		m_cTriangle = new Checkbox("Triangle", false);	
		m_cTriangle.addItemListener(this);
		// Ticked to match PwShow's m_isEnabledNO default of true.
		m_cNO.setState(true);
		m_cNO.addItemListener(this);
		m_pTileLines.add(m_cNO);
		m_pTileLines.add(m_cTriangle);


		/** initiation labelling */
		m_pLabel = new JPanel();
		m_pLabel.setLayout(new GridLayout(1,3));
		m_pLabel.setBorder(BorderFactory.createTitledBorder("Labelling"));
		m_pLabel.setBackground(Color.white);
		this.add(m_pLabel);

		m_cLabel = new CheckboxGroup();
		// String and Number form a radio group with Number selected, agreeing with PwShow's
		// default of numeric labels; both stay disabled until Label is ticked.
		m_cString = new Checkbox("String", m_cLabel, false);	
		m_cNumber = new Checkbox("Number", m_cLabel, true);			
		m_cString.setEnabled(false);
		m_cNumber.setEnabled(false);
		m_cShowLabel = new Checkbox("Label", false);
		m_cString.addItemListener(this);
		m_cNumber.addItemListener(this);
		m_cShowLabel.addItemListener(this);
		m_pLabel.add(m_cString);
		m_pLabel.add(m_cNumber);
		m_pLabel.add(m_cShowLabel);
	}

	public Dimension getDialogSize(){
		return new Dimension(300, 800);
	}

	/**
	 * Initiation for parent
	 */
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// The parent must be a PwShow, otherwise this cast throws ClassCastException.
		m_show = (PwShow)parent;
		validate();
	}

	public void itemStateChanged(ItemEvent event){
		Object source = event.getSource();
		/** tile lines */
		if (source == m_cOM){         	    								// showOM
			m_show.showOM(m_cOM.getState());
		}else if  (source == m_cMN){      								// showMN
			m_show.showMN(m_cMN.getState());
		} else if  (source == m_cNO){     								// showNO
			m_show.showNO(m_cNO.getState());
		}  else if (source == m_cTriangle){								// showEdges
			m_show.showEdge(m_cTriangle.getState());			
		}

		/** labelled */
		if (source == m_cShowLabel){									// showFaceLabel
			// The radio pair is enabled only while the Label box is ticked, so the label kind can
			// change only while labels are shown.
			m_cString.setEnabled(m_cShowLabel.getState());
			m_cNumber.setEnabled(m_cShowLabel.getState());
			m_show.showFaceLabel(m_cShowLabel.getState());							
		}
		// Each radio calls its own method, which stores the kind so PwShow.update reapplies it
		// after the map is recomputed.
		if (source == m_cString){										// m_cString
			m_show.showStringLabel();
		} else if (source == m_cNumber){								// m_cNumber
			m_show.showNumLabel();
		}
	}

}
