/*
 * Settings panel for the pattern scheme, offering a file chooser, a list of bundled patterns with
 * a preview and an editor for the cell rectangle. setParent must come first, since the panel is
 * built from the scheme's current image and cell vector. Picking a file or list entry loads it
 * into the scheme, refreshes the preview and then notifies the scheme. Edits of the cell vector
 * come back through update and are forwarded as a change of that vector.
 */
package sellaTro.colors.schemes;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsImageWidget;

/** Pattern 2d panel class for use with sellaTro package. */
public class PuCSPattern2d_IP extends PsPanel
implements ActionListener, 
ItemListener {
	
	/**
	 * Size in pixels the preview widget is set to each time its image changes.
	 */
	private final static int PREVIEW_WIDTH = 100;
	private final static int PREVIEW_HEIGHT = 100;
	
	private PuCSPattern2d m_pattern2d;

	/** File dialog window.	 */
	PgFileDialog m_fileDlg;

	/** Text field showing the pattern file name. */
	TextField m_tfPatternFile;
	String m_patternFile;
	
	/** List containing predefined texture patterns. */
	List m_lDefaultPatterns;

	/** Button invoking file selection window. */
	private Button m_bSelect;

	/** Preview image for selected pattern. */
	PsImageWidget m_imPatternPreview;
	
	/** Panel for cell dimensions. */
	private PdVector_IP m_cellDimensionsIP;
	
	public PuCSPattern2d_IP(){
		if (this.getClass()==PuCSPattern2d_IP.class){
			this.init(); //subclasses initialize themselves
		}
	}
	public void init(){
		super.init();
	}
	public void setParent(PsUpdateIf pattern2d) {
		super.setParent(pattern2d);
		// The parent must be a PuCSPattern2d; createPanel reads its image and cell vector, so the
		// cast has to happen first.
		m_pattern2d = (PuCSPattern2d)pattern2d;
		createPanel();
	}
	private void createPanel() {
		PsPanel p = new PsPanel();
		
		PsPanel pPatternFileName = new PsPanel(new GridLayout(1,2));
		
		// Read-only display of the path last chosen, starting with the default pattern the scheme
		// loads.
		m_tfPatternFile = new TextField(PuCSPattern2d.DEFAULT_PATTERN_DIRECTORY +
				PuCSPattern2d.DEFAULT_PATTERNS[0]);
		m_tfPatternFile.addActionListener(this);
		m_tfPatternFile.setEditable(false);
		pPatternFileName.add(m_tfPatternFile);
		
		m_bSelect = new Button("Select");
		m_bSelect.addActionListener(this);
		pPatternFileName.add(m_bSelect);
		
		p.add(pPatternFileName);
		m_fileDlg = new PgFileDialog(PsConfig.getFrame(), "Select File", FileDialog.LOAD);
		
		PsPanel pListAndPreview = new PsPanel(new GridLayout(1,2));
		
		m_lDefaultPatterns = new List(5);
		m_lDefaultPatterns.addItemListener(this);
		for (String s : PuCSPattern2d.DEFAULT_PATTERNS)
			m_lDefaultPatterns.add(s);
		pListAndPreview.add(m_lDefaultPatterns);

		m_imPatternPreview = new PsImageWidget();
		// Shows whatever image the scheme holds at this moment.
		m_imPatternPreview.setImage(m_pattern2d.m_pattern);
		m_imPatternPreview.setSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
		pListAndPreview.add(m_imPatternPreview);
		
		add(pListAndPreview);

		//add cell dimensions panel
		PsPanel pCellDimensions = new PsPanel(new GridLayout(1, 2));
		pCellDimensions.add(new Label("Texture Coordinates (Left, Bottom, Right, Top):"));
		m_cellDimensionsIP = new PdVector_IP();
		// Making this panel the parent routes the vector editor's updates to update below.
		m_cellDimensionsIP.setParent(this);
		m_cellDimensionsIP.setVector(m_pattern2d.m_cellDimensions);
		pCellDimensions.add(m_cellDimensionsIP);

		p.add(pCellDimensions);

		add(p);
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		Object o = event.getSource();
		if (o == m_bSelect){
			//let user select texture file
			m_fileDlg.show();
			// getFile is null when the dialog is cancelled, and nothing changes then.
			if (m_fileDlg.getFile() == null)
				return;
			String pattern = m_fileDlg.getDirectory() + m_fileDlg.getFile();
			// A file that does not load leaves the text, preview and scheme as they were.
			if (!m_pattern2d.setPattern(pattern))
				return;
			m_tfPatternFile.setText(pattern);
			//update pattern preview
			m_imPatternPreview.setImage(m_pattern2d.m_pattern);
			m_imPatternPreview.setSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
			// Notifying the scheme with itself as event lets its listeners redraw with the new
			// image.
			m_pattern2d.update(m_pattern2d);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		Object o = event.getSource();
		if (o == m_lDefaultPatterns){
			//let user select predefined texture
			String pattern = PuCSPattern2d.DEFAULT_PATTERN_DIRECTORY +
					m_lDefaultPatterns.getSelectedItem();
			m_tfPatternFile.setText(pattern);
			// The result is not checked here; the preview below shows whatever image the scheme
			// holds after the call.
			m_pattern2d.setPattern(pattern);
			//update pattern preview
			m_imPatternPreview.setImage(m_pattern2d.m_pattern);
			m_imPatternPreview.setSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
			m_pattern2d.update(m_pattern2d);
		}
	}
	
	@Override
	public boolean update(Object event){
		if (event == m_cellDimensionsIP){
			// Passing the cell vector as event makes the scheme's update report it as its own
			// change.
			return m_pattern2d.update(m_pattern2d.m_cellDimensions);
		}
		return super.update(event);
	}
}
