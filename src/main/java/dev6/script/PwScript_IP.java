package dev6.script;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the script workshop.
 */
public class PwScript_IP extends PjWorkshop_IP implements ItemListener {

	private final static String HELP =  
		"Use the importer if you want to simplify allocations new\n" +
		"JavaView objects, at the cost of execution speed.\n" +
		"With the box enabled you can write\n" +
		"    importClass(Packages.jv.vecmath.PdVector);\n" +
		"    new PdVector(1,2,3) \n" +
		"instead of\n" +
		"    importClass(Packages.jv.vecmath.PdVector);\n" +
		"    new Packages.jv.vecmath.PdVector(1,2,3)";

	protected PwScript m_pwScript;
	private Button m_startButton;
	private TextArea m_scriptArea;
	private Label m_outputLabel;
	private TextArea m_outputArea;
	private Checkbox[] m_example = new Checkbox[3];
	private int m_currentExample = 0;
	private Checkbox m_useImporter;
	private Button m_helpButton;

	// constructor
	public PwScript_IP() {
		// As in the workshop, init() runs here only for the exact class; a subclass calls it after
		// its own setup.
		super();
		m_pwScript = null;
		setName( "Script_IP");
		// If this is a derived class, stop initialization on this level,
		// subclass is responsible on its own to invoke init().
		if( getClass() == PwScript_IP.class)
			init();
	}

	// Overloaded methods from PjWorkshop_IP

	public String getNotice(){
		// Needs the parent workshop and its geometry to be set; both are dereferenced.
		String notice = 
			"Create your own script in JavaScipt language.\n" +
			"You can access the following variables directly:\n\n" +
			"geom:    active geometry ("+
				m_pwScript.getGeometry().getName() + ").\n" +
			"disp:       current display.\n";
		return notice;
	}

	/**
	 * Set parent workshop.
	 * @param parent parent up to which updates are sent.
	 */
	public void setParent( PsUpdateIf parent) {
		if( !(parent instanceof PwScript)){
			PsDebug.warning( "Parent has to be of type PwScript");
			return;
		}
		setTitle( "Script");
		// The parent is stored before makeLayout, because the layout reads the importer flag from
		// the workshop.
		super.setParent( parent);
		m_pwScript = (PwScript)parent;
		makeLayout();
	}

	/**
	 * Get dialog buttons used for this interactor.
	 * @return dialog buttons configuration
	 */
	protected int getDialogButtons(){
		return 13;
	}

	/**
	 * Get preferred dialog size.
	 * @return dialog size
	 */
	public Dimension getDialogSize(){
		return new Dimension( 600, 600);
	}

	/**
	 * Set layout if all user interfaces are specified.
	 * Note: this can be used in derived classes to renew the layout
	 */
	public void makeLayout() {
		// Clears the panel first so that repeated calls rebuild it instead of adding duplicates.
		removeAll();
		Insets insets = new Insets(1,1,1,1);

		GridBagLayout gbl = new GridBagLayout();
		setLayout( gbl);

		// add display choice panel
		CheckboxGroup group = new CheckboxGroup();
		m_example[0] = new Checkbox("own script", true, group);
		m_example[1] = new Checkbox("example 1", false, group);
		m_example[2] = new Checkbox("example 2", false, group);

		Panel p = new Panel(new GridLayout(1, 3));
		for (int i=0; i < 3; i++) {
			m_example[i].addItemListener( this);
			p.add(m_example[i]);
		}
		add(p, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 11, 2,
			insets, 0, 0));

		m_scriptArea = new TextArea( PwScript.m_example[0], 14, 60);
		m_scriptArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		add(m_scriptArea, new GridBagConstraints(0, 1, 1, 1, 2.0D, 2.0D, 11,
			1, insets, 0, 0));

		// add output text area and 'start' button
		p = new Panel(new BorderLayout());

		m_outputLabel = new Label("Output:");
		p.add(m_outputLabel, "West");

		Panel p2 = new Panel(new BorderLayout());

		m_helpButton = new Button("?");
		m_helpButton.addActionListener(this);
		p2.add(m_helpButton, "East");

		// Starts from the workshop's current flag, so a rebuilt layout keeps the user's choice.
		m_useImporter = new Checkbox("Use JavaImporter", m_pwScript.m_useImporter);
		m_useImporter.addItemListener( this);
		p2.add(m_useImporter, "West");

		p.add(p2, "East");

		add(p, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 11, 2,
			insets, 0, 0));
		
		m_outputArea = new TextArea(8, 60);
		m_outputArea.setEditable(false);
		m_outputArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		add(m_outputArea, new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, 11,
			1, insets, 0, 0));
	 
		// add start button
		p = new Panel();
		p.add(m_startButton = new Button("Start"));
		m_startButton.addActionListener( this);
		
		add(p, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 11, 0, insets, 
			0, 0));
		
		validate();
	}

	/**
	 * Called by program with update source.
	 * If something changes in the workshop call m_parent.update( this);
	 * @param source updating object
	 */
	public boolean update( Object source){
		// check for right parent
		if( m_pwScript == null){
			PsDebug.notify("missing parent");
			return true;
		}
		// if geometry or display update then update dialog
		if( source == m_pwScript)
			return true;
		// otherwise propagate update to parent.
		return super.update( source);
	}

	/**
	 * Invoked when a button of this panel is hit.
	 * @param event resource event
	 */
	public void actionPerformed( ActionEvent event){
		int event_id = event.getID();
		if (event_id == 4) {
			// get text area contents into current Script example
			PwScript.m_example[m_currentExample] = m_scriptArea.getText();
		}

		if( event.getSource()==m_helpButton) {
			m_outputArea.setText( HELP);
		} 
		
		if ( event.getSource() == m_startButton ) {
			// The script is always taken from the text area at the moment Start is pressed.
			m_pwScript.setScript( m_scriptArea.getText());

			String output = m_pwScript.start();

			m_outputArea.setText( output);
			// Start is fully handled here and is not passed on to the parent.
			return;
		}
		// propagate call to parent
		super.actionPerformed( event);
	}

	/**
	 * Invoked when a user interface item is changed.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// check for display predefinitions
		if ( source == m_example[0] || source == m_example[1] || source == m_example[2] ) {
			// save current example before changing into a different
			PwScript.m_example[m_currentExample] = m_scriptArea.getText();

			// Only the checkbox that is now on sets the current slot and loads its text.
			for (int i = 0; i < 3; i++)
				if (m_example[i].getState()) {
					m_currentExample = i;
					m_scriptArea.setText(PwScript.m_example[i]);
				}

		}
		if ( source == m_useImporter ) {
			// The flag is read by the next start() call, so it applies from the next run.
			m_pwScript.m_useImporter = m_useImporter.getState();
		}
	}
}
