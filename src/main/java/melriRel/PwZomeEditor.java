package melriRel;

import java.util.Arrays;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvx.project.PjWorkshop;

/**
 * Workshop that edits a PgZomeSet. Balls (vertices) and struts (edges) are selected by picks in
 * the display; the operations add struts to the build tree of the Zome set, following the Zome
 * rules: a strut has a colour, a direction of that colour and a length (a power of phi), and two
 * balls are joined by one strut at most. Each operation is written to the script PlZomeScript
 * while m_bLogOperation is set, which replays it for undo, redo and loading.
 *
 * @see PjZomeEditor
 */
public class PwZomeEditor extends PjWorkshop implements PvPickListenerIf {

	/** The Zome set to edit. */
	protected PgZomeSet m_geom;

	/** Whether operations are logged; the script switches it off while it replays them. */
	protected boolean m_bLogOperation = true;

	/** Log of the operations. */
	protected PlZomeScript m_script;

	/** Selected balls and struts, in the order of picking. */
	protected PiVector m_selVertex = new PiVector();
	protected PiVector m_selEdge = new PiVector();

	/** Whether picks select struts, by picking both of their balls, instead of balls. */
	protected boolean m_bPickEdges = false;

	/** The first ball picked of a strut, or -1. */
	protected int m_pickedEnd = -1;

	/** The last message to the user. */
	protected String m_message = "";

	/** m_edgeTo[v] is a strut that ends at ball v; new struts at v start after it in the build tree. */
	private int[] m_edgeTo = new int[0];

	/**
	 * Constructor.
	 */
	public PwZomeEditor(String name) {
		super(name);
		m_script = new PlZomeScript(this);
		if (getClass() == PwZomeEditor.class) {
			init();
		}
	}

	/**
	 * Takes the Zome set to edit and builds it from its build tree.
	 */
	public void setGeometry(PgGeometryIf geom) {
		super.setGeometry(geom);
		m_geom = (PgZomeSet)geom;
		// The balls are the vertices, shown to be picked.
		m_geom.showVertices(true);
		m_geom.buildFromTree();
		renumbered(null);
		finish();
	}

	/**
	 * Takes the display whose picks select balls and struts.
	 */
	public void setDisplay(PvDisplayIf display) {
		if (m_display != null) {
			m_display.removePickListener(this);
		}
		super.setDisplay(display);
		if (display != null) {
			display.addPickListener(this);
		}
	}

	/** Returns the operation log. */
	public PlZomeScript getScript() {
		return m_script;
	}

	/** Returns the last message to the user. */
	public String getMessage() {
		return m_message;
	}

	/** Shows a message to the user: on the console and in the panel. */
	protected void message(String msg) {
		m_message = msg;
		PsDebug.message(msg);
		update(this);
	}

	//
	// Selection
	//

	/**
	 * Selects exactly the given balls and struts; null selects none.
	 */
	public void select(int[] vertices, int[] edges) {
		m_selVertex = new PiVector(vertices == null ? new int[0] : vertices);
		m_selEdge = new PiVector(edges == null ? new int[0] : edges);
		m_pickedEnd = -1;
		showSelection();
	}

	/** Sets whether picks select struts instead of balls. */
	public void setPickEdges(boolean flag) {
		m_bPickEdges = flag;
		m_pickedEnd = -1;
	}

	/** Marks the selected balls and struts with the tag IS_SELECTED, and only them. */
	private void markSelection() {
		for (int i = 0; i < m_geom.getNumVertices(); i++) {
			m_geom.clearTagVertex(i, PsObject.IS_SELECTED);
		}
		for (int i = 0; i < m_geom.getNumPolygons(); i++) {
			m_geom.clearTagPolygon(i, PsObject.IS_SELECTED);
		}
		for (int v : m_selVertex.m_data) {
			m_geom.setTagVertex(v, PsObject.IS_SELECTED);
		}
		for (int e : m_selEdge.m_data) {
			m_geom.setTagPolygon(e, PsObject.IS_SELECTED);
		}
	}

	private void showSelection() {
		markSelection();
		m_geom.update(m_geom);
		update(this);
	}

	private static PiVector toggle(PiVector list, int index) {
		PiVector sel = (PiVector)list.clone();
		int pos = sel.getIndexOf(index);
		if (pos < 0) {
			sel.addEntry(index);
		} else {
			sel.removeEntry(pos);
		}
		return sel;
	}

	private static PiVector indices(boolean[] flag) {
		PiVector list = new PiVector();
		for (int i = 0; i < flag.length; i++) {
			if (flag[i]) {
				list.addEntry(i);
			}
		}
		return list;
	}

	/** A ball picked in the display toggles its selection, or is one end of a strut to toggle. */
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
		if (geom != m_geom) {
			return;
		}
		if (!m_bPickEdges) {
			m_selVertex = toggle(m_selVertex, index);
		} else if (m_pickedEnd < 0 || m_pickedEnd == index) {
			m_pickedEnd = index;
			m_message = "Ball " + index + " picked: pick the other ball of the strut.";
		} else {
			int edge = m_geom.getEdgeIndex(m_pickedEnd, index);
			if (edge < 0) {
				m_message = "No strut joins balls " + m_pickedEnd + " and " + index + ".";
			} else {
				m_selEdge = toggle(m_selEdge, edge);
				m_message = "";
			}
			m_pickedEnd = -1;
		}
		showSelection();
	}

	/** Balls marked in the display join the selection. */
	public void markVertices(PvPickEvent pos) {
		takeMarkedVertices();
	}

	/** Balls unmarked in the display leave the selection. */
	public void unmarkVertices(PvPickEvent pos) {
		takeMarkedVertices();
	}

	private void takeMarkedVertices() {
		PiVector sel = new PiVector();
		for (int v : m_selVertex.m_data) {
			if (m_geom.hasTagVertex(v, PsObject.IS_SELECTED)) {
				sel.addEntry(v);
			}
		}
		for (int v = 0; v < m_geom.getNumVertices(); v++) {
			if (m_geom.hasTagVertex(v, PsObject.IS_SELECTED) && sel.getIndexOf(v) < 0) {
				sel.addEntry(v);
			}
		}
		m_selVertex = sel;
		showSelection();
	}

	public void pickInitial(PvPickEvent pos) {}
	public void dragInitial(PvPickEvent pos) {}
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {}
	public void pickDisplay(PvPickEvent pos) {}
	public void dragDisplay(PvPickEvent pos) {}
	public void selectGeometry(PgGeometryIf geom) {}

	//
	// Building
	//

	/**
	 * Empties the Zome set down to the ball at the origin.
	 */
	public void clearZomeSet() {
		m_geom.setNumPolygons(0);
		m_geom.buildFromTree();
		m_selVertex = new PiVector();
		m_selEdge = new PiVector();
		renumbered(null);
		finish();
	}

	/**
	 * After the balls were numbered anew: finds the struts that end at each ball, and the selected
	 * balls at their former positions.
	 */
	private void renumbered(PiVector[] selPosition) {
		m_edgeTo = new int[m_geom.getNumVertices()];
		Arrays.fill(m_edgeTo, -1);
		for (int e = m_geom.getNumPolygons() - 1; e >= 0; e--) {
			m_edgeTo[m_geom.getEdgeTarget(e)] = e;
		}
		if (selPosition == null) {
			return;
		}
		PiVector sel = new PiVector();
		for (PiVector pos : selPosition) {
			int v = findVertex(pos);
			if (v >= 0) {
				sel.addEntry(v);
			}
		}
		m_selVertex = sel;
	}

	/** Returns the ball at the exact position, or -1. */
	private int findVertex(PiVector position) {
		m_geom.m_newPosition = position;
		Integer index = m_geom.m_vertexTree.floor(-1);
		if (index != null && m_geom.getIntPosition(index.intValue()).equals(position)) {
			return index.intValue();
		}
		return -1;
	}

	/**
	 * Adds a strut at ball v, unless a strut joins its two balls already; then a solid strut makes
	 * that one solid.
	 * @return the ball at the other end
	 */
	protected int addStrut(int v, int color, int length, int dir, boolean virtual) {
		PiVector info = new PiVector(PgZomeSet.EDGE_INFO_LENGTH);
		info.m_data[PgZomeSet.COLOR] = color;
		info.m_data[PgZomeSet.LENGTH] = length;
		info.m_data[PgZomeSet.DIRECTION] = dir;
		info.m_data[PgZomeSet.VIRTUAL] = virtual ? PgZomeSet.VIRTUAL_EDGE : PgZomeSet.SOLID_EDGE;
		PiVector position = (PiVector)m_geom.getIntPosition(v).clone();
		position.add(m_geom.getEdgeDir(info));
		int w = findVertex(position);
		int edge = w < 0 ? -1 : m_geom.getEdgeIndex(v, w);
		if (edge >= 0) {
			if (!virtual) {
				m_geom.getEdgeInformation(edge).m_data[PgZomeSet.VIRTUAL] = PgZomeSet.SOLID_EDGE;
			}
			return w;
		}
		// A new strut starts after a strut that ends at v, or at the root for the origin.
		int n = m_geom.getNumPolygons();
		m_geom.setNumPolygons(n + 1);
		PiVector entry = m_geom.getEdgeInformation(n);
		entry.copy(info);
		entry.clearTag(PsObject.IS_SELECTED);
		entry.m_data[PgZomeSet.START_INDEX] = v == 0 ? -1 : m_edgeTo[v];
		w = m_geom.assurePosition(position);
		entry.m_data[PgZomeSet.TARGET] = w;
		m_geom.registerEdge(n);
		if (w >= m_edgeTo.length) {
			m_edgeTo = Arrays.copyOf(m_edgeTo, 2 * w + 2);
			Arrays.fill(m_edgeTo, w, m_edgeTo.length, -1);
		}
		if (m_edgeTo[w] < 0) {
			m_edgeTo[w] = n;
		}
		return w;
	}

	/**
	 * Adds the image of struts 0 to numEdges-1 under the map that applies symmetry g and takes ball
	 * seed to ball seedImage. The struts are copied outward from seed, so each copy starts at a
	 * ball that exists.
	 */
	private void addImage(int g, int seed, int seedImage, int numEdges) {
		int nov = m_geom.getNumVertices();
		PiVector[] star = PiVector.realloc(null, nov, 0);
		for (int e = 0; e < numEdges; e++) {
			star[start(e)].addEntry(e);
			star[m_geom.getEdgeTarget(e)].addEntry(e);
		}
		int[] image = new int[nov];
		Arrays.fill(image, -1);
		image[seed] = seedImage;
		boolean[] done = new boolean[numEdges];
		int[] queue = new int[nov];
		int head = 0, tail = 0;
		queue[tail++] = seed;
		while (head < tail) {
			int v = queue[head++];
			for (int e : star[v].m_data) {
				if (done[e]) {
					continue;
				}
				done[e] = true;
				int color = m_geom.getEdgeColor(e);
				int dir = PnZomeSymmetry.getDirImage(color, g, m_geom.getEdgeDirection(e));
				int w = m_geom.getEdgeTarget(e);
				if (w == v) {
					// walk the strut backwards
					w = start(e);
					dir = PnZomeSymmetry.getOpposite(color, dir);
				}
				int end = addStrut(image[v], color, m_geom.getEdgeLength(e), dir, m_geom.edgeIsVirtual(e));
				if (image[w] < 0) {
					image[w] = end;
					queue[tail++] = w;
				}
			}
		}
	}

	private int start(int edge) {
		return m_geom.getStartVertexIndex(m_geom.getEdgeInformation(edge));
	}

	/** Positions of the selected balls. */
	private PiVector[] selectedPositions() {
		PiVector[] pos = new PiVector[m_selVertex.getSize()];
		for (int i = 0; i < pos.length; i++) {
			pos[i] = (PiVector)m_geom.getIntPosition(m_selVertex.m_data[i]).clone();
		}
		return pos;
	}

	/** Takes the changed struts into the polygon set and shows them with the selection. */
	private void finish() {
		m_geom.computePolygonSet();
		markSelection();
		m_message = "";
		m_geom.update(m_geom);
		if (m_display != null) {
			m_display.fit();
		}
		update(this);
	}

	private static int[] directions(PiVector[] edgeInfo) {
		int[] dir = new int[edgeInfo.length];
		for (int k = 0; k < dir.length; k++) {
			dir[k] = edgeInfo[k].m_data[PgZomeSet.DIRECTION];
		}
		return dir;
	}

	//
	// Operations
	//

	/**
	 * Adds struts at each selected ball, one for each entry of edgeInfo, which gives colour, length
	 * and direction as in the build tree.
	 */
	public void addEdgeAtSelectedVertices(PiVector[] edgeInfo) {
		if (m_selVertex.getSize() == 0) {
			message("Select the balls to add struts at.");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationCDLV(PlZomeScript.EVENT_ADD_EDGE, edgeInfo[0].m_data[PgZomeSet.COLOR],
					directions(edgeInfo), edgeInfo[0].m_data[PgZomeSet.LENGTH], m_selVertex);
		}
		for (int v : m_selVertex.m_data) {
			for (PiVector info : edgeInfo) {
				addStrut(v, info.m_data[PgZomeSet.COLOR], info.m_data[PgZomeSet.LENGTH], info.m_data[PgZomeSet.DIRECTION], false);
			}
		}
		finish();
	}

	/**
	 * Copies the flagged balls and struts, moved by each strut of edgeInfo, and joins each flagged
	 * ball to its copy by that strut. A strut whose start is not flagged gets a virtual strut there,
	 * which carries its copy.
	 */
	public void parallelConnectedCopy(boolean[] vertexFlag, boolean[] edgeFlag, PiVector[] edgeInfo) {
		PiVector vertices = indices(vertexFlag);
		PiVector edges = indices(edgeFlag);
		if (vertices.getSize() == 0 && edges.getSize() == 0) {
			message("Select the balls and struts to copy.");
			return;
		}
		int color = edgeInfo[0].m_data[PgZomeSet.COLOR];
		int length = edgeInfo[0].m_data[PgZomeSet.LENGTH];
		if (m_bLogOperation) {
			if (vertices.getSize() == m_geom.getNumVertices() && edges.getSize() == m_geom.getNumPolygons()) {
				m_script.logOperationCDL(PlZomeScript.EVENT_PARALLEL_COPY_ALL, color, directions(edgeInfo), length);
			} else {
				m_script.logOperationCDLVE(PlZomeScript.EVENT_PARALLEL_COPY_SEL, color, directions(edgeInfo), length, vertices, edges);
			}
		}
		for (PiVector info : edgeInfo) {
			int dir = info.m_data[PgZomeSet.DIRECTION];
			int[] copy = new int[vertexFlag.length];
			Arrays.fill(copy, -1);
			for (int v : vertices.m_data) {
				copy[v] = addStrut(v, color, length, dir, false);
			}
			for (int e : edges.m_data) {
				int s = start(e);
				if (copy[s] < 0) {
					copy[s] = addStrut(s, color, length, dir, true);
				}
				addStrut(copy[s], m_geom.getEdgeColor(e), m_geom.getEdgeLength(e), m_geom.getEdgeDirection(e), m_geom.edgeIsVirtual(e));
			}
		}
		finish();
	}

	/**
	 * Makes the selected struts solid if flag is true, virtual otherwise.
	 */
	public void setSolidSelectedEdges(boolean flag) {
		if (m_selEdge.getSize() == 0) {
			message("Select the struts to make " + (flag ? "solid." : "virtual."));
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationE(flag ? PlZomeScript.EVENT_SET_SOLID : PlZomeScript.EVENT_SET_VIRTUAL, m_selEdge);
		}
		markSelection();
		m_geom.setSolidSelectedEdges(flag);
		m_selEdge = new PiVector();
		finish();
	}

	/**
	 * Makes the selected struts one size longer (scale 1) or shorter (scale -1), that is multiplies
	 * them by phi or divides them by phi. The struts built on them move along.
	 */
	public void scaleSelectedEdges(int scale) {
		if (m_selEdge.getSize() == 0) {
			message("Select the struts to scale.");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationE(scale > 0 ? PlZomeScript.EVENT_SCALE_UP : PlZomeScript.EVENT_SCALE_DOWN, m_selEdge);
		}
		PiVector[] selPosition = selectedPositions();
		for (int e : m_selEdge.m_data) {
			m_geom.getEdgeInformation(e).m_data[PgZomeSet.LENGTH] += scale;
		}
		m_geom.buildFromTree();
		renumbered(selPosition);
		finish();
	}

	/**
	 * Adds the images of the Zome set under the symmetries that fix a strut direction: the rotations
	 * about the axis if oriented, else also the reflections in the planes through the axis. The
	 * axis is strut edgeIndex, or, for edgeIndex -1, direction dir of colour color through the first
	 * selected ball.
	 */
	public void addEdgeSymmetry(int color, int dir, int edgeIndex, boolean oriented) {
		int center;
		if (edgeIndex >= 0) {
			center = start(edgeIndex);
			color = m_geom.getEdgeColor(edgeIndex);
			dir = m_geom.getEdgeDirection(edgeIndex);
		} else if (m_selVertex.getSize() > 0 && color >= 0 && dir >= 0) {
			center = m_selVertex.m_data[0];
		} else {
			message("Select a strut, or a ball and a direction, for the axis.");
			return;
		}
		if (m_bLogOperation) {
			int type = oriented ? PlZomeScript.EVENT_ORIENTED_EDGE_SYMMETRY : PlZomeScript.EVENT_ALL_EDGE_SYMMETRY;
			if (edgeIndex >= 0) {
				m_script.logOperationEV(type, edgeIndex, m_selVertex);
			} else {
				m_script.logOperationCDV(type, color, dir, center);
			}
		}
		int numEdges = m_geom.getNumPolygons();
		for (int g : PnZomeSymmetry.fixEdgeRotationIndex[color][dir]) {
			if (g != 0 && (!oriented || g < PnZomeSymmetry.NUM_ROTATIONS)) {
				addImage(g, center, center, numEdges);
			}
		}
		finish();
	}

	/** Adds the images of the Zome set under the 60 rotations about the first selected ball. */
	public void addFullOrientedSymmetry() {
		addVertexSymmetry(PlZomeScript.EVENT_ORIENTED_VERTEX_SYMMETRY, PnZomeSymmetry.NUM_ROTATIONS);
	}

	/** Adds the images of the Zome set under all 120 symmetries about the first selected ball. */
	public void addFull120Symmetry() {
		addVertexSymmetry(PlZomeScript.EVENT_ALL_VERTEX_SYMMETRY, PnZomeSymmetry.NUM_SYMMETRIES);
	}

	private void addVertexSymmetry(int type, int numSymmetries) {
		if (m_selVertex.getSize() == 0) {
			message("Select the ball at the centre.");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationV(type, m_selVertex);
		}
		int center = m_selVertex.m_data[0];
		int numEdges = m_geom.getNumPolygons();
		for (int g = 1; g < numSymmetries; g++) {
			addImage(g, center, center, numEdges);
		}
		finish();
	}

	/**
	 * Adds the image of the Zome set under the point reflection in the first selected ball, or, if
	 * no ball is selected, in the middle of the first selected strut.
	 */
	public void addPointReflection() {
		int g = PnZomeSymmetry.NUM_ROTATIONS;
		int numEdges = m_geom.getNumPolygons();
		if (m_selVertex.getSize() > 0) {
			if (m_bLogOperation) {
				m_script.logOperationV(PlZomeScript.EVENT_POINT_REFLECTION, m_selVertex);
			}
			addImage(g, m_selVertex.m_data[0], m_selVertex.m_data[0], numEdges);
		} else if (m_selEdge.getSize() > 0) {
			if (m_bLogOperation) {
				m_script.logOperationE(PlZomeScript.EVENT_POINT_REFLECTION, m_selEdge);
			}
			int e = m_selEdge.m_data[0];
			addImage(g, start(e), m_geom.getEdgeTarget(e), numEdges);
		} else {
			message("Select the ball or strut at the centre.");
			return;
		}
		finish();
	}

	/**
	 * Adds the mirror image of the Zome set in the plane orthogonal to a blue direction: through the
	 * middle of blue strut edgeIndex, or, for edgeIndex -1, orthogonal to blue direction dir through
	 * the first selected ball.
	 */
	public void addPlaneReflection(int dir, int edgeIndex) {
		int numEdges = m_geom.getNumPolygons();
		if (edgeIndex >= 0) {
			if (m_geom.getEdgeColor(edgeIndex) != PnZomeSymmetry.BLUE) {
				message("Mirror planes are orthogonal to blue struts.");
				return;
			}
			if (m_bLogOperation) {
				m_script.logOperationEV(PlZomeScript.EVENT_PLANE_REFLECTION, edgeIndex, m_selVertex);
			}
			addImage(PnZomeSymmetry.getPlaneReflection(m_geom.getEdgeDirection(edgeIndex)), start(edgeIndex), m_geom.getEdgeTarget(edgeIndex), numEdges);
		} else if (m_selVertex.getSize() > 0 && dir >= 0) {
			if (m_bLogOperation) {
				m_script.logOperationDV(PlZomeScript.EVENT_PLANE_REFLECTION, dir, m_selVertex);
			}
			int center = m_selVertex.m_data[0];
			addImage(PnZomeSymmetry.getPlaneReflection(dir), center, center, numEdges);
		} else {
			message("Select a blue strut, or a ball and a blue direction, for the mirror plane.");
			return;
		}
		finish();
	}

	/** Adds a copy of the Zome set moved from the first to the second selected ball. */
	public void addOffsetCopyTwoPoints() {
		if (m_selVertex.getSize() < 2) {
			message("Select two balls: from and to.");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationV(PlZomeScript.EVENT_OFFSET_COPY, m_selVertex);
		}
		addImage(0, m_selVertex.m_data[0], m_selVertex.m_data[1], m_geom.getNumPolygons());
		finish();
	}

	/**
	 * Adds a copy of the Zome set turned by the k-th symmetry (from 1) that fixes direction dir of
	 * colour color, moved from the first to the second selected ball.
	 */
	public void addOffsetTransform(int color, int dir, int k) {
		int[] fix = PnZomeSymmetry.fixEdgeRotationIndex[color][dir];
		if (m_selVertex.getSize() < 2 || k < 1 || k > fix.length) {
			message("Select two balls: from and to; the symmetry number is 1 to " + fix.length + ".");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationCDVI(PlZomeScript.EVENT_OFFSET_TRANSFORM, color, dir, m_selVertex, k);
		}
		addOffsetPermutation(m_selVertex.m_data[0], m_selVertex.m_data[1], fix[k - 1]);
	}

	/** Adds the image of the Zome set under symmetry g, moved so that ball root goes to ball target. */
	public void addOffsetPermutation(int root, int target, int g) {
		addImage(g, root, target, m_geom.getNumPolygons());
		finish();
	}

	/** Joins each two selected balls by a strut where one fits between them. */
	public void connectSelectedPoints() {
		int num = m_selVertex.getSize();
		int[][] strut = new int[num * num][];
		boolean found = false;
		for (int i = 0; i < num; i++) {
			for (int j = i + 1; j < num; j++) {
				PiVector diff = (PiVector)m_geom.getIntPosition(m_selVertex.m_data[j]).clone();
				diff.sub(m_geom.getIntPosition(m_selVertex.m_data[i]));
				strut[i * num + j] = PnZomeSymmetry.findStrut(diff);
				found |= strut[i * num + j] != null;
			}
		}
		if (!found) {
			message("No strut fits between the selected balls.");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationV(PlZomeScript.EVENT_CONNECT, m_selVertex);
		}
		for (int i = 0; i < num * num; i++) {
			if (strut[i] != null) {
				addStrut(m_selVertex.m_data[i / num], strut[i][0], strut[i][1], strut[i][2], false);
			}
		}
		finish();
	}

	/** Closes the chain of selected struts by a strut between its two loose ends. */
	public void closeCycle() {
		int[] degree = new int[m_geom.getNumVertices()];
		for (int e : m_selEdge.m_data) {
			degree[start(e)]++;
			degree[m_geom.getEdgeTarget(e)]++;
		}
		PiVector ends = new PiVector();
		for (int v = 0; v < degree.length; v++) {
			if (degree[v] == 1) {
				ends.addEntry(v);
			}
		}
		if (ends.getSize() != 2) {
			message("Select a chain of struts with two loose ends.");
			return;
		}
		PiVector diff = (PiVector)m_geom.getIntPosition(ends.m_data[1]).clone();
		diff.sub(m_geom.getIntPosition(ends.m_data[0]));
		int[] strut = PnZomeSymmetry.findStrut(diff);
		if (strut == null) {
			message("No strut fits between the ends of the chain.");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationE(PlZomeScript.EVENT_CLOSE_CYCLE, m_selEdge);
		}
		addStrut(ends.m_data[0], strut[0], strut[1], strut[2], false);
		finish();
	}

	/**
	 * Splits each selected strut into two of its colour and direction, one and two sizes shorter
	 * (phi^l = phi^(l-1) + phi^(l-2)); the strut itself becomes virtual.
	 */
	public void splitSelectedEdges() {
		if (m_selEdge.getSize() == 0) {
			message("Select the struts to split.");
			return;
		}
		if (m_bLogOperation) {
			m_script.logOperationE(PlZomeScript.EVENT_SPLIT_EDGES, m_selEdge);
		}
		for (int e : m_selEdge.m_data) {
			int color = m_geom.getEdgeColor(e), length = m_geom.getEdgeLength(e), dir = m_geom.getEdgeDirection(e);
			boolean virtual = m_geom.edgeIsVirtual(e);
			int middle = addStrut(start(e), color, length - 1, dir, virtual);
			addStrut(middle, color, length - 2, dir, virtual);
			m_geom.getEdgeInformation(e).m_data[PgZomeSet.VIRTUAL] = PgZomeSet.VIRTUAL_EDGE;
		}
		m_selEdge = new PiVector();
		finish();
	}
}
