/*
 * Collects an output path and a pixel size, then asks the domain-coloring object to save an image
 * with them. init builds a filename field with a Choose button, two resolution fields and four
 * preset radio buttons. Choose fills the path from a save dialog, and each preset overwrites both
 * resolution fields. The fields are read only when OK is pressed: both numbers are parsed, the
 * image is saved while the OK button is tinted red then green, and only then does the base dialog
 * handle the event.
 */
package sellaTro;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;

public class PsRenderToFileDlg extends PsDialog
						    implements ActionListener,
						    		   ItemListener{
	// =========================================
	// CLASS VARIABLES
	// =========================================
	private static byte X = 0;
	private static byte Y = 1;
	
	/**
	 * Each preset is an {X, Y} pixel pair, indexed through the X (0) and Y (1) constants.
	 */
	private static int[] DEFAULT_RESOLUTION = {500, 500};
	private static int[] A4_RESOLUTION = {3508, 2480};
	/**
	 * Centimetres are turned into pixels at 300 per inch and truncated by the cast: 42.0*300/2.54
	 * = 4960.6 gives 4960, and 29.7*300/2.54 = 3507.9 gives 3507, so X is the long side.
	 */
	private static int[] A3_RESOLUTION = {  (int) (42.0 * 300 / 2.54), (int) (29.7 * 300 / 2.54) };
	/**
	 * 10.0*300/2.54 = 1181.1, which truncates to 1181 on both axes.
	 */
	private static int[] SQUARE_RESOLUTION = {  (int) (10.0 * 300 / 2.54), (int) (10.0 * 300 / 2.54) };
	private static int[] SQUARE_HIGHRES =  {3500, 3500};

	private TextField 	m_tfResolutionX;
	private TextField 	m_tfResolutionY;
	private TextField 	m_tfFileName;
	private FileDialog 	m_fdFileDialog;
	
	private Button 		m_bChoose;
	
	private CheckboxGroup 	m_cbgPaperSize;
	private Checkbox 	  	m_cbPaperSizeDinA4;
	private Checkbox 	  	m_cbPaperSizeDinA3;
	private Checkbox 	  	m_cbPaperSizeTenSquare;
	private Checkbox 	  	m_cbPaperSizeSquareHighRes;
	
	private PjDomainColoring m_pjDomainColoring;
	
	// =========================================
	// METHODS
	// =========================================
	public PsRenderToFileDlg(Frame frame, boolean modal, PjDomainColoring pjDomainColoring){
		super( frame, modal );
		setTitle("Render to File");
		m_pjDomainColoring = pjDomainColoring;

		// The exact-class check runs init only for this class itself, so a subclass must call init
		// on its own once its fields are ready.
		if (getClass() == PsRenderToFileDlg.class)
		    init();
	}
	
	/**
	 * Initialize the info panel with its user interface
	 */
	public void init() {
	    super.init();
	    
	    PsPanel pFileName = new PsPanel( new GridLayout(1, 2) );
	    pFileName.add( new Label("Filename") );
	    pFileName.setBackground( new Color( 178, 223, 238 ) );
	    // The default path is colorplot.png in the user's home directory, joined with the platform
	    // separator.
	    m_tfFileName = new TextField( System.getProperty( "user.home" ) + java.io.File.separator + "colorplot.png");
	    pFileName.add( m_tfFileName );
	    add( pFileName );
	    m_bChoose = new Button("Choose");
	    m_bChoose.addActionListener(this);
	    add( m_bChoose );
	    
	    
	    PsPanel pSize = new PsPanel( new GridLayout( 2, 1 ) );
	    PsPanel pResolution = new PsPanel(new GridLayout(2, 2));
	    pResolution.setBackground( new Color( 178, 223, 238 ) );
	    pResolution.add(new Label("Resolution X") );
	    m_tfResolutionX = new TextField();
	    m_tfResolutionX.setText(Integer.toString(DEFAULT_RESOLUTION[X]));
	    pResolution.add(m_tfResolutionX);
	    pResolution.add(new Label("Resolution Y") );
	    m_tfResolutionY = new TextField();
	    m_tfResolutionY.setText(Integer.toString(DEFAULT_RESOLUTION[Y]));
	    pResolution.add(m_tfResolutionY);
	    pSize.add(pResolution);
	    
	    PsPanel pFormat = new PsPanel( new GridLayout(3, 2) );
	    m_cbgPaperSize = new CheckboxGroup();
	    m_cbPaperSizeDinA4 = new Checkbox("DinA4", false, m_cbgPaperSize);
	    m_cbPaperSizeDinA4.addItemListener(this);
	    pFormat.add(m_cbPaperSizeDinA4);
	    m_cbPaperSizeDinA3 = new Checkbox("DinA3", false, m_cbgPaperSize);
	    m_cbPaperSizeDinA3.addItemListener(this);
	    pFormat.add(m_cbPaperSizeDinA3);
	    m_cbPaperSizeTenSquare = new Checkbox( "10x10cm", false, m_cbgPaperSize );
	    m_cbPaperSizeTenSquare.addItemListener(this);
	    pFormat.add(m_cbPaperSizeTenSquare);
	    m_cbPaperSizeSquareHighRes = new Checkbox( "3500^2 pixel", false, m_cbgPaperSize );
	    m_cbPaperSizeSquareHighRes.addItemListener(this);
	    pFormat.add(m_cbPaperSizeSquareHighRes);
	    pSize.add(pFormat);
	    add( pSize );

	    // The OK and Cancel flags are combined with a bitwise OR into one request for both
	    // buttons.
	    Panel pBottomButtons = getBottomButtons(PsDialog.OK|PsDialog.CANCEL);
	    add(pBottomButtons);

	    pack();
	}

	public void actionPerformed(ActionEvent event) {
		Object s = event.getSource();
		
		if( s == m_bChoose ){
			// An AWT FileDialog is modal, so setVisible blocks until the user confirms or cancels.
			m_fdFileDialog = new FileDialog(this, "Select File", FileDialog.SAVE);
			m_fdFileDialog.setVisible(true);
			// keep the old file name if the dialog was cancelled
			if (m_fdFileDialog.getFile() != null)
				m_tfFileName.setText(m_fdFileDialog.getDirectory() + m_fdFileDialog.getFile());
			m_fdFileDialog.dispose();
			// Returning here keeps the Choose click from reaching the base dialog's handler.
			return;
		}
		else if (s == m_bOk) {
			String savePath = m_tfFileName.getText();
			// Non-numeric text is reported and returns here, before anything is rendered and before
			// the base dialog handles OK, so the dialog stays open for correction.
			int resX, resY;
			try {
				// parseInt accepts signed integers, so only text that is not an integer is
				// rejected at this point.
				resX = Integer.parseInt(m_tfResolutionX.getText());
				resY = Integer.parseInt(m_tfResolutionY.getText());
			}
			catch (NumberFormatException e) {
				PsDebug.warning("Not a valid number");
				return;
			}
			
			// -------------------------------------
			// Feedback: We are rendering
			m_bOk.setBackground( Color.red );
			// Rendering runs on the event thread and blocks until saveImage returns.
			m_pjDomainColoring.saveImage(savePath, resX, resY);
			m_bOk.setBackground( Color.green );
			try {
			    // The 300 ms pause happens after the tint turns green and before the base class
			    // handles OK; an interrupt just ends the pause early.
			    Thread.sleep( 300 ); 
			}
			catch (Exception e) {};
			// -------------------------------------
		}
		// OK after a successful save, Cancel and any other source all reach the base dialog here.
		super.actionPerformed(event);
	}
	
	public void itemStateChanged(ItemEvent event) {
		Object s = event.getSource();
		int[] format;
		
		// Matching on the event source picks the preset; a source that matches none falls back to
		// the 500x500 default.
		if (s == m_cbPaperSizeDinA4)
			format = A4_RESOLUTION;
		else if (s == m_cbPaperSizeDinA3)
			format = A3_RESOLUTION;
		else if (s == m_cbPaperSizeTenSquare)
			format = SQUARE_RESOLUTION;
		else if (s == m_cbPaperSizeSquareHighRes)
			format = SQUARE_HIGHRES;
		else {
			format = DEFAULT_RESOLUTION;
		}
		
		// The fields only hold text, so the user can still edit a preset's values before pressing
		// OK.
		m_tfResolutionX.setText(Integer.toString(format[X]));
		m_tfResolutionY.setText(Integer.toString(format[Y]));
	}
}
