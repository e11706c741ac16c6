/*
 * An AWT control panel for a PjBrushes project that lets the user pick display options, a
 * visualizer and a brush, edit fixed-vertex constraints, and trigger retargeting, gradient
 * updates, screenshots and resets. The constructor only builds the widgets; setParent must run
 * before any event arrives, because it stores the PjBrushes reference that both listener methods
 * dereference and fills the placeholder panels with the project's own info panels. update copies
 * project state back into the widgets when the project itself is the source. It also rebuilds the
 * brush list and brushTypeMapping, so the brush index conversions depend on it having run first.
 */
package valdeTro;

import valdeTro.brushes.Brush;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Registers itself as the listener on the buttons and checkboxes it creates, so actionPerformed
 * and itemStateChanged tell widgets apart by comparing the event source against the stored fields.
 */
public class PjBrushes_IP extends PjProject_IP implements ActionListener, ItemListener {
	
	//**************************************************************************
	// class variables
	//**************************************************************************
	
	private static final long serialVersionUID = 1L;
	/**
	 * Position i is the index of an entry in m_cVisualizer and the value is the visualizer type
	 * sent to the project; with this table index 2, "Flashing Elements", yields type 2.
	 */
	protected static final int[] visualizerMapping = { 0 , 1, 2 }; // dummy mapping
	

	//**************************************************************************
	// members
	//**************************************************************************
	
	// parent
	protected PjBrushes m_pjBrushes;
	
	// GUI components
	
	// display panel
	protected Checkbox m_cShowAxes;
	protected Checkbox m_cAutoFit;
	protected Checkbox m_cShowEdges;
	protected Checkbox m_cShowFrames;
	protected Checkbox m_cShowDouble;
	protected Choice m_cVisualizer;
	protected Checkbox m_cVisualizerJustOnce;
	protected Checkbox m_cShowRadiusOnly;
	
	// brush panel
	protected Choice m_cBrushChooser;
	/**
	 * Parallel to the entries of m_cBrushChooser and reallocated in update; e.g. brushes with
	 * types 5 and 3 give {5, 3}, so chooser index 1 means type 3.
	 */
	protected int[] brushTypeMapping; // maps brush index to brush type
	protected PsPanel m_pBrush;
	protected Checkbox m_cFixBoundary;
	protected Checkbox m_cAutoUpdateGradients;
	protected Checkbox m_cAutoRetarget;
	protected Button m_bUpdateGradients;
	protected Button m_bUpdateFrames;
	protected Button m_bModifyMarked;
	
	// constraint editor panel
	protected Checkbox m_cConstrainTexture;
	protected Button m_bFixSelected;
	protected Button m_bAddToFixed;
	protected Button m_bRemoveFromFixed;
	protected Checkbox m_cShowFixed;
	
	// retargeting panel
	protected Button m_bRetarget;
	protected Button m_bResetGeometry;
	protected Button m_bSetCurrentAsGeometry;
	protected Button m_bSaveScreenshot;	
	protected Button m_bReset;
	
	/**
	 * Each of these starts empty and is filled with the parent's info panels in setParent.
	 */
	protected PsPanel m_pImportModel, m_pBrushPanel, m_pStencilPanel;


	//**************************************************************************
	// class methods
	//**************************************************************************

	/**
	 * Maps a visualizer type to its index in the gui.
	 * Throws an exception if the visualizer type cannot be found.
	 * 
	 * @param visualizer visualizer type
	 * @return index in m_cVisualizer
	 */
	protected static int visualizerToIndex(int visualizer) {
		// Linear search; if a type appeared twice the first position would win.
		for(int i=0; i<visualizerMapping.length; i++) {
			if(visualizerMapping[i] == visualizer)
				return i;
		}
		// Reached when the project reports a type absent from visualizerMapping; the exception
		// then propagates out of update.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Inverse of visualizerToIndex, fed by itemStateChanged with the Choice's selected index.
	 */
	protected static int indexToVisualizer(int index) {
		if(index < visualizerMapping.length)
			return visualizerMapping[index];
		throw new IllegalArgumentException();
	}
	
	
	//**************************************************************************
	// methods
	//**************************************************************************

	public PjBrushes_IP() {
		super();
		// Components appear in the panel in the order they are added below, so reordering these
		// statements reorders the GUI.
		addTitle("Brushes for Local Retargeting");

		// whole model
		m_pImportModel = new PsPanel();
		add(m_pImportModel);
		
		// display panel
		addSubTitle("Display Options");
		// Three rows by two columns hold the six display checkboxes added next, filled row by row.
		PsPanel pChecks = new PsPanel(new GridLayout(3, 2));
		m_cShowAxes = new Checkbox("Show Axes");
		m_cShowAxes.addItemListener(this);
		pChecks.add(m_cShowAxes);
		m_cAutoFit = new Checkbox("Auto-Fit Camera");
		m_cAutoFit.addItemListener(this);
		pChecks.add(m_cAutoFit); 	
		m_cShowEdges = new Checkbox("Show Edges");
		m_cShowEdges.addItemListener(this);
		pChecks.add(m_cShowEdges);
		m_cShowFrames = new Checkbox("Show Local Frames");
		m_cShowFrames.addItemListener(this);
		pChecks.add(m_cShowFrames);
		m_cShowDouble = new Checkbox("Show Copy Geometry");
		m_cShowDouble.addItemListener(this);
		pChecks.add(m_cShowDouble);
		m_cVisualizerJustOnce = new Checkbox("Show Visualizer Once");
		m_cVisualizerJustOnce.addItemListener(this);
		pChecks.add(m_cVisualizerJustOnce);
		add(pChecks);
		
		// Item order here must match the positions in visualizerMapping, since selection is
		// converted purely by index.
		m_cVisualizer = new Choice();
		m_cVisualizer.addItemListener(this);
		m_cVisualizer.add("Sphere");
		m_cVisualizer.add("Ring");
		m_cVisualizer.add("Flashing Elements");
		addLabelComponent("Visualizer:", m_cVisualizer);
		
		// brush panel
		addSubTitle("Brushes");
		
		// Left empty here; update fills it from the project's brush list.
		m_cBrushChooser = new Choice();
		m_cBrushChooser.addItemListener(this);
		addLabelComponent("Brush type:", m_cBrushChooser);
		
		m_pBrushPanel = new PsPanel();
		add(m_pBrushPanel);
		
		m_cShowRadiusOnly = new Checkbox("Show radius of brush only");
		m_cShowRadiusOnly.addItemListener(this);
		add(m_cShowRadiusOnly);
		
		// Holds the info panel of the currently selected brush and is cleared and refilled
		// whenever the selection changes.
		m_pBrush = new PsPanel(new BorderLayout());
		m_pBrush.setInsetSizeVertical(10);
		m_pBrush.setInsetSizeHorizontal(5);
		m_pBrush.setBorderType(1);
		add(m_pBrush);

		m_cFixBoundary = new Checkbox("Fix boundary vertices");
		m_cFixBoundary.addItemListener(this);
		add(m_cFixBoundary);
		
		m_bModifyMarked = new Button("Apply brush to marked elements.");
		m_bModifyMarked.addActionListener(this);
		add(m_bModifyMarked);

		// GridLayout fills row by row, so the two auto checkboxes form the top row and the two
		// update buttons the bottom row.
		PsPanel pUpdate = new PsPanel(new GridLayout(2, 2));
		
		m_cAutoUpdateGradients = new Checkbox("Auto-update gradients");
		m_cAutoUpdateGradients.addItemListener(this);
		pUpdate.add(m_cAutoUpdateGradients);

		m_cAutoRetarget = new Checkbox("Auto-retarget");
		m_cAutoRetarget.addItemListener(this);
		pUpdate.add(m_cAutoRetarget);
		
		m_bUpdateGradients = new Button("Update gradients");
		m_bUpdateGradients.addActionListener(this);
		pUpdate.add(m_bUpdateGradients);
		
		m_bUpdateFrames = new Button("Update local frames");
		m_bUpdateFrames.addActionListener(this);
		pUpdate.add(m_bUpdateFrames);
		
		add(pUpdate);
		
		// constraint panel
		addSubTitle("Constraints");
		
		m_cConstrainTexture = new Checkbox("Constrain texture instead of positions");
		m_cConstrainTexture.addItemListener(this);
		add(m_cConstrainTexture);
		
		m_bAddToFixed = new Button("Add selected to fixed");
		m_bAddToFixed.addActionListener(this);
		add(m_bAddToFixed);
		
		m_bRemoveFromFixed = new Button("Remove selected from fixed");
		m_bRemoveFromFixed.addActionListener(this);
		add(m_bRemoveFromFixed);
		
		m_pStencilPanel = new PsPanel();
		add(m_pStencilPanel);
		
		m_cShowFixed = new Checkbox("Show fixed vertices");
		m_cShowFixed.addItemListener(this);
		add(m_cShowFixed);
		
		m_bFixSelected = new Button("Fix selected vertices");
		m_bFixSelected.addActionListener(this);
		
		// retargeting panel
		m_bRetarget = new Button("Retarget");
		m_bRetarget.addActionListener(this);
		add(m_bRetarget);
		
		m_bSetCurrentAsGeometry = new Button("Update domain");
		m_bSetCurrentAsGeometry.addActionListener(this);
		add(m_bSetCurrentAsGeometry);
		
		m_bResetGeometry = new Button("Revert to domain");
		m_bResetGeometry.addActionListener(this);
		add(m_bResetGeometry);
		
		m_bSaveScreenshot = new Button("Save a screenshot");
		m_bSaveScreenshot.addActionListener(this);
		m_bSaveScreenshot.setEnabled(true);
		add(m_bSaveScreenshot);
		
		m_bReset = new Button("Reset");
		m_bReset.addActionListener(this);
		add(m_bReset);
		
		// done
		validate();
	}

	/**
	 * The cast throws ClassCastException if the parent is not a PjBrushes.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		
		m_pjBrushes = (PjBrushes)parent;
		
		// Each placeholder is cleared before adding, so calling setParent again replaces panels
		// instead of stacking duplicates.
		m_pImportModel.removeAll();
		m_pImportModel.add(m_pjBrushes.m_import.getInfoPanel());
		
		m_pBrushPanel.removeAll();
		m_pBrushPanel.add(m_pjBrushes.m_brushSize.getInfoPanel());
		
		m_pStencilPanel.removeAll();
		m_pStencilPanel.add(m_pjBrushes.m_stencilSize.getInfoPanel());
		m_pStencilPanel.add(m_pjBrushes.m_stencilPower.getInfoPanel());
		
		m_pBrush.removeAll();
		// With no brush selected the brush area simply stays empty.
		if(m_pjBrushes.m_selectedBrush != null)
			m_pBrush.add(m_pjBrushes.m_selectedBrush.getInfoPanel());
		
		// Re-lays out the panel after its children changed.
		validate();
	}

	
	/**
	 * Only the project itself triggers a refresh, which returns true; any other source goes to the
	 * superclass.
	 */
	public boolean update(Object eventSource) {
		if (eventSource==m_pjBrushes) {
			PsPanel.setState(m_cAutoFit, m_pjBrushes.isEnabledAutoFit());
			PsPanel.setState(m_cShowAxes, m_pjBrushes.isShowingAxes());
			PsPanel.setState(m_cShowEdges, m_pjBrushes.isShowingEdges());
			PsPanel.setState(m_cShowFrames, m_pjBrushes.isShowingFrames());
			PsPanel.setState(m_cShowDouble, m_pjBrushes.isShowingDouble());
			// Throws IllegalArgumentException if the project's visualizer type has no entry in
			// visualizerMapping.
			m_cVisualizer.select(visualizerToIndex(m_pjBrushes.getVisualizer()));
			PsPanel.setState(m_cVisualizerJustOnce, m_pjBrushes.isVisualizerJustOnce());
			
			PsPanel.setState(m_cShowRadiusOnly, m_pjBrushes.isShowRadiusOnly());
			PsPanel.setState(m_cFixBoundary, m_pjBrushes.isFixBoundary());
			PsPanel.setState(m_cAutoUpdateGradients, m_pjBrushes.isUpdateGradients());
			PsPanel.setState(m_cAutoRetarget, m_pjBrushes.isAutoRetarget());
			
			// One checkbox stands for both kinds of fixed vertices, so it is checked if either
			// position or texture fixed vertices are shown.
			PsPanel.setState(m_cShowFixed, m_pjBrushes.isShowingFixedVertices() || m_pjBrushes.isShowingFixedTextureVertices());

			// update list of brushes available
			m_cBrushChooser.removeAll();
			// The chooser entries and brushTypeMapping are rebuilt together from this list in
			// iteration order, keeping index i of both pointing at the same brush.
			List brushes = m_pjBrushes.getBrushes();
			brushTypeMapping = new int[brushes.size()];
			int typeIndex = 0;
			for(Iterator i=brushes.iterator(); i.hasNext();) {
				Brush brush = (Brush)i.next();
				m_cBrushChooser.add(brush.getName());
				
				brushTypeMapping[typeIndex++] = brush.getType();
			}
			// Despite its name this holds a chooser index; -1 (type not in the list, a warning is
			// logged) leaves the current selection untouched.
			int brushType = brushTypeToIndex(m_pjBrushes.getTypeOfSelectedBrush());
			if(brushType != -1)
				m_cBrushChooser.select(brushType);
			
			// Update brush panel
			m_pBrush.removeAll();
			if(m_pjBrushes.m_selectedBrush != null)
				m_pBrush.add(m_pjBrushes.m_selectedBrush.getInfoPanel());
			
			validate();
			
			return true;
		}
		return super.update(eventSource);
	}


	/**
	 * Dispatches by source identity; every matching branch returns, and unrecognised sources fall
	 * through and do nothing.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bRetarget) {
			m_pjBrushes.retarget();
			return;
		} else if (source == m_bUpdateGradients) {
			// Coordinate gradients are recomputed before texture gradients.
			m_pjBrushes.updateCoordinateGradients();
			m_pjBrushes.updateTextureGradients();
			return;
		} else if (source == m_bUpdateFrames) {
			m_pjBrushes.updateFrames();
			return;
		} else if (source == m_bAddToFixed) {
			// The constrain-texture checkbox decides whether texture or position constraints are
			// edited; the same choice governs removal below.
			if(m_cConstrainTexture.getState())
				m_pjBrushes.fixSelectedTextureVertices();
			else
				m_pjBrushes.fixSelectedVertices();
			return;
		} else if (source == m_bRemoveFromFixed) {
			if(m_cConstrainTexture.getState())
				m_pjBrushes.unfixSelectedTextureVertices();
			else
				m_pjBrushes.unfixSelectedVertices();
			return;
		} else if (source == m_bFixSelected) {
			m_pjBrushes.fixSelectedVertices();
			return;
		} else if (source == m_bFixSelected) {
			m_pjBrushes.fixSelectedVertices();
			return;
		} else if (source == m_bModifyMarked) {
			m_pjBrushes.modifyMarkedElements();
			return;
		} else if (source == m_bResetGeometry) {
			m_pjBrushes.resetGeometry();
			return ;
		} else if (source == m_bSetCurrentAsGeometry) {
			// Takes the current output geometry as the new domain, which "Revert to domain" later
			// restores.
			m_pjBrushes.setGeometry(m_pjBrushes.m_outputGeometry);
			return ;
		} else if (source == m_bSaveScreenshot) {
			// A throwaway Frame owns the modal dialog; setVisible blocks until the user closes it,
			// and the frame is disposed afterwards.
			Frame dialogOwner = new Frame();
			FileDialog imageSaver = new FileDialog(dialogOwner, "Save the Result", FileDialog.SAVE);
			imageSaver.setDirectory(".\\images\\output");
			
			imageSaver.setFile("result");
			imageSaver.setVisible(true);
			// getFile is null when the user cancels, in which case nothing is saved.
			if (imageSaver.getFile() != null) {
				// The full path is the chosen directory string followed directly by the file name.
				m_pjBrushes.saveScreenshot(imageSaver.getDirectory() + imageSaver.getFile());
			}
			dialogOwner.dispose();
			return;
		} else if (source == m_bReset) {
			// Reset reinitialises the whole project state through init.
			m_pjBrushes.init();
			return;
		}
		
	}

	/**
	 * Pushes each widget change straight to the matching project setter; unrecognised sources are
	 * ignored.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_cShowAxes) {
			m_pjBrushes.setShowingAxes(m_cShowAxes.getState());
			return;
		} else if(source == m_cAutoFit) {
			m_pjBrushes.setEnabledAutoFit(m_cAutoFit.getState());
			return;
		} else if(source == m_cShowEdges) {
			m_pjBrushes.setShowingEdges(m_cShowEdges.getState());
			return;
		} else if(source == m_cShowFrames) {
			m_pjBrushes.setShowingFrames(m_cShowFrames.getState());
			return;
		} else if(source == m_cShowDouble) {
			m_pjBrushes.setShowingDouble(m_cShowDouble.getState());
			return;
		} else if(source == m_cVisualizer) {
			m_pjBrushes.setVisualizer(indexToVisualizer(m_cVisualizer.getSelectedIndex()));
			return;
		} else if(source == m_cVisualizerJustOnce) {
			m_pjBrushes.setVisualizerJustOnce(m_cVisualizerJustOnce.getState());
			return;
		} else if(source == m_cBrushChooser) {
			// The chooser index is turned into a brush type via brushTypeMapping, then the brush
			// panel is refreshed because the project's selected brush changes with it.
			m_pjBrushes.setTypeOfSelectedBrush(indexToBrushType(m_cBrushChooser.getSelectedIndex()));
			
			m_pBrush.removeAll();
			if(m_pjBrushes.m_selectedBrush != null)
				m_pBrush.add(m_pjBrushes.m_selectedBrush.getInfoPanel());
			validate();
			return;
		} else if(source == m_cShowRadiusOnly) {
			m_pjBrushes.setShowRadiusOnly(m_cShowRadiusOnly.getState());
			return;
		} else if(source == m_cFixBoundary) {
			m_pjBrushes.setFixBoundary(m_cFixBoundary.getState());
			return;
		} else if(source == m_cAutoUpdateGradients) {
			m_pjBrushes.setUpdateGradients(m_cAutoUpdateGradients.getState());
			return;
		} else if(source == m_cAutoRetarget) {
			m_pjBrushes.setAutoRetarget(m_cAutoRetarget.getState());
			return;
		} else if(source == m_cConstrainTexture || source == m_cShowFixed) {
			boolean show = m_cShowFixed.getState();
			if(m_cConstrainTexture.getState()) {
				m_pjBrushes.setShowFixedVertices(false);
				m_pjBrushes.setShowFixedTextureVertices(show);
			}
			else {
				m_pjBrushes.setShowFixedTextureVertices(false);
				m_pjBrushes.setShowFixedVertices(show);
			}
			return;
		}
	}

	
	/*
	 * Maps the moduleType to its index in the GUI via brushTypeMapping.
	 * Returns -1 if the moduleType is not available.
	 */
	protected int brushTypeToIndex(int moduleType) {
		// Linear search over the mapping built in update; the first matching index is returned.
		for(int i=0; i<brushTypeMapping.length; i++) {
			if(brushTypeMapping[i] == moduleType)
				return i;
		}
		
		PsDebug.warning("brush type not available, moduleType = " + moduleType);
		return -1;
	}
	
	/**
	 * Inverse of brushTypeToIndex, used with the chooser's selected index in itemStateChanged.
	 */
	protected int indexToBrushType(int index) {
		if(index < brushTypeMapping.length)
			return brushTypeMapping[index];
		throw new IllegalArgumentException();
	}
}
