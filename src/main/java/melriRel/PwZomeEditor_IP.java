/*
 * Builds the AWT controls for choosing a strut by colour, directions and length, and the buttons
 * that run the editor's operations and its script log. setParent attaches the editor, builds the
 * layout and fills the labels. update refreshes the labels from the editor's geometry, selection,
 * script and message. actionPerformed picks the branch by the button label, calls one editor
 * method and then refreshes the labels.
 */
package melriRel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;
import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the Zome editor: the strut to add (colour, directions, length), the operations
 * on the selection, and the operation log.
 */
public class PwZomeEditor_IP extends PjWorkshop_IP implements ItemListener {

	/** Labels of the operation buttons. */
	protected static final String[] OPERATION = {
		"Add struts", "Parallel copy all", "Parallel copy sel.",
		"Set virtual", "Set solid", "Split",
		"Scale up", "Scale down", "Connect",
		"Edge sym.", "Edge sym. all", "Close cycle",
		"Vertex sym.", "Vertex sym. all", "Point reflection",
		"Plane reflection", "Offset copy", "Offset transform" };

	/** Labels of the log buttons. */
	protected static final String[] LOG = {"Undo", "Redo", "Store", "Load", "New"};

	/**
	 * The position in this array is the colour index: it indexes PnZomeSymmetry.m_numColDirs and
	 * m_intDir, is stored as the strut colour, and must match PnZomeSymmetry.BLUE.
	 */
	protected static final String[] COLOR = {"Red", "Yellow", "Blue", "Green", "HalfGreen"};

	protected PwZomeEditor m_pwEditor;
	protected Label m_lCount, m_lSelection, m_lDirection, m_lLog, m_lMessage;
	protected Checkbox m_cPickEdges;
	protected Choice m_chColor;
	protected TextField m_tDirection, m_tLength, m_tSymmetry;

	/**
	 * Constructor.
	 */
	public PwZomeEditor_IP() {
		super();
		// Only an exact instance of this class runs init here; a subclass constructor skips it.
		if (getClass() == PwZomeEditor_IP.class) {
			init();
		}
	}

	/**
	 * Sets the parent workshop, which has to be a PwZomeEditor.
	 */
	public void setParent(PsUpdateIf parent) {
		// With a wrong parent m_pwEditor stays null, so update passes every event to the
		// superclass.
		if (!(parent instanceof PwZomeEditor)) {
			PsDebug.warning("Parent has to be of type PwZomeEditor");
			return;
		}
		super.setParent(parent);
		m_pwEditor = (PwZomeEditor)parent;
		// The layout must exist before update, which writes to the labels that makeLayout creates.
		makeLayout();
		update(m_pwEditor);
	}

	/**
	 * Layout the panel.
	 */
	public void makeLayout() {
		// Clears earlier controls so that another setParent does not add a second set.
		removeAll();
		addTitle("Zome Editor");
		m_lCount = new Label();
		add(m_lCount);
		m_lSelection = new Label();
		add(m_lSelection);
		Panel p = new Panel(new GridLayout(1, 2));
		m_cPickEdges = new Checkbox("Pick struts (both balls)");
		m_cPickEdges.addItemListener(this);
		p.add(m_cPickEdges);
		Button clear = new Button("Clear selection");
		// An AWT button's action command defaults to its label, so actionPerformed matches this
		// text.
		clear.addActionListener(this);
		p.add(clear);
		add(p);

		addLine(1);
		p = new Panel(new GridLayout(1, 6));
		p.add(new Label("Colour"));
		m_chColor = new Choice();
		for (String c : COLOR) {
			m_chColor.add(c);
		}
		// Selects by index, which works only while BLUE is the position of "Blue" in COLOR.
		m_chColor.select(PnZomeSymmetry.BLUE);
		m_chColor.addItemListener(this);
		p.add(m_chColor);
		p.add(new Label("Directions"));
		m_tDirection = new TextField("0");
		// Pressing Enter here only refreshes the direction label; the length field has no listener
		// and is read when a strut is added.
		m_tDirection.addActionListener(this);
		p.add(m_tDirection);
		p.add(new Label("Length"));
		m_tLength = new TextField("0");
		p.add(m_tLength);
		add(p);
		m_lDirection = new Label();
		add(m_lDirection);

		// Zero rows means as many rows as needed, three buttons each: the 18 labels give six rows.
		// actionPerformed matches these exact labels, so a renamed label must be changed there
		// too.
		p = new Panel(new GridLayout(0, 3));
		for (String op : OPERATION) {
			Button b = new Button(op);
			b.addActionListener(this);
			p.add(b);
		}
		add(p);
		p = new Panel(new BorderLayout());
		p.add(new Label("Symmetry number for offset transform"), BorderLayout.CENTER);
		m_tSymmetry = new TextField("1", 3);
		p.add(m_tSymmetry, BorderLayout.EAST);
		add(p);

		addLine(1);
		p = new Panel(new GridLayout(1, LOG.length));
		for (String op : LOG) {
			Button b = new Button(op);
			b.addActionListener(this);
			p.add(b);
		}
		add(p);
		m_lLog = new Label();
		add(m_lLog);
		m_lMessage = new Label();
		add(m_lMessage);
		validate();
	}

	/**
	 * Shows the counts, the selection, the log state and the last message of the editor.
	 */
	public boolean update(Object event) {
		// Skips events from other sources, and calls made before the labels exist.
		if (m_pwEditor == null || event != m_pwEditor || m_lCount == null) {
			return super.update(event);
		}
		PgZomeSet geom = m_pwEditor.m_geom;
		if (geom != null) {
			int numVirtual = 0;
			// Each polygon is a strut, so virtual struts are counted by checking every polygon.
			for (int i = 0; i < geom.getNumPolygons(); i++) {
				if (geom.edgeIsVirtual(i)) {
					numVirtual++;
				}
			}
			m_lCount.setText("Balls " + geom.getNumVertices() + ", struts " + geom.getNumPolygons() + " (virtual " + numVirtual + ")");
		}
		m_lSelection.setText("Selected balls " + list(m_pwEditor.m_selVertex) + ", struts " + list(m_pwEditor.m_selEdge));
		PlZomeScript script = m_pwEditor.getScript();
		m_lLog.setText("Log: step " + script.m_numPerformedSteps + " of " + script.m_numOperations + ", file " + script.m_fullScriptFileName);
		m_lMessage.setText(m_pwEditor.getMessage());
		showDirection();
		return true;
	}

	/**
	 * The vector's string form without its first and last character.
	 */
	private static String list(PiVector v) {
		String s = v.toString();
		return s.substring(1, s.length() - 1);
	}

	/** Shows the vector of the first chosen direction. */
	private void showDirection() {
		int[] dir = directions();
		if (dir == null) {
			return;
		}
		// Only the first direction is shown. Each of the three coordinates is a pair a, b printed
		// as a+b r5: a=2, b=3 gives "2+3r5", and b=-1 gives "2-1r5", since a negative b brings its
		// own sign.
		PiVector v = PnZomeSymmetry.m_intDir[m_chColor.getSelectedIndex()][dir[0]];
		String s = "";
		for (int i = 0; i < 3; i++) {
			s += (i > 0 ? ", " : "") + v.m_data[2 * i] + (v.m_data[2 * i + 1] < 0 ? "" : "+") + v.m_data[2 * i + 1] + "r5";
		}
		m_lDirection.setText("Direction " + dir[0] + " of " + PnZomeSymmetry.m_numColDirs[m_chColor.getSelectedIndex()] + ": (" + s + ")");
	}

	/** The directions typed, or null with a message if one is not a direction of the colour. */
	private int[] directions() {
		int num = PnZomeSymmetry.m_numColDirs[m_chColor.getSelectedIndex()];
		// "3, 7" splits into "3" and " 7", which trim turns into {3, 7}. Empty text gives one
		// empty item, which fails to parse and shows the message.
		String[] item = m_tDirection.getText().split(",");
		int[] dir = new int[item.length];
		try {
			for (int i = 0; i < item.length; i++) {
				dir[i] = Integer.parseInt(item[i].trim());
				if (dir[i] < 0 || dir[i] >= num) {
					// An index outside 0 to num-1 is thrown as a parse error so it takes the same
					// message path.
					throw new NumberFormatException();
				}
			}
		} catch (NumberFormatException e) {
			m_lDirection.setText("Directions of " + m_chColor.getSelectedItem() + " are 0 to " + (num - 1) + ", separated by commas.");
			return null;
		}
		return dir;
	}

	/** The struts of the chosen colour, length and directions, as build tree entries; or null. */
	private PiVector[] edgeInformation() {
		// The directions are checked first, so if the length is also bad, its message replaces
		// theirs in the label.
		int[] dir = directions();
		int length;
		try {
			length = Integer.parseInt(m_tLength.getText().trim());
		} catch (NumberFormatException e) {
			m_lDirection.setText("The length is a whole number.");
			return null;
		}
		if (dir == null) {
			return null;
		}
		// One entry per typed direction, each with the same colour and length.
		PiVector[] info = PiVector.realloc(null, dir.length, PgZomeSet.EDGE_INFO_LENGTH);
		for (int k = 0; k < dir.length; k++) {
			info[k].m_data[PgZomeSet.COLOR] = m_chColor.getSelectedIndex();
			info[k].m_data[PgZomeSet.LENGTH] = length;
			info[k].m_data[PgZomeSet.DIRECTION] = dir[k];
		}
		return info;
	}

	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == m_cPickEdges) {
			// Any other item event comes from the colour choice; it checks the typed directions
			// again against the new colour.
			m_pwEditor.setPickEdges(m_cPickEdges.getState());
		} else {
			showDirection();
		}
	}

	/**
	 * Carries out the operation of a button on the editor.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_tDirection) {
			showDirection();
			return;
		}
		String cmd = event.getActionCommand();
		PwZomeEditor ed = m_pwEditor;
		PgZomeSet geom = ed.m_geom;
		// The first selected strut, or -1 when none is selected. Edge symmetry and plane
		// reflection use its colour and direction ahead of the typed ones.
		int edge = ed.m_selEdge.getSize() > 0 ? ed.m_selEdge.m_data[0] : -1;
		int color = m_chColor.getSelectedIndex();
		// Parsed for every command, so invalid directions show their message even for buttons that
		// do not use them.
		int[] dir = directions();
		PiVector[] info;
		if ("Clear selection".equals(cmd)) {
			ed.select(null, null);
		} else if (cmd.startsWith("Add") || cmd.startsWith("Parallel")) {
			if ((info = edgeInformation()) == null) {
				// Returns before the final update, so the labels keep the error message.
				return;
			}
			if (cmd.startsWith("Add")) {
				ed.addEdgeAtSelectedVertices(info);
			} else {
				// "all" flags every ball and strut; "sel." flags only the selected ones. The
				// arrays are sized to the current counts.
				boolean all = cmd.endsWith("all");
				boolean[] vertexFlag = new boolean[geom.getNumVertices()];
				boolean[] edgeFlag = new boolean[geom.getNumPolygons()];
				for (int v = 0; v < vertexFlag.length; v++) {
					vertexFlag[v] = all || ed.m_selVertex.getIndexOf(v) >= 0;
				}
				for (int e = 0; e < edgeFlag.length; e++) {
					edgeFlag[e] = all || ed.m_selEdge.getIndexOf(e) >= 0;
				}
				ed.parallelConnectedCopy(vertexFlag, edgeFlag, info);
			}
		} else if ("Set virtual".equals(cmd) || "Set solid".equals(cmd)) {
			ed.setSolidSelectedEdges("Set solid".equals(cmd));
		} else if ("Split".equals(cmd)) {
			ed.splitSelectedEdges();
		} else if (cmd.startsWith("Scale")) {
			// Passes +1 for up and -1 for down.
			ed.scaleSelectedEdges("Scale up".equals(cmd) ? 1 : -1);
		} else if ("Connect".equals(cmd)) {
			ed.connectSelectedPoints();
		} else if ("Close cycle".equals(cmd)) {
			ed.closeCycle();
		} else if (cmd.startsWith("Edge sym")) {
			// "Edge sym." is oriented; "Edge sym. all" is not.
			boolean oriented = !cmd.endsWith("all");
			if (edge >= 0) {
				ed.addEdgeSymmetry(geom.getEdgeColor(edge), geom.getEdgeDirection(edge), edge, oriented);
			} else if (dir != null) {
				ed.addEdgeSymmetry(color, dir[0], -1, oriented);
			}
		} else if ("Vertex sym.".equals(cmd)) {
			ed.addFullOrientedSymmetry();
		} else if ("Vertex sym. all".equals(cmd)) {
			ed.addFull120Symmetry();
		} else if ("Point reflection".equals(cmd)) {
			ed.addPointReflection();
		} else if ("Plane reflection".equals(cmd)) {
			if (edge >= 0) {
				ed.addPlaneReflection(geom.getEdgeDirection(edge), edge);
			} else if (color != PnZomeSymmetry.BLUE) {
				ed.message("Mirror planes are orthogonal to blue directions: choose Blue.");
			} else if (dir != null) {
				ed.addPlaneReflection(dir[0], -1);
			}
		} else if ("Offset copy".equals(cmd)) {
			ed.addOffsetCopyTwoPoints();
		} else if ("Offset transform".equals(cmd)) {
			if (dir == null) {
				// Invalid directions already set their message; like the other early returns, this
				// one skips the refresh.
				return;
			}
			try {
				ed.addOffsetTransform(color, dir[0], Integer.parseInt(m_tSymmetry.getText().trim()));
			} catch (NumberFormatException e) {
				ed.message("The symmetry number is a whole number.");
			}
		} else if ("Undo".equals(cmd)) {
			ed.getScript().stepBack();
		} else if ("Redo".equals(cmd)) {
			ed.getScript().stepForward();
		} else if ("Store".equals(cmd)) {
			ed.getScript().storeScript();
		} else if ("Load".equals(cmd)) {
			ed.getScript().loadScript();
		} else if ("New".equals(cmd)) {
			// The log is cleared before the geometry is emptied.
			ed.getScript().clearLog();
			ed.clearZomeSet();
		}
		// Every command that does not return early ends by refreshing the counts, selection, log
		// and message.
		update(ed);
	}
}
